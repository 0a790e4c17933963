#!/bin/bash
# Starts the web admin console at http://localhost:8080/ (log on as admin, password admin):
# PostgreSQL with the console database (.ci/db-setup.sh), the settings tree and the stand-ins
# (stubs/host/install.sh), then Jetty 9.4 through jetty:run-forked, which builds what is not
# built yet and runs the console in a JVM of its own with the native stand-ins on
# java.library.path. Run as root, from anywhere; Ctrl-C stops it.
# With --prepare it only puts the host in place (the integration tests of `mvn verify` start
# Jetty themselves with the same pom configuration).
set -euo pipefail
cd "$(dirname "$0")"
bash .ci/db-setup.sh
sh stubs/host/install.sh
if [ "${1:-}" = "--prepare" ]; then
    exit 0
fi
exec mvn -B -ntp jetty:run-forked "$@"
