#!/bin/bash
# Unpacks the aar dependencies, mends what Debian's aapt 1 rejects in their resources,
# and makes R and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    for f in $t/aars/$scope/*.aar; do
        d=$t/aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $out
        done
        if [ $scope = main ] && [ -d "$d/res" ]; then
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
            find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
            res+=(-S "$d/res")
            [ -s "$d/R.txt" ] && pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --custom-package com.zenvidex.mame4droid --extra-packages ${pkgs#:}
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zenvidex.mame4droid
END
