#!/usr/bin/env bash
# The start command: the app under Robolectric (its host here) against the stand-in server.
# Arguments are the launcher's steps (see src/test/java/com/velvenex/ecuador/AppLauncher.kt).
set -euo pipefail
cd "$(dirname "$0")/.."
STEPS=$(IFS=,; echo "$*")
mvn -q -B test-compile exec:exec@run-app "-Dapp.steps=$STEPS"
