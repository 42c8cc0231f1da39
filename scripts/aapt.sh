#!/bin/sh
# Unpacks the AARs Maven copied to target/aar-files, puts their classes on the class path
# (target/classes), and has Debian's aapt build the resource table and the R classes.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/generated-sources/r $t/classes
for f in $t/aar-files/*.aar; do d=$t/aar/$(basename "$f" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$(realpath ../../../"$f")"); done
for j in $t/aar/*/classes.jar $t/aar/*/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && jar xf "$(realpath ../../"$j")"); done
find $t/aar -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $t/aar -path '*/res/layout*/*.xml' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
res=""; pkgs=""
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ --extra-packages "${pkgs#:}"
mkdir -p $t/test-config/com/android/tools
cat > $t/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$(realpath $t/resources.ap_)
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath src/main/assets)
P
