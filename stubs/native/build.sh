#!/bin/sh
# Builds the stand-ins for the native libraries IWSSUIJNI, ReportLogging and ReportMetric
# (libIWSSUIJNI.so, libReportLogging.so, libReportMetric.so) with gcc and the JDK's JNI headers.
# Usage: sh stubs/native/build.sh [output dir] [JDK home]
# The output dir defaults to target/native; the JDK home to JAVA_HOME, else the JDK of javac.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
jdk=${2:-$JAVA_HOME}
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
    jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
if [ ! -f "$jdk/include/jni.h" ]; then
    echo "build.sh: jni.h not found under $jdk/include (install a JDK, not only a JRE)" >&2
    exit 1
fi
cc=${CC:-gcc}
flags="-shared -fPIC -O2 -Wall -I$jdk/include -I$jdk/include/linux"
mkdir -p "$out"
$cc $flags -o "$out/libIWSSUIJNI.so" "$here/iwssuijni.c" "$here/stubutil.c" -lcrypto
$cc $flags -Wno-unused-parameter -o "$out/libReportLogging.so" "$here/reportlogging.c" "$here/stubutil.c" -lcrypto
$cc $flags -o "$out/libReportMetric.so" "$here/reportmetric.c"
