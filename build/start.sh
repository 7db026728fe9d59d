#!/usr/bin/env bash
# Starts the app under Robolectric from the manifest's launcher (see src/test/java/.../StartApp.java).
# Pictures of the screens need native graphics, which Robolectric has on x86_64 only.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode "$@"
