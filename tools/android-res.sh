#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and links the resources with aapt (v1),
# generating R for the app and for every library package. Called by Maven (generate-sources).
# Usage: tools/android-res.sh BASEDIR   (env: ANDROID_FRAMEWORK, ANDROID_R_SKIP)
set -euo pipefail
base=${1:-.}
cd "$base"
fw=${ANDROID_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r

IFS=':' read -r -a main_aars <<< "$(cat $t/aar-main.txt)"
IFS=':' read -r -a test_aars <<< "$(cat $t/aar-test.txt)"

stamp=$t/aars/.stamp
if [ ! -f $stamp ] || ! cmp -s $t/aar-main.txt $stamp; then
  rm -rf $t/aars
  mkdir -p $t/aars
  res_dirs=()
  for aar in "${main_aars[@]}"; do
    name=$(basename "$aar" .aar)
    d=$t/aars/$name
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/*'; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_dirs+=("$d/res"); fi
  done
  java tools/ResCompat.java --framework "$fw" "${res_dirs[@]}"
  cp $t/aar-main.txt $stamp
fi
# kotlinc finds the top-level functions of an AAR (e.g. core-ktx's View.doOnLayout) only through
# the jar's META-INF/*.kotlin_module, which the unpacking above leaves out.
for aar in "${main_aars[@]}"; do
  j=$t/aars/$(basename "$aar" .aar)/classes.jar
  if [ -f "$j" ]; then unzip -q -o "$j" 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true; fi
done
# test-only AARs: classes only
for aar in "${test_aars[@]}"; do
  case ":$(cat $t/aar-main.txt):" in *":$aar:"*) continue;; esac
  tmp=$(mktemp -d)
  unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null && unzip -q -o "$tmp/classes.jar" -d $t/test-classes -x 'META-INF/*'
  rm -rf "$tmp"
done

res_args=(-S src/main/res)
pkgs=()
for aar in "${main_aars[@]}"; do
  d=$t/aars/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  skip=0
  for s in ${ANDROID_R_SKIP:-}; do [ "$p" = "$s" ] && skip=1; done
  [ $skip = 0 ] && [ -n "$p" ] && pkgs+=("$p")
done
# the in-house library's own resources live in the app: its R too
pkgs+=(com.calvotro.clover_app)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
