#!/usr/bin/env bash
# Joins the unpacked AARs to the build (called by Maven in generate-sources, with target/ as $1):
# their classes go on the class path, and Debian's aapt makes the R classes (final ids) of the app
# and of every library, and the resource package Robolectric loads.
set -euo pipefail
target=$1
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

for file in "$target"/aar-files/*.aar; do
  dir=$aars/$(basename "$file" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done

res_args=(-S src/main/res)
packages=()
for aar in "$aars"/*/; do
  name=$(basename "$aar")
  # Test-only AARs (androidx.test) go on the test class path.
  case $name in monitor-*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qn "$jar" -d "$out" -x 'META-INF/*'
  done
  # aapt 1 does not know <id name="x"/>.
  if [ -f "$aar/res/values/values.xml" ]; then
    sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$aar/res/values/values.xml"
  fi
  [ "$out" = "$target/classes" ] || continue
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  # androidx/cardview/R.java is the project's own.
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
packages+=(com.yalantis.ucrop)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
