#!/bin/sh
# Generates R.java (app + every AAR package) and target/resources.ap_ with Debian's aapt v1.
# Usage: aapt.sh <basedir> <build dir>   (R of the app goes to com.tordarel.app, the code's package)
set -eu
BASE="$1"; OUT="$2"
AAR_DIR="$OUT/aar"
# explode every copied .aar (target/aar-files/{main,test}/X.aar) into target/aar/{main,test}/X/
for f in "$OUT"/aar-files/*/*.aar; do
  [ -e "$f" ] || continue
  d="$AAR_DIR/$(basename "$(dirname "$f")")/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null 2>&1; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
    # aapt2-isms that aapt v1 rejects:
    #  <id name="x"/>                        -> <item type="id" name="x"/>
    #  <attr format="..." name="android:x"/> -> <attr name="android:x"/>  (v1: "already defined")
    #  <attr name="android:lStar"/> (API 31, absent from Debian's API-29 framework-res; core >= 1.7.0) -> dropped,
    #  R.java is patched below so androidx.core still finds ColorStateListItem_android_lStar
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] || continue
      sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
             -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
             -e 's#<attr name="android:lStar"/>##g' "$v"
    done
  fi
done
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
RES_ARGS=""
PKGS=""
for d in $(ls -d "$AAR_DIR"/*/*/ 2>/dev/null | sort); do
  d="${d%/}"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS="$RES_ARGS -S $d/res"
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then
      case ":$PKGS:" in *":$p:"*) ;; *) PKGS="${PKGS:+$PKGS:}$p";; esac
    fi
  fi
done
mkdir -p "$OUT/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$OUT/generated-sources/r" \
  -M "$BASE/src/main/AndroidManifest.xml" --custom-package com.tordarel.app \
  -S "$BASE/src/main/res" $RES_ARGS \
  ${PKGS:+--extra-packages $PKGS} \
  -I "$FRAMEWORK" \
  -F "$OUT/resources.ap_"

set +x
# lStar shim: alias the dropped android:lStar index to app:lStar (same meaning) in every generated R.java
find "$OUT/generated-sources/r" -name R.java | while read -r r; do
  if grep -q 'int ColorStateListItem_lStar' "$r" && ! grep -q 'int ColorStateListItem_android_lStar' "$r"; then
    sed -i 's#^\(\s*\)public static \(final \)\{0,1\}int ColorStateListItem_lStar\s*=\s*\([0-9]*\);#&\n\1public static final int ColorStateListItem_android_lStar = \3;#' "$r"
  fi
done
