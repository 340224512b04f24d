/*
 * Answers Flutter calls about installed apps and the per-app bypass list.
 * getInstalledLocalAppsInfo builds one map per listed app on a background thread, holding its
 * label, package name and PNG icon bytes, and replies via ThreadUtils.runOnUiThread. The bypass
 * getter and setter likewise run their BypassPackages calls on a new thread, while
 * isSupportAppsBypass answers at once on the calling thread. Any other method name gets no reply
 * at all.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.util.ThreadUtils;

import com.evlavio.blingvpn.coreservice.utils.BypassPackages;
import com.evlavio.blingvpn.support.AppInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InstalledAppsHandler extends BaseChannel {
    public InstalledAppsHandler(BinaryMessenger messenger, String channel, Activity activity) {
        super(messenger, channel, activity);
    }

    /**
     * Writes the encoded bitmap into an in-memory stream and returns its bytes; for PNG, Android
     * ignores the quality argument because the format is lossless.
     */
    private byte[] compressBitmap(Bitmap source,
                                  Bitmap.CompressFormat compressFormat,
                                  int compressQuality)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(compressFormat, compressQuality, baos);
        return baos.toByteArray();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting bounds to the whole canvas makes the drawable fill the bitmap; a drawable left
        // with empty bounds would draw nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private List<Map<String, Object>> getInstalledApps() {
        PackageManager packageManager = getActivity().getPackageManager();
        // No flags: only packages installed now, not removed ones that kept their data.
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);
        List<Map<String,Object>> approvedApps = new ArrayList<>();

        for (int i = 0; i < installedApps.size(); i++) {
            ApplicationInfo applicationInfo = installedApps.get(i);

            // Leaves out the package whose name matches AppInfo's getAppId value.
            if (TextUtils.equals(
                AppInfo.getInstance()
                    .getAppId(), applicationInfo.packageName))
                continue;

            // Only user apps and updated system apps are listed
            if (
                (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 &&
                    (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                continue;

            Map<String, Object> map = new HashMap<>();
            map.put("label", applicationInfo.loadLabel(packageManager).toString());
            map.put("packageName", applicationInfo.packageName);

            // Icons are rendered and encoded one by one inside the loop, so time and reply size
            // grow with the number of listed apps; each icon passes through a fresh ARGB_8888
            // bitmap at its intrinsic size.
            byte[] iconAsBytes = compressBitmap(drawableToBitmap(applicationInfo.loadIcon(packageManager)), Bitmap.CompressFormat.PNG, 100);
            map.put("iconAsBytes", iconAsBytes);

            approvedApps.add(map);
        }
        return approvedApps;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Thread thread = null;
        if (TextUtils.equals(call.method, "getInstalledLocalAppsInfo")) {
            thread = new Thread(() -> {
                List<Map<String, Object>> approvedApps = getInstalledApps();

                ThreadUtils.runOnUiThread(() -> {
                    result.success(approvedApps);
                });
            });
        } else {
            if (TextUtils.equals(call.method, "isSupportAppsBypass")) {
                // Answered directly without a thread; the return skips the thread start at the
                // end.
                result.success(BypassPackages.isLollipopOrAbove());
                return;
            }
            if (TextUtils.equals(call.method, "getAppsBypassPackageName")) {
                thread = new Thread(() -> {
                    // Copied into an ArrayList so the reply is a List, a type the standard message
                    // codec can encode.
                    List<String> packages =
                        new ArrayList<>(BypassPackages.getBypassPackages(getActivity()));
                    ThreadUtils.runOnUiThread(() -> {
                        result.success(packages);
                    });
                });
            }
            else if (TextUtils.equals(call.method, "setAppsBypassPackageName")) {
                thread = new Thread(() -> {
                    // A missing argument becomes an empty list, so setBypassPackages gets an empty
                    // set rather than null; the HashSet also drops duplicate package names.
                    List<String> packages = call.argument("appsBypassPackageName");

                    if (packages == null) {
                        packages = new ArrayList<>();
                    }

                    boolean success = BypassPackages.setBypassPackages(
                        getActivity(), new HashSet<>(packages));

                    ThreadUtils.runOnUiThread(() -> {
                        result.success(success);
                    });
                });
            }
        }

        // thread stays null for unmatched method names, which therefore never receive a result.
        if (thread != null) {
            thread.start();
        }
    }
}
