#!/usr/bin/env bash
# Starts the app: the back-end replacement (stubs/server) on port 8084, then AppStartExample,
# which does the host's part under Robolectric and prints what MainActivity shows.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8084}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" limoserver.BackendServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do sleep 0.2; done
mvn -B -q surefire:test -Dtest=AppStartExample \
  -Dlimocar.api.url="http://127.0.0.1:$PORT" -Dlimocar.maps.url="http://127.0.0.1:$PORT"
