#!/usr/bin/env bash
# Builds R (one R.java a package, the aars' too) and the resource package with Debian's aapt,
# and writes the test_config.properties through which Robolectric finds them.
# Usage: aapt.sh <dir with AndroidManifest.xml and res/> <target dir> <package>
set -euo pipefail
src=$1; out=$2; pkg=$3
aars=$(cd "$(dirname "$0")/../android-deps/target/aars" && pwd)
args=(); extra=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] || continue
    args+=(-S "$d/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m -M "$src/AndroidManifest.xml" -S "$src/res" "${args[@]}" --auto-add-overlay \
    --custom-package "$pkg" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_" -J "$out/generated-sources/r"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$src/AndroidManifest.xml
android_custom_package=$pkg
PROPS
