#!/bin/bash
# Unpacks the AndroidX/WebRTC AARs onto the class path, links the resources with aapt into R.java and
# target/resources.ap_ (for Robolectric), and builds the stand-in libvoiceRecog.so. Called by Maven (generate-sources).
set -e
T="$1"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/native" "$T/aar-x"
RES_ARGS=()
PKGS=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && (cd "$T/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
    # aapt 1 does not read <id name="x"/> tags.
    if [ -d "$dir/res/values" ]; then
      sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
echo "android_resource_apk=$(cd "$T" && pwd)/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
if [ -f stubs/voice_recog.c ] && [ ! -f "$T/native/libvoiceRecog.so" ]; then
  gcc -shared -fPIC -o "$T/native/libvoiceRecog.so" stubs/voice_recog.c
fi
