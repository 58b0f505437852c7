#!/usr/bin/env bash
# Makes the stand-in server's certificates with the JDK's keytool (and openssl for the client's
# password-less PKCS12 file): a stand-in CA that the app trusts (src/main/assets/Agentry.cer), the
# server's keys in stubs/server/standin-server.p12 (password "standin"): "localhost" (CN and SAN
# DNS:localhost, signed by the CA), "wronghost" (SAN DNS:wronghost.invalid, signed by the CA),
# "untrusted" (self-signed, CN and SAN localhost), and the client certificate the app presents
# (src/main/assets/AgentryClient.p12, empty password, signed by the CA). Run once; the files are
# committed.
set -euo pipefail
cd "$(dirname "$0")/../.."
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
pw=standin; ks=stubs/server/standin-server.p12
key() { keytool -genkeypair -alias "$1" -dname "$2" -keyalg EC -groupname secp256r1 -validity 36500 \
        -keystore "$3" -storetype pkcs12 -storepass $pw "${@:4}"; }
signed() { # alias dname san keystore
    key "$1" "$2" "$4"
    keytool -certreq -alias "$1" -keystore "$4" -storepass $pw |
        keytool -gencert -alias ca -keystore "$tmp/ca.p12" -storepass $pw -validity 36500 -ext "san=$3" -rfc > "$tmp/$1.pem"
    keytool -importcert -noprompt -alias "$1" -file "$tmp/$1.pem" -keystore "$4" -storepass $pw
}
rm -f $ks
key ca "CN=Agentry Stand-in CA" "$tmp/ca.p12" -ext bc:c
keytool -exportcert -rfc -alias ca -keystore "$tmp/ca.p12" -storepass $pw > src/main/assets/Agentry.cer
keytool -importcert -noprompt -alias ca -file src/main/assets/Agentry.cer -keystore $ks -storepass $pw
keytool -importcert -noprompt -alias ca -file src/main/assets/Agentry.cer -keystore "$tmp/client.p12" -storepass $pw
signed localhost CN=localhost dns:localhost $ks
signed wronghost CN=wronghost.invalid dns:wronghost.invalid $ks
key untrusted CN=localhost $ks -ext san=dns:localhost
signed client CN=agentry-client email:client@localhost "$tmp/client.p12"
openssl pkcs12 -in "$tmp/client.p12" -passin pass:$pw -nodes -out "$tmp/client.pem" 2>/dev/null
openssl pkcs12 -export -in "$tmp/client.pem" -passout pass: -out src/main/assets/AgentryClient.p12
