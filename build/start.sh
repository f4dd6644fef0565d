#!/bin/bash
# The start command: runs the app as its host does, under Robolectric, against the backend stand-in on this
# machine (src/test/java/cl/torvitro/moteles/start/StartApp.java). It prints each screen the app reaches and
# writes a PNG of the last one. `build/start.sh returning` starts it as a user signed in on an earlier launch.
set -euo pipefail
cd "$(dirname "$0")/.."
png=$PWD/target/start/last-screen.png
returning=false
[[ ${1:-} == returning ]] && returning=true
rm -f "$png"
mkdir -p target/start
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.returning=$returning -Dstart.png="$png" -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false 2> target/start/stderr.log | grep -E '(Backend stand-in|Returning user|SCREEN|^    |SERVICE|PNG|The app stopped)' || true
if [[ -f $png ]]; then echo "Screenshot of the last screen: $png"; else echo "No screenshot was written (see target/start/stderr.log)"; exit 1; fi
