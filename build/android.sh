#!/usr/bin/env bash
# What Android's build would do, run by Maven (generate-sources) from the project's root: the AARs'
# classes into target/classes, then Debian's aapt makes R.java for the app and for each AAR's
# package, and the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
  a=${aar%.aar}/
  rm -rf "$a" && mkdir -p "$a" && (cd "$a" && jar xf "$aar")
  for jar in "$a"classes.jar "$a"libs/*.jar; do
    [ -f "$jar" ] && (cd "$t/classes" && jar xf "$jar")
  done
  if [ -d "$a"res ]; then
    # Debian's aapt knows neither <id name=".."/> among values nor android:lStar
    find "$a"res -name '*.xml' -exec sed -i -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
      -e '/name="android:lStar"/d' -e 's# *android:lStar="[^"]*"##g' {} +
    res+=(-S "${a}res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a"AndroidManifest.xml | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
