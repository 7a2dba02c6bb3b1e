#!/usr/bin/env bash
# The start (stand-in for the device and the engine launching the game): builds, then runs standin.Start, which
# launches everytown under Robolectric and takes the engine's calls, one a line, from FILE or standard input.
# Usage: bash stubs/start.sh [FILE]
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile exec:exec@classpath < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$(cat target/start.classpath)" standin.Start "$@"
