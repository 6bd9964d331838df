#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes), compiles the app's
# res/ with theirs and its assets/ through Debian's aapt into target/resources.ap_ and an R class for every
# package, and writes the file that points Robolectric at them.
set -euo pipefail
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

packages=() resdirs=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 reads none of these newer forms; only library resources are rewritten.
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
      grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$dir/res" \
        | sed -E 's|<macro name="([^"]+)">([^<]*)</macro>|s\|@macro/\1\\b\|\2\|g|' > "$dir/macros.sed" || true
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E -f "$dir/macros.sed" \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<macro name="[^"]+">[^<]*</macro>##g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
        -e 's#"@id/#"@+id/#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's# android:lStar="[^"]*"##g'
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  packages+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

mkdir -p src/main/res
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.server.auditor.ssh.client$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  "${resdirs[@]}" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.server.auditor.ssh.client
EOF
