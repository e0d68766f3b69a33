#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied and puts their classes on the class path,
# stages the sources (src/main/java and stubs/java, less the exclude list), writes BuildConfig,
# runs aapt and writes Robolectric's test_config.properties.  Needs: unzip aapt android-framework-res
set -euo pipefail
B=$1; T=$2; EXCLUDE=$3; API_URL=$4   # basedir, build dir, exclude list, the API's base URL
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/aapt" "$T/staged"; mkdir -p "$T/aars" "$T/aapt/gen" "$T/staged" "$T/classes" "$T/test-classes/com/android/tools"
for f in "$T"/aar-main/*.aar "$T"/aar-test/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar); unzip -q -o "$f" -d "$T/aars/$n"
  case "$f" in */aar-main/*) dest="$T/classes";; *) dest="$T/test-classes";; esac
  for j in "$T/aars/$n/classes.jar" "$T"/aars/"$n"/libs/*.jar; do
    [ -e "$j" ] || continue
    unzip -qq -o "$j" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]   # 11: the jar has no META-INF
  done
done
# sources: every file of the source folders but those the exclude list names (a file or a folder a line)
for root in src/main/java stubs/java; do
  [ -d "$B/$root" ] && cp -rp "$B/$root/." "$T/staged/"
done
{ grep -v '^\s*\(#\|$\)' "$EXCLUDE" || true; } | while read -r p; do
  p=${p#src/main/java/}; p=${p#stubs/java/}; rm -rf "$T/staged/$p"
done
mkdir -p "$T/aapt/gen/prilatia/net/optixapp"
cat > "$T/aapt/gen/prilatia/net/optixapp/BuildConfig.java" <<JAVA
package prilatia.net.optixapp;

public final class BuildConfig {
  public static final String APPLICATION_ID = "prilatia.net.optixapp";
  /** The venue's API, the stub server of stubs/ unless -Dapi.url says otherwise. */
  public static final String API_URL = "$API_URL";
}
JAVA
# app res first (wins), then libraries, dependents before their dependencies
S=(-S "$B/src/main/res")
for n in com.android.support.design com.android.support.recyclerview-v7 com.android.support.transition com.android.support.cardview-v7 \
         com.android.support.coordinatorlayout com.android.support.appcompat-v7 com.android.support.support-compat \
         com.google.android.flexbox.flexbox com.android.support.constraint.constraint-layout; do
  d="$T/aars/$n/res"; [ -d "$d" ] && S+=(-S "$d")
done
for d in "$T"/aars/*/res; do   # the other libraries' resources (androidx.core's clash with support-compat's)
  case "$d" in */androidx.*) continue;; esac
  case " ${S[*]} " in *" $d "*) continue;; esac
  [ -n "$(ls -A "$d")" ] && S+=(-S "$d")
done
PKGS=$( (for d in "$T"/aars/*; do [ -s "$d/R.txt" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"; done; echo com.cooltechworks.creditcarddesign; echo com.estimote.coresdk) | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${S[@]}" \
  -I "$FW" --extra-packages "$PKGS" -J "$T/aapt/gen" -F "$T/aapt/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=prilatia.net.optixapp
PROPS
