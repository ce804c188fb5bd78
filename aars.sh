#!/usr/bin/env bash
# Run by Maven (generate-resources): unpacks the androidx AARs into the build, compiles the app's and
# the AARs' resources with Debian's aapt into target/resources.apk, compiles the libraries' R
# classes, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/gen && mkdir -p $T/aar $T/gen $T/classes $T/test-classes/com/android/tools
res=() pkgs=()
unpack() { # $1 AAR, $2 classes folder
  local d=$T/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ]; then
    # aapt knows neither android:lStar (API 31) nor the <id name=.../> form.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $(tr ':' ' ' < $T/aars.txt); do unpack "$a" $T/classes; done
for a in $(tr ':' '\n' < $T/test-aars.txt | grep -vxFf <(tr ':' '\n' < $T/aars.txt) || true); do
  unpack "$a" $T/test-classes
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.apk -J $T/gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $T/gen/com/lorlavo/camera/R.java # the committed R.java is the app's R
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.lorlavo.camera
EOF
