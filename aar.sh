#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to $1/aar (the build directory), puts their classes
# on the classpath ($1/classes) and runs Debian's aapt over this project's res/ and assets/ and theirs,
# giving R classes for every package and $1/resources.ap_ for Robolectric.
set -e
b=${1:-target}
for a in "$b"/aar/*.aar; do
  d="$b/aar/$(basename "$a" .aar)"
  rm -rf "$d" && unzip -q -o "$a" -d "$d" && unzip -q -o "$d/classes.jar" -d "$b/classes"
  # aapt 1 reads ids only in their <item type="id"> form
  [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/' "$d/res/values/values.xml"
done
res=""; pkgs="com.belrevex.sdk.account:com.belrevex.sdk.pay"
for d in "$b"/aar/*/; do
  [ -d "$d/res" ] && res="$res -S $d/res" && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p "$b/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$b/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F "$b/resources.ap_"
