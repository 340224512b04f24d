/*
 * Shows a long toast on the main thread when called from any thread, using the application context
 * and skipping a null context or empty text.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

  public static void showToast(Context context, String text) {
    if (null == context || TextUtils.isEmpty(text)) {
      return;
    }
    showToastOnMain(context.getApplicationContext(), text, Toast.LENGTH_LONG);
  }

  private static void showToastOnMain(Context context, String text, int duration) {
    ThreadUtils.runOnUiThread(() -> Toast.makeText(context, text, duration).show());
  }
}
