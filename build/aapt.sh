#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into the class path: androidx.test's into the
# test classes), then links the app's resources with the AARs' res folders (the app's own first, so they win):
# R classes for the app, com.vallelia.retail.servicemanagerv2 and each AAR package, the resources
# apk that Robolectric reads, and Robolectric's test_config.properties pointing at them.
set -e
target=$1; framework=$2
args=(); pkgs=(com.vallelia.retail.servicemanagerv2)
for a in "$target"/aar/*.aar; do
  d=${a%.aar}; [ -d "$d" ] && continue
  unzip -q -o "$a" -d "$d"
  classes="$target/classes"; case $(basename "$d") in monitor|espresso-*) classes="$target/test-classes";; esac
  mkdir -p "$classes"; [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$classes"
done
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.apk"
# The app's own Manifest class (permission names) is in the sources; aapt's copy would clash.
rm -f "$target/generated-sources/r/com/pelrolio/agentry/client/android/Manifest.java"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.pelrolio.agentry.client.android
CONF
