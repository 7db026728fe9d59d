#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and the resource apk with Debian's aapt.
# Usage: aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
aars=$out/aar
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

unpack() { # <aar folder> <classes folder>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$aars/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        echo "$dir"
    done
}

libs=$(unpack "$aars/main" "$out/classes")
unpack "$aars/test" "$out/test-classes" > /dev/null

res=(-S "$base/src/main/res")
# The IM UIKit stand-in of stubs/ brings its own resources, under its own R package.
[ -d "$base/stubs/res" ] && res+=(-S "$base/stubs/res")
packages=(com.netease.nim.uikit)
assets=()
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
for dir in $libs; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" "${assets[@]}" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$extra"
# The app keeps its own Manifest.java with the permission names.
rm -f "$out/generated-sources/r/com/vallevia/idealschool/Manifest.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.vallevia.idealschool
PROPS
