#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes, and has
# aapt make R.java and the resource APK that Robolectric reads (through test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aars
mkdir -p target/aars target/classes target/generated-sources/r target/test-classes/com/android/tools
res=() packages=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aars/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  # AndroidX 1.0 holds the same resources as its support-28 twins, with clashing attr formats
  if [ -d "$dir/res" ] && [[ $name != androidx.* ]]; then res+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then res+=(-A "$dir/assets"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J target/generated-sources/r -F target/app.apk --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/app.apk
android_custom_package=com.zenvolix.babaprayer
PROPS
