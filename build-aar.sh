#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (classes.jar into target/classes, res/ and manifest package to aapt), then writes
# R.java and the resource apk with Debian's aapt.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
cd "$target/aar"
for aar in *.aar; do
    dir="${aar%.aar}"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$aar")
done
# typekit declares the attr "font" as a string, which support-compat already declares as a
# reference: its styleable takes the existing attr instead, as Gradle's resource merger does.
sed -i 's/<attr format="string" name="font"\/>/<attr name="font"\/>/' com.tsengvn.typekit/res/values/values.xml
mkdir -p "$target/classes" "$target/generated-sources/r"
(cd "$target/classes" && for jar in "$target"/aar/*/classes.jar; do jar xf "$jar"; done)
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)
libraryRes=()
for res in */res; do libraryRes+=(-S "$target/aar/$res"); done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" -S "$base/stubs/res" "${libraryRes[@]}" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/news.ap_"
