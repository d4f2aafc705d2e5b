#!/bin/bash
# Builds and Robolectric-tests the app with Maven + Debian's aapt (apt-get install aapt android-framework-res).
# Usage: ./build.sh [-Dmvn.option ...] [goal ...]   (default goal: test; options go to both mvn calls)
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "needs: apt-get install aapt android-framework-res" >&2; exit 1; }
OPTS=(-B); GOALS=(); for a in "$@"; do case $a in -*) OPTS+=("$a");; *) GOALS+=("$a");; esac; done
A=target/aar
rm -rf target && mkdir -p $A/classes/com/android/tools $A/r
jar cf $A/aar-classes.jar -C $A/r .          # placeholder so the system-scope dep resolves in step 1

# 1. download every AAR (compile + test scope, transitive)
mvn "${OPTS[@]}" -q dependency:copy-dependencies -DincludeTypes=aar -Dmdep.prependGroupId=true -DoutputDirectory=$A/dl

# 2. unpack: classes.jar -> $A/classes, res/ -> aapt -S, manifest package -> --extra-packages
S=(); P=()
for f in $A/dl/*.aar; do
  d=$A/x/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $A/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# 3. aapt: resources.ap_ (Robolectric binary resources) + R.java for the app and every library package
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -F $A/resources.ap_ -J $A/r -m
javac -nowarn -d $A/classes $(find $A/r -name R.java)
rm -f $A/classes/META-INF/MANIFEST.MF $A/classes/module-info.class

# 4. tell Robolectric where the resources are
cat > $A/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$A/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garvevik.audiosoundsprojects
P
jar cf $A/aar-classes.jar -C $A/classes .

# 5. compile (kotlinc + javac) and test
mvn "${OPTS[@]}" "${GOALS[@]:-test}"
