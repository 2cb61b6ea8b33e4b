#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes,
# their resources go with the app's to Debian's aapt, which writes R for the app and for each AAR,
# and the resource package that Robolectric loads.
set -euo pipefail
target=${1:-target}
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.drabevik.treadmill
PROPS
