#!/bin/bash
# Unpacks the AAR dependencies onto the class path and runs Debian's aapt:
# R.java for the app and every package whose R the code or a library imports,
# and target/app.ap_ (resources + assets) that Robolectric loads.
set -euo pipefail
BASE=$1; TARGET=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAR_FILES=$TARGET/aar-files; AARS=$TARGET/aars; CLASSES=$TARGET/classes; GEN=$TARGET/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$AARS" "$CLASSES"
for f in "$AAR_FILES"/*.aar; do
  d="$AARS/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$CLASSES" && jar xf "$j")
    done
  fi
done
rm -rf "$CLASSES/META-INF"
# test-only AARs (androidx.test:monitor etc. from Robolectric): classes into target/test-classes
mkdir -p "$TARGET/test-classes"
for f in "$TARGET"/test-aar-files/*.aar; do
  [ -f "$f" ] || continue
  d="$TARGET/test-aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$TARGET/test-classes" && jar xf "$d/classes.jar")
  fi
done
rm -rf "$TARGET/test-classes/META-INF"
res_args=(-S "$BASE/src/main/res")       # left-most -S wins: app resources first
# R packages the code imports besides the manifest's own
pkgs=(com.daltedex.business com.daltedex.coostep com.daltedex.colibrow.sharekits abs.workout.fitness.tabata.hiit.stomach)
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # me.grantland.widget keeps its first-commit R
  [ -n "$p" ] && [ "$p" != me.grantland.widget ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  --rename-manifest-package abs.workout.fitness.tabata.hiit.stomach ${AAPT_EXTRA:-} \
  -J "$GEN" -F "$TARGET/app.ap_"
echo "aapt: R for daltedex.sevenmins.sport + $extra"
