#!/usr/bin/env bash
# Builds R (one R.java a package, the aars' too) and the resource package with Debian's aapt,
# and writes the test_config.properties through which Robolectric finds them.
# Usage: aapt.sh <dir with AndroidManifest.xml and res/> <target dir> <package> [<library res dir>]
# With a library res dir (an app using the library): the library's and the aars' res are added and
# keep the ids compiled into the library (pinned by a public.xml), and only the app's R is made.
set -euo pipefail
src=$1; out=$2; pkg=$3; lib=${4:-}
aars=$(cd "$(dirname "$0")/../android-deps/target/aars" && pwd)
args=(); extra=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] || continue
    args+=(-S "$d/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
fw=/usr/share/android-framework-res/framework-res.apk
res=(-S "$src/res" "${args[@]}" --extra-packages "$(IFS=:; echo "${extra[*]}")")
if [ -n "$lib" ]; then
    pin=$out/library-ids/values; mkdir -p "$pin"
    aapt package -f -M "$src/AndroidManifest.xml" -S "$lib" "${args[@]}" --auto-add-overlay -I $fw -P "$pin/public.xml"
    sed -n 's|.*<public type="id" name="\([^"]*\)".*|<item type="id" name="\1"/>|p' "$pin/public.xml" \
        | { echo "<resources>"; cat; echo "</resources>"; } > "$pin/ids.xml"
    res=(-S "$src/res" -S "$lib" "${args[@]}" -S "$out/library-ids")
fi
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m -M "$src/AndroidManifest.xml" "${res[@]}" --auto-add-overlay --custom-package "$pkg" \
    -I $fw \
    -F "$out/resources.ap_" -J "$out/generated-sources/r"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=$pkg
PROPS
