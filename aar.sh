#!/bin/bash
# Run by Maven: unpacks the AARs in target/aar into target/classes; aapt makes R for the app and each
# AAR's package, and the resource APK that Robolectric reads through test_config.properties.
set -e
cd target
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
  fi
done
manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$manifest" -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelvavik.criminalcase\n' \
  "$manifest" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
