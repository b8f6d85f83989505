#!/usr/bin/env bash
# Stand-in for the company's database server, for running and testing the program on this machine:
# a private MariaDB under target/mariadb on 127.0.0.1 at the port of stubs/signin.properties, with
# a TLS certificate from a local CA (target/tls) so that the verified-TLS connection the program
# asks for succeeds, a JVM trust store holding that CA (target/tls/truststore.p12, password
# changeit), and the database and user the stand-in sign-in server hands out, with a second
# database of the same name plus _test for the tests (and _test_src and _test_import, the source
# and the company of the tests' initial imports), and the second installation's database. It also
# stands in for the vendor's central database (appdb, user appuser, as DatabaseSession.getMainConnection
# asks at g4100.vendorDatabase): once the program has made the company's tables, appdb gets a copy
# of them holding the vendor's model data of stubs/vendor-model.sql (what the start-up wizard's last
# step copies), and the sector models modelo01 to modelo12 (211303 Importar modelo) are copies of
# appdb. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { grep "^$1=" stubs/signin.properties | cut -d= -f2-; }
base=$PWD/target/mariadb tls=$PWD/target/tls port=$(prop db.port)
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq >/dev/null && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mkdir -p "$tls" "$base"
if [ ! -f "$tls/truststore.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=G4100 local CA" -keyout "$tls/ca.key" -out "$tls/ca.crt" 2>/dev/null
  openssl req -newkey rsa:2048 -nodes -subj "/CN=localhost" -keyout "$tls/server.key" -out "$tls/server.csr" 2>/dev/null
  echo "subjectAltName=IP:127.0.0.1,DNS:localhost" > "$tls/san.ext"
  openssl x509 -req -in "$tls/server.csr" -CA "$tls/ca.crt" -CAkey "$tls/ca.key" -CAcreateserial -days 3650 -extfile "$tls/san.ext" -out "$tls/server.crt" 2>/dev/null
  "$JAVA_HOME/bin/keytool" -importcert -noprompt -alias g4100-ca -file "$tls/ca.crt" -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
if [ ! -d "$base/data/mysql" ]; then
  mariadb-install-db --no-defaults --user=root --datadir="$base/data" --auth-root-authentication-method=socket >/dev/null
fi
if [ ! -S "$base/mysqld.sock" ] || ! mariadb --no-defaults -uroot --socket="$base/mysqld.sock" -e "select 1" >/dev/null 2>&1; then
  rm -f "$base/mysqld.sock"
  setsid mariadbd --no-defaults --user=root --datadir="$base/data" --socket="$base/mysqld.sock" --pid-file="$base/mysqld.pid" \
    --bind-address=127.0.0.1 --port="$port" --log-error="$base/error.log" \
    --ssl-ca="$tls/ca.crt" --ssl-cert="$tls/server.crt" --ssl-key="$tls/server.key" >/dev/null 2>&1 < /dev/null &
  for _ in $(seq 60); do [ -S "$base/mysqld.sock" ] && break; sleep 0.5; done
fi
for db in "$(prop db.name)" "$(prop db.name)_test" "$(prop db.name)_test_src" "$(prop db.name)_test_import" $(prop installation2.db.name); do
  mariadb --no-defaults -uroot --socket="$base/mysqld.sock" <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS '$(prop db.user)'@'localhost' IDENTIFIED BY '$(prop db.password)';
CREATE USER IF NOT EXISTS '$(prop db.user)'@'127.0.0.1' IDENTIFIED BY '$(prop db.password)';
GRANT ALL ON \`$db\`.* TO '$(prop db.user)'@'localhost', '$(prop db.user)'@'127.0.0.1';
SQL
done
mariadb --no-defaults -uroot --socket="$base/mysqld.sock" <<SQL
CREATE DATABASE IF NOT EXISTS appdb CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS 'appuser'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'appuser'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL ON appdb.* TO 'appuser'@'localhost', 'appuser'@'127.0.0.1';
SQL
# The vendor's public database (access/PublicDatabase, user DB_USER), read-only: the FAQ of the support
# contacts window (faq) and the site panel's CSS snippets (css), made as MysqlDatabase.registerSession
# makes them, with the rows of stubs/public-data.sql.
mariadb --no-defaults -uroot --socket="$base/mysqld.sock" <<SQL
CREATE DATABASE IF NOT EXISTS publica CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'DB_USER'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
GRANT SELECT ON publica.* TO 'DB_USER'@'localhost', 'DB_USER'@'127.0.0.1';
CREATE TABLE IF NOT EXISTS publica.faq (id INT(10) UNSIGNED NOT NULL AUTO_INCREMENT, texto TEXT, fecha_desde DATE NOT NULL DEFAULT '0000-00-00',
  fecha_hasta DATE NOT NULL DEFAULT '0000-00-00', fondo INT(10) NOT NULL DEFAULT 0, PRIMARY KEY (id));
CREATE TABLE IF NOT EXISTS publica.css (id INT(10) UNSIGNED NOT NULL AUTO_INCREMENT, nombre VARCHAR(50) NOT NULL DEFAULT '', contenido TEXT,
  PRIMARY KEY (id), INDEX nombre (nombre));
SQL
if [ -z "$(mariadb --no-defaults -uroot --socket="$base/mysqld.sock" -N -e "select 1 from faq limit 1" publica)" ]; then
  mariadb --no-defaults -uroot --socket="$base/mysqld.sock" publica < stubs/public-data.sql
fi
tables() { mariadb --no-defaults -uroot --socket="$base/mysqld.sock" -N -e "select count(*) from information_schema.tables where table_schema = '$1'"; }
# The company's tables as the program made them: the installation's, or else the tests' (TestDatabase.open runs this again once it has made them).
company=$(prop db.name); [ "$(tables "$company")" != 0 ] || company=$(prop db.name)_test
if [ "$(tables appdb)" = 0 ] && [ "$(tables "$company")" != 0 ]; then
  mariadb-dump --no-defaults -uroot --socket="$base/mysqld.sock" --no-data "$company" | mariadb --no-defaults -uroot --socket="$base/mysqld.sock" appdb
fi
if [ "$(tables appdb)" != 0 ] && [ -z "$(mariadb --no-defaults -uroot --socket="$base/mysqld.sock" -N -e "select 1 from agentes limit 1" appdb)" ]; then
  { echo "SET @agent = $(prop agent.code), @version = '$(prop updates.base)';"; cat stubs/vendor-model.sql; } | mariadb --no-defaults -uroot --socket="$base/mysqld.sock" appdb
fi
# The sector models that 211303 offers (sync/ModelInstaller.getModels), modelo01 to modelo12: copies of appdb.
for n in $(seq -w 1 12); do
  mariadb --no-defaults -uroot --socket="$base/mysqld.sock" -e "CREATE DATABASE IF NOT EXISTS modelo$n CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci; GRANT SELECT ON modelo$n.* TO 'appuser'@'localhost', 'appuser'@'127.0.0.1'"
  if [ "$(tables modelo$n)" = 0 ] && [ "$(tables appdb)" != 0 ]; then
    mariadb-dump --no-defaults -uroot --socket="$base/mysqld.sock" appdb | mariadb --no-defaults -uroot --socket="$base/mysqld.sock" modelo$n
  fi
done
echo "company database on 127.0.0.1:$port, trust store $tls/truststore.p12"
