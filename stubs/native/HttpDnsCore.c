/*
 * Stand-in for libHttpDnsCore, the HTTP-DNS native library, which is outside this project.
 * Plain C holding the natives of com.tencent.gcloud.httpdns.base.jni.Jni:
 *  - getNetworkStack: the IP stack usable for a network type (0 to 4): 1 IPv4, 2 IPv6, 3 both,
 *    0 none, found by opening a socket of each family; -1 for an unknown network type;
 *  - getDnsKey / setDnsKey: the key, kept in memory;
 *  - dnsCrypt: a plain reversible transform, each byte plus (1) or minus (0) the key's bytes in
 *    turn.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <unistd.h>
#include <pthread.h>

static char *dns_key;
static pthread_mutex_t key_lock = PTHREAD_MUTEX_INITIALIZER;

static int can_open(int family) {
    int fd = socket(family, SOCK_DGRAM, 0);
    if (fd < 0) {
        return 0;
    }
    close(fd);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_tencent_gcloud_httpdns_base_jni_Jni_getNetworkStack(JNIEnv *env, jclass cls, jint netType) {
    if (netType < 0 || netType > 4) {
        return -1;
    }
    return (can_open(AF_INET) ? 1 : 0) | (can_open(AF_INET6) ? 2 : 0);
}

JNIEXPORT jstring JNICALL Java_com_tencent_gcloud_httpdns_base_jni_Jni_getDnsKey(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&key_lock);
    jstring key = (*env)->NewStringUTF(env, dns_key ? dns_key : "");
    pthread_mutex_unlock(&key_lock);
    return key;
}

JNIEXPORT void JNICALL Java_com_tencent_gcloud_httpdns_base_jni_Jni_setDnsKey(JNIEnv *env, jclass cls, jstring key) {
    const char *chars = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
    pthread_mutex_lock(&key_lock);
    free(dns_key);
    dns_key = chars ? strdup(chars) : NULL;
    pthread_mutex_unlock(&key_lock);
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, key, chars);
    }
}

JNIEXPORT jbyteArray JNICALL Java_com_tencent_gcloud_httpdns_base_jni_Jni_dnsCrypt(JNIEnv *env, jclass cls, jbyteArray src, jstring key, jint plusOrMinus) {
    if (src == NULL || key == NULL) {
        return NULL;
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    size_t klen = strlen(k);
    jsize len = (*env)->GetArrayLength(env, src);
    jbyte *data = (*env)->GetByteArrayElements(env, src, NULL);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *buf = malloc(len > 0 ? len : 1);
    for (jsize i = 0; i < len; i++) {
        unsigned char kb = klen ? (unsigned char) k[i % klen] : 0;
        buf[i] = (jbyte) (plusOrMinus ? (unsigned char) data[i] + kb : (unsigned char) data[i] - kb);
    }
    (*env)->SetByteArrayRegion(env, out, 0, len, buf);
    free(buf);
    (*env)->ReleaseByteArrayElements(env, src, data, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return out;
}
