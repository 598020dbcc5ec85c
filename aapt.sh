#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): Maven puts no AAR on a class path,
# so each AAR copied to target/aar is unpacked and its classes go into target/classes; Debian's aapt
# links src/main/res with the AARs' res, writes R.java for the app and each AAR's package,
# and the resource package that Robolectric loads (target/faceapk.apk).
set -eu
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*.aar "$T"/test-aar/*.aar; do
  [ -d "${a%.aar}" ] || unzip -q -o "$a" -d "${a%.aar}"
done
res=(-S src/main/res)
pkgs=()
for d in "$T"/aar/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    # the platform's stub jar: httpclient (pom.xml) is the library itself
    [[ $j == */org.apache.http.legacy.jar ]] && continue
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    res+=(-S "$d"res)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/faceapk.apk"
# Manifest.java is the project's own (src/main/java)
rm -f "$T/generated-sources/r/app/demo/com/faceapk/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/faceapk.apk
android_custom_package=app.demo.com.faceapk
P
