#!/bin/bash
# Unpacks the AARs (classes into target/classes), makes R with Debian's aapt, writes Robolectric's
# test_config.properties, and makes the replacement server's key and trust stores.
set -e
T=target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/generated-sources/r $T/classes
S=""; P=""
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar); mkdir -p $d; (cd $d && jar xf ../../aars/$(basename $f))
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../aar/$(basename $f .aar)/classes.jar)
  if [ -d $d/res ]; then
    grep -rl '<id name=' $d/res | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.evrenia\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
if [ ! -f $T/trust.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.deezer.com \
    -ext SAN=dns:api.deezer.com,dns:en.wikipedia.org,dns:recognition.example.com \
    -keystore $T/stub-keys.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore $T/stub-keys.p12 -storepass changeit -file $T/stub.cer
  keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/trust.p12 -storetype PKCS12 -storepass changeit
fi
