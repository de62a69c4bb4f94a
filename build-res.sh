#!/usr/bin/env bash
# Build step (called by Maven's antrun in generate-sources): puts the unpacked AARs' classes into
# target/classes and makes R.java for the app and every library with Debian's aapt.
set -euo pipefail
T="$1"; B="$(cd "$(dirname "$0")" && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r"
stamp="$T/aars/.unpacked"
if [ ! -f "$stamp" ]; then
  find "$T/aars" -name '*.aar' | while read -r a; do unzip -qo "$a" -d "${a%.aar}"; done
  find "$T/aars" \( -name classes.jar -o -path '*/libs/*.jar' \) | while read -r j; do
    unzip -qo "$j" -d "$T/classes"
  done
  touch "$stamp"
fi
rm -rf "$T/res-libs"; mkdir -p "$T/res-libs"
args=(); pkgs=()
for m in $(find "$T/aars" -name AndroidManifest.xml | sort); do
  d="$(dirname "$m")"
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    out="$T/res-libs/$pkg"; cp -r "$d/res" "$out"
    find "$out" -name '*.xml' -exec sed -i -E 's/ android:lStar="[^"]*"//g; /<(attr|item)[^>]*name="android:lStar"/d; s/<id name="([^"]*)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    args+=(-S "$out")
  fi
done
extra="$(IFS=:; echo "${pkgs[*]}")"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${args[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=top.garnodor.recovery
P
