#!/usr/bin/env bash
# Unpacks each aar that copy-dependencies put in target/aar-files into target/aars/<name>/,
# and its classes into target/classes. Debian's aapt is older than these aars: three edits
# to their res make it read them (see README).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aars && mkdir -p aars classes
for f in aar-files/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p "aars/$n" && (cd "aars/$n" && jar xf "../../$f")
    for j in "aars/$n/classes.jar" aars/"$n"/libs/*.jar; do
        [ -f "$j" ] && (cd classes && jar xf "../$j" && rm -rf META-INF/MANIFEST.MF)
    done
    if [ -d "aars/$n/res" ]; then
        find "aars/$n/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="dimension" name="android:(translation[XYZ])"\s*/>#<attr name="android:\1"/>#g' \
            -e '/<attr name="android:lStar"\/>/d' {} +
    fi
done
