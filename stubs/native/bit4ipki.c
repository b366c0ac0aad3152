/*
 * Stand-in for a smart card's PKCS#11 library (a device: the token), built as libbit4ipki.so,
 * which module INC loads as "bit4ipki". Debian's softhsm2 does all the PKCS#11 work: this library
 * is linked against libsofthsm2.so, so every call it does not define goes straight on to
 * softhsm2. It defines only C_GetSlotList, which hides the slots whose token is not initialised
 * (softhsm2 always adds one, whose sessions fail; a card's library never shows such a token), and
 * C_GetFunctionList, which hands out softhsm2's list with that C_GetSlotList in it.
 * softhsm2 finds its tokens through SOFTHSM2_CONF (see make-token.sh).
 */
#include <dlfcn.h>
#include <p11-kit/pkcs11.h>

#define MAX_SLOTS 64

static CK_C_GetSlotList softhsm_slots;  /* softhsm2's own functions */
static CK_C_GetTokenInfo softhsm_info;
static CK_FUNCTION_LIST front;          /* softhsm2's list, with this file's functions */

/* dlsym on softhsm2's handle finds its own functions, not the ones of the same name here. */
static CK_RV load(void)
{
    void *softhsm = dlopen("libsofthsm2.so", RTLD_NOW | RTLD_NOLOAD);
    CK_C_GetFunctionList get = (CK_C_GetFunctionList) dlsym(softhsm, "C_GetFunctionList");
    CK_FUNCTION_LIST_PTR list;
    CK_RV rv = get == NULL ? CKR_GENERAL_ERROR : get(&list);
    if (rv == CKR_OK && softhsm_slots == NULL) {
        front = *list;
        front.C_GetSlotList = C_GetSlotList;
        front.C_GetFunctionList = C_GetFunctionList;
        softhsm_info = (CK_C_GetTokenInfo) dlsym(softhsm, "C_GetTokenInfo");
        softhsm_slots = (CK_C_GetSlotList) dlsym(softhsm, "C_GetSlotList");
    }
    return rv;
}

CK_RV C_GetFunctionList(CK_FUNCTION_LIST_PTR_PTR list)
{
    CK_RV rv = load();
    if (rv == CKR_OK) {
        *list = &front;
    }
    return rv;
}

CK_RV C_GetSlotList(CK_BBOOL present, CK_SLOT_ID_PTR list, CK_ULONG_PTR count)
{
    CK_SLOT_ID all[MAX_SLOTS];
    CK_ULONG n = MAX_SLOTS, shown = 0, i;
    CK_TOKEN_INFO info;
    CK_RV rv = softhsm_slots != NULL ? CKR_OK : load();
    if (rv == CKR_OK) {
        rv = count == NULL ? CKR_ARGUMENTS_BAD : softhsm_slots(present, all, &n);
    }
    if (rv != CKR_OK) {
        return rv;
    }
    for (i = 0; i < n; i++) {
        if (softhsm_info(all[i], &info) == CKR_OK && (info.flags & CKF_TOKEN_INITIALIZED)) {
            if (list != NULL && shown < *count) {
                list[shown] = all[i];
            }
            shown++;
        }
    }
    rv = list != NULL && shown > *count ? CKR_BUFFER_TOO_SMALL : CKR_OK;
    *count = shown;
    return rv;
}
