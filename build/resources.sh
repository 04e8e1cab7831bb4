#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths (the tests' in test-libs), makes R for the app and for
# every AAR package with resources, the resource apk Robolectric reads, and Robolectric's test_config.properties.
# Args: project dir, build dir, framework-res.apk (aapt's -I).
set -euo pipefail
P=$1; T=$2; FW=$3
mkdir -p "$T/classes" "$T/test-libs" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
unpack() { # folder of .aar files -> class dir; each AAR is unzipped beside itself
  local dir=$1 out=$2 aar jar
  [ -d "$dir" ] || return 0
  for aar in "$dir"/*.aar; do
    rm -rf "${aar%.aar}" && unzip -q -o "$aar" -d "${aar%.aar}"
    for jar in "${aar%.aar}"/classes.jar "${aar%.aar}"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' >/dev/null
    done
  done
  return 0
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-libs"
args=(-S "$P/src/main/res"); pkgs=()
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" "${args[@]}" -I "$FW" \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
# The first commit holds com.syratia.in.Manifest itself.
rm -f "$T/generated-sources/r/com/syratia/in/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.syratia.in
PROPS
