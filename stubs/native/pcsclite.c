/*
 * Stand-in for the PC/SC library (a device: the card readers), built as libpcsclite.so and found
 * by JNA under the name "pcsclite" on jna.library.path. The readers and the ATRs of their cards
 * come from the environment variable STUB_PCSC_READERS, read at each call, as
 * "name=ATRhex;name=ATRhex" (an empty ATR: a reader without card; unset or empty: no reader).
 * It answers the calls SCardUtils makes, with pcsclite's types and status codes: contexts, the
 * reader list, connecting to a card and SCardGetAttrib(SCARD_ATTR_ATR_STRING). No APDU is sent.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef long LONG;
typedef unsigned long DWORD;

#define SCARD_S_SUCCESS 0x0
#define SCARD_E_INVALID_HANDLE 0x80100003
#define SCARD_E_INSUFFICIENT_BUFFER 0x80100008
#define SCARD_E_UNKNOWN_READER 0x80100009
#define SCARD_E_NO_SMARTCARD 0x8010000C
#define SCARD_E_UNSUPPORTED_FEATURE 0x8010001F
#define SCARD_E_NO_READERS_AVAILABLE 0x8010002E
#define SCARD_ATTR_ATR_STRING 0x90303

#define MAX_READERS 16
#define CONTEXT_BASE 0x1000
#define CARD_BASE 0x2000

struct reader {
    char name[128];
    unsigned char atr[33];
    size_t atrlen;
};

static unsigned long open_contexts; /* bit i: context CONTEXT_BASE + i is open */

/* Reads STUB_PCSC_READERS into r; returns the number of readers. */
static int readers(struct reader *r)
{
    const char *env = getenv("STUB_PCSC_READERS");
    int n = 0;
    while (env && *env && n < MAX_READERS) {
        const char *end = strchr(env, ';'), *eq = strchr(env, '=');
        size_t len = end ? (size_t) (end - env) : strlen(env);
        size_t namelen = eq && eq < env + len ? (size_t) (eq - env) : len;
        unsigned int byte;
        const char *hex = env + namelen + 1;
        if (namelen > 0) {
            snprintf(r[n].name, sizeof r[n].name, "%.*s", (int) namelen, env);
            r[n].atrlen = 0;
            while (hex + 1 < env + len && r[n].atrlen < sizeof r[n].atr && sscanf(hex, "%2x", &byte) == 1) {
                r[n].atr[r[n].atrlen++] = (unsigned char) byte;
                hex += 2;
            }
            n++;
        }
        env = end ? end + 1 : NULL;
    }
    return n;
}

static int valid_context(LONG context)
{
    return context >= CONTEXT_BASE && context < CONTEXT_BASE + 64
        && (open_contexts >> (context - CONTEXT_BASE) & 1);
}

LONG SCardEstablishContext(DWORD scope, const void *reserved1, const void *reserved2, LONG *context)
{
    int i = 0;
    while (i < 63 && (open_contexts >> i & 1)) {
        i++;
    }
    open_contexts |= 1UL << i;
    *context = CONTEXT_BASE + i;
    return SCARD_S_SUCCESS;
}

LONG SCardReleaseContext(LONG context)
{
    if (!valid_context(context)) {
        return SCARD_E_INVALID_HANDLE;
    }
    open_contexts &= ~(1UL << (context - CONTEXT_BASE));
    return SCARD_S_SUCCESS;
}

LONG SCardListReaders(LONG context, const char *groups, char *list, DWORD *len)
{
    struct reader r[MAX_READERS];
    int n = readers(r), i;
    DWORD size = 1;
    if (!valid_context(context)) {
        return SCARD_E_INVALID_HANDLE;
    }
    if (n == 0) {
        return SCARD_E_NO_READERS_AVAILABLE;
    }
    for (i = 0; i < n; i++) {
        size += strlen(r[i].name) + 1;
    }
    if (list != NULL && *len < size) {
        *len = size;
        return SCARD_E_INSUFFICIENT_BUFFER;
    }
    *len = size;
    if (list != NULL) {
        for (i = 0; i < n; i++) {
            strcpy(list, r[i].name);
            list += strlen(r[i].name) + 1;
        }
        *list = '\0';
    }
    return SCARD_S_SUCCESS;
}

LONG SCardConnect(LONG context, const char *name, DWORD share, DWORD protocols, LONG *card, DWORD *active)
{
    struct reader r[MAX_READERS];
    int n = readers(r), i;
    if (!valid_context(context)) {
        return SCARD_E_INVALID_HANDLE;
    }
    for (i = 0; i < n; i++) {
        if (strcmp(r[i].name, name) == 0) {
            if (r[i].atrlen == 0) {
                return SCARD_E_NO_SMARTCARD;
            }
            *card = CARD_BASE + i;
            *active = protocols & 2 ? 2 : 1; /* T=1 if asked, else T=0 */
            return SCARD_S_SUCCESS;
        }
    }
    return SCARD_E_UNKNOWN_READER;
}

LONG SCardDisconnect(LONG card, DWORD disposition)
{
    return card >= CARD_BASE && card < CARD_BASE + MAX_READERS ? SCARD_S_SUCCESS : SCARD_E_INVALID_HANDLE;
}

LONG SCardGetAttrib(LONG card, DWORD attribute, unsigned char *buffer, DWORD *len)
{
    struct reader r[MAX_READERS];
    int n = readers(r);
    struct reader *reader;
    if (card < CARD_BASE || card >= CARD_BASE + n || r[card - CARD_BASE].atrlen == 0) {
        return SCARD_E_INVALID_HANDLE;
    }
    reader = &r[card - CARD_BASE];
    if (attribute != SCARD_ATTR_ATR_STRING) {
        return SCARD_E_UNSUPPORTED_FEATURE;
    }
    if (buffer != NULL && *len < reader->atrlen) {
        *len = reader->atrlen;
        return SCARD_E_INSUFFICIENT_BUFFER;
    }
    *len = reader->atrlen;
    if (buffer != NULL) {
        memcpy(buffer, reader->atr, reader->atrlen);
    }
    return SCARD_S_SUCCESS;
}
