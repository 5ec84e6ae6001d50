#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher, with the backend stand-in and the loopback
# servers: bash start.sh [ScreenActivity] [view_id,view_id,...]
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/setup.sh >/dev/null
mvn -q -B test -Dtest=AppStart -Dscreen="${1:-}" -Dtaps="${2:-}"
