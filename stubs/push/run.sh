#!/bin/bash
# Starts or stops the push server stand-in (PushServer.java) in the background.
# Port: $PUSH_PORT, else 9292. Pid and log: target/stubs/push.pid, target/stubs/push.log.
cd "$(dirname "$0")/../.." || exit 1
PID=target/stubs/push.pid
LOG=target/stubs/push.log
case "$1" in
start)
	if [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; then echo "push stand-in already running"; exit 0; fi
	mkdir -p target/stubs
	nohup java stubs/push/PushServer.java "${PUSH_PORT:-9292}" > $LOG 2>&1 &
	echo $! > $PID
	for i in $(seq 1 100); do
		grep -q listening $LOG && { echo "push stand-in started (pid $(cat $PID))"; exit 0; }
		kill -0 "$(cat $PID)" 2>/dev/null || break
		sleep 0.2
	done
	echo "push stand-in did not start; see $LOG" >&2
	exit 1
	;;
stop)
	[ -f $PID ] && kill "$(cat $PID)" 2>/dev/null
	rm -f $PID
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
