/*
 * Declares two native methods; their JNI library loads once when the class initializes.
 */
package com.lanrizo;

public class Crypto {

    native public static String getKey();

    native public static int checkSignature(Object context);

    static {
        System.loadLibrary("JNIEncrypt");
    }
}
