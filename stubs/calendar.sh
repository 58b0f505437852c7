#!/usr/bin/env bash
# The calendar example: the MAF calendar views over the calendar widget's data provider, with the
# events of a definition (default stubs/examples/calendar.json); see CalendarExample.java for the steps.
# Usage: bash stubs/calendar.sh [STEPS_FILE] [-Dagentry.definition=FILE ...]; steps from standard
# input when no file is given. Builds the project first (no tests).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2
steps=(); props=(-Dagentry.definition=stubs/examples/calendar.json)
for arg in "$@"; do case $arg in -D*) props+=("$arg");; *) steps+=("$arg");; esac; done
exec java -Drobolectric.usePreinstrumentedJars=false "${props[@]}" \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.pelrolio.agentry.standin.CalendarExample "${steps[@]}"
