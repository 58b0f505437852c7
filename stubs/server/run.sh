#!/usr/bin/env bash
# Runs the stand-in sync server (stubs/core/.../standin/StandInServer.java, JDK classes only) until
# stopped. Usage: bash stubs/server/run.sh [PORT (7003) [KEY (localhost) [ANSWER-DELAY-MS (0) [USER:PASSWORD]]]]
set -euo pipefail
cd "$(dirname "$0")/../.."
exec java stubs/core/com/pelrolio/agentry/standin/StandInServer.java "$@"
