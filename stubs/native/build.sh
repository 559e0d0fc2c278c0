#!/usr/bin/env bash
# Builds each stand-in native library here, stubs/native/<Name>.c, into <out>/lib<Name>.so,
# against the JNI headers of the given Java home.
set -euo pipefail
out=$1
java_home=$2
[ -f "$java_home/include/jni.h" ] || java_home=$(dirname "$java_home")
mkdir -p "$out"
for src in "$(dirname "$0")"/*.c; do
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" -o "$out/lib$name.so" "$src"
done
