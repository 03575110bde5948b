#!/usr/bin/env bash
# Starts the program: the stand-in for the network's HTTP API (stubs/server) on a free local port,
# then MicroEmulator's window running Kaixin.Midlet.KXMidlet on a 240x320 phone, with the JSR-75
# file system and the JVM's HTTP proxy pointed at the stand-in, so no request leaves this machine.
# MicroEmulator loads the program through its own MIDlet class loader, so the program's resource
# look-ups read its own resources as on a phone; javax.* classes (the camera stand-in in stubs/java
# among them) come from the JVM's class path, where target/classes precedes MicroEmulator's jar.
set -euo pipefail
cd "$(dirname "$0")"

mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/emulator.classpath \
  -DincludeScope=test -DexcludeArtifactIds=midpapi20,cldcapi11,junit,hamcrest-core

exec 3< <(exec python3 stubs/server/standin.py --port 0)
server=$!
trap 'kill $server 2>/dev/null' EXIT
read -r _ port <&3
echo "stand-in for the network's HTTP API on port $port"

java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -cp "target/classes:$(cat target/emulator.classpath)" org.microemu.app.Main \
  --impl org.microemu.cldc.file.FileSystem --resizableDevice 240 320 \
  Kaixin.Midlet.KXMidlet --propertiesjad src/main/jad/client.jad
