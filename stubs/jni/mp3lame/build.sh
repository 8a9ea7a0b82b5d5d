#!/bin/sh
# Builds libmp3lame.so (the JNI glue above, linked to Debian's LAME) into $1.
# Needs gcc and libmp3lame-dev (apt-get install -y gcc libmp3lame-dev).
set -e
out="${1:-target/native}"
mkdir -p "$out"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/libmp3lame.so" "$(dirname "$0")/mp3lame.c" -lmp3lame
