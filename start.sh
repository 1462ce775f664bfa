#!/usr/bin/env bash
# Starts the IDE with this bundle in the workspace folder given, or in a fresh one. Builds the
# bundle and the IDE (product/) first when the IDE is missing. The video list is the stand-in in
# stubs/.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
arch=x86_64
[ "$(uname -m)" = aarch64 ] && arch=aarch64
ide="$root/product/target/products/com.ti.ccstudio.branding.product/linux/gtk/$arch"
if [ ! -d "$ide" ]; then
  mvn -B -f "$root/pom.xml" clean install -DskipTests
  mvn -B -f "$root/product/pom.xml" verify
fi
workspace=${1:-$(mktemp -d)}
cd "$ide"
exec java -Dcom.ti.ccstudio.branding.videoList="file:$root/stubs/videos.txt" \
  -jar plugins/org.eclipse.equinox.launcher_*.jar -data "$workspace" -nosplash
