/*
 * root_server: the app's root helper, packed as the `root_server` asset. core/TRootServerStartup
 * starts it through su with -f <mark file> (locked while it runs) and -u <unix socket path>; it
 * answers core/RootClient's JSON requests (ids in core/rootaccess/RAProtocolId, keys in
 * RAProtocolKeyMap, errors in RAPErrorNo, system errors as errno). A request ends with a zero
 * byte when more follow on the connection, or with FF FF FF FF when it is the last; the reply
 * ends the same way.
 */
#define _GNU_SOURCE
#include <cjson/cJSON.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mount.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>
#include <unistd.h>

#define LACK_OF_PARAMETER (-1)
#define FAKE_PARAMETER_VALUE (-2)
#define REQUEST_IO_SIZE_TOO_LARGE (-3)
#define FILE_NOT_OPENED (-4)
#define FAIL_ALLOC_MEMORIES (-5)
#define UNKNOWN_REQUEST (-6)
#define MAX_IO 8192

static const char *g_socket_path;

static cJSON *result(int code) {
    cJSON *o = cJSON_CreateObject();
    cJSON_AddNumberToObject(o, "21", code == 0);
    if (code != 0) {
        cJSON_AddNumberToObject(o, "23", code);
    }
    return o;
}

static int sys_result(int rc) {
    return rc == 0 ? 0 : errno;
}

static const char *get_string(cJSON *obj, const char *key) {
    cJSON *item = cJSON_GetObjectItemCaseSensitive(obj, key);
    return cJSON_IsString(item) ? item->valuestring : NULL;
}

static cJSON *file_json(const char *path) {
    struct stat st;
    cJSON *o = cJSON_CreateObject();
    cJSON_AddStringToObject(o, "31", path);
    int exists = stat(path, &st) == 0;
    cJSON_AddBoolToObject(o, "38", exists);
    if (exists) {
        cJSON_AddNumberToObject(o, "32", (double) st.st_size);
        cJSON_AddNumberToObject(o, "33", (double) st.st_mtime);
        cJSON_AddBoolToObject(o, "34", S_ISDIR(st.st_mode));
        cJSON_AddBoolToObject(o, "35", S_ISREG(st.st_mode));
        cJSON_AddBoolToObject(o, "36", access(path, W_OK) == 0);
        cJSON_AddBoolToObject(o, "37", access(path, R_OK) == 0);
    }
    return o;
}

static cJSON *do_list(cJSON *req) {
    const char *path = get_string(req, "31"), *mode = get_string(req, "41");
    if (path == NULL || mode == NULL) {
        return result(LACK_OF_PARAMETER);
    }
    cJSON *files = cJSON_CreateArray();
    if (strcmp(mode, "self") == 0) {
        cJSON_AddItemToArray(files, file_json(path));
        return files;
    }
    DIR *dir = opendir(path);
    if (dir == NULL) {
        cJSON_Delete(files);
        return result(errno);
    }
    struct dirent *entry;
    const char *sep = path[strlen(path) - 1] == '/' ? "" : "/";
    while ((entry = readdir(dir)) != NULL) {
        if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) {
            continue;
        }
        char *child;
        if (asprintf(&child, "%s%s%s", path, sep, entry->d_name) < 0) {
            break;
        }
        cJSON_AddItemToArray(files, file_json(child));
        free(child);
    }
    closedir(dir);
    return files;
}

static int remove_entry(const char *path, const struct stat *st, int flag, struct FTW *ftw) {
    return remove(path);
}

static cJSON *do_delete(cJSON *paths) {
    if (!cJSON_IsArray(paths)) {
        return result(LACK_OF_PARAMETER);
    }
    int deleted = 0, error = 0;
    cJSON *path;
    cJSON_ArrayForEach(path, paths) {
        if (cJSON_IsString(path) && nftw(path->valuestring, remove_entry, 16, FTW_DEPTH | FTW_PHYS) == 0) {
            deleted++;
        } else {
            error = cJSON_IsString(path) ? errno : FAKE_PARAMETER_VALUE;
        }
    }
    cJSON *o = result(error);
    cJSON_AddNumberToObject(o, "22", deleted);
    return o;
}

static int copy_path(const char *src, const char *dst) {
    struct stat st;
    if (stat(src, &st) != 0) {
        return errno;
    }
    if (S_ISDIR(st.st_mode)) {
        if (mkdir(dst, st.st_mode & 07777) != 0 && errno != EEXIST) {
            return errno;
        }
        DIR *dir = opendir(src);
        if (dir == NULL) {
            return errno;
        }
        struct dirent *entry;
        int error = 0;
        while (error == 0 && (entry = readdir(dir)) != NULL) {
            char *sub_src, *sub_dst;
            if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) {
                continue;
            }
            if (asprintf(&sub_src, "%s/%s", src, entry->d_name) < 0) {
                error = FAIL_ALLOC_MEMORIES;
                break;
            }
            if (asprintf(&sub_dst, "%s/%s", dst, entry->d_name) < 0) {
                free(sub_src);
                error = FAIL_ALLOC_MEMORIES;
                break;
            }
            error = copy_path(sub_src, sub_dst);
            free(sub_src);
            free(sub_dst);
        }
        closedir(dir);
        return error;
    }
    int in = open(src, O_RDONLY), out = -1, error = 0;
    if (in < 0 || (out = open(dst, O_WRONLY | O_CREAT | O_TRUNC, st.st_mode & 07777)) < 0) {
        error = errno;
    }
    char buf[MAX_IO];
    ssize_t len;
    while (error == 0 && (len = read(in, buf, sizeof buf)) != 0) {
        if (len < 0 || write(out, buf, len) != len) {
            error = errno;
        }
    }
    if (in >= 0) close(in);
    if (out >= 0) close(out);
    return error;
}

static cJSON *do_copy(cJSON *req) {
    cJSON *parsed = cJSON_IsString(req) ? cJSON_Parse(req->valuestring) : NULL;
    cJSON *obj = parsed != NULL ? parsed : req;
    const char *src = get_string(obj, "11"), *dst = get_string(obj, "12");
    cJSON *reply = src == NULL || dst == NULL ? result(LACK_OF_PARAMETER) : result(copy_path(src, dst));
    cJSON_Delete(parsed);
    return reply;
}

static int make_dirs(const char *path) {
    char *copy = strdup(path);
    if (copy == NULL) {
        return FAIL_ALLOC_MEMORIES;
    }
    for (char *p = copy + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(copy, 0777);
            *p = '/';
        }
    }
    int error = sys_result(mkdir(copy, 0777));
    free(copy);
    return error;
}

static cJSON *do_path_request(long id, cJSON *req) {
    const char *path = get_string(req, "31");
    if (path == NULL) {
        return result(LACK_OF_PARAMETER);
    }
    if (id == 4) {
        int fd = open(path, O_WRONLY | O_CREAT | O_EXCL, 0666);
        return result(fd < 0 ? errno : sys_result(close(fd)));
    }
    if (id == 5) {
        return result(make_dirs(path));
    }
    if (id == 9) {
        cJSON *mode = cJSON_GetObjectItemCaseSensitive(req, "71");
        cJSON *uid = cJSON_GetObjectItemCaseSensitive(req, "72");
        cJSON *gid = cJSON_GetObjectItemCaseSensitive(req, "73");
        if (cJSON_IsNumber(mode) && chmod(path, (mode_t) mode->valuedouble & 07777) != 0) {
            return result(errno);
        }
        if (cJSON_IsNumber(uid) || cJSON_IsNumber(gid)) {
            return result(sys_result(chown(path, cJSON_IsNumber(uid) ? (uid_t) uid->valuedouble : (uid_t) -1,
                                           cJSON_IsNumber(gid) ? (gid_t) gid->valuedouble : (gid_t) -1)));
        }
        return result(0);
    }
    /* 10: remount the mount point read-only ("1") or read-write ("2") */
    const char *action = get_string(req, "81");
    if (action == NULL) {
        return result(LACK_OF_PARAMETER);
    }
    unsigned long flags = MS_REMOUNT | (strcmp(action, "1") == 0 ? MS_RDONLY : 0);
    if (mount(NULL, path, NULL, flags, NULL) != 0 && mount(NULL, path, NULL, flags | MS_BIND, NULL) != 0) {
        return result(errno);
    }
    return result(0);
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *base64_encode(const unsigned char *data, size_t len) {
    char *out = malloc((len + 2) / 3 * 4 + 1), *p = out;
    if (out == NULL) {
        return NULL;
    }
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = data[i] << 16 | (i + 1 < len ? data[i + 1] << 8 : 0) | (i + 2 < len ? data[i + 2] : 0);
        *p++ = B64[v >> 18 & 63];
        *p++ = B64[v >> 12 & 63];
        *p++ = i + 1 < len ? B64[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? B64[v & 63] : '=';
    }
    *p = '\0';
    return out;
}

/* Decodes into out (room for strlen(text) * 3 / 4 bytes), skipping line breaks and padding. */
static size_t base64_decode(const char *text, unsigned char *out) {
    unsigned v = 0;
    int bits = 0;
    size_t len = 0;
    for (; *text; text++) {
        const char *pos = strchr(B64, *text);
        if (*text == '=' || pos == NULL) {
            continue;
        }
        v = v << 6 | (unsigned) (pos - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[len++] = (unsigned char) (v >> bits);
        }
    }
    return len;
}

static cJSON *do_file_io(cJSON *req, int *fd) {
    const char *op = get_string(req, "61");
    if (op == NULL) {
        return result(LACK_OF_PARAMETER);
    }
    if (strcmp(op, "1") == 0 || strcmp(op, "2") == 0) {
        const char *path = get_string(req, "31");
        if (path == NULL) {
            return result(LACK_OF_PARAMETER);
        }
        if (*fd >= 0) {
            close(*fd);
        }
        *fd = op[0] == '1' ? open(path, O_RDONLY) : open(path, O_WRONLY | O_CREAT | O_TRUNC, 0666);
        return result(*fd < 0 ? errno : 0);
    }
    if (*fd < 0) {
        return result(FILE_NOT_OPENED);
    }
    if (strcmp(op, "3") == 0) {
        cJSON *size = cJSON_GetObjectItemCaseSensitive(req, "62");
        if (!cJSON_IsNumber(size)) {
            return result(LACK_OF_PARAMETER);
        }
        if (size->valuedouble > MAX_IO || size->valuedouble < 0) {
            return result(REQUEST_IO_SIZE_TOO_LARGE);
        }
        unsigned char buf[MAX_IO];
        size_t count = 0;
        ssize_t len;
        while (count < (size_t) size->valuedouble && (len = read(*fd, buf + count, (size_t) size->valuedouble - count)) != 0) {
            if (len < 0) {
                return result(errno);
            }
            count += len;
        }
        char *text = base64_encode(buf, count);
        if (text == NULL) {
            return result(FAIL_ALLOC_MEMORIES);
        }
        cJSON *o = result(0);
        cJSON_AddNumberToObject(o, "62", (double) count);
        cJSON_AddStringToObject(o, "63", text);
        free(text);
        return o;
    }
    if (strcmp(op, "4") == 0) {
        const char *text = get_string(req, "63");
        if (text == NULL) {
            return result(LACK_OF_PARAMETER);
        }
        unsigned char *data = malloc(strlen(text) * 3 / 4 + 3);
        if (data == NULL) {
            return result(FAIL_ALLOC_MEMORIES);
        }
        size_t len = base64_decode(text, data);
        int error = len > MAX_IO ? REQUEST_IO_SIZE_TOO_LARGE : write(*fd, data, len) == (ssize_t) len ? 0 : errno;
        free(data);
        return result(error);
    }
    if (strcmp(op, "5") == 0) {
        const char *whence = get_string(req, "64");
        cJSON *offset = cJSON_GetObjectItemCaseSensitive(req, "65");
        if (whence == NULL || !cJSON_IsNumber(offset)) {
            return result(LACK_OF_PARAMETER);
        }
        int where = strcmp(whence, "6") == 0 ? SEEK_SET : strcmp(whence, "7") == 0 ? SEEK_CUR
                  : strcmp(whence, "8") == 0 ? SEEK_END : -1;
        if (where < 0) {
            return result(FAKE_PARAMETER_VALUE);
        }
        off_t pos = lseek(*fd, (off_t) offset->valuedouble, where);
        if (pos < 0) {
            return result(errno);
        }
        cJSON *o = result(0);
        cJSON_AddNumberToObject(o, "66", (double) pos);
        return o;
    }
    return result(FAKE_PARAMETER_VALUE);
}

/* Answers one request; returns the reply object, or NULL for the kill request. */
static cJSON *handle(const char *text, int *fd) {
    cJSON *req = cJSON_Parse(text), *data = NULL;
    cJSON *id_item = cJSON_GetObjectItemCaseSensitive(req, "1");
    cJSON *arg = cJSON_GetObjectItemCaseSensitive(req, "2");
    long id = cJSON_IsNumber(id_item) ? (long) id_item->valuedouble : 0;
    switch (id) {
        case 1: data = do_list(arg); break;
        case 2: data = do_delete(arg); break;
        case 3: data = do_copy(arg); break;
        case 4: case 5: case 9: case 10: data = do_path_request(id, arg); break;
        case 6: {
            const char *from = get_string(arg, "51"), *to = get_string(arg, "52");
            data = from == NULL || to == NULL ? result(LACK_OF_PARAMETER) : result(sys_result(rename(from, to)));
            break;
        }
        case 7: data = do_file_io(arg, fd); break;
        case 8:
            unlink(g_socket_path);
            exit(0);
        default: data = result(UNKNOWN_REQUEST); id = 0xffff; /* REP_UNKNOWN */
    }
    cJSON_Delete(req);
    cJSON *reply = cJSON_CreateObject();
    cJSON_AddNumberToObject(reply, "1", id | 0x8000);
    cJSON_AddItemToObject(reply, "2", data);
    return reply;
}

static int send_all(int sock, const char *data, size_t len) {
    while (len > 0) {
        ssize_t n = write(sock, data, len);
        if (n <= 0) {
            return -1;
        }
        data += n;
        len -= n;
    }
    return 0;
}

static void *serve(void *arg) {
    int sock = (int) (long) arg, fd = -1, last = 0;
    size_t len = 0, cap = 16384;
    char *buf = malloc(cap);
    while (buf != NULL && !last) {
        size_t end = 0;
        while (end < len && buf[end] != '\0' && (unsigned char) buf[end] != 0xFF) {
            end++;
        }
        int tag = end == len ? 0 : buf[end] == '\0' ? 1 : end + 4 <= len ? 4 : 0;
        if (tag == 0) {
            if (len == cap && (buf = realloc(buf, cap *= 2)) == NULL) {
                break;
            }
            ssize_t n = read(sock, buf + len, cap - len);
            if (n <= 0) {
                break;
            }
            len += n;
            continue;
        }
        last = tag == 4;
        buf[end] = '\0';
        cJSON *reply = handle(buf, &fd);
        char *text = cJSON_PrintUnformatted(reply);
        cJSON_Delete(reply);
        int failed = text == NULL || send_all(sock, text, strlen(text)) != 0
                     || send_all(sock, last ? "\xFF\xFF\xFF\xFF" : "", last ? 4 : 1) != 0;
        free(text);
        if (failed) {
            break;
        }
        memmove(buf, buf + end + tag, len - end - tag);
        len -= end + tag;
    }
    free(buf);
    if (fd >= 0) {
        close(fd);
    }
    close(sock);
    return NULL;
}

int main(int argc, char **argv) {
    const char *mark = NULL;
    int opt;
    while ((opt = getopt(argc, argv, "f:u:")) != -1) {
        if (opt == 'f') mark = optarg;
        else if (opt == 'u') g_socket_path = optarg;
    }
    if (mark == NULL || g_socket_path == NULL) {
        fprintf(stderr, "usage: %s -f <mark file> -u <socket path>\n", argv[0]);
        return 2;
    }
    signal(SIGPIPE, SIG_IGN);
    int mark_fd = open(mark, O_RDWR | O_CREAT, 0666);
    struct flock lock = { .l_type = F_WRLCK, .l_whence = SEEK_SET };
    if (mark_fd < 0 || fchmod(mark_fd, 0666) != 0 || fcntl(mark_fd, F_SETLK, &lock) != 0) {
        perror(mark);
        return 1;
    }
    struct sockaddr_un addr = { .sun_family = AF_UNIX };
    const char *name = g_socket_path, *slash = strrchr(g_socket_path, '/');
    if (strlen(name) >= sizeof addr.sun_path && slash != NULL) {
        /* sun_path holds 108 bytes: a longer path is bound by its name from its folder */
        char *dir = strndup(g_socket_path, slash - g_socket_path);
        if (dir == NULL || chdir(dir) != 0) {
            perror(g_socket_path);
            return 1;
        }
        free(dir);
        name = slash + 1;
    }
    strncpy(addr.sun_path, name, sizeof addr.sun_path - 1);
    int server = socket(AF_UNIX, SOCK_STREAM, 0);
    unlink(g_socket_path);
    if (server < 0 || bind(server, (struct sockaddr *) &addr, sizeof addr) != 0
        || chmod(g_socket_path, 0777) != 0 || listen(server, 16) != 0) {
        perror(g_socket_path);
        return 1;
    }
    for (;;) {
        int sock = accept(server, NULL, NULL);
        pthread_t thread;
        if (sock >= 0 && pthread_create(&thread, NULL, serve, (void *) (long) sock) == 0) {
            pthread_detach(thread);
        } else if (sock >= 0) {
            close(sock);
        }
    }
}
