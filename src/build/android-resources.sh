#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in ${project.basedir}, after copy-dependencies put
# every AAR of the test class path in target/aar/. 1) AAR classes.jar (+libs/*.jar) -> target/classes
# (Maven puts no AAR on a class path); 2) aapt v1: R.java for the app + every AAR package with
# resources, and target/resources.ap_; 3) test_config.properties for Robolectric.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
app_pkg=$1 base=$(pwd) t=$(pwd)/target fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$fw" ] \
  || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
# aapt v1 needs package= in the manifest (a Gradle 'namespace' manifest has none)
mkdir -p "$t/manifest" "$t/classes"; manifest=$t/manifest/AndroidManifest.xml
if tr '\n' ' ' < src/main/AndroidManifest.xml | grep -q '<manifest[^>]*[[:space:]]package="'; then
  cp src/main/AndroidManifest.xml "$manifest"
else sed "0,/<manifest/s//<manifest package=\"$app_pkg\"/" src/main/AndroidManifest.xml > "$manifest"; fi
res_args=(-S "$base/src/main/res") pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -qqo "$aar" classes.jar 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
  rm "$aar"   # re-copied next build, so a changed version leaves no stale .aar behind
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qqo "$j" -d "$t/classes"; fi; done
  if [ -d "$d/res" ]; then   # aapt2-only syntax aapt v1 rejects: <id name=../>, android:* attrs
    # re-declared with a format in a declare-styleable, forward "@id/x" (v1 wants "@+id/x")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done
gen=$t/generated-sources/r; rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$fw" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$t/resources.ap_" "$app_pkg" > "$t/test-classes/com/android/tools/test_config.properties"
