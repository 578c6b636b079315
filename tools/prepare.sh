#!/bin/bash
# Build step run by the pom before compile: unpacks the AARs' classes onto the class path,
# makes R (app and libraries) and the resource APK with aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
unz() { unzip -qo "$@" 2>/dev/null || [ $? -eq 1 -o $? -eq 11 ]; }  # 1, 11: empty, or only META-INF
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case "$d" in  # Robolectric's own AARs go on the test class path only
    */androidx.test.*) unz "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'; continue;;
  esac
  [ -f "$d/classes.jar" ] && unz "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" -d $T/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/cake.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/cake.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.privino.cake
P
