#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the unpacked AARs on the class paths, then
# makes R and the resource table with Debian's aapt, and tells Robolectric where they are.
# Arguments: the folder of the copied AARs, the folder for R.java, the build folder.
set -eu
aars=$1; gen=$2; target=$3
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(); pkgs=()
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar"; unzip -qo "$file" -d "$aar"
  case "$aar" in
    */androidx.test.*) out="$target/test-classes" ;;  # androidx.test, for Robolectric only
    *) out="$target/classes" ;;
  esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.selnonia.selnonia002
PROPS
