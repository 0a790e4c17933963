/*
 * Stand-in support code shared by the stand-ins for the native libraries IWSSUIJNI,
 * ReportLogging and ReportMetric (the real libraries are outside code that cannot be had).
 */
#include "stubutil.h"

#include <errno.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <time.h>
#include <unistd.h>

#include <openssl/evp.h>

char *stub_str(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (s == NULL)
        return strdup("");
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c ? c : "");
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jstring stub_jstr(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s ? s : "");
}

static int system_property(JNIEnv *env, const char *name, char *buf, size_t size)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get;
    jstring key, val;
    const char *c;
    int found = 0;
    if (sys == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    key = (*env)->NewStringUTF(env, name);
    val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        val = NULL;
    }
    if (val != NULL) {
        c = (*env)->GetStringUTFChars(env, val, NULL);
        if (c && *c) {
            snprintf(buf, size, "%s", c);
            found = 1;
        }
        if (c)
            (*env)->ReleaseStringUTFChars(env, val, c);
        (*env)->DeleteLocalRef(env, val);
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, sys);
    return found;
}

void stub_work_path(JNIEnv *env, char *buf, size_t size)
{
    const char *e;
    size_t n;
    if (!system_property(env, "iwss.workpath", buf, size)) {
        e = getenv("IWSS_WORK_PATH");
        snprintf(buf, size, "%s", (e && *e) ? e : "/etc/iscan/");
    }
    n = strlen(buf);
    if (n + 1 < size && buf[n - 1] != '/') {
        buf[n] = '/';
        buf[n + 1] = '\0';
    }
}

void stub_work_file(JNIEnv *env, const char *name, char *buf, size_t size)
{
    size_t n;
    stub_work_path(env, buf, size);
    n = strlen(buf);
    snprintf(buf + n, size - n, "%s", name);
}

char *stub_read_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    stub_buf b = {0};
    char chunk[4096];
    size_t n;
    if (f == NULL)
        return NULL;
    sb_add(&b, "");
    while ((n = fread(chunk, 1, sizeof chunk, f)) > 0)
        sb_addn(&b, chunk, n);
    fclose(f);
    return b.p;
}

int stub_write_file(const char *path, const char *text)
{
    char tmp[4200];
    FILE *f;
    int rc;
    snprintf(tmp, sizeof tmp, "%s.%ld.tmp", path, (long)getpid());
    f = fopen(tmp, "wb");
    if (f == NULL)
        return -1;
    rc = fputs(text, f) < 0 ? -1 : 0;
    if (fclose(f) != 0)
        rc = -1;
    if (rc == 0 && rename(tmp, path) != 0)
        rc = -1;
    if (rc != 0)
        unlink(tmp);
    return rc;
}

int stub_append_line(const char *path, const char *line)
{
    char stamp[32];
    time_t now = time(NULL);
    struct tm tmv;
    stub_buf b = {0};
    int fd, rc = 0;
    localtime_r(&now, &tmv);
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", &tmv);
    sb_addf(&b, "%s\t%s\n", stamp, line);
    fd = open(path, O_WRONLY | O_CREAT | O_APPEND | O_CLOEXEC, 0644);
    if (fd < 0) {
        sb_free(&b);
        return -1;
    }
    flock(fd, LOCK_EX);
    if (write(fd, b.p, b.len) != (ssize_t)b.len)
        rc = -1;
    flock(fd, LOCK_UN);
    close(fd);
    sb_free(&b);
    return rc;
}

static char *trim(char *s)
{
    char *e;
    while (*s == ' ' || *s == '\t')
        s++;
    e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n'))
        *--e = '\0';
    return s;
}

int stub_ini_get(const char *path, const char *section, const char *key, char *out, size_t size)
{
    FILE *f = fopen(path, "r");
    char line[4096];
    int in_section = 0;
    if (f == NULL)
        return -1;
    while (fgets(line, sizeof line, f)) {
        char *l = trim(line), *eq;
        if (*l == '[') {
            char *end = strchr(l, ']');
            if (end)
                *end = '\0';
            in_section = strcmp(l + 1, section) == 0;
            continue;
        }
        if (!in_section || (eq = strchr(l, '=')) == NULL)
            continue;
        *eq = '\0';
        if (strcmp(trim(l), key) == 0) {
            snprintf(out, size, "%s", trim(eq + 1));
            fclose(f);
            return 0;
        }
    }
    fclose(f);
    return -1;
}

void sb_addn(stub_buf *b, const char *s, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->len + n + 1)
            cap *= 2;
        b->p = realloc(b->p, cap);
        b->cap = cap;
    }
    memcpy(b->p + b->len, s, n);
    b->len += n;
    b->p[b->len] = '\0';
}

void sb_add(stub_buf *b, const char *s)
{
    sb_addn(b, s, strlen(s));
}

void sb_addf(stub_buf *b, const char *fmt, ...)
{
    va_list ap;
    char small[512];
    int n;
    va_start(ap, fmt);
    n = vsnprintf(small, sizeof small, fmt, ap);
    va_end(ap);
    if (n < 0)
        return;
    if ((size_t)n < sizeof small) {
        sb_addn(b, small, (size_t)n);
    } else {
        char *big = malloc((size_t)n + 1);
        va_start(ap, fmt);
        vsnprintf(big, (size_t)n + 1, fmt, ap);
        va_end(ap);
        sb_addn(b, big, (size_t)n);
        free(big);
    }
}

void sb_add_xml(stub_buf *b, const char *s)
{
    for (; *s; s++) {
        switch (*s) {
        case '&': sb_add(b, "&amp;"); break;
        case '<': sb_add(b, "&lt;"); break;
        case '>': sb_add(b, "&gt;"); break;
        case '"': sb_add(b, "&quot;"); break;
        default: sb_addn(b, s, 1);
        }
    }
}

const char *sb_str(stub_buf *b)
{
    return b->p ? b->p : "";
}

void sb_free(stub_buf *b)
{
    free(b->p);
    b->p = NULL;
    b->len = b->cap = 0;
}

void md5_hex(const char *text, char out[33])
{
    unsigned char d[16];
    int i;
    EVP_Digest(text, strlen(text), d, NULL, EVP_md5(), NULL);
    for (i = 0; i < 16; i++)
        sprintf(out + 2 * i, "%02x", d[i]);
}
