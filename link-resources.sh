#!/usr/bin/env bash
# Run by Maven before compiling: puts the AARs' classes on the class path, links the app's
# resources with theirs (Debian's aapt2, against Debian's framework-res.apk) into
# target/resources.ap_, with every id as in the committed R.java, and tells Robolectric where
# the manifest and that apk are.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
out=$root/target/aapt
rm -rf "$out"
mkdir -p "$out/r" "$root/target/classes" "$root/target/test-classes/com/android/tools"
links=() packages=()
for aar in "$root"/target/aar/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$root/target/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        links+=(-R "$dir/res.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir "$root/src/main/res" -o "$out/app.zip"
# "public static final int black = 0x7f050021;" in "class color" gives com.calnomex.mifeng:color/black = 0x7f050021
awk '/static final class/ { type = $5 }
     /static final int/ { name = $5; if (type == "style") gsub("_", ".", name); sub(";", "", $7)
                          print "com.calnomex.mifeng:" type "/" name " = " $7 }' \
    "$root/src/main/java/com/calnomex/mifeng/R.java" > "$out/stable-ids.txt"
aapt2 link -o "$root/target/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
    --manifest "$root/src/main/AndroidManifest.xml" --auto-add-overlay "${links[@]}" -R "$out/app.zip" \
    -A "$root/src/main/assets" --stable-ids "$out/stable-ids.txt" --java "$out/r" "${packages[@]}"
# the committed R.java is the app's own
rm "$out/r/com/calnomex/mifeng/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.calnomex.mifeng\n' \
    "$root/src/main/AndroidManifest.xml" "$root/target/resources.ap_" \
    > "$root/target/test-classes/com/android/tools/test_config.properties"
