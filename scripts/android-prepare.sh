#!/usr/bin/env bash
# Puts the AndroidX AAR classes on the main and test class paths, packages the app's resources
# with Debian's aapt (the library R classes go to target/generated-sources/r) and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
res_args=()
packages=()

unpack() { # $1: aars/<scope> folder, $2: classes folder
  mkdir -p "$2"
  for aar in "$target/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    stamp="$2/.unpacked-$(basename "$dir")"
    if [ ! -e "$stamp" ]; then
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
      for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$2"; done
      touch "$stamp"
    fi
    if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt reads neither <id name="x"/> nor the API 31 attribute android:lStar.
      copy="$target/aar-res/$(basename "$dir")"
      if [ ! -d "$copy" ]; then
        mkdir -p "$copy"
        cp -r "$dir/res/." "$copy/"
        find "$copy" -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e '/android:lStar/d' {} +
      fi
      res_args+=(-S "$copy")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}

unpack main "$target/classes"
unpack test "$target/test-classes"

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -F "$target/app.apk" -J "$gen" -m \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R is the hand-written src/main/java/.../R.java.
rm -f "$gen/io/github/jalvitra/offlinewebsearch/R.java"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/app.apk
android_custom_package=io.github.jalvitra.offlinewebsearch
PROPS
