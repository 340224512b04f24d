package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class ActivityLauncher {

  /**
   * Returns false when no activity takes the intent; the caller then gets no result.
   */
  public static boolean startForResult(Activity activity, Intent intent, int requestCode) {
    try {
      activity.startActivityForResult(intent, requestCode);
      return true;
    } catch (ActivityNotFoundException ex) {
      ex.printStackTrace();
    }
    return false;
  }
}
