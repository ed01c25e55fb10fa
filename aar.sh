#!/bin/sh
# Run by Maven after it copied the AARs: their classes, R.java and resource apk by aapt, Robolectric's config.
set -eu
rm -rf target/aar-x target/r
mkdir -p target/aar-x target/classes target/test-classes/com/android/tools target/r
set -- -S src/main/res
PKGS=""
for aar in target/aar/*.aar; do
  d=target/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "$@" -J target/r -F target/resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=galviren.free.yts\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
