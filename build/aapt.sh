#!/bin/bash
# Unpacks the AARs that Maven copied (target/aars, target/test-aars): their classes go into target/classes
# (target/test-classes for test AARs), their res/ and assets/ to aapt. Debian's aapt then packages src/main/res with them
# against the framework's resources, writing R for the app and each library package, and the resources apk;
# Robolectric finds it through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"
res=() packages=()
unpack() { # $1 = aar, $2 = classes folder
  local d="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$2"
  done
  [[ -d $d/assets ]] && cp -r "$d/assets/." "$T/assets/"
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # androidx.recyclerview.R is a file of the project's own, kept with its ids: aapt writes no class of that name
  [[ $pkg != androidx.recyclerview ]] && packages+=("$pkg")
  # the old support libraries run beside androidx on its resources: their R comes from the merged ones
  case $(basename "$1") in com.android.support.*|android.arch.*) return ;; esac
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    # aapt v1 reads ids only as <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
}
for f in "$T"/aars/*.aar; do unpack "$f" "$T/classes"; done
for f in "$T"/test-aars/*.aar; do [[ -f $f ]] && unpack "$f" "$T/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cl.torvitro.moteles
PROPS
