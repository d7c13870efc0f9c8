#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the fetched AARs and JARs on the class paths, builds the
# resource package with Debian's aapt, and compiles the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
a=$t/android
rm -rf "$a/aar" "$a/gen"
mkdir -p "$a/aar" "$a/gen" "$t/classes" "$t/test-classes/com/android/tools" "$t/tmp"
res=(-S src/main/res)
pkgs=()
for kind in main test; do
  out=$t/classes
  if [ "$kind" = test ]; then out=$t/test-classes; fi
  for f in "$a/deps/$kind"/*; do
    case "$f" in
      *.jar) unzip -qo "$f" -d "$out" ;;
      *.aar)
        d=$a/aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
          if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
        done
        if [ -d "$d/res" ]; then
          find "$d/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
            -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
          res+=(-S "$d/res")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
        ;;
    esac
  done
done
find "$t/classes" "$t/test-classes" -name module-info.class -delete

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -F "$a/resources.ap_" -m -J "$a/gen" --custom-package net.belrorio.nativeapp --extra-packages "$extra"
# The app's own R.java is checked in; only the libraries' R classes are compiled here.
find "$a/gen" -name R.java ! -path '*/net/belrorio/nativeapp/*' > "$a/r-sources.txt"
javac -nowarn -d "$t/classes" @"$a/r-sources.txt"
echo "android_resource_apk=$a/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
