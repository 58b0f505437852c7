#!/usr/bin/env bash
# The start: runs the app under Robolectric with the stand-in core (see Start.java for the steps).
# Usage: bash stubs/start.sh [STEPS_FILE] [-Dagentry.definition=FILE ...]; steps from standard
# input when no file is given. Builds the project first (no tests).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2
steps=(); props=()
for arg in "$@"; do case $arg in -D*) props+=("$arg");; *) steps+=("$arg");; esac; done
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dagentry.nativeLibraryDir="$PWD/target/native" "${props[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.pelrolio.agentry.standin.Start "${steps[@]}"
