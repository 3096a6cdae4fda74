#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path, and compiles the Android resources with aapt
# into R.java (target/generated-sources/r) and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $name in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.compat:android.support.v7.appcompat:android.support.design:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S stubs/res "${res[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=je.vio
PROPS
