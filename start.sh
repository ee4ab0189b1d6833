#!/usr/bin/env bash
# Runs a one-node Kafka broker and a Connect worker with the plugin.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q -Pkafka dependency:build-classpath -DincludeScope=compile -DexcludeArtifactIds=jsch -Dmdep.outputFile=target/kafka.classpath
CP=$(cat target/kafka.classpath)
if [ ! -e target/kraft/meta.properties ]; then
    java -cp "$CP" kafka.tools.StorageTool format -c config/server.properties --standalone \
        -t "$(java -cp "$CP" kafka.tools.StorageTool random-uuid)"
fi
java -cp "$CP" kafka.Kafka config/server.properties &
trap "kill $!" EXIT
java -cp "$CP" org.apache.kafka.connect.cli.ConnectStandalone config/connect-standalone.properties config/json-to-file-sink.properties
