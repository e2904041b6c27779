#!/usr/bin/env bash
# Takes the AARs that Maven copied into $1 apart: their classes go to $2/classes (Robolectric's
# androidx.test monitor to $2/test-classes), and one run of Debian's aapt builds the resource apk
# $2/resources.apk and every R class into $2/generated-sources/r from the project's res first,
# then each AAR's res.
set -euo pipefail
aars=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  classes=$target/classes
  [ "$name" = androidx.test.monitor ] && classes=$target/test-classes
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
  done
  rm -rf "$classes/META-INF"
  # support-compat's res clashes with androidx core's; its R still comes from --extra-packages
  if [ -d "$dir/res" ] && [ "$name" != com.android.support.support-compat ]; then
    # aapt reads no <id name="x"/>: write them as <item type="id" name="x"/>
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# The apk is only Robolectric's here: the tests' assets go into it too.
assets=()
[ -d "$base/src/test/assets" ] && assets=(-A "$base/src/test/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.midazo.fhyxsdk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
