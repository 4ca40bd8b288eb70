#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes, their res is linked with src/main/res by Debian's aapt into target/app.apk
# (read by Robolectric) and the R classes, compiled into target/classes.
set -e
cd target
rm -rf aar-res r && mkdir aar-res r
packages=()
res=()
for aar in aar/*.aar; do
	dir=aar-res/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	unzip -qo "$dir/classes.jar" -d classes
	if [ -d "$dir/res" ]; then
		# Debian's aapt reads <id name="x"/> only as <item type="id" name="x"/>
		sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values/values.xml 2>/dev/null || true
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
	fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F app.apk
javac -nowarn -d classes $(find r -name R.java)
