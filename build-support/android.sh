#!/usr/bin/env bash
# Build step called by pom.xml: puts the AAR dependencies' classes on the class paths and
# links the app's resources (with the AARs' res, for the library R classes) into the
# resources apk that Robolectric reads.
#   $1 = target dir, $2 = app manifest, $3 = app res dir, $4 = framework-res.apk
set -euo pipefail
target=$1 manifest=$2 appres=$3 framework=$4
x=$target/aar-x

unpack() { # $1 = folder of .aar files, $2 = class output folder
  local aar d
  for aar in "$1"/*.aar; do
    d=$x/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2"
    done
    # aapt v1 reads neither aapt2's <id name=".."/> nor API 31's android:lStar (absent from API 29).
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] || continue
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' "$v"
    done
  done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack "$target/aar/main" "$target/classes"
[ -d "$target/aar/test" ] && unpack "$target/aar/test" "$target/test-classes"

resargs=(-S "$appres") packages=()
for aar in "$target"/aar/main/*.aar; do
  d=$x/$(basename "$aar" .aar)
  [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
  resargs+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$target/gen-r"; mkdir -p "$target/gen-r"
# framework-res.apk is API 29: the API 31 attribute dataExtractionRules is left out of aapt's copy
# only; Robolectric reads the full manifest.
mkdir -p "$target/aapt"; sed '/android:dataExtractionRules=/d' "$manifest" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/aapt/AndroidManifest.xml" "${resargs[@]}" -I "$framework" \
  -F "$target/resources.apk" -J "$target/gen-r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The shipped src/main/java/com/sytatro/pos/R.java is the app's one R; public.xml keeps its ids.
rm -f "$target/gen-r/com/sytatro/pos/R.java"
# The tests' resources apk: the same, with what androidx.compose.ui:ui-test-manifest merges into
# test builds (the ComponentActivity that Compose tests host their content in).
mkdir -p "$target/test-manifest"
sed 's#^\(\s*\)</application>#\1    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n&#' \
  "$target/aapt/AndroidManifest.xml" > "$target/test-manifest/AndroidManifest.xml"
aapt package -f --auto-add-overlay -M "$target/test-manifest/AndroidManifest.xml" "${resargs[@]}" -I "$framework" \
  -F "$target/test-resources.apk"
