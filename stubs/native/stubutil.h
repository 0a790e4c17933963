/*
 * Stand-in support code shared by the stand-ins for the native libraries IWSSUIJNI,
 * ReportLogging and ReportMetric (the real libraries are outside code that cannot be had).
 * String conversion, the work path setting, small file helpers, a growing text buffer and MD5.
 */
#ifndef STUBUTIL_H
#define STUBUTIL_H

#include <jni.h>
#include <stddef.h>

/* Copy of a Java string as modified UTF-8, "" for null. Free with free(). */
char *stub_str(JNIEnv *env, jstring s);
/* New Java string from C text (NULL gives ""). */
jstring stub_jstr(JNIEnv *env, const char *s);

/*
 * The work path, always ending in '/': the Java system property "iwss.workpath", else the
 * environment variable IWSS_WORK_PATH, else "/etc/iscan/".
 */
void stub_work_path(JNIEnv *env, char *buf, size_t size);
/* stub_work_path + name. */
void stub_work_file(JNIEnv *env, const char *name, char *buf, size_t size);

/* Whole file as a NUL-terminated string, NULL if it cannot be read. Free with free(). */
char *stub_read_file(const char *path);
/* Replaces the file with text (temporary file + rename). 0 on success. */
int stub_write_file(const char *path, const char *text);
/* Appends "YYYY-MM-DD hh:mm:ss<TAB>line\n" under an exclusive lock. 0 on success. */
int stub_append_line(const char *path, const char *line);

/* Value of key in [section] of an INI-style file into out; 0 if found. */
int stub_ini_get(const char *path, const char *section, const char *key, char *out, size_t size);

/* Growing text buffer. */
typedef struct { char *p; size_t len, cap; } stub_buf;
void sb_add(stub_buf *b, const char *s);
void sb_addn(stub_buf *b, const char *s, size_t n);
void sb_addf(stub_buf *b, const char *fmt, ...);
/* Adds s with & < > " escaped for XML text. */
void sb_add_xml(stub_buf *b, const char *s);
const char *sb_str(stub_buf *b);
void sb_free(stub_buf *b);

/* Lower-case hex MD5 of a NUL-terminated text (OpenSSL's libcrypto). */
void md5_hex(const char *text, char out[33]);

#endif
