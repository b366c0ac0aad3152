#!/bin/sh
# Makes the token stand-in: a softhsm2 token (the card) in DIR/tokens, with an RSA key and its
# self-signed certificate under the ASCII CKA_ID ID, the user PIN and the SO PIN (the PUK). The
# key and certificate stay as DIR/key.pem and DIR/cert.pem. Afterwards a program finds the token
# with SOFTHSM2_CONF=DIR/softhsm2.conf (libbit4ipki.so or softhsm2 itself as PKCS#11 library).
# Usage: make-token.sh DIR [LABEL [PIN [SOPIN [ID]]]]   (defaults: INC 12345678 87654321 DS0)
# Needs softhsm2, opensc (pkcs11-tool) and openssl.
set -e
mkdir -p "$1/tokens"
dir=$(cd "$1" && pwd)
label=${2:-INC} pin=${3:-12345678} sopin=${4:-87654321} id=${5:-DS0}
hexid=$(printf %s "$id" | od -An -tx1 | tr -d ' \n')
export SOFTHSM2_CONF="$dir/softhsm2.conf"
echo "directories.tokendir = $dir/tokens" >"$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label "$label" --pin "$pin" --so-pin "$sopin" >/dev/null
openssl req -x509 -newkey rsa:2048 -nodes -subj "/CN=$label $id" -days 365 \
    -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
openssl x509 -in "$dir/cert.pem" -outform DER -out "$dir/cert.der"
softhsm2-util --import "$dir/key.pem" --token "$label" --pin "$pin" --id "$hexid" --label "$id" >/dev/null
pkcs11-tool --module /usr/lib/softhsm/libsofthsm2.so --token-label "$label" --login --pin "$pin" \
    --write-object "$dir/cert.der" --type cert --id "$hexid" --label "$id" >/dev/null
