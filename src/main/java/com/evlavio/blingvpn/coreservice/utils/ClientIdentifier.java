/*
 * Builds client identification values: a device id, a three-digit code, a day code derived from
 * the build, and two hashes. buildSignature hashes two decrypted SecretConstants strings together
 * with the day code and digit code. buildToken hashes another decrypted string with the current
 * time window, the device id and that signature, so every token embeds a fresh signature.
 */
package com.evlavio.blingvpn.coreservice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evlavio.blingvpn.constant.SecretConstants;
import com.evlavio.blingvpn.support.AesCrypto;
import com.evlavio.blingvpn.support.AppInfo;

import common.lib.util.crypto.HashUtil;
import app.util.DeviceInfo;

public class ClientIdentifier {

    public static int getDayCode() {
        // Integer arithmetic, for example: a build id of 5184000 gives 5184000 / 2592000 = 2, then
        // 2 % 10 = 2, and the min compatible code is added to that.
        return AppInfo.getInstance().getBuildId() / 2592000 % 10 + AppInfo.getInstance().getMinCompatibleCode();
    }

    public static String getDeviceId(Context context) {
        return DeviceId.getDeviceId(context);
    }

    public static String getDigitCode(Context context) {
        String string = DeviceInfo.getMccPrefix(context);
        // Any empty, non-three-character or non-numeric prefix collapses to "000". For example,
        // "31a" gives "000", while "310" passes through unchanged.
        return TextUtils.isEmpty(string) ? "000"
                : string.length() != 3 ? "000"
                : !TextUtils.isDigitsOnly(string) ? "000"
                : string;
    }

    public static String buildToken(Context context) {
        String prefix = AesCrypto.getInstance(context).decryptBase64(
                SecretConstants.encryptedValueOne,
                SecretConstants.encryptedValueTwo);
        // currentTimeMillis / 10000 is integer division, so every call within the same ten-second
        // window contributes the same number to the hash.
        return HashUtil.hash(prefix + System.currentTimeMillis() / 10000L + getDeviceId(context) + buildSignature(context));
    }

    public static String buildSignature(Context context) {
        String prefix = AesCrypto.getInstance(context).decryptBase64(
                SecretConstants.encryptedValueThree,
                SecretConstants.encryptedValueFour);
        String suffix = AesCrypto.getInstance(context).decryptBase64(
                SecretConstants.encryptedValueFive,
                SecretConstants.encryptedValueSix);
        return HashUtil.hash(prefix + getDayCode() + suffix + getDigitCode(context));
    }
}
