#!/usr/bin/env bash
# Starts the example on a machine where redis-server answers on localhost:6379: builds it, starts
# the object store stand-in (stubs/object-store) and runs the example with Apollo in local mode and
# the JVM settings that point the QingStor SDK at the stand-in; stops the stand-in afterwards.
set -e
cd "$(dirname "$0")/.."
mvn -B -q -pl example -am package -DskipTests
stubs/object-store/start.sh
trap 'kill "$(cat stubs/object-store/object-store.pid)"; rm -f stubs/object-store/object-store.pid' EXIT
java -Denv=LOCAL \
    -Djdk.net.hosts.file="$PWD/stubs/object-store/hosts" \
    -Djavax.net.ssl.trustStore="$PWD/stubs/object-store/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -jar example/target/example.jar
