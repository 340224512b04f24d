package core.base.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import common.vpn.base.util.ContextUtil;

public class StoreUtils {

    /**
     * Opens the URL with ACTION_VIEW. False for an empty URL or when no activity takes it.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return ContextUtil.startActivity(context, intent);
    }
}
