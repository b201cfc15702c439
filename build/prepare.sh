#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aar/{main,test}, puts their classes on the class paths (target/classes, target/test-classes), runs Debian's
# aapt over src/main/res and the AARs' res/ to make R and the resource apk, and writes Robolectric's test config.
set -euo pipefail
base=${1:-.}
t=${2:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-x" "$t/generated-sources/r"
res=(-S "$base/src/main/res")
pkgs=()
unpack() { # aar, classes dir
    local d="$t/aar-x/$(basename "$1" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }; done
    if [ "$2" = "$t/classes" ]; then
        [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    return 0
}
for a in "$t"/aar/main/*.aar; do unpack "$a" "$t/classes"; done
# play-services-analytics 8.4.0 runs only on basement and base of its own version: their classes replace those of the
# 17.0.0 ones that firebase-messaging brings, which keep the classes and resources that 8.4.0 lacks
for a in "$t"/aar/extra/*.aar; do
    [ -f "$a" ] || continue
    d="$t/aar-x/$(basename "$a" .aar)"; rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for a in "$t"/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done
extra=$(printf '%s\n' "${pkgs[@]}" com.x.libcaching com.x.libdownload | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
# BuildConfig.java and Manifest.java are committed: no second copy
rm -f "$t/generated-sources/r/com/talmetec/teleyare/Manifest.java" "$t/generated-sources/r/com/talmetec/teleyare/BuildConfig.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$base/src/main/AndroidManifest.xml")
android_merged_assets=$(realpath -m "$base/src/main/assets")
android_resource_apk=$(realpath "$t/resources.ap_")
android_custom_package=com.talmetec.teleyare
PROPS
