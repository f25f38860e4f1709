#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the androidx AARs that Maven copied to
# target/aar (their classes go into target/classes), then has aapt make R and the resource table
# target/res.ap_ that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
  fi
  # lifecycle-* and savedstate use a tag this aapt can't read, and no code here needs their R.
  case "$name" in lifecycle-*|savedstate-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  --extra-packages "$extra" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/res.ap_"
