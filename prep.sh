# Unpacks the AARs, makes R and the resource APK with Debian's aapt, and tells Robolectric where they are.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/classes/com/android/tools
S=""; P=""; A=""; [ -d src/main/assets ] && A="-A src/main/assets"
for f in $T/aars/*.aar; do n=$T/aar/$(basename $f .aar); [ -d $n ] || (mkdir -p $n && unzip -qo $f -d $n); done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar)
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  $A -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.syraro.android
P
