/*
 * Stand-in for libMSDKPIXCore, the PixUI native core with its script engines, which is outside
 * this project. Plain C holding the natives of MSDKJSEngine, MSDKAdapterHelper and
 * LifeCycleNative. It runs no script language:
 *  - each engine (CORE, HOT_UPDATE) keeps its status and listeners; start and shutDown report the
 *    new status to the status listeners;
 *  - each file done and each message received is reported to the log listeners ("doFile: ..",
 *    "message: ..");
 *  - the CORE engine: doing "assets://verifier" sends the scripts' load-finished message; a
 *    message with a non-empty "seq" is answered with {"seq":..,"channel":..,"ret":0};
 *  - the HOT_UPDATE engine, once "assets://metaJs/applet_loader_entrance" is done, answers each
 *    LoadAppletFile request with its preset path (no newer version) and LoadAppletFile_Complete
 *    with LoadAppletFile_Complete;
 *  - the native side's part: on the first lifecycle onCreate it marks NDKHelper ready and starts
 *    the VM through MSDKScriptVMManager.loadVM with an MSDKVMListener, and when the VM reports
 *    init it calls MSDKPlatform.onMSDKInitComplete; each CORE status change goes to
 *    MSDKPlatform.onMSDKStatusChanged; messages for the game are printed.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/syrotro/gcloud/msdk/pixui/core/"
#define MAX_LISTENERS 64
#define MAGIC "All msdk js are loaded"
enum { UNINITIALIZED, RUNNING, STOPPING, DESTROYED };
enum { ERR, LOG, MSG, STATUS, KINDS };

typedef struct {
    int type;
    int status;
    int loader_ready;
    jobject listeners[KINDS][MAX_LISTENERS];
    int count[KINDS];
} engine_t;

static engine_t engines[2] = {{0}, {1}};
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass c_ndk, c_platform, c_vm_manager, c_vm_listener, c_ret;
static int native_inited;
/* The game's callbacks, which MSDKVMListener hands back as handles. */
static int game_message_callback, game_init_callback;

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    jclass global = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    c_ndk = global_class(env, PKG "NDKHelper");
    c_platform = global_class(env, PKG "MSDKPlatform");
    c_vm_manager = global_class(env, PKG "vm/MSDKScriptVMManager");
    c_vm_listener = global_class(env, PKG "vm/MSDKVMListener");
    c_ret = global_class(env, "com/syrotro/gcloud/msdk/api/MSDKRet");
    return JNI_VERSION_1_6;
}

static engine_t *engine(jlong ptr) {
    return (engine_t *) (intptr_t) ptr;
}

static void platform_notify(JNIEnv *env, const char *method, int id, int code) {
    jmethodID ctor = (*env)->GetMethodID(env, c_ret, "<init>", "(II)V");
    jobject ret = (*env)->NewObject(env, c_ret, ctor, id, code);
    jmethodID m = (*env)->GetStaticMethodID(env, c_platform, method, "(Lcom/syrotro/gcloud/msdk/api/MSDKRet;)V");
    (*env)->CallStaticVoidMethod(env, c_platform, m, ret);
    (*env)->DeleteLocalRef(env, ret);
}

/* Calls every listener of one kind; the list is copied first, so a listener may add others. */
static void each_listener(JNIEnv *env, engine_t *e, int kind, const char *method, const char *sig, int i1, const char *text) {
    jobject copy[MAX_LISTENERS];
    pthread_mutex_lock(&lock);
    int n = e->count[kind];
    memcpy(copy, e->listeners[kind], sizeof copy);
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < n; i++) {
        jclass cls = (*env)->GetObjectClass(env, copy[i]);
        jmethodID m = (*env)->GetMethodID(env, cls, method, sig);
        jstring s = text ? (*env)->NewStringUTF(env, text) : NULL;
        if (kind == STATUS) {
            (*env)->CallVoidMethod(env, copy[i], m, i1);
        } else if (kind == MSG) {
            (*env)->CallVoidMethod(env, copy[i], m, s);
        } else {
            (*env)->CallVoidMethod(env, copy[i], m, i1, s);
        }
        if (s) (*env)->DeleteLocalRef(env, s);
        (*env)->DeleteLocalRef(env, cls);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
    }
}

/* Reports what the engine was given to its log listeners, at debug level. */
static void report(JNIEnv *env, engine_t *e, const char *what, const char *text) {
    char *line = malloc(strlen(what) + strlen(text) + 1);
    strcpy(line, what);
    strcat(line, text);
    each_listener(env, e, LOG, "onLog", "(ILjava/lang/String;)V", 1, line);
    free(line);
}

static void post_message(JNIEnv *env, engine_t *e, const char *text) {
    each_listener(env, e, MSG, "onMessage", "(Ljava/lang/String;)V", 0, text);
}

static void set_status(JNIEnv *env, engine_t *e, int status) {
    e->status = status;
    each_listener(env, e, STATUS, "onStatusChange", "(I)V", status, NULL);
    if (e->type == 0 && !(*env)->ExceptionCheck(env)) {
        platform_notify(env, "onMSDKStatusChanged", 102, status);
    }
}

/* The string value of "key" in flat JSON text, unescaped; NULL when absent. */
static char *json_string(const char *json, const char *key) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\":\"", key);
    const char *p = strstr(json, pattern);
    if (p == NULL) {
        return NULL;
    }
    p += strlen(pattern);
    char *out = malloc(strlen(p) + 1), *o = out;
    for (; *p && *p != '"'; p++) {
        if (*p == '\\' && p[1]) {
            p++;
        }
        *o++ = *p;
    }
    *o = 0;
    return out;
}

/* Appends text to buf as a JSON string. */
static void json_quote(char *buf, size_t size, const char *text) {
    size_t n = strlen(buf);
    if (n + 1 < size) buf[n++] = '"';
    for (; *text && n + 3 < size; text++) {
        if (*text == '"' || *text == '\\') buf[n++] = '\\';
        buf[n++] = *text;
    }
    if (n + 1 < size) buf[n++] = '"';
    buf[n] = 0;
}

static void hot_update_message(JNIEnv *env, engine_t *e, const char *msg) {
    char *type = json_string(msg, "type");
    char reply[2048] = "";
    if (type && e->loader_ready && strcmp(type, "LoadAppletFile") == 0) {
        char *channel = json_string(msg, "channel"), *path = json_string(msg, "presetAssetsPath");
        strcat(reply, "{\"type\":\"LoadAppletFile\",\"channel\":");
        json_quote(reply, sizeof reply, channel ? channel : "");
        strcat(reply, ",\"path\":");
        json_quote(reply, sizeof reply, path ? path : "");
        strcat(reply, "}");
        free(channel);
        free(path);
    } else if (type && e->loader_ready && strcmp(type, "LoadAppletFile_Complete") == 0) {
        strcpy(reply, "{\"type\":\"LoadAppletFile_Complete\"}");
    }
    free(type);
    if (reply[0]) {
        post_message(env, e, reply);
    }
}

static void core_message(JNIEnv *env, engine_t *e, const char *msg) {
    char *seq = json_string(msg, "seq");
    if (seq && seq[0]) {
        char *channel = json_string(msg, "channel");
        char reply[1024] = "{\"seq\":";
        json_quote(reply, sizeof reply, seq);
        strcat(reply, ",\"channel\":");
        json_quote(reply, sizeof reply, channel ? channel : "");
        strcat(reply, ",\"ret\":0}");
        free(channel);
        post_message(env, e, reply);
    }
    free(seq);
}

#define ENGINE(name) Java_com_syrotro_gcloud_msdk_pixui_core_engine_MSDKJSEngine_##name

JNIEXPORT jlong JNICALL ENGINE(nativeGetInstance)(JNIEnv *env, jclass cls, jint type) {
    return (jlong) (intptr_t) &engines[type == 0 ? 0 : 1];
}

static void add_listener(JNIEnv *env, jlong ptr, int kind, jobject listener) {
    engine_t *e = engine(ptr);
    pthread_mutex_lock(&lock);
    if (listener != NULL && e->count[kind] < MAX_LISTENERS) {
        e->listeners[kind][e->count[kind]++] = (*env)->NewGlobalRef(env, listener);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL ENGINE(nativeAddOnErrorListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) { add_listener(env, ptr, ERR, l); }
JNIEXPORT void JNICALL ENGINE(nativeAddOnLogListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) { add_listener(env, ptr, LOG, l); }
JNIEXPORT void JNICALL ENGINE(nativeAddOnMessageListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) { add_listener(env, ptr, MSG, l); }
JNIEXPORT void JNICALL ENGINE(nativeAddOnStatusChangeListener)(JNIEnv *env, jobject self, jlong ptr, jobject l) { add_listener(env, ptr, STATUS, l); }

JNIEXPORT void JNICALL ENGINE(nativeDoFile)(JNIEnv *env, jobject self, jlong ptr, jstring file) {
    engine_t *e = engine(ptr);
    const char *name = (*env)->GetStringUTFChars(env, file, NULL);
    char *copy = strdup(name);
    (*env)->ReleaseStringUTFChars(env, file, name);
    if (e->status != RUNNING) {
        each_listener(env, e, ERR, "onError", "(ILjava/lang/String;)V", 1, "doFile: the engine is not running");
        free(copy);
        return;
    }
    report(env, e, "doFile: ", copy);
    if (e->type == 0 && strcmp(copy, "assets://verifier") == 0) {
        post_message(env, e, MAGIC);
    } else if (e->type == 1 && strcmp(copy, "assets://metaJs/applet_loader_entrance") == 0) {
        e->loader_ready = 1;
    }
    free(copy);
}

JNIEXPORT jint JNICALL ENGINE(nativeGetEngineStatus)(JNIEnv *env, jobject self, jlong ptr) {
    return engine(ptr)->status;
}

JNIEXPORT void JNICALL ENGINE(nativeSendMessage)(JNIEnv *env, jobject self, jlong ptr, jstring message) {
    engine_t *e = engine(ptr);
    if (message == NULL || e->status != RUNNING) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, message, NULL);
    char *msg = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, message, chars);
    report(env, e, "message: ", msg);
    if (e->type == 1) {
        hot_update_message(env, e, msg);
    } else {
        core_message(env, e, msg);
    }
    free(msg);
}

JNIEXPORT void JNICALL ENGINE(nativeShutDown)(JNIEnv *env, jobject self, jlong ptr) {
    engine_t *e = engine(ptr);
    if (e->status == RUNNING) {
        e->loader_ready = 0;
        set_status(env, e, STOPPING);
        e->status = DESTROYED;
    }
}

JNIEXPORT void JNICALL ENGINE(nativeStart)(JNIEnv *env, jobject self, jlong ptr) {
    engine_t *e = engine(ptr);
    if (e->status != RUNNING) {
        set_status(env, e, RUNNING);
    }
}

#define HELPER(name) Java_com_syrotro_gcloud_msdk_pixui_core_engine_MSDKAdapterHelper_##name

JNIEXPORT void JNICALL HELPER(returnMessageToCpp)(JNIEnv *env, jclass cls, jlong callback, jstring message) {
    /* The game's callback prints what it receives, through System.out. */
    const char *chars = (*env)->GetStringUTFChars(env, message, NULL);
    char *line = malloc(strlen(chars) + 64);
    sprintf(line, "[MSDKPIXCore] game callback receives: %s", chars);
    (*env)->ReleaseStringUTFChars(env, message, chars);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V"), text);
    free(line);
}

JNIEXPORT void JNICALL HELPER(onVMInitCallback)(JNIEnv *env, jclass cls, jlong callback, jboolean originEngine, jstring errMsg) {
    platform_notify(env, "onMSDKInitComplete", 101, originEngine ? 0 : 1);
}

/* The native side's init, on the first onCreate: ready, then the VM with the game's callbacks. */
JNIEXPORT void JNICALL Java_com_syrotro_gcloud_msdk_pixui_core_lifecycle_LifeCycleNative_nativeOnLifeCycle(JNIEnv *env, jclass cls, jstring method) {
    const char *name = (*env)->GetStringUTFChars(env, method, NULL);
    int first_create = strcmp(name, "onCreate") == 0 && !native_inited;
    (*env)->ReleaseStringUTFChars(env, method, name);
    if (!first_create) {
        return;
    }
    native_inited = 1;
    (*env)->CallStaticVoidMethod(env, c_ndk, (*env)->GetStaticMethodID(env, c_ndk, "setReady", "()V"));
    jobject listener = (*env)->NewObject(env, c_vm_listener, (*env)->GetMethodID(env, c_vm_listener, "<init>", "(JJ)V"),
                                         (jlong) (intptr_t) &game_message_callback, (jlong) (intptr_t) &game_init_callback);
    jmethodID load_vm = (*env)->GetStaticMethodID(env, c_vm_manager, "loadVM", "(L" PKG "vm/IMSDKVMListener;)V");
    (*env)->CallStaticVoidMethod(env, c_vm_manager, load_vm, listener);
    (*env)->DeleteLocalRef(env, listener);
    if (!(*env)->ExceptionCheck(env)) {
        ENGINE(nativeStart)(env, NULL, (jlong) (intptr_t) &engines[0]);
    }
}
