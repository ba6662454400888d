#!/usr/bin/env bash
# Puts the AARs' classes on the class path, makes R and the resources apk with Debian's aapt,
# and builds the native-lib stand-in. Run by Maven at generate-sources: $1 basedir, $2 build dir.
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes" "$out/aars" "$out/generated-sources/r" "$out/native"
tr ':' '\n' <"$out/aar-main.txt" | sort -u >"$out/aar-main.list"
tr ':' '\n' <"$out/aar-all.txt" | sort -u >"$out/aar-all.list"
res=() pkgs=()
while IFS= read -r aar; do
  [[ -n $aar ]] || continue
  name=$(basename "$aar" .aar) dir="$out/aars/$(basename "$aar" .aar)"
  dest="$out/test-classes"; grep -qxF "$aar" "$out/aar-main.list" && dest="$out/classes"
  if [[ ! -f $dir/.done ]]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [[ -f $jar ]] && unzip -qo "$jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true; rm -rf "$dest/META-INF"; done
    touch "$dir/.done"
  fi
  grep -qxF "$aar" "$out/aar-main.list" || continue
  [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]] && res+=(-S "$dir/res")
  if [[ -s $dir/R.txt ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done <"$out/aar-all.list"
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$out/native/libnative-lib.so" "$base/stubs/native/native-lib.c"
