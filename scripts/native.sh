#!/bin/sh
# Builds the stand-ins of the app's native libraries (stubs/native) into $2 (JNI, with gcc).
# usage: native.sh JAVA_HOME OUT_DIR
set -e
jh="$1"; out="$2"
mkdir -p "$out"
inc="-I$jh/include -I$jh/include/linux"
gcc -shared -fPIC -O2 $inc -o "$out/libdigest.so" stubs/native/digest.c -lcrypto
for f in stubs/native/*.c; do
    name=$(basename "$f" .c)
    [ "$name" = digest ] && continue
    libs=$(sed -n 's/^ \* link: *//p' "$f" | head -1)
    gcc -shared -fPIC -O2 $inc -o "$out/lib$name.so" "$f" $libs
done
