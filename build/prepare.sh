#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes (and Glide 3's,
# relocated from android.support.v4.app to androidx.fragment.app) in target/classes, and runs
# Debian's aapt once over the app's and the libraries' resources to make every R class and
# target/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=${2:-target}
mkdir -p $t/aars $t/classes $t/generated-sources/r

res_args=()
packages=()
for aar in $t/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aars/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qq -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d $t/classes
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d $t/classes; done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

if [ ! -f $t/tools/glide-relocated.jar ]; then
    echo 'rule android.support.v4.app.** androidx.fragment.app.@1' > $t/tools/glide-rules.txt
    java -jar $t/tools/jarjar.jar process $t/tools/glide-rules.txt $t/tools/glide.jar $t/tools/glide-relocated.jar
    unzip -qq -o $t/tools/glide-relocated.jar -x 'META-INF/*' -d $t/classes
fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
