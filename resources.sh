#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support library aars that Maven copied into
# target/aars, makes R and target/resources.ap_ with Debian's aapt, and tells Robolectric where
# the app's manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aars/res"
res=()
for scope in compile test; do
    dest=$t/classes
    [ "$scope" = test ] && dest=$t/test-classes
    for aar in "$t"/aars/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        rm -rf "$t/aars/res/$name" && mkdir -p "$t/aars/res/$name"
        unzip -qo "$aar" -d "$t/aars/res/$name"
        unzip -qo "$t/aars/res/$name/classes.jar" -d "$dest"
        if [ "$scope" = compile ] && [ -d "$t/aars/res/$name/res" ]; then
            res+=(-S "$t/aars/res/$name/res")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages android.support.v7.appcompat \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.velrario
PROPS
