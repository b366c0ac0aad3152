#!/usr/bin/env bash
# Makes the remote-sign stand-in's TLS key (tls.p12) and the trust store that clients name in
# javax.net.ssl.trustStore (trust.p12), both with password "changeit", in folder $1 (once).
set -euo pipefail
out="$1"
keytool="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
[ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/tls.p12"
"$keytool" -genkeypair -alias tls -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
  -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore "$out/tls.p12" -storepass changeit
"$keytool" -exportcert -rfc -alias tls -keystore "$out/tls.p12" -storepass changeit -file "$out/tls.crt"
"$keytool" -importcert -noprompt -alias tls -file "$out/tls.crt" -storetype PKCS12 \
  -keystore "$out/trust.p12" -storepass changeit
