#!/usr/bin/env bash
# The resource step of the Maven build (run by maven-antrun-plugin in generate-sources):
# stages the sources that are in the build, unpacks the AARs onto the class paths, merges their
# manifests into the app's, runs Debian's aapt for R and resources.ap_, and writes BuildConfig and
# Robolectric's test_config.properties.
# Arguments: the manifest merger's class path, framework-res.apk, the servers' base URL.
set -euo pipefail
MERGER_CP="$1"; FRAMEWORK="$2"; SERVER_URL="$3"
T=target
PKG=com.velvenex.ecuador

# 1. Sources: everything under src/main/java less the files README.md lists as not in the build.
rm -rf $T/staged-src && mkdir -p $T/staged-src
cp -r src/main/java/. $T/staged-src/
sed -n '/^## Not in the build yet/,$p' README.md | sed -n 's/^- `\([^`]*\)`.*/\1/p' | while read -r f; do
  rm -f "$T/staged-src/$f"
done

# 2. AARs: classes onto the main or the test class path, manifests, res folders and packages.
mkdir -p $T/aar $T/classes $T/test-classes
LIBS=(); RES=(); PKGS=()
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar); local dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2" > /dev/null
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2" > /dev/null; done
  true
}
for a in $T/aars/main/*.aar; do
  unpack "$a" $T/classes
  dir=$T/aar/$(basename "$a" .aar)
  LIBS+=("$dir/AndroidManifest.xml")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES+=(-S "$dir/res")
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
done
for a in $T/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done

# 3. The merged manifest.
java -cp "$MERGER_CP" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
  --libs "$(IFS=:; echo "${LIBS[*]}")" --placeholder applicationId=$PKG \
  --out $T/AndroidManifest.xml > $T/manifest-merger.log 2>&1 || { cat $T/manifest-merger.log; exit 1; }

# 4. R (for the app and every AAR's package) and the binary resources.
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/assets
cp -r src/main/assets/. $T/assets/  # the app's own assets (fonts, the official record's image)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx $PKG | paste -sd:)
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ -A $T/assets --extra-packages "$EXTRA"
VERSION=$(grep -o 'android:versionName="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
mkdir -p $T/generated-sources/r/com/velvenex/ecuador
cat > $T/generated-sources/r/com/velvenex/ecuador/BuildConfig.java <<JAVA
package $PKG;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$PKG";
    public static final String VERSION_NAME = "$VERSION";
    /** The base URL of every server the app talks to. */
    public static final String SERVER_URL = "$SERVER_URL";
}
JAVA
find $T/generated-sources/r -name '*.java' > $T/r-sources.txt
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/r-sources.txt

# 5. Robolectric's view of the app.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=$PKG
PROPS
