#!/bin/sh
# Unpacks each AAR of $1 into $1/<name>/ (classes.jar, res/, AndroidManifest.xml)
# and its classes into the class folder $2.
set -e
aars="$1"; classes="$2"
mkdir -p "$classes"
[ -d "$aars" ] || exit 0
for aar in "$aars"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$aars/$name"
    if [ ! -f "$out/.done" ] || [ "$aar" -nt "$out/.done" ]; then
        rm -rf "$out"; mkdir -p "$out"
        (cd "$out" && unzip -qo "../$name.aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' 2>/dev/null || true)
        touch "$out/.done"
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # andserver's compile-only Apache HTTP copy throws "Stub!": the real httpcore/httpclient serve
        case "$jar" in *org.apache.http.legacy.jar) continue;; esac
        (cd "$classes" && unzip -qo "$jar" -x 'META-INF/*') || [ $? -eq 11 ]
    done
done
exit 0
