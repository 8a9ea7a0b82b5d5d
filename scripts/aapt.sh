#!/bin/sh
# Makes R (target/generated-sources/r) and the binary resources (target/resources.ap_)
# from src/main/res and the resources of every AAR unpacked in $1.
set -e
aars="$1"; target="$2"
mkdir -p "$target/generated-sources/r"
res="-S src/main/res"
for d in "$aars"/*/res; do
    [ -d "$d" ] && [ -n "$(ls -A "$d")" ] && res="$res -S $d"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
extra=com.alvetro.sgqbniuwa:com.fentenor.abtest
for m in "$aars"/*/AndroidManifest.xml; do
    [ -d "$(dirname "$m")/res" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
    [ -n "$p" ] && extra="$extra:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml $res $assets \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
