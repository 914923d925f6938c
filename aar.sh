#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aar, puts their classes on the
# classpath (target/classes) and runs Debian's aapt over this project's res/ and assets/ and theirs,
# giving R classes for every package and target/resources.ap_ for Robolectric.
set -e
cd target/aar
for a in *.aar; do
  d=$(basename "$a" .aar)
  rm -rf "$d" && unzip -q -o "$a" -d "$d" && unzip -q -o "$d/classes.jar" -d ../classes
  # aapt 1 reads ids only in their <item type="id"> form
  [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/' "$d/res/values/values.xml"
done
cd ../..
res=""; pkgs="com.belrevex.sdk.account:com.belrevex.sdk.pay"
for d in target/aar/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res" && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
