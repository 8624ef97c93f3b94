#!/usr/bin/env bash
# The start command (stand-in for Unity's player and the phone): builds the app, then boots
# "game" (MWActivity, default) or "sample" (RenRenGamesKitSampleActivity) under Robolectric and
# reads the calls from standard input, one a line.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile >&2
repo=$(mvn -q -B help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g')
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$repo" \
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt):target/aars/monitor/classes.jar:target/aars/espresso-idling-resource/classes.jar" \
  stubs.Start "${1:-game}"
