#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): puts the classes of every AAR on the class path,
# links the app's and the AARs' resources with Debian's aapt (R for every package, and the
# resource APK), and tells Robolectric where that APK and the manifest are.
set -euo pipefail
base=$1; target=$2
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$aar/x"

unpack() { # $1 aar file, $2 classes destination; prints the res folder and the package
  local name dir
  name=$(basename "$1" .aar); dir=$aar/x/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' > /dev/null 2>&1
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' > /dev/null 2>&1; done
  local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  echo "$dir/res $pkg"
}

res_args=(); packages=()
for f in "$aar"/compile/*.aar; do
  read -r res pkg < <(unpack "$f" "$target/classes")
  if [ -d "$res" ] && [ -n "$(ls -A "$res")" ]; then res_args+=(-S "$res"); fi
  [ -n "$pkg" ] && packages+=("$pkg")
done
for f in "$aar"/test/*.aar; do
  [ -f "$aar/compile/$(basename "$f")" ] && continue
  unpack "$f" "$target/test-classes" > /dev/null
done

main_res=()
[ -d "$base/src/main/res" ] && main_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" "${main_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
  echo "android_custom_package=com.mp3.music.player.invenio"
} > "$config/test_config.properties"
