#!/usr/bin/env bash
# Unpacks AAR dependencies, puts their classes on the class path and runs Debian's aapt.
# Called by maven-antrun-plugin in generate-sources. Args: <basedir> <build dir>
set -euo pipefail
BASEDIR=${1:?basedir}; T=${2:?build dir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
APP_PKG=com.jalralix.huiyoudan  # the app package

unpack() { # $1 = zip, $2 = dest dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi   # fallback: the JDK's jar tool
}

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES_ARGS=(); PKGS=()
for aar in "$T"/aar-files/main/*.aar "$T"/aar-files/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  if [[ $aar == */test/* ]]; then
    [ -e "$T/aar-files/main/$name.aar" ] && continue   # already handled as a main dependency
    classes="$T/test-classes"
  else
    classes="$T/classes"
  fi
  d="$T/aars/$name"
  unpack "$aar" "$d"
  # classes.jar and libs/*.jar go straight into the output dir, i.e. onto the class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unpack "$j" "$classes"
  done
  [[ $aar == */test/* ]] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
done
# drop the jar manifests/signatures that came along with classes.jar files
rm -f "$T"/classes/META-INF/MANIFEST.MF "$T"/test-classes/META-INF/MANIFEST.MF \
      "$T"/classes/META-INF/*.{SF,RSA,DSA} "$T"/test-classes/META-INF/*.{SF,RSA,DSA}
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSET_ARGS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
