#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote
#   target/android/aars-main.txt   compile-scope AARs (':'-separated, Maven resolution order)
#   target/android/aars-test.txt   test-only AARs (androidx.test:monitor etc. pulled in by robolectric)
#   target/android/arch-androidx/  androidx lifecycle/arch-core 2.0.0 (+ asm in target/android/tools)
# Steps: explode AARs -> unpack classes.jar (+libs/*.jar) into target/classes (main) / target/test-classes (test);
# relocate androidx lifecycle -> android.arch.*; aapt -> R.java + resources.apk; write test_config.properties.
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
AND=$OUT/android
EXP=$AND/aars
GEN=$OUT/generated-sources/aapt
CFG_ROOT=$OUT/generated-test-resources/robolectric

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$EXP" "$GEN" "$CFG_ROOT" "$AND/assets" "$AND/resources.apk"
mkdir -p "$EXP" "$GEN" "$CFG_ROOT/com/android/tools" "$AND/assets" "$OUT/classes" "$OUT/test-classes"

explode() { # $1=aar $2=where its classes go; prints the exploded dir
  local aar=$1 dest=$2 d j
  d=$EXP/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qq -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$dest" -x 'META-INF/*' 2> >(grep -v 'excluded filename not matched' >&2)
  done
  echo "$d"
}

IFS=':' read -r -a main_aars <<< "$(cat "$AND/aars-main.txt" 2>/dev/null || true)"
IFS=':' read -r -a test_aars <<< "$(cat "$AND/aars-test.txt" 2>/dev/null || true)"

res_args=(); pkgs=()
for aar in "${main_aars[@]}"; do
  [ -n "$aar" ] || continue
  d=$(explode "$aar" "$OUT/classes")
  # R class needed only if the library references resources (non-empty R.txt; missing R.txt => assume yes)
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; } \
     && [[ " ${pkgs[*]-} " != *" $pkg "* ]]; then pkgs+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then cp -rn "$d/assets/." "$AND/assets/"; fi
done
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] || continue
  explode "$aar" "$OUT/test-classes" >/dev/null
done

# android.arch.lifecycle / android.arch.core 1.1.1 (needed by support 28) are not downloadable here:
# relocate the identical androidx 2.0.0 classes back to android.arch.* into target/classes.
ARCH=$AND/arch-androidx
if [ -d "$ARCH" ]; then
  arch_jars=()
  for f in "$ARCH"/*; do
    case "$f" in
      *.aar) d=$EXP/$(basename "$f" .aar); mkdir -p "$d"; unzip -qq -o "$f" -d "$d"; arch_jars+=("$d/classes.jar") ;;
      *.jar) arch_jars+=("$f") ;;
    esac
  done
  java -cp "$(ls "$AND"/tools/*.jar | paste -sd:)" "$BASE/scripts/Relocate.java" "$OUT/classes" "${arch_jars[@]}"
fi

extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" "${res_args[@]}" \
  -A "$AND/assets" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$AND/resources.apk"

cat > "$CFG_ROOT/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$AND/resources.apk
android_merged_assets=$AND/assets
android_custom_package=$APP_PKG
PROPS
