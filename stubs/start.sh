#!/usr/bin/env bash
# The README's start command: starts the backend and push stand-ins, launches the app's launcher
# activity under Robolectric and walks a new user to the main screen, saving each screen under
# target/screens/, then stops the stand-ins.
set -eu
cd "$(dirname "$0")/.."
bash stubs/backend/run.sh start
bash stubs/push/run.sh start
trap 'bash stubs/push/run.sh stop; bash stubs/backend/run.sh stop' EXIT
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
