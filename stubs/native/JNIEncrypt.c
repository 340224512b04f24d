/*
 * Device-side stand-in for the native libJNIEncrypt behind com.lanrizo.Crypto. It holds no key:
 * getKey answers the key given by the environment variable JNI_ENCRYPT_KEY or the system property
 * jni.encrypt.key, and null when neither is set. checkSignature always refuses (-1).
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_lanrizo_Crypto_getKey(JNIEnv *env, jclass clazz) {
    const char *key = getenv("JNI_ENCRYPT_KEY");
    if (key != NULL && key[0] != '\0') {
        return (*env)->NewStringUTF(env, key);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "jni.encrypt.key");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
}

JNIEXPORT jint JNICALL Java_com_lanrizo_Crypto_checkSignature(JNIEnv *env, jclass clazz, jobject context) {
    return -1;
}
