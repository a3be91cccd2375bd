#!/bin/sh
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and the resource table.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r
S=""; P=""
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename $f .aar); mkdir -p $d; unzip -q -o $f -d $d
  unzip -qq -o $d/classes.jar -d $T/classes -x 'META-INF/*' >/dev/null 2>&1
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1; done
  case $(basename $f) in *-28.0.0.aar) continue;; esac
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages ${P#:}:android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview
