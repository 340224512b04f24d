/*
 * Produces a 16-character lowercase hex device id. It tries the Android ID first, then
 * Build.SERIAL, then a random id kept in SecureStore, and finally a fixed default. Every candidate
 * passes through normalizeId, which rejects empty or non-hex input and pads or cuts the rest to
 * exactly 16 characters.
 */
package com.evlavio.blingvpn.coreservice.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.evlavio.blingvpn.support.SecureStore;

import java.util.Random;
import java.util.regex.Pattern;

public class DeviceId {

    /**
     * 对 "android_id", "serialNumber", "uid_by_generate"出现的大小写、长度不足等进行处理.
     *
     * @param id 原始id
     * @return final id.
     */
    private static String normalizeId(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        // Lowercasing first lets uppercase hex such as "ABC" pass the lowercase-only pattern.
        id = id.toLowerCase();
        // Pattern.matches requires the whole string to be hex, so a single stray character such as
        // "-" rejects the id.
        if (!Pattern.matches("[a-f0-9]+", id)) {
            // 不是16进制字符，认为此id非法
            return null;
        }

        //异常uid不满足 16长度
        int length = id.length();
        if (length < 16) {
            // 不足长度使用左侧补0，长度为16
            int leftPadding = 16 - length;
            for (int i = 0; i < leftPadding; i++) {
                // Example: "abc" has length 3 and gets 13 zeros prepended, giving
                // "0000000000000abc".
                id = "0" + id;
            }
            return id;
        } else if (length > 16) {
            //超过16位时截取前16位，toLowerCase已经被处理过了,不必处理该项
            return id.substring(0, 16);
        } else {
            return id;
        }
    }

    /**
     * 返回 android id。
     *
     * @param context android:Context
     * @return android_id
     */
    private static String getAndroidId(Context context) {

        if (context == null) {
            return null;
        }
        try {
            // Exceptions from the resolver are caught and turned into null, so a failure falls
            // through to the serial number.
            return Settings.Secure.getString(context.getContentResolver(), Settings
                    .Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取serial number. 可能取不到
     *
     * @return serial number
     */
    private static String getSerialNumber() {
        try {
            // Build.SERIAL can be "unknown" on newer Android versions. Since "unknown" is not hex,
            // normalizeId rejects it and the generated id is tried next.
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取 deviceInfo.
     */
    public static String getDeviceId(Context context) {

        // Returned when context is null, or when the generated id also fails normalization.
        String defaultDeviceId = "0000000000000000";
        if (context == null) {
            return defaultDeviceId;
        }
        String androidId = getAndroidId(context);
        String deviceId = normalizeId(androidId);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String serial = getSerialNumber();
        deviceId = normalizeId(serial);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // The generated id is already 16 hex characters, so normalizing it again leaves it
        // unchanged.
        deviceId = normalizeId(getGeneratedId(context));
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            return defaultDeviceId;
        }
    }

    /**
     * 获取上一次生成的id，没有则随机生成并保存
     */
    private static String getGeneratedId(Context context) {
        if (context == null) {
            return null;
        }
        SecureStore storage = SecureStore.getInstance(context);
        if (storage == null) {
            return null;
        }
        // A stored value is normalized before use, so a malformed stored id falls through to
        // generation and is overwritten by putString below.
        String temp = normalizeId(storage.getString("uid_by_generate", null));
        if (!TextUtils.isEmpty(temp)) {
            return temp;
        }
        temp = "";
        for (int i = 0; i < 16; i++) {
            // Each pass appends one hex digit for a value from 0 to 15, and toHexString emits
            // lowercase, so the result is exactly 16 characters that satisfy normalizeId.
            temp += Integer.toHexString(new Random().nextInt(16));
        }
        // Saved so that a later call reads this value back before generating a new one.
        storage.putString("uid_by_generate", temp);
        return temp;
    }

}
