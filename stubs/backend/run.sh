#!/bin/bash
# Stand-in for the app's backend, which can't be had: builds and starts (or stops) the in-memory
# replacement server of stubs/backend on 127.0.0.1, http on port 80 and https on 443.
# Usage, from the project root: bash stubs/backend/run.sh start|stop
D=target/stubs
HOSTS="www.crm-service.example www.crmservice.example api.crm.example www.groups-api.example www.crm-api.example www.crm-app.example www.imagehost.example"
stop() {
  if [ -f $D/backend.pid ]; then
    kill "$(cat $D/backend.pid)" 2>/dev/null
    rm -f $D/backend.pid
  fi
}
case "$1" in
start)
  stop
  mkdir -p $D/classes
  javac -nowarn -encoding UTF-8 -d $D/classes stubs/backend/*.java || exit 1
  if [ ! -f $D/keystore.p12 ]; then
    SAN=$(for h in $HOSTS; do printf 'dns:%s,' $h; done)
    keytool -genkeypair -keystore $D/keystore.p12 -storetype PKCS12 -storepass changeit -alias backend \
      -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.crm.example" -ext "SAN=${SAN%,}" || exit 1
    keytool -exportcert -keystore $D/keystore.p12 -storepass changeit -alias backend -rfc -file $D/backend.crt &&
    keytool -importcert -noprompt -keystore $D/keystore.p12 -storepass changeit -alias backend-trust -file $D/backend.crt || exit 1
  fi
  : > $D/backend.log
  nohup java -cp $D/classes Backend $D/keystore.p12 >> $D/backend.log 2>&1 &
  echo $! > $D/backend.pid
  for i in $(seq 100); do
    grep -q listening $D/backend.log && exit 0
    kill -0 "$(cat $D/backend.pid)" 2>/dev/null || break
    sleep 0.1
  done
  cat $D/backend.log; stop; exit 1
  ;;
stop) stop ;;
*) echo "usage: $0 start|stop"; exit 2 ;;
esac
