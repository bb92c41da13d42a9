#!/usr/bin/env bash
# Builds the Android resources for Maven: Debian aapt over the app res and every AAR res.
# Called by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied every AAR,
# transitive and test-scoped ones included, to target/aar/*.aar). Usage: android-res.sh <basedir> <build dir>
#  1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (=> on compile + test classpath)
#  2. runs Debian aapt over app res + every AAR res -> target/resources.ap_ and R.java for app + AAR packages
#  3. writes com/android/tools/test_config.properties for Robolectric into target/test-classes
set -euo pipefail
base=$1; target=$2
aars=$target/aar
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$gen"; mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  # aapt 1 does not know the <id name="x"/> shorthand used by lifecycle/savedstate >= 2.3/1.1
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I "$fw" -F "$target/resources.ap_" -J "$gen" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=np.com.softwel.png_csm
PROPS
echo "android-res.sh: $(( ${#res[@]} / 2 )) res dirs, R for np.com.softwel.png_csm + ${#pkgs[@]} AAR packages"
