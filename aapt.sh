#!/bin/bash
# Android resources without Gradle/SDK; run by Maven (generate-sources) after the AARs are copied.
#  - unpacks every target/aars/*.aar and extracts its classes.jar into target/classes
#  - aapt (v1, Debian) compiles src/main/res + every AAR's res against API 29 framework-res
#    -> target/resources.ap_ (for Robolectric) and R.java for the app and every AAR package
set -euo pipefail
cd "$(dirname "$0")"
T=$1 JAR=$2/bin/jar
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && "$JAR" xf "$aar")
  rm "$aar"  # Maven copies them afresh each build, so a changed version leaves no stale AAR
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && "$JAR" xf "$d/classes.jar")
done
# aapt v1 does not know AAPT2's <id name=".."/> shorthand (lifecycle, savedstate AARs)
{ grep -rlZ '<id name=' "$T"/aars/*/res || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
set -x
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
