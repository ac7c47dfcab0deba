#!/bin/sh
# Unpacks the AAR dependencies (target/aars) onto the class path and links all resources with
# Debian's aapt into target/resources.ap_ and the R classes (target/generated-sources/r).
set -e
T=${1:-target}
mkdir -p $T/aarx $T/classes $T/generated-sources/r
# firebase-ui's POMs import a BOM that is not served, so Maven can't resolve them as dependencies:
# the two AARs are fetched alone (dependency:get 2.8 skips the POM when not transitive).
for a in firebase-ui-common firebase-ui-database; do
  f=$HOME/.m2/repository/com/firebaseui/$a/8.0.2/$a-8.0.2.aar
  [ -f "$f" ] || mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:2.8:get \
    -Dartifact=com.firebaseui:$a:8.0.2:aar -Dtransitive=false
  cp "$f" $T/aars/
done
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aarx/$n
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$f" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true
  # aapt rejects <id name="x"/> in values files.
  [ -d "$d/res/values" ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
  # nor a layout's @id/x where the file declares @+id/x only further down.
  [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
done
# The AARs' assets (e.g. the icon fonts) go into the package too.
adirs=$(for d in $T/aarx/*/assets; do [ -d "$d" ] && printf ' -A %s' "$d"; done)
sdirs=$(for d in $T/aarx/*/res; do [ -d "$d" ] && printf ' -S %s' "$d"; done)
# The first commit holds androidx.lifecycle.viewmodel.savedstate.R itself, so aapt leaves it out.
pkgs=$(for m in $T/aarx/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done \
  | grep -vx 'androidx.lifecycle.viewmodel.savedstate' | sort -u | paste -sd:)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $sdirs \
  --auto-add-overlay --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk $adirs -F $T/resources.ap_
