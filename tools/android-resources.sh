#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs aapt to make R.java and the resource apk.
# Usage: android-resources.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
res_args=() packages=()
unpack() { # <aar folder> <classes dir>
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
    done
    if [ "$2" = "$target/classes" ]; then
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
      [ "$package" = androidx.core ] || packages+=("$package")
    fi
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"
gen="$target/generated-sources/r"
mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
  -J "$gen" --custom-package com.philips.src.nightbalance --extra-packages "$extra" -F "$target/resources.ap_"
