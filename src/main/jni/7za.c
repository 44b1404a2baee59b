/* lib7za: lists and extracts 7z (and other) archives for archiver/p7zip/SevenZArchiver, through libarchive. */
#include <jni.h>
#include <archive.h>
#include <archive_entry.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define FN(name) Java_com_galrevik_filemanager_archiver_p7zip_SevenZArchiver_##name
#define MAX_ARCHIVES 64
#define S_OK 0
#define S_FALSE 1
#define S_ABORT ((jint) 0x80004004)

typedef struct {
    char *name;
    jlong size;
    jlong date;
    int is_dir;
} entry_t;

typedef struct {
    char *path;
    entry_t *entries;
    int count;
    int next; /* iteration position of getNextEntry */
} archive_t;

static archive_t *g_archives[MAX_ARCHIVES];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static struct archive *open_reader(const char *path) {
    struct archive *a = archive_read_new();
    archive_read_support_format_all(a);
    archive_read_support_filter_all(a);
    if (archive_read_open_filename(a, path, 16384) != ARCHIVE_OK) {
        archive_read_free(a);
        return NULL;
    }
    return a;
}

static void free_archive(archive_t *arc) {
    for (int i = 0; i < arc->count; i++) {
        free(arc->entries[i].name);
    }
    free(arc->entries);
    free(arc->path);
    free(arc);
}

/* A handle to the listed archive; -1 when it cannot be opened, -2 when it is no readable archive. */
JNIEXPORT jint JNICALL FN(loadNativeFile)(JNIEnv *env, jclass clazz, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct archive *a = open_reader(path);
    archive_t *arc = NULL;
    int rc = -1;
    if (a != NULL) {
        arc = calloc(1, sizeof(archive_t));
        arc->path = strdup(path);
        struct archive_entry *e;
        int r;
        while ((r = archive_read_next_header(a, &e)) == ARCHIVE_OK) {
            arc->entries = realloc(arc->entries, sizeof(entry_t) * (arc->count + 1));
            entry_t *entry = &arc->entries[arc->count++];
            entry->name = strdup(archive_entry_pathname(e));
            entry->size = archive_entry_size(e);
            entry->date = (jlong) archive_entry_mtime(e) * 1000;
            entry->is_dir = archive_entry_filetype(e) == AE_IFDIR;
            archive_read_data_skip(a);
        }
        if (r != ARCHIVE_EOF) {
            free_archive(arc);
            arc = NULL;
            rc = -2;
        }
        archive_read_free(a);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (arc == NULL) {
        return rc;
    }
    pthread_mutex_lock(&g_lock);
    rc = -3;
    for (int i = 0; i < MAX_ARCHIVES; i++) {
        if (g_archives[i] == NULL) {
            g_archives[i] = arc;
            rc = i;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (rc < 0) {
        free_archive(arc);
    }
    return rc;
}

static archive_t *archive(jint handle) {
    return handle >= 0 && handle < MAX_ARCHIVES ? g_archives[handle] : NULL;
}

JNIEXPORT void JNICALL FN(closeNativeFile)(JNIEnv *env, jclass clazz, jint handle) {
    archive_t *arc = archive(handle);
    if (arc != NULL) {
        pthread_mutex_lock(&g_lock);
        g_archives[handle] = NULL;
        pthread_mutex_unlock(&g_lock);
        free_archive(arc);
    }
}

static jobject entry_object(JNIEnv *env, archive_t *arc) {
    if (arc == NULL || arc->next >= arc->count) {
        return NULL;
    }
    entry_t *entry = &arc->entries[arc->next];
    jclass cls = (*env)->FindClass(env, "com/galrevik/filemanager/archiver/p7zip/SevenZEntry");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, "mEntryId", "J"), arc->next);
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, "mSize", "J"), entry->size);
    (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, "mDate", "J"), entry->date);
    (*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, cls, "mIsDirectory", "Z"), entry->is_dir);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "mName", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, entry->name));
    arc->next++;
    return obj;
}

JNIEXPORT jobject JNICALL FN(getFirstEntry)(JNIEnv *env, jclass clazz, jint handle) {
    archive_t *arc = archive(handle);
    if (arc != NULL) {
        arc->next = 0;
    }
    return entry_object(env, arc);
}

JNIEXPORT jobject JNICALL FN(getNextEntry)(JNIEnv *env, jclass clazz, jint handle) {
    return entry_object(env, archive(handle));
}

static int make_dirs(char *path) {
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            if (mkdir(path, 0777) != 0 && errno != EEXIST) {
                *p = '/';
                return -1;
            }
            *p = '/';
        }
    }
    return mkdir(path, 0777) == 0 || errno == EEXIST ? 0 : -1;
}

static int write_entry(struct archive *a, const char *dst, const char *name, int is_dir) {
    size_t len = strlen(dst) + strlen(name) + 2;
    char *out = malloc(len);
    snprintf(out, len, "%s/%s", dst, name);
    int rc = 0;
    if (is_dir) {
        rc = make_dirs(out);
    } else {
        char *slash = strrchr(out, '/');
        *slash = '\0';
        rc = make_dirs(out);
        *slash = '/';
        int fd = rc == 0 ? open(out, O_WRONLY | O_CREAT | O_TRUNC, 0666) : -1;
        if (fd < 0) {
            rc = -1;
        } else {
            const void *buf;
            size_t size;
            la_int64_t offset;
            int r;
            while ((r = archive_read_data_block(a, &buf, &size, &offset)) == ARCHIVE_OK) {
                if (lseek(fd, offset, SEEK_SET) < 0 || write(fd, buf, size) != (ssize_t) size) {
                    rc = -1;
                    break;
                }
            }
            if (r != ARCHIVE_EOF && r != ARCHIVE_OK) {
                rc = -1;
            }
            close(fd);
        }
    }
    free(out);
    return rc;
}

static int compare_ids(const void *a, const void *b) {
    jlong x = *(const jlong *) a, y = *(const jlong *) b;
    return x < y ? -1 : x > y;
}

/*
 * Extracts the entries whose ids are listed (sorted) under strDstPath, calling callback(id, 0) as
 * each is done and asking checkAbort() before each. S_OK, S_ABORT on a cancel, S_FALSE on an error.
 */
JNIEXPORT jint JNICALL FN(releaseFile)(JNIEnv *env, jclass clazz, jint handle, jlongArray jids, jstring jdst, jobject callback) {
    archive_t *arc = archive(handle);
    if (arc == NULL) {
        return S_FALSE;
    }
    jclass cbClass = (*env)->GetObjectClass(env, callback);
    jmethodID onDone = (*env)->GetMethodID(env, cbClass, "callback", "(JI)V");
    jmethodID checkAbort = (*env)->GetMethodID(env, cbClass, "checkAbort", "()Z");
    jsize nIds = (*env)->GetArrayLength(env, jids);
    jlong *ids = (*env)->GetLongArrayElements(env, jids, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, jdst, NULL);
    struct archive *a = open_reader(arc->path);
    jint rc = a == NULL ? S_FALSE : S_OK;
    struct archive_entry *e;
    for (jlong index = 0; rc == S_OK && archive_read_next_header(a, &e) == ARCHIVE_OK; index++) {
        if (bsearch(&index, ids, nIds, sizeof(jlong), compare_ids) == NULL) {
            archive_read_data_skip(a);
            continue;
        }
        if ((*env)->CallBooleanMethod(env, callback, checkAbort)) {
            rc = S_ABORT;
            break;
        }
        if (write_entry(a, dst, archive_entry_pathname(e), archive_entry_filetype(e) == AE_IFDIR) != 0) {
            rc = S_FALSE;
            break;
        }
        (*env)->CallVoidMethod(env, callback, onDone, index, 0);
    }
    if (a != NULL) {
        archive_read_free(a);
    }
    (*env)->ReleaseStringUTFChars(env, jdst, dst);
    (*env)->ReleaseLongArrayElements(env, jids, ids, JNI_ABORT);
    return rc;
}
