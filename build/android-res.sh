#!/usr/bin/env bash
# Android glue for a Gradle-free Maven build. exec-maven-plugin runs it in generate-sources, from the
# project root, after maven-dependency-plugin copied the AARs to target/aar (compile scope) and
# target/test-aar (test scope). It:
#  1. unzips each AAR to target/aar-x/<group.artifact-version>/ and its classes.jar into
#     target/classes (test AARs: target/test-classes), so javac and surefire see the classes;
#  2. runs aapt over src/main/res + every AAR's res/ (+ src/main/assets), writing R.java for the app
#     and for each AAR package (--extra-packages) and the resource apk target/app-res.apk;
#  3. writes com/android/tools/test_config.properties, from which Robolectric takes the manifest,
#     the resource apk (with the assets in it) and the R package.
set -euo pipefail
shopt -s nullglob

FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  if ! command -v "$tool" >/dev/null 2>&1; then missing=1; fi
done
if [ -n "${missing:-}" ] || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "ERROR: aapt, unzip or $FRAMEWORK_RES is missing." >&2
  echo "       Install them with: apt-get install -y aapt android-framework-res unzip (see .ci/run)" >&2
  exit 1
fi

T=target
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
packages=()
unzip_aar() { # $1 = aar file, $2 = where its classes go; sets $d to the unzipped aar
  d="$T/aar-x/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  unzip -qqo "$d/classes.jar" -d "$2"
}
for aar in "$T"/aar/*.aar; do
  unzip_aar "$aar" "$T/classes"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  # an AAR whose R.txt is not empty has code that reads <its manifest package>.R at run time
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/test-aar/*.aar; do unzip_aar "$aar" "$T/test-classes"; done

assets=()
# aapt refuses asset names outside ASCII (the terms page 用户协议.html): it packs a copy without them,
# and jar adds them to the apk afterwards.
if [ -d src/main/assets ]; then
  rm -rf "$T/assets-ascii"; cp -r src/main/assets "$T/assets-ascii"
  find "$T/assets-ascii" -type f -name '*[! -~]*' -delete
  assets=(-A "$T/assets-ascii")
fi
extra=$( (printf '%s\n' "${packages[@]}"; echo com.nordemex.core) | sort -u | paste -sd: -)

# -S order = priority: the app's res first; AAR res dirs are overlays (--auto-add-overlay lets them
# add resources). -I: aapt cannot read the android-all jar, so link against Debian's framework-res.apk.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/app-res.apk"
if [ -d src/main/assets ]; then
  (cd src/main && find assets -type f -name '*[! -~]*' -exec jar --update --no-manifest --file "../../$T/app-res.apk" {} +)
fi

# Robolectric 4.18.1 (DefaultManifestFactory) reads android_merged_manifest, android_resource_apk and
# android_custom_package; it ignores android_merged_assets (assets come from the apk, see -A above).
B=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/app-res.apk
android_merged_assets=$B/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS
