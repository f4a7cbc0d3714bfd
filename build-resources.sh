#!/usr/bin/env bash
# Called by pom.xml in generate-sources. Maven puts no AAR on a class path, so this unpacks the
# AARs that pom.xml copied into target/aar: their classes go to target/classes (the app's) and
# target/test-classes (the tests'); the app's resources are linked with the app's AARs' resources by
# Debian's aapt into target/resources.ap_ (Robolectric's binary resource mode), with an R class for
# each AAR package. The app keeps its own R.java; the one aapt writes for it is dropped.
set -euo pipefail
cd "$(dirname "$0")"
aar=target/aar
gen=target/generated-sources/aapt
res=()
packages=()
for kind in main test; do
  out=target/classes
  [ "$kind" = test ] && out=target/test-classes
  mkdir -p "$out"
  for file in "$aar/$kind"/*.aar; do
    dir="$aar/unpacked/$(basename "$file" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$file" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 knows no short <id/> form and no android:lStar (Debian's framework-res is API 29).
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
        -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' {} +
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J "$gen" \
  --extra-packages "$extra"
rm "$gen/de/galvefen/mpi2001/R.java"
config=target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=de.galvefen.mpi2001
PROPERTIES
