/*
 * Part of the stand-in for the native library IWSSUIJNI: MD5 (RFC 1321) for GetMD5AUTH and
 * GetDCSGUID.
 */
#ifndef STUB_MD5_H
#define STUB_MD5_H

/* Lower-case hex MD5 of a NUL-terminated text. */
void md5_hex(const char *text, char out[33]);

#endif
