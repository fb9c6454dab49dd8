#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here; pom.xml runs this in generate-sources,
# after dependency:copy-dependencies has copied every AAR and the PullToRefresh apklib into
# target/android-libraries. It unpacks them, puts the AARs' classes on the class path (target/classes, or
# target/test-classes for the test-only ones), copies the apklib's Java sources, and has Debian's
# aapt (packages aapt and android-framework-res) write R.java for the app and each library and the
# resources apk that Robolectric reads, named in com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/ptr"
res=()
pkgs=()
for lib in "$t"/android-libraries/*; do
  d=$t/unpacked/$(basename "$lib")
  [ -d "$d" ] || unzip -qo "$lib" -d "$d"
  case $(basename "$d") in
    androidx.test.*) out=$t/test-classes ;;
    *) out=$t/classes ;;
  esac
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -d "$out"
  fi
  if [ -d "$d/src" ]; then
    # PullToRefreshWebView*.java need android.util.FloatMath, which SDK 35 no longer has.
    cp -r "$d/src/." "$t/generated-sources/ptr/"
    find "$t/generated-sources/ptr" -name 'PullToRefreshWebView*.java' -delete
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.apk" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.quadeza.xsj
PROPS
