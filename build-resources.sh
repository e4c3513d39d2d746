#!/usr/bin/env bash
# Links src/main/res with the unpacked AARs' resources through Debian's aapt: generates R for the app
# and every library package, packs target/resources.ap_ and points Robolectric at it. Also unpacks each
# AAR's classes.jar into target/classes (Maven puts no AAR on a class path).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
args=() pkgs=()
mkdir -p "$T/classes"
for d in "$T"/aar/*/; do
  [ "$d"/*.aar -nt "$d/classes.jar" ] && unzip -qo "$d"/*.aar classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? = 11 ]
  unzip -qo "$d/classes.jar" -d "$T/classes"
  case "$d" in */support-*/) continue ;; esac  # the old support library: classes only, its res clash with AndroidX
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
B=$(pwd)/$T
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=de.jalneto.markterhebung
PROPS
