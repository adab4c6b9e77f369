#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs
# to target/aars/{main,test}.  Usage: android-res.sh APP_PACKAGE [MIN_SDK] [TARGET_SDK] [BUILD_DIR]
#  1. unpacks every AAR; its classes.jar (+ libs/*.jar) goes into target/classes (main AARs) or
#     target/test-classes (test-only AARs such as androidx.test:monitor);
#  2. runs Debian's aapt over src/main/res + every AAR's res/: R.java for the app package and for
#     each library package (--extra-packages), and target/resources.ap_ (binary resources);
#  3. writes com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=$1 MIN_SDK=${2:-21} TARGET_SDK=${3:-34}
B=${4:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$B/aars/x" "$B/generated-sources/r" "$B/res"
mkdir -p "$B/aars/x" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"

# aapt2-isms (in AARs, and in an app written for AGP) that aapt v1 rejects: <id name=../>, a format
# on an android: attr inside a styleable, and forward references @id/x (aapt v1 wants @+id/x)
sanitize() {
  find "$1" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$1" -name '*.xml' -exec sed -i -e 's/="@id\//="@+id\//g' {} +
}
cp -r src/main/res "$B/res" && sanitize "$B/res"
res=(-S "$B/res")

# AGP-style manifest: the package (namespace) and uses-sdk live in build.gradle; aapt and
# Robolectric need them in the manifest
cp src/main/AndroidManifest.xml "$B/AndroidManifest.xml"
grep -q ' package="' "$B/AndroidManifest.xml" || sed -i "0,/<manifest/s//<manifest package=\"$APP_PKG\"/" "$B/AndroidManifest.xml"
grep -q '<uses-sdk' "$B/AndroidManifest.xml" || sed -i "0,/<application/s//<uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\" \/>\n    <application/" "$B/AndroidManifest.xml"

pkgs=()
for kind in main test; do
  dest=$B/classes; [ $kind = test ] && dest=$B/test-classes
  for aar in "$B/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=$B/aars/x/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd "$dest" && unzip -qo "$j")
    done
    if [ $kind = main ] && [ -s "$d/R.txt" ]; then
      [ -d "$d/res" ] && sanitize "$d/res" && res+=(-S "$d/res")
      pkgs+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M "$B/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$B/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$APP_PKG
EOF
