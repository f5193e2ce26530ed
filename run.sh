#!/usr/bin/env bash
# Starts the app under Robolectric on the stand-in show, driven by a device script: ./run.sh SCRIPT
# [-Dvoting.support.type=… -Dvideo.playback.type=…] (steps and switches: README, "Starting the program").
# Builds what it needs first; screens go to target/run/NAME.png.
set -euo pipefail
cd "$(dirname "$0")"
script=$(realpath "$1")
shift
mode=phone
[ "$(head -n 1 "$script" | tr -d '[:space:]')" = tablet ] && mode=tablet
mvn -B -q test-compile "$@"
exec mvn -B -q surefire:test "$@" -Dtest="DeviceScript#$mode" -Dsurefire.failIfNoSpecifiedTests=false \
  -Ddevice.script="$script" -DtrimStackTrace=true
