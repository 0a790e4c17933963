/*
 * Stand-in for the native library IWSSUIJNI (libIWSSUIJNI.so), the natives of
 * com.minezo.iwss.gui.IWSSJNI. The real library is outside code that cannot be had; this one
 * exports only the natives that the Java code calls and does what the callers expect:
 *
 *  - the work path from the system property iwss.workpath, else the environment variable
 *    IWSS_WORK_PATH, else "/etc/iscan/";
 *  - file locks with flock(2) on the named lock file;
 *  - a reversible password encoding of its own ("ENC:" + hex); text without that prefix is
 *    taken as plain and given back unchanged;
 *  - console accounts in <work path>/accounts.list;
 *  - URL rule strings in the form the policy code writes (256 category digits in groups of 8,
 *    then ";id:action" custom entries);
 *  - category mapping, URL lists, VLAN and static route lists kept in files;
 *  - MD5 based DCS authentication strings and GUIDs, time and date formatting.
 *
 * Where the library fronts a device or a server it is plain: service actions, event logs and
 * DCS address updates are recorded in files under the work path, directory and WMI searches find
 * nobody, the management-console single sign-on and the smart protection server test fail.
 * Product registration stays in force: ActivateProduct always refuses and GetPRInfo reports
 * every product as not activated.
 */
#include <ctype.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/utsname.h>
#include <time.h>
#include <unistd.h>

#include "stubutil.h"

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_minezo_iwss_gui_IWSSJNI_##name
#define PATHLEN 4096

/* ---------------------------------------------------------------- helpers */

/* Exclusive lock on "<path>.lock" around a read-modify-write of path. */
static int list_lock(const char *path)
{
    char lock[PATHLEN + 16];
    int fd;
    snprintf(lock, sizeof lock, "%s.lock", path);
    fd = open(lock, O_RDWR | O_CREAT | O_CLOEXEC, 0644);
    if (fd >= 0)
        flock(fd, LOCK_EX);
    return fd;
}

static void list_unlock(int fd)
{
    if (fd >= 0) {
        flock(fd, LOCK_UN);
        close(fd);
    }
}

/* Lines of a text file (without line ends, empty lines dropped). */
typedef struct { char **v; int n; } lines_t;

static void lines_add(lines_t *l, const char *s, size_t n)
{
    l->v = realloc(l->v, sizeof(char *) * (size_t)(l->n + 1));
    l->v[l->n] = malloc(n + 1);
    memcpy(l->v[l->n], s, n);
    l->v[l->n][n] = '\0';
    l->n++;
}

static lines_t lines_read(const char *path)
{
    lines_t l = {0};
    char *text = stub_read_file(path), *p, *e;
    if (text == NULL)
        return l;
    for (p = text; *p; p = *e ? e + 1 : e) {
        e = p + strcspn(p, "\r\n");
        if (e > p)
            lines_add(&l, p, (size_t)(e - p));
    }
    free(text);
    return l;
}

static int lines_write(const char *path, const lines_t *l)
{
    stub_buf b = {0};
    int i, rc;
    sb_add(&b, "");
    for (i = 0; i < l->n; i++) {
        if (l->v[i] == NULL)
            continue;
        sb_add(&b, l->v[i]);
        sb_add(&b, "\n");
    }
    rc = stub_write_file(path, sb_str(&b));
    sb_free(&b);
    return rc;
}

static int lines_find(const lines_t *l, const char *s)
{
    int i;
    for (i = 0; i < l->n; i++)
        if (l->v[i] && strcmp(l->v[i], s) == 0)
            return i;
    return -1;
}

static void lines_free(lines_t *l)
{
    int i;
    for (i = 0; i < l->n; i++)
        free(l->v[i]);
    free(l->v);
    l->v = NULL;
    l->n = 0;
}

static void record_event(JNIEnv *env, const char *line)
{
    char path[PATHLEN];
    stub_work_file(env, "event.log", path, sizeof path);
    stub_append_line(path, line);
}

/* ---------------------------------------------------------------- core */

NATIVE(void, initIWSSJNI)(JNIEnv *env, jclass cls)
{
    /* Nothing to prepare: every call reads its setting and files itself. */
    (void)env;
    (void)cls;
}

NATIVE(jstring, GetWorkPath)(JNIEnv *env, jclass cls)
{
    char path[PATHLEN];
    (void)cls;
    stub_work_path(env, path, sizeof path);
    return stub_jstr(env, path);
}

NATIVE(jint, GetFileLockHandle)(JNIEnv *env, jclass cls, jstring filename)
{
    char *name = stub_str(env, filename);
    int fd = open(name, O_RDWR | O_CREAT | O_CLOEXEC, 0644);
    (void)cls;
    free(name);
    return fd;
}

NATIVE(jint, LockFile)(JNIEnv *env, jclass cls, jint handle)
{
    (void)env;
    (void)cls;
    if (handle < 0)
        return -1;
    return flock(handle, LOCK_EX) == 0 ? 0 : -1;
}

NATIVE(jint, UnlockFile)(JNIEnv *env, jclass cls, jint handle)
{
    (void)env;
    (void)cls;
    if (handle < 0)
        return -1;
    return flock(handle, LOCK_UN) == 0 ? 0 : -1;
}

NATIVE(void, CloseFileLockHandle)(JNIEnv *env, jclass cls, jint handle)
{
    (void)env;
    (void)cls;
    if (handle >= 0)
        close(handle);
}

/* ---------------------------------------------------------------- passwords */

static const char PW_KEY[] = "IWSSUIJNI stand-in";
#define PW_PREFIX "ENC:"

static char *pw_encrypt(const char *plain)
{
    stub_buf b = {0};
    size_t i, k = sizeof PW_KEY - 1;
    if (*plain == '\0')
        return strdup("");
    sb_add(&b, PW_PREFIX);
    for (i = 0; plain[i]; i++)
        sb_addf(&b, "%02X", (unsigned)((unsigned char)plain[i] ^ (unsigned char)PW_KEY[i % k]));
    return b.p;
}

static int hexval(int c)
{
    if (c >= '0' && c <= '9')
        return c - '0';
    c = toupper(c);
    return (c >= 'A' && c <= 'F') ? c - 'A' + 10 : -1;
}

static char *pw_decrypt(const char *enc)
{
    size_t n, i, k = sizeof PW_KEY - 1;
    const char *h;
    char *out;
    if (strncmp(enc, PW_PREFIX, sizeof PW_PREFIX - 1) != 0)
        return strdup(enc);
    h = enc + sizeof PW_PREFIX - 1;
    n = strlen(h);
    if (n % 2)
        return strdup(enc);
    for (i = 0; i < n; i++)
        if (hexval((unsigned char)h[i]) < 0)
            return strdup(enc);
    out = malloc(n / 2 + 1);
    for (i = 0; i < n / 2; i++)
        out[i] = (char)((hexval((unsigned char)h[2 * i]) << 4 | hexval((unsigned char)h[2 * i + 1])) ^
                        (unsigned char)PW_KEY[i % k]);
    out[n / 2] = '\0';
    return out;
}

NATIVE(jstring, EncryptPasswd)(JNIEnv *env, jclass cls, jstring password)
{
    char *p = stub_str(env, password), *e = pw_encrypt(p);
    jstring r = stub_jstr(env, e);
    (void)cls;
    free(p);
    free(e);
    return r;
}

NATIVE(jstring, DecryptPasswd)(JNIEnv *env, jclass cls, jstring password)
{
    char *p = stub_str(env, password), *d = pw_decrypt(p);
    jstring r = stub_jstr(env, d);
    (void)cls;
    free(p);
    free(d);
    return r;
}

/* ---------------------------------------------------------------- accounts */
/*
 * <work path>/accounts.list: one "name<TAB>encoded password<TAB>group" line per account. The group
 * is what Logon answers: 100 (full access) for the built-in administrator, 1 (an account whose
 * rights come from its role) for the accounts that AddUser adds; ModifyUser keeps it.
 */

#define ACCOUNT_OK 1
#define ACCOUNT_ADD_FAILED -2
#define ACCOUNT_MODIFY_FAILED -3
#define ACCOUNT_DELETE_FAILED -4

static int account_name_ok(const char *name)
{
    return *name && strpbrk(name, "\t\r\n") == NULL;
}

/* Index of the account's line, -1 if absent. */
static int account_find(const lines_t *l, const char *name)
{
    int i;
    size_t n = strlen(name);
    for (i = 0; i < l->n; i++)
        if (l->v[i] && strncmp(l->v[i], name, n) == 0 && l->v[i][n] == '\t')
            return i;
    return -1;
}

/* Plain password of line i. */
static char *account_password(const lines_t *l, int i)
{
    char *enc = strdup(strchr(l->v[i], '\t') + 1), *pw;
    enc[strcspn(enc, "\t")] = '\0';
    pw = pw_decrypt(enc);
    free(enc);
    return pw;
}

/* Group of line i, 1 when the line has none. */
static int account_group(const lines_t *l, int i)
{
    const char *g = strchr(strchr(l->v[i], '\t') + 1, '\t');
    return g ? atoi(g + 1) : 1;
}

static char *account_line(const char *name, const char *plain, int group)
{
    char *enc = pw_encrypt(plain);
    stub_buf b = {0};
    sb_addf(&b, "%s\t%s\t%d", name, enc, group);
    free(enc);
    return b.p;
}

/* mode: 'a' add, 'm' modify, 'd' delete. */
static int account_change(JNIEnv *env, jstring jname, jstring jpw, int mode)
{
    char path[PATHLEN];
    char *name = stub_str(env, jname), *pw = jpw ? stub_str(env, jpw) : strdup("");
    int fail = mode == 'a' ? ACCOUNT_ADD_FAILED : mode == 'm' ? ACCOUNT_MODIFY_FAILED : ACCOUNT_DELETE_FAILED;
    int rc = fail, fd, i;
    lines_t l;
    stub_work_file(env, "accounts.list", path, sizeof path);
    if (!account_name_ok(name) || strpbrk(pw, "\r\n")) {
        free(name);
        free(pw);
        return fail;
    }
    fd = list_lock(path);
    l = lines_read(path);
    i = account_find(&l, name);
    if (mode == 'a' && i < 0) {
        lines_add(&l, "", 0);
        free(l.v[l.n - 1]);
        l.v[l.n - 1] = account_line(name, pw, 1);
        rc = ACCOUNT_OK;
    } else if (mode == 'm' && i >= 0) {
        char *line = account_line(name, pw, account_group(&l, i));
        free(l.v[i]);
        l.v[i] = line;
        rc = ACCOUNT_OK;
    } else if (mode == 'd' && i >= 0) {
        free(l.v[i]);
        l.v[i] = NULL;
        rc = ACCOUNT_OK;
    }
    if (rc == ACCOUNT_OK && lines_write(path, &l) != 0)
        rc = fail;
    lines_free(&l);
    list_unlock(fd);
    free(name);
    free(pw);
    return rc;
}

NATIVE(jint, AddUser)(JNIEnv *env, jclass cls, jstring account, jstring passwd)
{
    (void)cls;
    return account_change(env, account, passwd, 'a');
}

NATIVE(jint, ModifyUser)(JNIEnv *env, jclass cls, jstring account, jstring passwd)
{
    (void)cls;
    return account_change(env, account, passwd, 'm');
}

NATIVE(jint, DeleteUser)(JNIEnv *env, jclass cls, jstring account)
{
    (void)cls;
    return account_change(env, account, NULL, 'd');
}

/* Plain password of the account, NULL if there is no such account; its group into *group. */
static char *account_lookup(JNIEnv *env, const char *name, int *group)
{
    char path[PATHLEN];
    char *pw = NULL;
    int fd, i;
    lines_t l;
    stub_work_file(env, "accounts.list", path, sizeof path);
    fd = list_lock(path);
    l = lines_read(path);
    i = account_find(&l, name);
    if (i >= 0) {
        pw = account_password(&l, i);
        *group = account_group(&l, i);
    }
    lines_free(&l);
    list_unlock(fd);
    return pw;
}

/* When the account exists and the password matches: the account's group (1, or a group id of 100
 * and up), which Validation.CheckUserLogon reads; 0 otherwise. */
NATIVE(jint, Logon)(JNIEnv *env, jclass cls, jstring account, jstring password, jint lockframe)
{
    char *name = stub_str(env, account), *given = stub_str(env, password);
    int group = 0;
    char *pw = *name ? account_lookup(env, name, &group) : NULL;
    int ok = pw != NULL && strcmp(pw, given) == 0;
    (void)cls;
    (void)lockframe;
    free(name);
    free(given);
    free(pw);
    return ok ? group : 0;
}

/* The account's password, "" when there is no such account. */
NATIVE(jstring, GetUserPassword)(JNIEnv *env, jclass cls, jstring account)
{
    char *name = stub_str(env, account);
    int group;
    char *pw = *name ? account_lookup(env, name, &group) : NULL;
    jstring r = stub_jstr(env, pw ? pw : "");
    (void)cls;
    free(name);
    free(pw);
    return r;
}

/* Adds new com.minezo.iwss.gui.User(uid, passwd, gid, "") to the vector. */
static int add_user_object(JNIEnv *env, jobject vector, const char *uid, const char *pw, int gid)
{
    jclass ucls = (*env)->FindClass(env, "com/minezo/iwss/gui/User");
    jmethodID ctor, add;
    jobject user;
    jclass vcls;
    if (ucls == NULL)
        return -1;
    ctor = (*env)->GetMethodID(env, ucls, "<init>", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V");
    if (ctor == NULL)
        return -1;
    user = (*env)->NewObject(env, ucls, ctor, stub_jstr(env, uid), stub_jstr(env, pw), (jint)gid, stub_jstr(env, ""));
    vcls = (*env)->GetObjectClass(env, vector);
    add = (*env)->GetMethodID(env, vcls, "add", "(Ljava/lang/Object;)Z");
    if (user == NULL || add == NULL)
        return -1;
    (*env)->CallBooleanMethod(env, vector, add, user);
    (*env)->DeleteLocalRef(env, user);
    (*env)->DeleteLocalRef(env, vcls);
    (*env)->DeleteLocalRef(env, ucls);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* Fills the vector with one User per account named (all accounts when only is NULL). */
static int fill_users(JNIEnv *env, jobject vector, const char *only)
{
    char path[PATHLEN];
    int fd, i, gid, found = 0, rc = ACCOUNT_OK;
    lines_t l;
    if (vector == NULL)
        return -1;
    stub_work_file(env, "accounts.list", path, sizeof path);
    fd = list_lock(path);
    l = lines_read(path);
    list_unlock(fd);
    for (i = 0; i < l.n && rc == ACCOUNT_OK; i++) {
        char *tab = strchr(l.v[i], '\t'), *pw;
        if (tab == NULL)
            continue;
        *tab = '\0';
        if (only && strcmp(only, l.v[i]) != 0)
            continue;
        *tab = '\t';
        pw = account_password(&l, i);
        gid = account_group(&l, i);
        *tab = '\0';
        if (add_user_object(env, vector, l.v[i], pw, gid) != 0)
            rc = -1;
        free(pw);
        found++;
    }
    lines_free(&l);
    if (only && !found)
        return -1;
    return rc;
}

NATIVE(jint, GetUsers)(JNIEnv *env, jclass cls, jobject vector)
{
    (void)cls;
    return fill_users(env, vector, NULL);
}

NATIVE(jint, GetUser)(JNIEnv *env, jclass cls, jstring account, jobject vector)
{
    char *name = stub_str(env, account);
    int rc = fill_users(env, vector, name);
    (void)cls;
    free(name);
    return rc;
}

/* ---------------------------------------------------------------- URL rule strings */
/*
 * A rule value is "url_category=<256 digits, a space after every 8th>[;id:action...]|..." as
 * UrlFilterSet.storeRule writes it. Digit i is the action for category i; the ";id:action"
 * entries are custom categories. The array forms are the ids that are set (category digits other
 * than 0, every custom id listed), followed by zeros; back to a string, a listed id is action 2
 * (block), the action of a ticked category on the policy pages.
 */
#define MAX_CATEGORY 256
#define MAX_CUSTOM 64

/* The url_category value of a rule value or the bare value itself, without spaces. */
static char *rule_body(const char *s)
{
    const char *p = strstr(s, "url_category=");
    stub_buf b = {0};
    p = p ? p + strlen("url_category=") : s;
    sb_add(&b, "");
    for (; *p && *p != '|'; p++)
        if (*p != ' ')
            sb_addn(&b, p, 1);
    return b.p;
}

static jintArray int_array(JNIEnv *env, const jint *v, int size)
{
    jintArray a = (*env)->NewIntArray(env, size);
    if (a)
        (*env)->SetIntArrayRegion(env, a, 0, size, v);
    return a;
}

NATIVE(jintArray, UrlRuleStrToArray)(JNIEnv *env, jclass cls, jstring rulestr)
{
    char *s = stub_str(env, rulestr), *body = rule_body(s);
    jint ids[MAX_CATEGORY] = {0};
    int i, n = 0;
    (void)cls;
    for (i = 0; body[i] && body[i] != ';' && i < MAX_CATEGORY; i++)
        if (body[i] != '0')
            ids[n++] = i + 1;
    free(s);
    free(body);
    return int_array(env, ids, MAX_CATEGORY);
}

NATIVE(jintArray, UrlCustomRuleStrToArray)(JNIEnv *env, jclass cls, jstring rulestr)
{
    char *s = stub_str(env, rulestr), *body = rule_body(s), *p = strchr(body, ';');
    jint ids[MAX_CUSTOM] = {0};
    int n = 0;
    (void)cls;
    while (p && n < MAX_CUSTOM) {
        int id = atoi(p + 1);
        if (id > 0)
            ids[n++] = id;
        p = strchr(p + 1, ';');
    }
    free(s);
    free(body);
    return int_array(env, ids, MAX_CUSTOM);
}

NATIVE(jstring, UrlRuleArrayToStr)(JNIEnv *env, jclass cls, jintArray catarray, jintArray posarray)
{
    char digits[MAX_CATEGORY];
    stub_buf b = {0};
    jstring r;
    jsize n, i;
    jint *v;
    (void)cls;
    memset(digits, '0', sizeof digits);
    if (catarray) {
        n = (*env)->GetArrayLength(env, catarray);
        v = (*env)->GetIntArrayElements(env, catarray, NULL);
        for (i = 0; i < n; i++)
            if (v[i] >= 1 && v[i] <= MAX_CATEGORY)
                digits[v[i] - 1] = '2';
        (*env)->ReleaseIntArrayElements(env, catarray, v, JNI_ABORT);
    }
    for (i = 0; i < MAX_CATEGORY; i++) {
        sb_addn(&b, &digits[i], 1);
        if ((i + 1) % 8 == 0 && i + 1 != MAX_CATEGORY)
            sb_add(&b, " ");
    }
    if (posarray) {
        n = (*env)->GetArrayLength(env, posarray);
        v = (*env)->GetIntArrayElements(env, posarray, NULL);
        for (i = 0; i < n; i++)
            if (v[i] > 0)
                sb_addf(&b, ";%d:2", (int)v[i]);
        (*env)->ReleaseIntArrayElements(env, posarray, v, JNI_ABORT);
    }
    r = stub_jstr(env, sb_str(&b));
    sb_free(&b);
    return r;
}

/* ---------------------------------------------------------------- category mapping */
/*
 * The map file holds "id=name" category lines (other keys, such as trend_group1_name, are
 * skipped). The vendor categories mapped to each category are kept beside it in
 * "<map file>.vendor" as "tid=vid,vid,..." lines; a category without a line maps to itself.
 */
typedef struct { int tid, vid; char *cn; int order, sortkey; } maprow;

static int maprow_cmp(const void *a, const void *b)
{
    const maprow *x = a, *y = b;
    int k = x->sortkey % 3, d;
    if (x->sortkey == 6)
        return x->order - y->order;
    d = k == 0 ? x->tid - y->tid : k == 1 ? x->vid - y->vid : strcmp(x->cn, y->cn);
    if (d == 0)
        d = x->order - y->order;
    return x->sortkey >= 3 ? -d : d;
}

static int all_digits(const char *s)
{
    if (!*s)
        return 0;
    for (; *s; s++)
        if (!isdigit((unsigned char)*s))
            return 0;
    return 1;
}

/* The "tid=..." line of the vendor file for tid, or NULL. */
static const char *vendor_line(const lines_t *l, int tid)
{
    char key[32];
    int i;
    size_t n = (size_t)snprintf(key, sizeof key, "%d=", tid);
    for (i = 0; i < l->n; i++)
        if (l->v[i] && strncmp(l->v[i], key, n) == 0)
            return l->v[i] + n;
    return NULL;
}

NATIVE(jstring, GetMappingData)(JNIEnv *env, jclass cls, jstring maptype, jint lvnum)
{
    char *map = stub_str(env, maptype), vpath[PATHLEN];
    lines_t cats = lines_read(map), vend;
    maprow *rows = NULL;
    int nrows = 0, i, sortkey = (lvnum >= 0 && lvnum <= 6) ? lvnum : 0;
    stub_buf b = {0};
    jstring r;
    (void)cls;
    snprintf(vpath, sizeof vpath, "%s.vendor", map);
    vend = lines_read(vpath);
    for (i = 0; i < cats.n; i++) {
        char *line = cats.v[i], *eq = strchr(line, '=');
        const char *vl;
        int tid;
        if (line[0] == '#' || line[0] == '[' || eq == NULL)
            continue;
        *eq = '\0';
        if (!all_digits(line))
            continue;
        tid = atoi(line);
        vl = vendor_line(&vend, tid);
        if (vl == NULL) {
            rows = realloc(rows, sizeof *rows * (size_t)(nrows + 1));
            rows[nrows] = (maprow){tid, tid, eq + 1, nrows, sortkey};
            nrows++;
            continue;
        }
        while (*vl) {
            if (isdigit((unsigned char)*vl)) {
                rows = realloc(rows, sizeof *rows * (size_t)(nrows + 1));
                rows[nrows] = (maprow){tid, atoi(vl), eq + 1, nrows, sortkey};
                nrows++;
            }
            vl += strcspn(vl, ",");
            if (*vl == ',')
                vl++;
        }
    }
    if (nrows > 1)
        qsort(rows, (size_t)nrows, sizeof *rows, maprow_cmp);
    sb_add(&b, "<IWSSUI>");
    for (i = 0; i < nrows; i++) {
        sb_addf(&b, "<Cat><tid>%d</tid><vid>%d</vid><cn>", rows[i].tid, rows[i].vid);
        sb_add_xml(&b, rows[i].cn);
        sb_add(&b, "</cn></Cat>");
    }
    sb_add(&b, "</IWSSUI>");
    r = stub_jstr(env, sb_str(&b));
    sb_free(&b);
    free(rows);
    lines_free(&cats);
    lines_free(&vend);
    free(map);
    return r;
}

/* Adds the element text s[0..n) to l with the five predefined XML entities decoded. */
static void lines_add_xml_text(lines_t *l, const char *s, size_t n)
{
    static const char *ents[][2] = { {"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&apos;", "'"} };
    char *d = malloc(n + 1);
    size_t i = 0, k = 0, j;
    while (i < n) {
        for (j = 0; j < 5; j++)
            if (strncmp(s + i, ents[j][0], strlen(ents[j][0])) == 0 && i + strlen(ents[j][0]) <= n)
                break;
        if (j < 5) {
            d[k++] = ents[j][1][0];
            i += strlen(ents[j][0]);
        } else {
            d[k++] = s[i++];
        }
    }
    lines_add(l, d, k);
    free(d);
}

/* Text of each <tag>...</tag> element in xml, in order. */
static lines_t xml_elements(const char *xml, const char *tag)
{
    char open[32], close[32];
    const char *p = xml, *e;
    lines_t l = {0};
    snprintf(open, sizeof open, "<%s>", tag);
    snprintf(close, sizeof close, "</%s>", tag);
    while ((p = strstr(p, open)) != NULL) {
        p += strlen(open);
        e = strstr(p, close);
        if (e == NULL)
            break;
        lines_add_xml_text(&l, p, (size_t)(e - p));
        p = e + strlen(close);
    }
    return l;
}

NATIVE(jint, SetMappingData)(JNIEnv *env, jclass cls, jstring maptype, jstring valuemap, jint tid)
{
    char *map = stub_str(env, maptype), *xml = stub_str(env, valuemap), vpath[PATHLEN], key[32];
    lines_t vids = xml_elements(xml, "vid"), vend;
    stub_buf b = {0};
    int fd, i, rc;
    size_t n;
    (void)cls;
    snprintf(vpath, sizeof vpath, "%s.vendor", map);
    n = (size_t)snprintf(key, sizeof key, "%d=", (int)tid);
    fd = list_lock(vpath);
    vend = lines_read(vpath);
    for (i = 0; i < vend.n; i++)
        if (strncmp(vend.v[i], key, n) == 0) {
            free(vend.v[i]);
            vend.v[i] = NULL;
        }
    sb_add(&b, key);
    for (i = 0; i < vids.n; i++)
        if (*vids.v[i])
            sb_addf(&b, "%s%d", b.len > n ? "," : "", atoi(vids.v[i]));
    lines_add(&vend, sb_str(&b), b.len);
    rc = lines_write(vpath, &vend) == 0 ? 0 : -1;
    list_unlock(fd);
    sb_free(&b);
    lines_free(&vend);
    lines_free(&vids);
    free(map);
    free(xml);
    return rc;
}

/* ---------------------------------------------------------------- URL lists */
/* A list file has an "[allow]" and a "[block]" section, one URL a line. */

static void url_list_read(const char *path, lines_t *allow, lines_t *block)
{
    lines_t l = lines_read(path);
    lines_t *cur = NULL;
    int i;
    for (i = 0; i < l.n; i++) {
        if (strcmp(l.v[i], "[allow]") == 0)
            cur = allow;
        else if (strcmp(l.v[i], "[block]") == 0)
            cur = block;
        else if (cur)
            lines_add(cur, l.v[i], strlen(l.v[i]));
    }
    lines_free(&l);
}

static int url_list_write(const char *path, const lines_t *allow, const lines_t *block)
{
    lines_t out = {0};
    int i, rc;
    lines_add(&out, "[allow]", 7);
    for (i = 0; i < allow->n; i++)
        if (allow->v[i] && *allow->v[i])
            lines_add(&out, allow->v[i], strlen(allow->v[i]));
    lines_add(&out, "[block]", 7);
    for (i = 0; i < block->n; i++)
        if (block->v[i] && *block->v[i])
            lines_add(&out, block->v[i], strlen(block->v[i]));
    rc = lines_write(path, &out);
    lines_free(&out);
    return rc;
}

/* "<B>url</B>..." for the block list, "<A>url</A>..." for the allow list. */
NATIVE(jstring, GetURLBlockList)(JNIEnv *env, jclass cls, jstring file, jstring option)
{
    char *path = stub_str(env, file), *opt = stub_str(env, option);
    lines_t allow = {0}, block = {0}, *list;
    const char *tag;
    stub_buf b = {0};
    jstring r;
    int i, fd;
    (void)cls;
    fd = list_lock(path);
    url_list_read(path, &allow, &block);
    list_unlock(fd);
    list = strcmp(opt, "allow") == 0 ? &allow : &block;
    tag = list == &allow ? "A" : "B";
    sb_add(&b, "");
    for (i = 0; i < list->n; i++) {
        sb_addf(&b, "<%s>", tag);
        sb_add_xml(&b, list->v[i]);
        sb_addf(&b, "</%s>", tag);
    }
    r = stub_jstr(env, sb_str(&b));
    sb_free(&b);
    lines_free(&allow);
    lines_free(&block);
    free(path);
    free(opt);
    return r;
}

/*
 * tunnel == 0: the <A> and <B> entries replace both lists.
 * tunnel == 1: the <B> entries replace the block list, <A> entries are added to and <R> entries
 * removed from the allow list.
 */
static jstring url_list_set(JNIEnv *env, jstring file, jstring input, int tunnel)
{
    char *path = stub_str(env, file), *xml = stub_str(env, input);
    lines_t a = xml_elements(xml, "A"), bl = xml_elements(xml, "B"), rm = xml_elements(xml, "R");
    lines_t allow = {0}, block = {0};
    int fd, i, k, rc;
    fd = list_lock(path);
    if (tunnel) {
        url_list_read(path, &allow, &block);
        for (i = 0; i < a.n; i++)
            if (lines_find(&allow, a.v[i]) < 0)
                lines_add(&allow, a.v[i], strlen(a.v[i]));
        for (i = 0; i < rm.n; i++)
            while ((k = lines_find(&allow, rm.v[i])) >= 0) {
                free(allow.v[k]);
                allow.v[k] = NULL;
            }
        rc = url_list_write(path, &allow, &bl);
    } else {
        rc = url_list_write(path, &a, &bl);
    }
    list_unlock(fd);
    lines_free(&a);
    lines_free(&bl);
    lines_free(&rm);
    lines_free(&allow);
    lines_free(&block);
    free(path);
    free(xml);
    return stub_jstr(env, rc == 0 ? "0" : "-1");
}

NATIVE(jstring, SetURLBlockList)(JNIEnv *env, jclass cls, jstring file, jstring input)
{
    (void)cls;
    return url_list_set(env, file, input, 0);
}

NATIVE(jstring, SetHttpsTunnelList)(JNIEnv *env, jclass cls, jstring file, jstring input)
{
    (void)cls;
    return url_list_set(env, file, input, 1);
}

/* Empties the list of invalid certificates that HttpsExceptionList has just taken over. */
NATIVE(void, PurgeExceptionTempList)(JNIEnv *env, jclass cls)
{
    int fd = open("/var/iwss/https/certstore/temp_cert_invalid", O_WRONLY | O_TRUNC);
    (void)env;
    (void)cls;
    if (fd >= 0)
        close(fd);
}

/* ---------------------------------------------------------------- VLAN and static routes */
/*
 * VLAN items "ip:mask:port.id" are kept in <work path>/vlan.list; static routes "net|router|mask"
 * in <work path>/sroute_<nic>.list. The change calls return 0 on success, 1 otherwise.
 */

static int item_change(const char *path, const char *remove, const char *add)
{
    lines_t l;
    int fd, i, rc = 0;
    fd = list_lock(path);
    l = lines_read(path);
    if (remove) {
        i = lines_find(&l, remove);
        if (i < 0) {
            rc = 1;
        } else {
            free(l.v[i]);
            l.v[i] = NULL;
        }
    }
    if (rc == 0 && add) {
        if (*add == '\0' || strpbrk(add, "\r\n") || lines_find(&l, add) >= 0)
            rc = 1;
        else
            lines_add(&l, add, strlen(add));
    }
    if (rc == 0 && lines_write(path, &l) != 0)
        rc = 1;
    lines_free(&l);
    list_unlock(fd);
    return rc;
}

static jint vlan_change(JNIEnv *env, jstring jremove, jstring jadd)
{
    char path[PATHLEN];
    char *remove = jremove ? stub_str(env, jremove) : NULL, *add = jadd ? stub_str(env, jadd) : NULL;
    int rc;
    stub_work_file(env, "vlan.list", path, sizeof path);
    rc = item_change(path, remove, add);
    free(remove);
    free(add);
    return rc;
}

NATIVE(jstring, GetVLANSettings)(JNIEnv *env, jclass cls)
{
    char path[PATHLEN];
    lines_t l;
    stub_buf b = {0};
    jstring r;
    int i;
    (void)cls;
    stub_work_file(env, "vlan.list", path, sizeof path);
    l = lines_read(path);
    sb_add(&b, "");
    for (i = 0; i < l.n; i++)
        sb_addf(&b, "%s%s", i ? "-" : "", l.v[i]);
    r = stub_jstr(env, sb_str(&b));
    sb_free(&b);
    lines_free(&l);
    return r;
}

NATIVE(jint, AddVLANItem)(JNIEnv *env, jclass cls, jstring item)
{
    (void)cls;
    return vlan_change(env, NULL, item);
}

NATIVE(jint, DeleteVLANItem)(JNIEnv *env, jclass cls, jstring item)
{
    (void)cls;
    return vlan_change(env, item, NULL);
}

NATIVE(jint, ModifyVLANItem)(JNIEnv *env, jclass cls, jstring olditem, jstring newitem)
{
    (void)cls;
    return vlan_change(env, olditem, newitem);
}

/* The route list file of a NIC; 0 if the NIC name is unusable. */
static int route_file(JNIEnv *env, const char *nic, char *path, size_t size)
{
    char name[256];
    const char *p;
    if (!*nic || strlen(nic) > 64)
        return 0;
    for (p = nic; *p; p++)
        if (!isalnum((unsigned char)*p) && !strchr("._-", *p))
            return 0;
    snprintf(name, sizeof name, "sroute_%s.list", nic);
    stub_work_file(env, name, path, size);
    return 1;
}

/* "net|router|mask|<nic> 0" per route, joined by "-". */
NATIVE(jstring, GetSRouteSettings)(JNIEnv *env, jclass cls, jstring jnic)
{
    char *nic = stub_str(env, jnic), path[PATHLEN];
    stub_buf b = {0};
    jstring r;
    int i;
    (void)cls;
    sb_add(&b, "");
    if (route_file(env, nic, path, sizeof path)) {
        lines_t l = lines_read(path);
        for (i = 0; i < l.n; i++)
            sb_addf(&b, "%s%s|%s 0", i ? "-" : "", l.v[i], nic);
        lines_free(&l);
    }
    r = stub_jstr(env, sb_str(&b));
    sb_free(&b);
    free(nic);
    return r;
}

static jint route_change(JNIEnv *env, jstring jremove, jstring jrnic, jstring jadd, jstring janic)
{
    char path[PATHLEN];
    int rc = 0;
    if (jremove) {
        char *item = stub_str(env, jremove), *nic = stub_str(env, jrnic);
        rc = route_file(env, nic, path, sizeof path) ? item_change(path, item, NULL) : 1;
        free(item);
        free(nic);
        if (jadd)
            rc = 0; /* a modify may find the old route already removed from its old NIC */
    }
    if (rc == 0 && jadd) {
        char *item = stub_str(env, jadd), *nic = stub_str(env, janic);
        rc = route_file(env, nic, path, sizeof path) ? item_change(path, NULL, item) : 1;
        free(item);
        free(nic);
    }
    return rc;
}

NATIVE(jint, AddSRouteItem)(JNIEnv *env, jclass cls, jstring item, jstring nic)
{
    (void)cls;
    return route_change(env, NULL, NULL, item, nic);
}

NATIVE(jint, DeleteSRouteItem)(JNIEnv *env, jclass cls, jstring item, jstring nic)
{
    (void)cls;
    return route_change(env, item, nic, NULL, NULL);
}

NATIVE(jint, ModifySRouteItem)(JNIEnv *env, jclass cls, jstring olditem, jstring oldnic, jstring newitem, jstring newnic)
{
    (void)cls;
    return route_change(env, olditem, oldnic, newitem, newnic);
}

/* From <work path>/network.ini, which the deployment wizard writes. */
NATIVE(jstring, GetDataNic)(JNIEnv *env, jclass cls)
{
    char path[PATHLEN], nic[256] = "";
    (void)cls;
    stub_work_file(env, "network.ini", path, sizeof path);
    if (stub_ini_get(path, "network", "ifname_proxy", nic, sizeof nic) != 0 || !*nic)
        stub_ini_get(path, "network", "ifname_internal", nic, sizeof nic);
    return stub_jstr(env, nic);
}

NATIVE(jstring, GetMgmtNic)(JNIEnv *env, jclass cls)
{
    char path[PATHLEN], sep[16] = "", nic[256] = "";
    (void)cls;
    stub_work_file(env, "network.ini", path, sizeof path);
    if (stub_ini_get(path, "network", "separate_mgmt_port", sep, sizeof sep) == 0 && strcmp(sep, "yes") == 0)
        stub_ini_get(path, "network", "ifname_mgmt", nic, sizeof nic);
    return stub_jstr(env, nic);
}

/* ---------------------------------------------------------------- services and events */
/*
 * Service actions are recorded in <work path>/service_action.log ("<service> <action>"); a
 * service counts as running when its last recorded action is not "stop".
 */

NATIVE(void, ServiceAction)(JNIEnv *env, jclass cls, jstring service, jstring action)
{
    char path[PATHLEN];
    char *s = stub_str(env, service), *a = stub_str(env, action);
    stub_buf b = {0};
    (void)cls;
    stub_work_file(env, "service_action.log", path, sizeof path);
    sb_addf(&b, "%s %s", s, a);
    stub_append_line(path, sb_str(&b));
    sb_free(&b);
    free(s);
    free(a);
}

NATIVE(jint, GetServiceStatus)(JNIEnv *env, jclass cls, jstring service)
{
    char path[PATHLEN];
    char *s = stub_str(env, service);
    lines_t l;
    int i, status = 0;
    size_t n = strlen(s);
    (void)cls;
    stub_work_file(env, "service_action.log", path, sizeof path);
    l = lines_read(path);
    for (i = l.n - 1; i >= 0; i--) {
        char *rec = strchr(l.v[i], '\t');
        if (rec && strncmp(rec + 1, s, n) == 0 && rec[1 + n] == ' ') {
            status = strcmp(rec + 2 + n, "stop") != 0;
            break;
        }
    }
    lines_free(&l);
    free(s);
    return status;
}

NATIVE(jint, SetRedirectReload)(JNIEnv *env, jclass cls)
{
    char path[PATHLEN];
    (void)cls;
    stub_work_file(env, "service_action.log", path, sizeof path);
    return stub_append_line(path, "redirect reload") == 0 ? 0 : -1;
}

/* The event-log natives append a line to <work path>/event.log. */
NATIVE(void, WriteEventLog)(JNIEnv *env, jclass cls, jstring a1, jstring a2, jstring module, jint level, jstring text)
{
    char *f = stub_str(env, a1), *p = stub_str(env, a2), *m = stub_str(env, module), *t = stub_str(env, text);
    stub_buf b = {0};
    (void)cls;
    sb_addf(&b, "WriteEventLog module=%s level=%d text=%s ldf=%s logpath=%s", m, (int)level, t, f, p);
    record_event(env, sb_str(&b));
    sb_free(&b);
    free(f);
    free(p);
    free(m);
    free(t);
}

NATIVE(void, WriteCREventLog)(JNIEnv *env, jclass cls, jint index)
{
    char line[64];
    (void)cls;
    snprintf(line, sizeof line, "WriteCREventLog %d", (int)index);
    record_event(env, line);
}

NATIVE(jstring, WriteLogAgentEventLog)(JNIEnv *env, jclass cls, jint index)
{
    char line[64];
    (void)cls;
    snprintf(line, sizeof line, "WriteLogAgentEventLog %d", (int)index);
    record_event(env, line);
    return stub_jstr(env, "0");
}

NATIVE(jint, SystemEventLogF)(JNIEnv *env, jclass cls, jint level, jint eventid, jstring arg)
{
    char *t = stub_str(env, arg);
    stub_buf b = {0};
    (void)cls;
    sb_addf(&b, "SystemEventLogF module=%d event=%d %s", (int)level, (int)eventid, t);
    record_event(env, sb_str(&b));
    sb_free(&b);
    free(t);
    return 0;
}

/* ---------------------------------------------------------------- product and resources */

/* Every product answers as not activated (status code 100). */
NATIVE(jstring, GetPRInfo)(JNIEnv *env, jclass cls, jstring mode)
{
    (void)cls;
    (void)mode;
    return stub_jstr(env,
                     "<IWSSUI><PRInfo><Version></Version><ActivationCode></ActivationCode><Seats>0</Seats>"
                     "<Status>Not Activated</Status><ExpirationDate></ExpirationDate><DetailInfoUrl></DetailInfoUrl>"
                     "<StatusCode>100</StatusCode><LastCheckTime></LastCheckTime>"
                     "<StatusInfo>The product is not activated.</StatusInfo><InstructionURL></InstructionURL>"
                     "<PRServerUrl></PRServerUrl><DLPEnabled>no</DLPEnabled><URLFEnabled>no</URLFEnabled>"
                     "<CUSTOMDEnabled>no</CUSTOMDEnabled></PRInfo></IWSSUI>");
}

/* No registration server: every activation code is refused. */
NATIVE(jstring, ActivateProduct)(JNIEnv *env, jclass cls, jstring code, jstring mode)
{
    (void)cls;
    (void)code;
    (void)mode;
    return stub_jstr(env, "<IWSSUI><error_no>-1</error_no><error_msg>Activation refused: no registration "
                          "server is available.</error_msg></IWSSUI>");
}

NATIVE(jstring, GetBuildInfo)(JNIEnv *env, jclass cls, jstring lang, jstring program)
{
    (void)cls;
    (void)lang;
    (void)program;
    return stub_jstr(env, "<IWSSUI><ver>N/A</ver><uptime>N/A</uptime><status>0</status></IWSSUI>");
}

NATIVE(jstring, GetResourceInfo)(JNIEnv *env, jclass cls, jstring type)
{
    (void)cls;
    (void)type;
    return stub_jstr(env, "<IWSSUI><ver>N/A</ver><uptime>N/A</uptime><status>0</status></IWSSUI>");
}

NATIVE(jstring, GetOSInfo)(JNIEnv *env, jclass cls)
{
    struct utsname u;
    char buf[512] = "";
    (void)cls;
    if (uname(&u) == 0)
        snprintf(buf, sizeof buf, "%s %s %s", u.sysname, u.release, u.machine);
    return stub_jstr(env, buf);
}

/* "category|type|description" entries, grouped as IWSSVSAPIUtil sorts them. */
NATIVE(jobjectArray, GetVSAPITypeTable)(JNIEnv *env, jclass cls)
{
    static const char *types[] = {
        "office|doc|Microsoft Word document", "office|xls|Microsoft Excel workbook",
        "office|ppt|Microsoft PowerPoint presentation", "office|pdf|Adobe Portable Document Format",
        "office|rtf|Rich Text Format", "picture|gif|GIF image", "picture|jpeg|JPEG image",
        "picture|png|PNG image", "picture|bmp|Windows bitmap", "picture|tiff|TIFF image",
        "exec|exe|Windows executable", "exec|dll|Windows dynamic link library", "exec|elf|ELF executable",
        "exec|com|DOS executable", "audiovideo|mp3|MPEG audio", "audiovideo|wav|Wave audio",
        "audiovideo|avi|AVI video", "audiovideo|mpeg|MPEG video", "audiovideo|mov|QuickTime video",
        "java|class|Java class file", "java|jar|Java archive", "archiv|zip|ZIP archive",
        "archiv|gzip|GNU zip archive", "archiv|tar|Tape archive", "archiv|rar|RAR archive",
        "archiv|cab|Microsoft cabinet", "other|html|HTML document", "other|script|Script file"};
    int n = (int)(sizeof types / sizeof types[0]), i;
    jclass scls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, scls, NULL);
    (void)cls;
    for (i = 0; a && i < n; i++) {
        jstring s = stub_jstr(env, types[i]);
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

static int is_lang(const char *lang, const char *prefix)
{
    return strncmp(lang, prefix, strlen(prefix)) == 0;
}

static jstring format_epoch(JNIEnv *env, jlong seconds, const char *fmt)
{
    time_t t = (time_t)seconds;
    struct tm tmv;
    char buf[64] = "";
    localtime_r(&t, &tmv);
    strftime(buf, sizeof buf, fmt, &tmv);
    return stub_jstr(env, buf);
}

/* Date and time of an epoch second: en "MM/DD/YYYY hh:mm:ss AM", ja/zh/ko "YYYY/MM/DD HH:MM:SS", others "DD/MM/YYYY HH:MM:SS". */
NATIVE(jstring, jniGetICUTime)(JNIEnv *env, jclass cls, jlong seconds, jstring jlang)
{
    char *lang = stub_str(env, jlang);
    const char *fmt = "%d/%m/%Y %H:%M:%S";
    jstring r;
    if (!*lang || is_lang(lang, "en"))
        fmt = "%m/%d/%Y %I:%M:%S %p";
    else if (is_lang(lang, "ja") || is_lang(lang, "zh") || is_lang(lang, "ko"))
        fmt = "%Y/%m/%d %H:%M:%S";
    r = format_epoch(env, seconds, fmt);
    (void)cls;
    free(lang);
    return r;
}

/* Date of an epoch second: en "MM/DD/YYYY", ja/zh/ko "YYYY/MM/DD", others "DD/MM/YYYY". */
NATIVE(jstring, jniGetICUDate)(JNIEnv *env, jclass cls, jlong seconds, jstring jlang)
{
    char *lang = stub_str(env, jlang);
    const char *fmt = "%d/%m/%Y";
    jstring r;
    (void)cls;
    if (!*lang || is_lang(lang, "en"))
        fmt = "%m/%d/%Y";
    else if (is_lang(lang, "ja") || is_lang(lang, "zh") || is_lang(lang, "ko"))
        fmt = "%Y/%m/%d";
    r = format_epoch(env, seconds, fmt);
    free(lang);
    return r;
}

/* ---------------------------------------------------------------- DCS */

/* Lower-case hex MD5 of "<code>|<computer>|<seconds>"; the DCS server computes the same. */
NATIVE(jstring, GetMD5AUTH)(JNIEnv *env, jclass cls, jint code, jstring computer, jlong seconds)
{
    char *c = stub_str(env, computer), hex[33];
    stub_buf b = {0};
    (void)cls;
    sb_addf(&b, "%d|%s|%lld", (int)code, c, (long long)seconds);
    md5_hex(sb_str(&b), hex);
    sb_free(&b);
    free(c);
    return stub_jstr(env, hex);
}

/* GUID of this computer at one DCS server, from the MD5 of "<computer>|<server>|<port>". */
NATIVE(jstring, GetDCSGUID)(JNIEnv *env, jclass cls, jstring computer, jstring server, jstring port)
{
    char *c = stub_str(env, computer), *s = stub_str(env, server), *p = stub_str(env, port), hex[33], guid[40];
    stub_buf b = {0};
    int i;
    (void)cls;
    sb_addf(&b, "%s|%s|%s", c, s, p);
    md5_hex(sb_str(&b), hex);
    for (i = 0; i < 32; i++)
        hex[i] = (char)toupper((unsigned char)hex[i]);
    snprintf(guid, sizeof guid, "%.8s-%.4s-%.4s-%.4s-%.12s", hex, hex + 8, hex + 12, hex + 16, hex + 20);
    sb_free(&b);
    free(c);
    free(s);
    free(p);
    return stub_jstr(env, guid);
}

NATIVE(jint, UpdateIPToServer)(JNIEnv *env, jclass cls, jstring ip)
{
    char *a = stub_str(env, ip);
    stub_buf b = {0};
    (void)cls;
    sb_addf(&b, "UpdateIPToServer %s", a);
    record_event(env, sb_str(&b));
    sb_free(&b);
    free(a);
    return 0;
}

/* ---------------------------------------------------------------- directory and WMI */

#define EMPTY_LIST "<IWSSUI></IWSSUI>"

NATIVE(jstring, SearchUsers)(JNIEnv *env, jclass cls, jstring a, jstring b)
{
    (void)cls; (void)a; (void)b;
    return stub_jstr(env, EMPTY_LIST);
}

NATIVE(jstring, SearchGroups)(JNIEnv *env, jclass cls, jstring a, jstring b)
{
    (void)cls; (void)a; (void)b;
    return stub_jstr(env, EMPTY_LIST);
}

NATIVE(jstring, SearchUsersInfo)(JNIEnv *env, jclass cls, jstring a, jstring b)
{
    (void)cls; (void)a; (void)b;
    return stub_jstr(env, EMPTY_LIST);
}

NATIVE(jstring, SearchUserGroups)(JNIEnv *env, jclass cls, jstring a, jint b)
{
    (void)cls; (void)a; (void)b;
    return stub_jstr(env, EMPTY_LIST);
}

NATIVE(jstring, SearchGroupGroups)(JNIEnv *env, jclass cls, jstring a, jint b)
{
    (void)cls; (void)a; (void)b;
    return stub_jstr(env, EMPTY_LIST);
}

NATIVE(jstring, SearchAccounts)(JNIEnv *env, jclass cls, jstring keyword)
{
    (void)cls; (void)keyword;
    return stub_jstr(env, EMPTY_LIST);
}

/* No domain controller is found. */
NATIVE(jstring, GetDirectories)(JNIEnv *env, jclass cls, jstring command)
{
    (void)cls; (void)command;
    return stub_jstr(env, "Error");
}

NATIVE(jstring, WmiTesting)(JNIEnv *env, jclass cls, jstring a, jstring b, jstring c, jstring d)
{
    (void)cls; (void)a; (void)b; (void)c; (void)d;
    return stub_jstr(env, "Error: the domain controller cannot be reached");
}

/* The smart protection server is unreachable. */
NATIVE(jint, SmartProtectionServerTest)(JNIEnv *env, jclass cls, jstring server, jint mode)
{
    (void)env; (void)cls; (void)server; (void)mode;
    return -1;
}

/* ---------------------------------------------------------------- management console */
/* Single sign-on: no management server vouches for a session, so every step fails. */

NATIVE(jint, SaveTMCMInfo)(JNIEnv *env, jclass cls, jstring info)
{
    (void)env; (void)cls; (void)info;
    return 1;
}

NATIVE(jint, IsSessionExpired)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return 1;
}

NATIVE(jint, ParseSessionData)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return 1;
}

NATIVE(jstring, GetTMCMUserID)(JNIEnv *env, jclass cls)
{
    (void)cls;
    return stub_jstr(env, "");
}

NATIVE(jstring, CreateSessionResponse)(JNIEnv *env, jclass cls)
{
    (void)cls;
    return stub_jstr(env, "Set-Cookie: TMCM_Session_Data=; Max-Age=0");
}

NATIVE(jint, ClearData)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return 0;
}

/*
 * Agent settings for the management server, kept in <work path>/tmcm_agent.ini [agent] under the
 * names of SetRRPSetting's parameters. The agent never registers (status 0).
 */
static const char *RRP_KEYS[16] = {"displayName", "server",    "port",      "ssl",        "webUser",      "webPwd",
                                   "proxyEnable", "proxyServer", "proxyType", "proxyPort", "proxyUser",    "proxyPwd",
                                   "forwardSSL",  "forwardEnable", "forwardIP", "forwardPort"};

static jstring rrp_get(JNIEnv *env, const char *key)
{
    char path[PATHLEN], val[1024] = "";
    stub_work_file(env, "tmcm_agent.ini", path, sizeof path);
    stub_ini_get(path, "agent", key, val, sizeof val);
    return stub_jstr(env, val);
}

static jint rrp_get_int(JNIEnv *env, const char *key)
{
    char path[PATHLEN], val[64] = "";
    stub_work_file(env, "tmcm_agent.ini", path, sizeof path);
    stub_ini_get(path, "agent", key, val, sizeof val);
    return atoi(val);
}

NATIVE(jint, SetRRPSetting)(JNIEnv *env, jclass cls, jstring displayName, jstring server, jint port, jstring ssl,
                            jstring webUser, jstring webPwd, jint proxyEnable, jstring proxyServer,
                            jstring proxyType, jint proxyPort, jstring proxyUser, jstring proxyPwd,
                            jstring forwardSSL, jint forwardEnable, jstring forwardIP, jint forwardPort)
{
    jstring strs[16] = {displayName, server, NULL, ssl, webUser, webPwd, NULL, proxyServer,
                        proxyType, NULL, proxyUser, proxyPwd, forwardSSL, NULL, forwardIP, NULL};
    jint ints[16] = {0, 0, port, 0, 0, 0, proxyEnable, 0, 0, proxyPort, 0, 0, 0, forwardEnable, 0, forwardPort};
    char path[PATHLEN];
    stub_buf b = {0};
    int i, rc;
    (void)cls;
    sb_add(&b, "[agent]\n");
    for (i = 0; i < 16; i++) {
        if (i == 2 || i == 6 || i == 9 || i == 13 || i == 15) {
            sb_addf(&b, "%s=%d\n", RRP_KEYS[i], (int)ints[i]);
        } else {
            char *s = stub_str(env, strs[i]);
            s[strcspn(s, "\r\n")] = '\0';
            sb_addf(&b, "%s=%s\n", RRP_KEYS[i], s);
            free(s);
        }
    }
    stub_work_file(env, "tmcm_agent.ini", path, sizeof path);
    rc = stub_write_file(path, sb_str(&b)) == 0 ? 0 : -1;
    sb_free(&b);
    return rc;
}

NATIVE(jint, GetEntityStatus)(JNIEnv *env, jclass cls) { (void)env; (void)cls; return 0; }
NATIVE(jstring, GetEntityDisplayName)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "displayName"); }
NATIVE(jstring, GetTMCMServer)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "server"); }
NATIVE(jint, GetTMCMPort)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get_int(env, "port"); }
NATIVE(jstring, GetTMCMSSL)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "ssl"); }
NATIVE(jstring, GetForwardSSL)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "forwardSSL"); }
NATIVE(jstring, GetWebUserName)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "webUser"); }
NATIVE(jstring, GetWebUserPwd)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "webPwd"); }
NATIVE(jint, GetProxyEnable)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get_int(env, "proxyEnable"); }
NATIVE(jstring, GetProxyServer)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "proxyServer"); }
NATIVE(jstring, GetProxyType)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "proxyType"); }
NATIVE(jint, GetProxyPort)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get_int(env, "proxyPort"); }
NATIVE(jstring, GetProxyUserName)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "proxyUser"); }
NATIVE(jstring, GetProxyPwd)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "proxyPwd"); }
NATIVE(jstring, GetForwardIP)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get(env, "forwardIP"); }
NATIVE(jint, GetForwardPort)(JNIEnv *env, jclass cls) { (void)cls; return rrp_get_int(env, "forwardPort"); }
