#!/bin/bash
# Helpers' compile check: one build at a time (a lock), offline, printing javac's errors.
cd "$(dirname "$0")/.." && exec flock /tmp/moteles-build.lock mvn -o -q -B test-compile "$@"
