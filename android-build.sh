#!/bin/bash
# Maven's generate-sources step: unpacks the AARs that Maven copied (their classes into the class
# folders, their res beside them) and builds R and the resource table with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
RES=""; PKGS="krone.at.base"
for aar in aars/main/*.aar aars/test/*.aar; do
  d=aar/$(basename "$aar" .aar); classes=classes
  case $aar in aars/test/*) classes=test-classes;; esac
  rm -rf "$d"; mkdir -p "$d" $classes
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $classes -x 'META-INF/*'; done
  if [ $classes = classes ] && [ -d "$d/res" ]; then
    sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' "$d"/res/values*/*.xml 2>/dev/null || true
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $RES -A ../src/main/assets \
  -J generated-sources/r --extra-packages "$PKGS" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_merged_assets=$PWD/../src/main/assets
android_custom_package=at.zenrorex
CONF
