#!/usr/bin/env bash
# Starts the program as a user does: builds it, starts the stand-ins it needs on this machine (the
# company database, stubs/local-db.sh, the sign-in, version and notice server,
# standin.SignInServer with stubs/signin.properties, which also serves the HTML editor's files of
# stubs/editor-files.sh, and the file storage, standin.FtpStorageServer and, for installations on
# S3, standin.S3StorageServer), the printer (stubs/printer.sh), a virtual display when there is
# none (stubs/display.sh), and then the program itself.
# Sign in with the e-mail and password of stubs/signin.properties.
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${JAVA_HOME:-}" ] || ! "$JAVA_HOME/bin/javac" -version 2>&1 | grep -q ' 25'; then
  JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
fi
export JAVA_HOME PATH=$JAVA_HOME/bin:$PATH
mvn -q -B --no-transfer-progress -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
stubs/editor-files.sh
# Starts a stand-in of stubs/ (its class, port and log) unless its port already answers.
start_standin() {
  (exec 3<>/dev/tcp/127.0.0.1/$2) 2>/dev/null && return
  setsid java -cp "$cp" "$1" stubs/signin.properties > "$3" 2>&1 < /dev/null &
  for _ in $(seq 40); do (exec 3<>/dev/tcp/127.0.0.1/$2) 2>/dev/null && break; sleep 0.25; done
}
prop() { grep "^$1=" stubs/signin.properties | cut -d= -f2-; }
port=$(prop port) ftp_port=$(prop ftp.port) s3_port=$(prop s3.port)
start_standin standin.SignInServer "$port" target/signin.log
start_standin standin.FtpStorageServer "$ftp_port" target/ftp.log
start_standin standin.S3StorageServer "$s3_port" target/s3.log
start_standin standin.TaxAgencyServer "$(prop agencies.port)" target/agencies.log
start_standin standin.SupplierDocumentsServer "$(grep '^port=' stubs/apiclientes.properties | cut -d= -f2)" target/apiclientes.log
chat_port=$(prop chat.port) sip_port=$(prop sip.port)
start_standin standin.ChatServer "$chat_port" target/chat.log
books=http://127.0.0.1:$(prop books.port) lookups=http://127.0.0.1:$(prop lookups.port)
start_standin standin.BookServer "$(prop books.port)" target/books.log
start_standin standin.WebLookups "$(prop lookups.port)" target/lookups.log
# The phone system answers on UDP, which start_standin can't try: started unless its port is taken.
ss -Hlun "sport = :$sip_port" | grep -q . || { setsid java -cp "$cp" standin.SipServer stubs/signin.properties > target/sip.log 2>&1 < /dev/null & }
# The signing tool's stand-in (stubs/bin/AutoFirmaCommandLine) and the certificate store it signs with.
export PATH=$PWD/stubs/bin:$PATH G4100_CERTIFICADOS=stubs/certificado-prueba.p12 G4100_CERTIFICADOS_CLAVE=prueba
stubs/firebird-db.sh
# The printer, which the Java print system and lpr find at CUPS_SERVER.
stubs/printer.sh
export CUPS_SERVER=127.0.0.1
[ -n "${DISPLAY:-}" ] || export DISPLAY=$(stubs/display.sh)
# The first start creates the company schema and then restarts the program through the installed
# launcher, which a checkout has not got: this script starts it again in its place.
schemas_written() {
  for db in $(grep -E '^(installation2\.)?db\.name=' stubs/signin.properties | cut -d= -f2); do
    mariadb --no-defaults -uroot --socket=target/mariadb/mysqld.sock -N -e "select 1 from configuracion where clave = 'version'" "$db" 2>/dev/null
  done | grep -c 1 || true
}
while :; do
  # Before each start (after a first start it also copies the schema that start wrote into the
  # vendor's database stand-in).
  stubs/local-db.sh
  written=$(schemas_written)
  java -Dg4100.loginServer=http://127.0.0.1:$port -Dg4100.updateServer=http://127.0.0.1:$port -Dg4100.noticeServer=http://127.0.0.1:$port \
    -Dg4100.editorServer=http://127.0.0.1:$port -Dg4100.apiServer=http://127.0.0.1:$port \
    -Dg4100.translateServer=http://127.0.0.1:$port -Dg4100.recordingServer=http://127.0.0.1:$port \
    -Dg4100.contactService=http://127.0.0.1:$port -Dg4100.ftpPort=$ftp_port \
    -Dg4100.chatServer=127.0.0.1:$chat_port \
    -Dg4100.s3Server=http://127.0.0.1:$s3_port -Dtbai.url=http://127.0.0.1:$(prop agencies.port)/tbai -Dg4100.vendorDatabase=127.0.0.1:$(prop db.port) \
    -Dg4100.bookServer=$books -Dg4100.coverServer=$books -Dg4100.coverServer2=$books -Dg4100.coverServer3=$books \
    -Dg4100.mailCheckServer=$lookups -Dg4100.imageSearchServer=$lookups -Dg4100.plantRegistryServer=$lookups \
    -Dg4100.autoconfigServer=$lookups -Dg4100.autoconfigDirectory=$lookups \
    -Djavax.net.ssl.trustStore=target/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -Dg4100.certificados=stubs/certificado-prueba.p12 -Dg4100.certificados.clave=prueba \
    -cp "$cp" com.taltetec.G4100.Aplicacion "$@" || true
  [ "$(schemas_written)" -gt "$written" ] || break
done
