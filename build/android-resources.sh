#!/usr/bin/env bash
# Puts the support-library AARs that Maven copied on the class path and compiles the app's
# resources with aapt: R.java for the app and the libraries, the resource package Robolectric
# loads, and the test_config.properties that points Robolectric at them.
set -euo pipefail
target="$1"

for kind in aar aar-test; do
  rm -rf "$target/$kind-x"
  for f in "$target/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d="$target/$kind-x/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
  done
done

mkdir -p "$target/classes" "$target/test-classes"
for j in "$target"/aar-x/*/classes.jar "$target"/aar-x/*/libs/*.jar; do
  [ -e "$j" ] && unzip -q -o "$j" -d "$target/classes" -x 'META-INF/*'
done
for j in "$target"/aar-test-x/*/classes.jar; do
  [ -e "$j" ] && unzip -q -o "$j" -d "$target/test-classes" -x 'META-INF/*'
done

res=()
packages=()
for d in "$target"/aar-x/*; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=cz.jalleria.mobile_id
PROPS
