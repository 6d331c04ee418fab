#!/usr/bin/env bash
# Starts the stand-in server (see README): one HTTPS process that answers for every host in the
# hosts file, with a certificate naming them all and a trust store the app's JVM is given.
#   start.sh IP HOSTS GSON_JAR   makes target/stubs/{hosts,keystore.p12,truststore.p12}, compiles
#                                stubs/src and runs the server on IP:443 (in the foreground)
#   start.sh --wait IP           waits until the server answers on IP:443
set -e
cd "$(dirname "$0")/.."
if [ "$1" = --wait ]; then
  for _ in $(seq 300); do (exec 3<>"/dev/tcp/$2/443") 2>/dev/null && exit 0; sleep 0.2; done
  echo "stand-in server did not start" >&2; exit 1
fi
ip=$1 hosts=$2 gson=$3 out=target/stubs
mkdir -p $out
sed "s/^127\.0\.0\.1/$ip/" "$hosts" > $out/hosts
san=$(awk '{ sub(/#.*/, "") } NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
rm -f $out/keystore.p12 $out/truststore.p12 $out/stub.cer
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=$san" \
  -keystore $out/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -alias stub -keystore $out/keystore.p12 -storepass changeit -file $out/stub.cer 2>/dev/null
keytool -importcert -noprompt -alias stub -file $out/stub.cer -keystore $out/truststore.p12 -storetype PKCS12 \
  -storepass changeit 2>/dev/null
rm -rf $out/classes
javac -nowarn -d $out/classes -cp "$gson" $(find stubs/src -name '*.java')
exec java -cp "$out/classes:$gson" stubs.StubServer "$ip" $out/keystore.p12 stubs/data "$hosts"
