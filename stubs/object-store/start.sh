#!/usr/bin/env bash
# Starts the object store stand-in (ObjectStore.java, in memory; not Aliyun OSS or QingStor).
# The QingStor SDK always calls https://<zone>.qingstor.com on port 443, so this writes a
# self-signed certificate for that name, a trust store holding it and a hosts file mapping the
# name to 127.0.0.1; a JVM that talks to the stand-in takes
#   -Djdk.net.hosts.file=<here>/hosts -Djavax.net.ssl.trustStore=<here>/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit
# Usage: start.sh [oss-port, 9000] [zone, pek3b]; stop it with kill $(cat object-store.pid).
set -e
cd "$(dirname "$0")"
OSS_PORT=${1:-9000}
ZONE=${2:-pek3b}
PASS=changeit

if [ ! -f keystore.p12 ] || ! keytool -list -keystore keystore.p12 -storepass $PASS -v | grep -q "$ZONE.qingstor.com"; then
    rm -f keystore.p12 truststore.p12 qingstor.crt
    keytool -genkeypair -alias qingstor -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=$ZONE.qingstor.com" -ext "SAN=dns:$ZONE.qingstor.com" \
        -keystore keystore.p12 -storetype PKCS12 -storepass $PASS -keypass $PASS
    keytool -exportcert -alias qingstor -keystore keystore.p12 -storepass $PASS -file qingstor.crt
    keytool -importcert -noprompt -alias qingstor -file qingstor.crt \
        -keystore truststore.p12 -storetype PKCS12 -storepass $PASS
fi
printf '127.0.0.1 localhost %s %s.qingstor.com\n' "$(hostname)" "$ZONE" > hosts

java ObjectStore.java "$OSS_PORT" 443 keystore.p12 $PASS > object-store.log 2>&1 &
echo $! > object-store.pid
for i in $(seq 100); do
    grep -q "object store:" object-store.log && exit 0
    kill -0 "$(cat object-store.pid)" 2>/dev/null || break
    sleep 0.2
done
cat object-store.log
exit 1
