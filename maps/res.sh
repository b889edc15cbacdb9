#!/bin/bash
# Called by Maven (generate-sources), from the library's or an app's (example/) folder, with the
# ':'-separated list of dependency AARs. Unpacks each AAR's classes.jar into target/classes, links the
# module's resources, the library's (maps) and the AARs' by aapt, writes R.java for the
# manifest's package, com.jalrolix.maps, com.jalrolix.maps.v3 and every AAR package, and the
# build-system properties Robolectric reads.
set -euo pipefail
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=com.jalrolix.maps.v3; L=; K=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
# An app links the library's resources too, and gets com.jalrolix.maps's R with the app's ids.
[ $K = com.jalrolix.maps ] || { P=com.jalrolix.maps:$P; L=../maps/src/main/res; }
for r in src/main/res $L; do [ -d $r ] && S+=(-S $r); done
for a in ${1//:/ }; do
  d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d $d
  unzip -qo $d/classes.jar -d $T/classes
  [ -n "$(ls -A $d/res 2>/dev/null)" ] && S+=(-S $d/res)
  P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages $P -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" $K > $T/test-classes/com/android/tools/test_config.properties
