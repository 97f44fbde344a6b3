#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path and runs
# Debian's aapt over the app's and the AARs' resources, giving R sources and resources.ap_.
# Usage: build/aapt.sh <build directory> <framework-res.apk>
set -euo pipefail
out=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$out/aars/unpacked
mkdir -p "$unpacked" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

# unpack each AAR once; its classes go to the given class folder
unpack() { # <aar> <classes dir>
  local aar=$1 classes=$2 dir
  dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # aapt v1 does not know aapt2's short <id name="x"/>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  return 0
}

res_args=() packages=()
for aar in "$out"/aars/main/*.aar; do
  unpack "$aar" "$out/classes"
  dir=$unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$out"/aars/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$out/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
# -0 '' stores every file uncompressed, so openFd works on any asset as on a device
aapt package -f -m --auto-add-overlay -0 '' \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  -S "$root/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" "${assets[@]}"
