/*
 * Stand-in for libtgpa, the toolkit's native library, which is outside this project.
 * Plain C holding each native that com.belmeno.mgpa.MGPANative declares. init asks the Java side
 * for its three switches (isDebug, isGradishDebugIDEnable, isGradishEnable), as native code does.
 * The game-service calls keep their state here and answer plainly; no network is used and the
 * device probes (zkf, yje, live and their forms) find nothing.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <sched.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CLASS(name) Java_com_belmeno_mgpa_MGPANative_##name

static int initialized, debug_on, debug_id_on, gradish_on;
static int handshaken;
static char product[128], package[256], key[33];
static char *tuples;
static int reports;

static int call_switch(JNIEnv *env, jclass cls, const char *name) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "()Z");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->CallStaticBooleanMethod(env, cls, m) ? 1 : 0;
}

JNIEXPORT void JNICALL CLASS(init)(JNIEnv *env, jclass cls) {
    debug_on = call_switch(env, cls, "isDebug");
    debug_id_on = call_switch(env, cls, "isGradishDebugIDEnable");
    gradish_on = call_switch(env, cls, "isGradishEnable");
    initialized = 1;
}

JNIEXPORT jstring JNICALL CLASS(getKey)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL CLASS(getIVParameter)(JNIEnv *env, jclass cls) {
    char iv[17];
    memcpy(iv, key[0] ? key + 16 : "0000000000000000", 16);
    iv[16] = 0;
    return (*env)->NewStringUTF(env, iv);
}

JNIEXPORT jstring JNICALL CLASS(dbg)(JNIEnv *env, jclass cls) {
    char buf[512];
    snprintf(buf, sizeof buf, "{\"init\":%d,\"debug\":%d,\"debugId\":%d,\"gradish\":%d,\"product\":\"%s\",\"package\":\"%s\",\"reports\":%d}",
             initialized, debug_on, debug_id_on, gradish_on, product, package, reports);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL CLASS(isRouterAvailable)(JNIEnv *env, jclass cls) {
    return handshaken ? JNI_TRUE : JNI_FALSE;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* 0 on success, -1 before init or without a package name. The key is derived from both names. */
JNIEXPORT jint JNICALL CLASS(handleInit)(JNIEnv *env, jclass cls, jstring productName, jstring pkgName, jstring gfxType, jint level, jint encryptKeyType) {
    if (!initialized || pkgName == NULL) {
        return -1;
    }
    copy_string(env, productName, product, sizeof product);
    copy_string(env, pkgName, package, sizeof package);
    unsigned long h = 5381;
    for (const char *p = product; *p; p++) h = h * 33 + (unsigned char) *p;
    for (const char *p = package; *p; p++) h = h * 33 + (unsigned char) *p;
    snprintf(key, sizeof key, "%016lx%016lx", h, h ^ (unsigned long) encryptKeyType);
    return 0;
}

JNIEXPORT jint JNICALL CLASS(handleHandshake)(JNIEnv *env, jclass cls, jstring apiUrl, jstring towerApiUrl, jint towerPort, jstring token) {
    handshaken = key[0] && apiUrl != NULL && token != NULL && towerPort > 0 && towerPort < 65536;
    return handshaken ? 0 : -1;
}

JNIEXPORT jboolean JNICALL CLASS(isRouterSupported)(JNIEnv *env, jclass cls, jstring apiUrl, jint towerPort, jint zone, jboolean enableGoSocket) {
    return apiUrl != NULL && towerPort > 0 && towerPort < 65536 ? JNI_TRUE : JNI_FALSE;
}

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL CLASS(zkf_1v8)(JNIEnv *env, jclass cls, jobject ctx) { return empty(env); }
JNIEXPORT jstring JNICALL CLASS(yje_1v8)(JNIEnv *env, jclass cls, jobject ctx) { return empty(env); }
JNIEXPORT jstring JNICALL CLASS(zkf)(JNIEnv *env, jclass cls, jobject ctx) { return empty(env); }
JNIEXPORT jstring JNICALL CLASS(yje)(JNIEnv *env, jclass cls, jobject ctx) { return empty(env); }
JNIEXPORT jstring JNICALL CLASS(live)(JNIEnv *env, jclass cls, jobject ctx) { return empty(env); }
JNIEXPORT jboolean JNICALL CLASS(yje_1larysvc)(JNIEnv *env, jclass cls, jobject ctx) { return JNI_FALSE; }

JNIEXPORT jstring JNICALL CLASS(handleFetchTuples)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, tuples ? tuples : "");
}

JNIEXPORT jint JNICALL CLASS(handleUpdateTuples)(JNIEnv *env, jclass cls, jstring value) {
    if (value == NULL) {
        return -1;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    free(tuples);
    tuples = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 0;
}

JNIEXPORT jint JNICALL CLASS(handleReportData)(JNIEnv *env, jclass cls, jstring k, jstring v) {
    if (!initialized || k == NULL) {
        return -1;
    }
    reports++;
    return 0;
}

JNIEXPORT jstring JNICALL CLASS(handleGetParam)(JNIEnv *env, jclass cls, jint paramId) {
    switch (paramId) {
        case 0: return (*env)->NewStringUTF(env, product);
        case 1: return (*env)->NewStringUTF(env, package);
        default: return empty(env);
    }
}

JNIEXPORT jint JNICALL CLASS(handleClose)(JNIEnv *env, jclass cls) {
    handshaken = 0;
    return 0;
}

JNIEXPORT jint JNICALL CLASS(handleHeartBeat)(JNIEnv *env, jclass cls) {
    return handshaken ? 0 : -1;
}

/* The CPUs that the thread may run on, as a bit mask; -1 on failure. */
JNIEXPORT jlong JNICALL CLASS(getThreadAffinity)(JNIEnv *env, jclass cls, jint pid, jint setSize) {
    cpu_set_t set;
    CPU_ZERO(&set);
    if (sched_getaffinity(pid, sizeof set, &set) != 0) {
        return -1;
    }
    jlong mask = 0;
    for (int i = 0; i < 64 && i < CPU_SETSIZE; i++) {
        if (CPU_ISSET(i, &set)) mask |= (jlong) 1 << i;
    }
    return mask;
}

JNIEXPORT jboolean JNICALL CLASS(setThreadAffinity)(JNIEnv *env, jclass cls, jint tid, jintArray cpus, jint actualSize) {
    if (cpus == NULL) {
        return JNI_FALSE;
    }
    jsize len = (*env)->GetArrayLength(env, cpus);
    jint *cpu = (*env)->GetIntArrayElements(env, cpus, NULL);
    cpu_set_t set;
    CPU_ZERO(&set);
    for (jsize i = 0; i < len && i < actualSize; i++) {
        if (cpu[i] >= 0 && cpu[i] < CPU_SETSIZE) CPU_SET(cpu[i], &set);
    }
    (*env)->ReleaseIntArrayElements(env, cpus, cpu, JNI_ABORT);
    return sched_setaffinity(tid, sizeof set, &set) == 0 ? JNI_TRUE : JNI_FALSE;
}
