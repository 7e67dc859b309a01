#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked AARs on the class
# paths and turns src/main/res with the AARs' res/ into R classes and a resource package (aapt).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Unpack each AAR that Maven copied (target/aars, target/test-aars) into a folder of its name
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; fi
done

# AAR classes: compile-scope ones with the app, test-scope ones with the tests
for dir in "$target"/aars/*/ "$target"/test-aars/*/; do
  [ -d "$dir" ] || continue
  case "$dir" in "$target"/test-aars/*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -d "$out" || [ $? -eq 1 ]   # 1: a warning, such as an empty jar
  done
done

# Resources: the app's own and each AAR's, one R per package
res_args=() packages=(com.fenvero.acrophone cn.smssdk.gui)
for dir in "$target"/aars/*/; do
  if [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ]; then
    res_args+=(-S "${dir}res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
# aapt writes a Manifest class for the app's own permission; the first commit holds that class
rm -f "$target/generated-sources/r/com/bw/acrophone/Manifest.java"

# The push-to-talk engine stand-in (stubs/native), found by the tests through -Djava.library.path
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libMain.so" "$base"/stubs/native/*.c
