/*
 * Stand-in for the app's native "digest" library (libdigest.so), which is not in the first
 * commit. Digest.getDigest(input) returns the lowercase hex MD5 of the input's UTF-8 bytes; the
 * server stand-in (stubs/server) signs /api/lessons and /api/lesson/roadmap responses with the
 * same digest. MD5 comes from Debian's OpenSSL (libcrypto).
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

JNIEXPORT jstring JNICALL
Java_com_alvetro_niuwa_logic_network_Digest_getDigest(JNIEnv *env, jclass cls, jstring input)
{
    static const char hex[] = "0123456789abcdef";
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int len = 0;
    char out[2 * EVP_MAX_MD_SIZE + 1];
    jbyteArray bytes;
    jclass string_class;
    jmethodID get_bytes;
    jsize size;
    jbyte *data;
    unsigned int i;

    if (input == NULL) {
        return NULL;
    }
    /* The UTF-8 bytes of the Java string (GetStringUTFChars gives modified UTF-8). */
    string_class = (*env)->GetObjectClass(env, input);
    get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, input, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    size = (*env)->GetArrayLength(env, bytes);
    data = (*env)->GetByteArrayElements(env, bytes, NULL);
    EVP_Digest(data, (size_t) size, md, &len, EVP_md5(), NULL);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    for (i = 0; i < len; i++) {
        out[2 * i] = hex[md[i] >> 4];
        out[2 * i + 1] = hex[md[i] & 15];
    }
    out[2 * len] = 0;
    return (*env)->NewStringUTF(env, out);
}
