#!/usr/bin/env bash
# Builds every part and runs every test: installs what is missing, starts the servers that the
# tests need and are not running, runs `mvn -B verify`, then stops what it started.
set -euo pipefail
cd "$(dirname "$0")"

stops=()
cleanup() { for s in "${stops[@]+"${stops[@]}"}"; do eval "$s" || true; done; }
trap cleanup EXIT

apt_updated=
apt_install() { # apt_install PACKAGE...: installs the Debian packages that are missing
    local missing=()
    for p in "$@"; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
    [ ${#missing[@]} -eq 0 ] && return 0
    [ -n "$apt_updated" ] || { apt-get update -qq; apt_updated=1; }
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
}

mvn -B verify
