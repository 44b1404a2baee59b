/* libid3utils: reads the ID3v2 frames of an MP3 for nativeinterface/ID3Utils. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_galrevik_filemanager_nativeinterface_ID3Utils_##name
#define MAX_PICKERS 64

typedef struct {
    unsigned char *tag; /* the tag's frames, after the header */
    long size;
    int version;        /* 2, 3 or 4 */
} picker_t;

static picker_t *g_pickers[MAX_PICKERS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static long syncsafe(const unsigned char *b) {
    return ((long) b[0] << 21) | ((long) b[1] << 14) | ((long) b[2] << 7) | b[3];
}

/* Reads the file's ID3v2 tag; -1 when there is none or the file cannot be read. */
JNIEXPORT jint JNICALL FN(getId3Picker)(JNIEnv *env, jclass clazz, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (f == NULL) {
        return -1;
    }
    unsigned char header[10];
    picker_t *p = NULL;
    if (fread(header, 1, 10, f) == 10 && memcmp(header, "ID3", 3) == 0 && header[3] >= 2 && header[3] <= 4) {
        p = calloc(1, sizeof(picker_t));
        p->version = header[3];
        p->size = syncsafe(header + 6);
        p->tag = malloc(p->size > 0 ? p->size : 1);
        p->size = (long) fread(p->tag, 1, p->size, f);
        if (p->version >= 3 && (header[5] & 0x40) && p->size >= 4) {
            /* skip the extended header */
            long ext = p->version == 4 ? syncsafe(p->tag) : ((long) p->tag[0] << 24 | p->tag[1] << 16 | p->tag[2] << 8 | p->tag[3]) + 4;
            if (ext > p->size) {
                ext = p->size;
            }
            memmove(p->tag, p->tag + ext, p->size - ext);
            p->size -= ext;
        }
    }
    fclose(f);
    if (p == NULL) {
        return -1;
    }
    int handle = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_PICKERS; i++) {
        if (g_pickers[i] == NULL) {
            g_pickers[i] = p;
            handle = i;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (handle < 0) {
        free(p->tag);
        free(p);
    }
    return handle;
}

static picker_t *picker(jint handle) {
    return handle >= 0 && handle < MAX_PICKERS ? g_pickers[handle] : NULL;
}

/* Frame id to the frame's bytes, e.g. "TIT2" to an encoding byte and the title. */
JNIEXPORT jobject JNICALL FN(getId3v2Tags)(JNIEnv *env, jclass clazz, jint handle) {
    picker_t *p = picker(handle);
    if (p == NULL) {
        return NULL;
    }
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    int idLen = p->version == 2 ? 3 : 4;
    int headerLen = p->version == 2 ? 6 : 10;
    long pos = 0;
    while (pos + headerLen <= p->size && p->tag[pos] != 0) {
        const unsigned char *h = p->tag + pos;
        long size;
        if (p->version == 2) {
            size = (long) h[3] << 16 | h[4] << 8 | h[5];
        } else if (p->version == 4) {
            size = syncsafe(h + 4);
        } else {
            size = (long) h[4] << 24 | h[5] << 16 | h[6] << 8 | h[7];
        }
        if (size < 0 || pos + headerLen + size > p->size) {
            break;
        }
        char id[5] = {0};
        memcpy(id, h, idLen);
        jstring key = (*env)->NewStringUTF(env, id);
        jbyteArray value = (*env)->NewByteArray(env, (jsize) size);
        (*env)->SetByteArrayRegion(env, value, 0, (jsize) size, (const jbyte *) (h + headerLen));
        jobject old = (*env)->CallObjectMethod(env, map, put, key, value);
        (*env)->DeleteLocalRef(env, old);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
        pos += headerLen + size;
    }
    return map;
}

JNIEXPORT void JNICALL FN(releaseId3Picker)(JNIEnv *env, jclass clazz, jint handle) {
    picker_t *p = picker(handle);
    if (p != NULL) {
        pthread_mutex_lock(&g_lock);
        g_pickers[handle] = NULL;
        pthread_mutex_unlock(&g_lock);
        free(p->tag);
        free(p);
    }
}

/*
 * Plain stand-in: neither the app nor a served library says what "recovering" a file's tags
 * means, so this reports that nothing was recovered.
 */
JNIEXPORT jint JNICALL FN(recoveryFile)(JNIEnv *env, jclass clazz, jstring jpath) {
    return 0;
}
