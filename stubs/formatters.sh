#!/usr/bin/env bash
# The formatters example: formats values and works the locale-aware controls with your input (see
# FormatterExample.java for the lines). Usage: bash stubs/formatters.sh "WHAT LOCALE PATTERN VALUE"
# or bash stubs/formatters.sh FILE; lines from standard input when neither is given.
# Builds the project first (no tests).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2
args=()
for arg in "$@"; do [[ -f $arg ]] && args+=("$(realpath "$arg")") || args+=("$arg"); done
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
  com.pelrolio.agentry.standin.FormatterExample "${args[@]}"
