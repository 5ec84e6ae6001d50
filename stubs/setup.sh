#!/usr/bin/env bash
# Installs the Debian packages that the build (aapt and the framework resources it links
# against) and the backend stand-in (tesseract for OCR) need, then starts the loopback servers
# of stubs/servers.sh when that script is there.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v tesseract >/dev/null || need+=(tesseract-ocr)
ls /usr/share/tesseract-ocr/*/tessdata/chi_sim.traineddata >/dev/null 2>&1 || need+=(tesseract-ocr-chi-sim tesseract-ocr-eng)
command -v fc-list >/dev/null && [ -d /usr/share/fonts/truetype/dejavu ] || need+=(fontconfig fonts-dejavu-core)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi
if [ -f stubs/servers.sh ]; then
  bash stubs/servers.sh
fi
