#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that target/aars holds onto the
# class path (test AARs apart, beside the tests), makes R and target/resources.ap_ with Debian's aapt, builds the ApkPatchLibrary
# stand-in for this machine and writes Robolectric's test_config.properties.
set -e
T=target
rm -rf $T/aar
mkdir -p $T/classes $T/test-aar-classes $T/test-classes $T/generated-sources/r $T/native $T/test-classes/com/android/tools
res=''
pkgs='com.fenvilor.gamemaniasport:com.umeng'
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  out=$T/classes
  case $a in *androidx.test*) out=$T/test-aar-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
gcc -shared -fPIC -o $T/native/libApkPatchLibrary.so stubs/native/ApkPatchLibrary.c
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
