#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that maven-dependency-plugin
# copied (their classes go on the class path through target/classes, test-only ones through
# target/test-classes), links the SDK's resources and the AARs' with Debian's aapt into R.java and
# the resource package Robolectric loads, and gives each AAR package that reads its own R an R class.
set -euo pipefail
T=target
U=$T/aar
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$U" "$GEN" && mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes"

res_dirs=()
unpack() { # $1 aar, $2 class output folder
    local name dir
    name=$(basename "$1" .aar)
    dir=$U/$name
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$2"; done
    if [ -d "$dir/res" ]; then
        # aapt 1 can't read what newer aapt2 accepts: rewrite those forms, drop -v31+ folders.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -exec rm -rf {} +
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
            -e '/<attr[^>]*name="android:/ s# format="[^"]*"##' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="fraction">\2</item>#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        for frac in $(grep -rhoE 'item name="[^"]*" type="fraction"' "$dir/res" | cut -d'"' -f2); do
            grep -rl "@dimen/$frac<" "$dir/res" | xargs -r sed -i "s#@dimen/$frac<#@fraction/$frac<#g"
        done
        res_dirs+=(-S "$dir/res")
    fi
    # The AAR's own R class, its nested classes extending the merged ones of net.lordenix.payments.R.
    if [ -s "$dir/R.txt" ]; then
        local pkg
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ "$pkg" = net.lordenix.payments ] && return
        mkdir -p "$GEN/${pkg//.//}"
        {
            echo "package $pkg;"
            echo "public final class R {"
            awk '{print $2}' "$dir/R.txt" | sort -u | while read -r type; do
                echo "    public static class $type extends net.lordenix.payments.R.$type {}"
            done
            echo "}"
        } > "$GEN/${pkg//.//}/R.java"
    fi
}

for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars-test/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# android:lStar (API 31) is used by androidx.core but missing from Debian's framework-res.
L=$T/lstar
mkdir -p "$L/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$L/AndroidManifest.xml"
cat > "$L/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -F "$L/lstar.apk"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$FRAMEWORK" -I "$L/lstar.apk" -J "$GEN" -F "$T/resources.ap_"
# The AARs' R classes extend these nested classes, so they can't stay final.
sed -i 's/public static final class/public static class/' "$GEN/net/lordenix/payments/R.java"
