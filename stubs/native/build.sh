#!/bin/sh
# Builds the native stand-ins (see README, "Stand-ins") into the folder $1 (the stubs module runs
# it during the build): libpcsclite.so (the readers) and libbit4ipki.so (the token, in front of
# Debian's softhsm2, which must be installed), and copies make-token.sh beside them.
set -e
src=$(dirname "$0")
out=$1
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -o "$out/libpcsclite.so" "$src/pcsclite.c"
gcc -shared -fPIC -O2 -Wall -I/usr/include/p11-kit-1 -o "$out/libbit4ipki.so" "$src/bit4ipki.c" \
    -L/usr/lib/softhsm -Wl,--no-as-needed -l:libsofthsm2.so -Wl,-rpath,/usr/lib/softhsm -ldl
cp "$src/make-token.sh" "$out/"
