#!/bin/bash
# Part of the stand-in server (see Server.java): a self-signed key for the https hosts the app
# calls, and a trust store holding its certificate for the JVM of a run or test.
# Usage: make-cert.sh OUTDIR   (writes OUTDIR/server.p12 and OUTDIR/trust.p12, password changeit)
set -euo pipefail
out=$1
[ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=files.example -ext SAN=dns:files.example,dns:www.dropbox.com,dns:localhost \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit
keytool -exportcert -rfc -alias server -keystore "$out/server.p12" -storepass changeit -file "$out/server.pem"
keytool -importcert -noprompt -alias server -file "$out/server.pem" -storetype PKCS12 \
  -keystore "$out/trust.p12" -storepass changeit
