#!/usr/bin/env bash
# ./run.sh test  : starts the stand-in server, runs the tests (mvn test), stops what it started.
# ./run.sh start : starts the stand-in server, then Robolectric launches the launcher activity with App,
#                  prints the screen it reached and saves target/screen.png; stops the server after.
set -u
cd "$(dirname "$0")"
case "${1:-}" in
  test)  goal=(test) ;;
  start) goal=(test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false) ;;
  *) echo "usage: ./run.sh test|start"; exit 2 ;;
esac
bash stubs/server/start.sh || { bash stubs/server/stop.sh; exit 1; }
mvn -B "${goal[@]}"; rc=$?
bash stubs/server/stop.sh
[ "$1" = start ] && cat target/screen.txt 2>/dev/null
exit $rc
