#!/usr/bin/env bash
# The README's test command: starts the backend and push stand-ins, builds the app and runs its
# Robolectric tests, then stops the stand-ins.
set -eu
cd "$(dirname "$0")/.."
bash stubs/backend/run.sh start
bash stubs/push/run.sh start
trap 'bash stubs/push/run.sh stop; bash stubs/backend/run.sh stop' EXIT
mvn -B test
