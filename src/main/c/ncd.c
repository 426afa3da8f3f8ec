/*
 * The app's native library "ncd": the splash hand-over, the device ID, the private files that hold
 * the KSA serial (ksa_serial), the licence key (lickey) and the price list (prices), and the start
 * of the server exchange.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CONTEXT_CLASS "android/content/Context"

/* The Context of the caller: the caller itself, or its "context" field (RemoteDB_handler). */
static jobject context_of(JNIEnv *env, jobject thiz) {
    jclass ctx_class = (*env)->FindClass(env, CONTEXT_CLASS);
    if ((*env)->IsInstanceOf(env, thiz, ctx_class)) {
        return thiz;
    }
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "context", "L" CONTEXT_CLASS ";");
    return (*env)->GetObjectField(env, thiz, field);
}

static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    return (*env)->CallObjectMethod(env, obj, method);
}

/* The path of a private file of the app, in buf. */
static void file_path(JNIEnv *env, jobject thiz, const char *name, char *buf, size_t size) {
    jobject dir = call_object(env, context_of(env, thiz), "getFilesDir", "()Ljava/io/File;");
    jstring path = (jstring) call_object(env, dir, "getAbsolutePath", "()Ljava/lang/String;");
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(buf, size, "%s/%s", chars, name);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

/* The content of a private file, "" when it is absent. */
static jstring read_file(JNIEnv *env, jobject thiz, const char *name) {
    char path[4096];
    file_path(env, thiz, name, path, sizeof path);
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    size_t length = 0, capacity = 256;
    char *text = malloc(capacity);
    size_t got;
    while ((got = fread(text + length, 1, capacity - length - 1, file)) > 0) {
        length += got;
        if (capacity - length - 1 == 0) {
            capacity *= 2;
            text = realloc(text, capacity);
        }
    }
    fclose(file);
    text[length] = '\0';
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

static void write_text(JNIEnv *env, jobject thiz, const char *name, const char *text) {
    char path[4096];
    file_path(env, thiz, name, path, sizeof path);
    FILE *file = fopen(path, "wb");
    if (file != NULL) {
        fputs(text, file);
        fclose(file);
    }
}

static void start_activity(JNIEnv *env, jobject activity, const char *class_name) {
    jclass target = (*env)->FindClass(env, class_name);
    jclass intent_class = (*env)->FindClass(env, "android/content/Intent");
    jmethodID init = (*env)->GetMethodID(env, intent_class, "<init>", "(L" CONTEXT_CLASS ";Ljava/lang/Class;)V");
    jobject intent = (*env)->NewObject(env, intent_class, init, activity, target);
    jmethodID start = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "startActivity", "(Landroid/content/Intent;)V");
    (*env)->CallVoidMethod(env, activity, start, intent);
}

/* Settings.Secure ANDROID_ID, "" when there is none. */
static jstring android_id(JNIEnv *env, jobject thiz) {
    jobject resolver = call_object(env, context_of(env, thiz), "getContentResolver", "()Landroid/content/ContentResolver;");
    jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
    jmethodID get = (*env)->GetStaticMethodID(env, secure, "getString", "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
    jobject id = (*env)->CallStaticObjectMethod(env, secure, get, resolver, (*env)->NewStringUTF(env, "android_id"));
    return id != NULL ? (jstring) id : (*env)->NewStringUTF(env, "");
}

/* A RemoteDB_handler for the context and server address. */
static jobject remote_handler(JNIEnv *env, jobject context, jstring addr) {
    jclass handler_class = (*env)->FindClass(env, "com/solsavio/ncd/RemoteDB_handler");
    jmethodID init = (*env)->GetMethodID(env, handler_class, "<init>", "(L" CONTEXT_CLASS ";Ljava/lang/String;)V");
    return (*env)->NewObject(env, handler_class, init, context, addr);
}

JNIEXPORT jint JNICALL Java_com_solsavio_ncd_MainActivity_Java_1prepareAPP(JNIEnv *env, jobject thiz) {
    start_activity(env, thiz, "com/solsavio/ncd/Menu");
    return 0;
}

JNIEXPORT void JNICALL Java_com_solsavio_ncd_Menu_Reg(JNIEnv *env, jobject thiz) {
    start_activity(env, thiz, "com/solsavio/ncd/Rega");
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_Menu_Java_1getID(JNIEnv *env, jobject thiz) {
    return android_id(env, thiz);
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_Rega_Java_1getAID(JNIEnv *env, jobject thiz) {
    return android_id(env, thiz);
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_Trade_Java_1getAID(JNIEnv *env, jobject thiz) {
    return android_id(env, thiz);
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_RemoteDB_1handler_Java_1getAID(JNIEnv *env, jobject thiz) {
    return android_id(env, thiz);
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_Rega_Java_1getKSA(JNIEnv *env, jobject thiz) {
    return read_file(env, thiz, "ksa_serial");
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_RemoteDB_1handler_Java_1getKSA(JNIEnv *env, jobject thiz) {
    return read_file(env, thiz, "ksa_serial");
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_Rega_Java_1getLIC(JNIEnv *env, jobject thiz) {
    return read_file(env, thiz, "lickey");
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_RemoteDB_1handler_Java_1getLIC(JNIEnv *env, jobject thiz) {
    return read_file(env, thiz, "lickey");
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_Trade_Java_1getPRICES(JNIEnv *env, jobject thiz) {
    return read_file(env, thiz, "prices");
}

JNIEXPORT jstring JNICALL Java_com_solsavio_ncd_GoodsSelect_Java_1getPRICES(JNIEnv *env, jobject thiz) {
    return read_file(env, thiz, "prices");
}

/* Stores the "id=price;id=price" list. */
JNIEXPORT void JNICALL Java_com_solsavio_ncd_RemoteDB_1handler_Java_1wrp(JNIEnv *env, jobject thiz, jstring prices) {
    const char *chars = (*env)->GetStringUTFChars(env, prices, NULL);
    write_text(env, thiz, "prices", chars);
    (*env)->ReleaseStringUTFChars(env, prices, chars);
}

/* The prices of the demo goods 1 to 3. */
JNIEXPORT void JNICALL Java_com_solsavio_ncd_DemoMode_Java_1wrpDemo(JNIEnv *env, jobject thiz) {
    write_text(env, thiz, "prices", "1=25.90;2=3.50;3=2.10");
}

/* Loads the data from the server, and asks for the licence on a handler of its own. */
JNIEXPORT jint JNICALL Java_com_solsavio_ncd_Menu_Java_1ServerUpdate(JNIEnv *env, jobject thiz, jstring addr) {
    jobject data = remote_handler(env, thiz, addr);
    call_object(env, data, "RemoteGetData", "()Ljava/lang/String;");
    jobject licence = remote_handler(env, thiz, addr);
    call_object(env, licence, "GetRemoteLicense", "()Ljava/lang/String;");
    return 0;
}

/* Sends the stored Z-reports to the server. */
JNIEXPORT void JNICALL Java_com_solsavio_ncd_KSA_1operations_Java_1serverSync(JNIEnv *env, jobject thiz, jstring addr) {
    jobject handler = remote_handler(env, thiz, addr);
    call_object(env, handler, "RemoteSendData", "()Ljava/lang/String;");
}
