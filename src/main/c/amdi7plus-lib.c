/*
 * amdi7plus-lib, the native part of the login (com.cyrarix.step.arghere):
 * getIV() gives the IV the panel encrypts its server list with; parseJsonAndFilter(json) turns the
 * panel's "dns" array into "name|url;name|url", keeping the entries that have both, or answers
 * "EMPTY" (none has both), "TOO_SHORT" (shorter than "[]") or "ERROR" (not a JSON array), after
 * which arg parses the array itself. Strings are JNI's modified UTF-8 throughout.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char IV[] = "k3Vq9ZpL0xR7tW2m";

JNIEXPORT jstring JNICALL Java_com_cyrarix_step_arghere_getIV(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, IV);
}

typedef struct {
    const char *p, *end;
} Scan;

static void space(Scan *s) {
    while (s->p < s->end && (*s->p == ' ' || *s->p == '\t' || *s->p == '\r' || *s->p == '\n')) s->p++;
}

static int hex(char c) {
    return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

/* Reads the JSON string at s->p, unescaped, into out (when not NULL); returns its length or -1. */
static int string(Scan *s, char *out) {
    static const char from[] = "\"\\/bfnrt", to[] = "\"\\/\b\f\n\r\t";
    int n = 0;
    if (s->p >= s->end || *s->p != '"') return -1;
    for (s->p++; s->p < s->end; s->p++) {
        char c = *s->p;
        if (c == '"') {
            s->p++;
            return n;
        }
        if (c == '\\') {
            if (++s->p >= s->end) return -1;
            c = *s->p;
            if (c == 'u') {
                unsigned u = 0;
                for (int i = 1; i <= 4; i++) {
                    if (s->p + i >= s->end || hex(s->p[i]) < 0) return -1;
                    u = u << 4 | hex(s->p[i]);
                }
                s->p += 4;
                char b[3];
                int k = 0;
                if (u && u < 0x80) b[k++] = (char) u;
                else if (u < 0x800) b[k++] = (char) (0xC0 | u >> 6), b[k++] = (char) (0x80 | (u & 0x3F));
                else b[k++] = (char) (0xE0 | u >> 12), b[k++] = (char) (0x80 | (u >> 6 & 0x3F)), b[k++] = (char) (0x80 | (u & 0x3F));
                if (out) memcpy(out + n, b, k);
                n += k;
                continue;
            }
            const char *f = c ? strchr(from, c) : NULL;
            if (!f) return -1;
            c = to[f - from];
        }
        if (out) out[n] = c;
        n++;
    }
    return -1;
}

/* Skips any JSON value; returns 0, or -1 when it is malformed. */
static int skip(Scan *s) {
    space(s);
    if (s->p >= s->end) return -1;
    if (*s->p == '"') return string(s, NULL) < 0 ? -1 : 0;
    if (*s->p == '{' || *s->p == '[') {
        char close = *s->p == '{' ? '}' : ']';
        s->p++;
        space(s);
        if (s->p < s->end && *s->p == close) return s->p++, 0;
        for (;;) {
            if (close == '}') {
                space(s);
                if (string(s, NULL) < 0) return -1;
                space(s);
                if (s->p >= s->end || *s->p++ != ':') return -1;
            }
            if (skip(s) < 0) return -1;
            space(s);
            if (s->p >= s->end) return -1;
            if (*s->p == close) return s->p++, 0;
            if (*s->p++ != ',') return -1;
        }
    }
    const char *start = s->p;
    while (s->p < s->end && !strchr(",]} \t\r\n", *s->p)) s->p++;
    return s->p > start ? 0 : -1;
}

static int blank(const char *v, int n) {
    for (int i = 0; i < n; i++) if (!strchr(" \t\r\n", v[i])) return 0;
    return 1;
}

/* Reads the object at s->p, keeping its "namex" and "urlx" strings; returns 0 or -1. */
static int entry(Scan *s, char *key, char *name, int *nameLen, char *url, int *urlLen) {
    *nameLen = *urlLen = 0;
    if (*s->p != '{') return skip(s);
    s->p++;
    space(s);
    if (s->p < s->end && *s->p == '}') return s->p++, 0;
    for (;;) {
        space(s);
        int k = string(s, key);
        space(s);
        if (k < 0 || s->p >= s->end || *s->p++ != ':') return -1;
        space(s);
        int *len = k == 5 && !memcmp(key, "namex", 5) ? nameLen : k == 4 && !memcmp(key, "urlx", 4) ? urlLen : NULL;
        if (len && s->p < s->end && *s->p == '"') {
            if ((*len = string(s, len == nameLen ? name : url)) < 0) return -1;
        } else if (skip(s) < 0) {
            return -1;
        }
        space(s);
        if (s->p >= s->end) return -1;
        if (*s->p == '}') return s->p++, 0;
        if (*s->p++ != ',') return -1;
    }
}

static const char *filter(const char *json, size_t size, char *out, char *key, char *name, char *url) {
    Scan s = {json, json + size};
    int nameLen, urlLen;
    size_t n = 0;
    space(&s);
    if (s.end - s.p < 2) return "TOO_SHORT";
    if (*s.p++ != '[') return "ERROR";
    space(&s);
    if (s.p < s.end && *s.p == ']') return "EMPTY";
    for (;;) {
        space(&s);
        if (s.p >= s.end || entry(&s, key, name, &nameLen, url, &urlLen) < 0) return "ERROR";
        if (!blank(name, nameLen) && !blank(url, urlLen)) {
            if (n) out[n++] = ';';
            memcpy(out + n, name, nameLen);
            n += nameLen;
            out[n++] = '|';
            memcpy(out + n, url, urlLen);
            n += urlLen;
        }
        space(&s);
        if (s.p >= s.end) return "ERROR";
        if (*s.p == ']') break;
        if (*s.p++ != ',') return "ERROR";
    }
    out[n] = 0;
    return n ? out : "EMPTY";
}

JNIEXPORT jstring JNICALL Java_com_cyrarix_step_arghere_parseJsonAndFilter(JNIEnv *env, jclass cls, jstring json) {
    if (json == NULL) return (*env)->NewStringUTF(env, "ERROR");
    const char *chars = (*env)->GetStringUTFChars(env, json, NULL);
    size_t size = strlen(chars);
    char *buffers = malloc(4 * (size + 1));
    jstring result = (*env)->NewStringUTF(env, buffers ? filter(chars, size, buffers, buffers + size + 1,
            buffers + 2 * (size + 1), buffers + 3 * (size + 1)) : "ERROR");
    free(buffers);
    (*env)->ReleaseStringUTFChars(env, json, chars);
    return result;
}
