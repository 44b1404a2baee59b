/* libnative_utils: file and system calls behind nativeinterface/NativeUtils. */
#include <jni.h>
#include <fcntl.h>
#include <grp.h>
#include <mntent.h>
#include <pthread.h>
#include <pwd.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>
#include <uchardet/uchardet.h>

#define FN(name) Java_com_galrevik_filemanager_nativeinterface_NativeUtils_##name
#define MAX_DETECTORS 64

static uchardet_t g_detectors[MAX_DETECTORS];
static pthread_mutex_t g_detectors_lock = PTHREAD_MUTEX_INITIALIZER;
/* The first two bytes each detector was given: libuchardet names "UTF-16" for both byte orders,
   and the byte-order mark tells which one it is. */
static unsigned char g_heads[MAX_DETECTORS][2];
static int g_head_lengths[MAX_DETECTORS];

static void set_string(JNIEnv *env, jobject obj, jclass cls, const char *field, const char *value) {
    jfieldID fid = (*env)->GetFieldID(env, cls, field, "Ljava/lang/String;");
    (*env)->SetObjectField(env, obj, fid, value ? (*env)->NewStringUTF(env, value) : NULL);
}

static void set_long(JNIEnv *env, jobject obj, jclass cls, const char *field, jlong value) {
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, field, "J"), value);
}

static jobject new_object(JNIEnv *env, const char *class_name, jclass *cls) {
    *cls = (*env)->FindClass(env, class_name);
    return (*env)->NewObject(env, *cls, (*env)->GetMethodID(env, *cls, "<init>", "()V"));
}

static jobject new_list(JNIEnv *env, jmethodID *add) {
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    *add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

/* True when another process holds a lock on the file. */
JNIEXPORT jboolean JNICALL FN(checkFileLock)(JNIEnv *env, jclass clazz, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int fd = open(path, O_RDWR);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (fd < 0) {
        return JNI_FALSE;
    }
    struct flock lock = {0};
    lock.l_type = F_WRLCK;
    lock.l_whence = SEEK_SET;
    int rc = fcntl(fd, F_GETLK, &lock);
    close(fd);
    return rc == 0 && lock.l_type != F_UNLCK;
}

JNIEXPORT jint JNICALL FN(chmod)(JNIEnv *env, jclass clazz, jstring jpath, jlong mode) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int rc = chmod(path, (mode_t) mode);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return rc;
}

JNIEXPORT jobject JNICALL FN(fileStat)(JNIEnv *env, jclass clazz, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct stat st;
    int rc = stat(path, &st);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (rc != 0) {
        return NULL;
    }
    jclass cls;
    jobject data = new_object(env, "com/galrevik/filemanager/nativeinterface/FileStatData", &cls);
    (*env)->SetObjectField(env, data, (*env)->GetFieldID(env, cls, "mFilePath", "Ljava/lang/String;"), jpath);
    set_long(env, data, cls, "mUserId", st.st_uid);
    set_long(env, data, cls, "mGroupId", st.st_gid);
    set_long(env, data, cls, "mMode", st.st_mode);
    struct passwd *pw = getpwuid(st.st_uid);
    struct group *gr = getgrgid(st.st_gid);
    set_string(env, data, cls, "mUserName", pw ? pw->pw_name : NULL);
    set_string(env, data, cls, "mGroupName", gr ? gr->gr_name : NULL);
    return data;
}

static jobject user_data(JNIEnv *env, struct passwd *pw) {
    jclass cls;
    jobject data = new_object(env, "com/galrevik/filemanager/nativeinterface/UnixUserData", &cls);
    set_string(env, data, cls, "mName", pw->pw_name);
    set_string(env, data, cls, "mPassword", pw->pw_passwd);
    set_long(env, data, cls, "mUid", pw->pw_uid);
    set_long(env, data, cls, "mGid", pw->pw_gid);
    set_string(env, data, cls, "mDir", pw->pw_dir);
    set_string(env, data, cls, "mShell", pw->pw_shell);
    return data;
}

JNIEXPORT jobject JNICALL FN(getUserData)(JNIEnv *env, jclass clazz, jlong uid) {
    struct passwd *pw = getpwuid((uid_t) uid);
    return pw ? user_data(env, pw) : NULL;
}

JNIEXPORT jobject JNICALL FN(getAllUserDatas)(JNIEnv *env, jclass clazz) {
    jmethodID add;
    jobject list = new_list(env, &add);
    struct passwd *pw;
    setpwent();
    while ((pw = getpwent()) != NULL) {
        jobject data = user_data(env, pw);
        (*env)->CallBooleanMethod(env, list, add, data);
        (*env)->DeleteLocalRef(env, data);
    }
    endpwent();
    return list;
}

JNIEXPORT jobject JNICALL FN(listMounts)(JNIEnv *env, jclass clazz) {
    FILE *mounts = setmntent("/proc/mounts", "r");
    if (mounts == NULL) {
        return NULL;
    }
    jmethodID add;
    jobject list = new_list(env, &add);
    struct mntent *ent;
    while ((ent = getmntent(mounts)) != NULL) {
        jstring dir = (*env)->NewStringUTF(env, ent->mnt_dir);
        (*env)->CallBooleanMethod(env, list, add, dir);
        (*env)->DeleteLocalRef(env, dir);
    }
    endmntent(mounts);
    return list;
}

/* The mount flags and the mount point that hold the path. */
JNIEXPORT jobject JNICALL FN(fileSystemStat)(JNIEnv *env, jclass clazz, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct statvfs vfs;
    char *real = realpath(path, NULL);
    int rc = statvfs(path, &vfs);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (rc != 0 || real == NULL) {
        free(real);
        return NULL;
    }
    char best[4096] = "/";
    size_t best_len = 1;
    FILE *mounts = setmntent("/proc/mounts", "r");
    struct mntent *ent;
    while (mounts != NULL && (ent = getmntent(mounts)) != NULL) {
        size_t len = strlen(ent->mnt_dir);
        if (len >= best_len && len < sizeof(best) && strncmp(real, ent->mnt_dir, len) == 0
                && (real[len] == '/' || real[len] == '\0' || len == 1)) {
            strcpy(best, ent->mnt_dir);
            best_len = len;
        }
    }
    if (mounts != NULL) {
        endmntent(mounts);
    }
    free(real);
    jclass cls;
    jobject data = new_object(env, "com/galrevik/filemanager/nativeinterface/FileSystemStatData", &cls);
    set_long(env, data, cls, "mFlags", (jlong) vfs.f_flag);
    set_string(env, data, cls, "mMountDir", best);
    return data;
}

JNIEXPORT jint JNICALL FN(chardetCreate)(JNIEnv *env, jclass clazz) {
    int ret = -1;
    pthread_mutex_lock(&g_detectors_lock);
    for (int i = 0; i < MAX_DETECTORS; i++) {
        if (g_detectors[i] == NULL) {
            g_detectors[i] = uchardet_new();
            g_head_lengths[i] = 0;
            ret = g_detectors[i] ? i : -1;
            break;
        }
    }
    pthread_mutex_unlock(&g_detectors_lock);
    return ret;
}

static uchardet_t detector(jint handle) {
    return handle >= 0 && handle < MAX_DETECTORS ? g_detectors[handle] : NULL;
}

JNIEXPORT jint JNICALL FN(chardetHandleData)(JNIEnv *env, jclass clazz, jint handle, jbyteArray data, jint length) {
    uchardet_t ud = detector(handle);
    if (ud == NULL) {
        return -2;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    for (int i = 0; i < length && g_head_lengths[handle] < 2; i++) {
        g_heads[handle][g_head_lengths[handle]++] = (unsigned char) bytes[i];
    }
    int rc = uchardet_handle_data(ud, (const char *) bytes, (size_t) length);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return rc == 0 ? 0 : -128;
}

JNIEXPORT jint JNICALL FN(chardetDataEnd)(JNIEnv *env, jclass clazz, jint handle) {
    uchardet_t ud = detector(handle);
    if (ud == NULL) {
        return -2;
    }
    uchardet_data_end(ud);
    return 0;
}

JNIEXPORT jstring JNICALL FN(chardetGetCharset)(JNIEnv *env, jclass clazz, jint handle) {
    uchardet_t ud = detector(handle);
    const char *charset = ud ? uchardet_get_charset(ud) : NULL;
    if (charset != NULL && strcmp(charset, "UTF-16") == 0 && g_head_lengths[handle] == 2) {
        if (g_heads[handle][0] == 0xFF && g_heads[handle][1] == 0xFE) {
            charset = "UTF-16LE";
        } else if (g_heads[handle][0] == 0xFE && g_heads[handle][1] == 0xFF) {
            charset = "UTF-16BE";
        }
    }
    return charset ? (*env)->NewStringUTF(env, charset) : NULL;
}

JNIEXPORT jint JNICALL FN(chardetReset)(JNIEnv *env, jclass clazz, jint handle) {
    uchardet_t ud = detector(handle);
    if (ud == NULL) {
        return -2;
    }
    uchardet_reset(ud);
    g_head_lengths[handle] = 0;
    return 0;
}

JNIEXPORT void JNICALL FN(chardetDestory)(JNIEnv *env, jclass clazz, jint handle) {
    uchardet_t ud = detector(handle);
    if (ud != NULL) {
        uchardet_delete(ud);
        pthread_mutex_lock(&g_detectors_lock);
        g_detectors[handle] = NULL;
        pthread_mutex_unlock(&g_detectors_lock);
    }
}
