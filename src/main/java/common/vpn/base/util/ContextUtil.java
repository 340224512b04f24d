package common.vpn.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class ContextUtil {

    /**
     * Starts the activity from any context; returns false when no activity takes the intent.
     */
    public static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
