/*
 * Collects device, locale, SIM and install details from platform services. Each public getter
 * returns an empty string or 0, not an exception, when a value is missing or a lookup fails. SIM
 * values come through one TelephonyManager helper and locale values through one Locale helper. The
 * deprecated device ID combines the Android ID and the build serial.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceInfo {

    /**
     * Accepts 1 to 32 hex digits in either case: "a1B2c3" passes, while an empty string, 33 digits
     * or "ab-12" fail.
     */
    private static boolean isValidHexId(String hexId) {
        if (TextUtils.isEmpty(hexId)) {
            return false;
        }
        if (Pattern.matches("[a-f0-9A-F]{1,32}", hexId)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the secure Android ID only when it passes the hex check; an empty or malformed
     * value, or a lookup that throws, gives "".
     */
    private static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                return "";
            }
            if (isValidHexId(androidId)) {
                return androidId;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the first three characters of the SIM operator code: "310260" gives "310", while a
     * null or shorter code gives "".
     */
    public static String getMccPrefix(Context context) {
        if (context == null) {
            return "";
        }
        String operator = getSimOperator(context);
        if (null != operator && operator.length() >= 3) {
            return operator.substring(0, 3);
        }
        return "";
    }

    /**
     * Takes the characters at indexes 3 and 4 of the operator code: "310260" gives "26", while
     * codes under five characters give "".
     */
    public static String getMncPrefix(Context context) {
        if (context == null) {
            return "";
        }
        String operator = getSimOperator(context);
        if (null != operator && operator.length() >= 5) {
            return operator.substring(3, 5);
        }
        return "";
    }

    public static String getCountry(Context context) {
        Locale loc = getLocale(context);
        if (null == loc) {
            return "";
        }
        String country = loc.getCountry();
        if (TextUtils.isEmpty(country)) {
            return "";
        }
        return country;
    }

    /**
     * Reads the build serial field and gives "" when it is empty or when reading it throws.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    private static String getSerial() {
        try {
            String serial = Build.SERIAL;
            if (!TextUtils.isEmpty(serial)) {
                return serial;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * API 24 and later keep a list of locales, of which the first is used; older releases expose a
     * single locale field.
     */
    private static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale loc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loc = config.getLocales().get(0);
        } else {
            loc = config.locale;
        }
        return loc;
    }

    public static String getLanguage(Context context) {
        Locale loc = getLocale(context);
        if (null == loc) {
            return "";
        }
        String lang = loc.getLanguage();
        if (TextUtils.isEmpty(lang)) {
            return "";
        }
        return lang;
    }

    /**
     * Returns 0 when the package lookup throws; getLastUpdateTime below follows the same rule.
     */
    public static long getFirstInstallTime(Context context) {
        String name = context.getPackageName();
        long firstInstallTime = 0;
        try {
            firstInstallTime = context.getPackageManager()
                    .getPackageInfo(name, 0).firstInstallTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return firstInstallTime;
    }

    public static long getLastUpdateTime(Context context) {
        String name = context.getPackageName();
        long updateTime = 0;
        try {
            updateTime = context.getPackageManager()
                    .getPackageInfo(name, 0).lastUpdateTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return updateTime;
    }

    /**
     * Gives "" for a null context, a missing telephony service or an empty ISO code.
     */
    @SuppressLint("MissingPermission")
    public static String getSimCountryIso(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return "";
        }
        String simCountryIso = tm.getSimCountryIso();
        if (!TextUtils.isEmpty(simCountryIso)) {
            return simCountryIso;
        }
        return "";
    }

    /**
     * Unlike the public getters this returns null, not "", when no service is available, so both
     * prefix methods check for null.
     */
    @SuppressLint("MissingPermission")
    private static String getSimOperator(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return null;
        }
        return tm.getSimOperator();
    }

    /**
     * Returns null for a null context or when the service lookup throws.
     */
    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the Android ID. Otherwise the serial gets an "s" prefix, so "ABC123" becomes
     * "sABC123"; because s is not a hex digit, the result cannot pass the Android ID check.
     */
    public static @Deprecated
    String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String deviceId = getSerial();
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = "s" + deviceId;
            return deviceId;
        }
        return "";
    }

    /**
     * True when the first install and last update times are equal, which also holds when both
     * lookups fail and return 0.
     */
    public static boolean isInstallNotUpdated(Context context) {
        long firstInstallTime = getFirstInstallTime(context);
        long lastUpdateTime = getLastUpdateTime(context);
        if (firstInstallTime == lastUpdateTime) {
            return true;
        }
        return false;
    }
}
