#!/bin/bash
# Test servers for the cloud screens on 127.0.0.1: a WebDAV server (apache2 + mod_dav, basic auth) and samba (SMB1/NT1 share); installs if missing, safe to run twice.
set -e

BASE=${CLOUD_SERVERS_DIR:-/tmp/belvilor-cloud}
DAV_PORT=${DAV_PORT:-28080}
DAV_USER=davuser
DAV_PASS=davpass123
SMB_USER=smbtest
SMB_PASS=smbpass123
SMB_SHARE=tour

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

missing=""
command -v apache2 >/dev/null || missing="$missing apache2"
command -v htpasswd >/dev/null || missing="$missing apache2-utils"
command -v smbd >/dev/null || missing="$missing samba"
if [ -n "$missing" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi

# ---- WebDAV: a separate apache2 instance with its own config, serving $BASE/dav/www/webdav ----
DAV=$BASE/dav
mkdir -p "$DAV/www/webdav" "$DAV/lock"
printf 'Hello from the WebDAV test server.\n' > "$DAV/www/webdav/hello.txt"
printf '# Notes\n\nTour notes kept on the server.\n' > "$DAV/www/webdav/notes.md"
mkdir -p "$DAV/www/webdav/archive"
printf 'older file in a folder\n' > "$DAV/www/webdav/archive/old.txt"
chown -R www-data:www-data "$DAV/www" "$DAV/lock"
htpasswd -cb "$DAV/htpasswd" "$DAV_USER" "$DAV_PASS" 2>/dev/null
M=/usr/lib/apache2/modules
cat > "$DAV/httpd.conf" <<EOF
ServerName 127.0.0.1
Listen 127.0.0.1:$DAV_PORT
PidFile $DAV/httpd.pid
ErrorLog $DAV/error.log
LoadModule mpm_event_module $M/mod_mpm_event.so
LoadModule authz_core_module $M/mod_authz_core.so
LoadModule authz_user_module $M/mod_authz_user.so
LoadModule authn_core_module $M/mod_authn_core.so
LoadModule authn_file_module $M/mod_authn_file.so
LoadModule auth_basic_module $M/mod_auth_basic.so
LoadModule mime_module $M/mod_mime.so
LoadModule dav_module $M/mod_dav.so
LoadModule dav_fs_module $M/mod_dav_fs.so
User www-data
Group www-data
TypesConfig /etc/mime.types
DocumentRoot $DAV/www
DavLockDB $DAV/lock/DavLock
<Directory $DAV/www>
    Require all granted
</Directory>
<Location /webdav>
    Dav On
    AuthType Basic
    AuthName "webdav"
    AuthUserFile $DAV/htpasswd
    Require valid-user
</Location>
EOF
if ! up "$DAV_PORT"; then
    apache2 -f "$DAV/httpd.conf" -k start
elif ! kill -0 "$(cat "$DAV/httpd.pid" 2>/dev/null)" 2>/dev/null; then
    echo "port $DAV_PORT is taken by another server (not this script's apache2); set DAV_PORT or stop it" >&2
    exit 1
fi

# ---- samba: its own config and state under $BASE/smb, SMB1 allowed, port 445 on loopback ----
SMB=$BASE/smb
mkdir -p "$SMB/var/private" "$SMB/var/lock" "$SMB/var/state" "$SMB/var/cache" "$SMB/var/run" "$SMB/var/ncalrpc" "$SMB/share/docs/deep"
printf 'readme of the tour share\n' > "$SMB/share/readme.txt"
printf 'a,b,c\n1,2,3\n' > "$SMB/share/data.csv"
printf 'a document in a folder\n' > "$SMB/share/docs/guide.txt"
printf 'the deepest file\n' > "$SMB/share/docs/deep/inner.txt"
id "$SMB_USER" >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin "$SMB_USER"
chown -R "$SMB_USER" "$SMB/share"
cat > "$SMB/smb.conf" <<EOF
[global]
    workgroup = WORKGROUP
    server role = standalone server
    server min protocol = NT1
    ntlm auth = ntlmv1-permitted
    interfaces = lo 127.0.0.1
    bind interfaces only = yes
    smb ports = 445
    disable netbios = yes
    private dir = $SMB/var/private
    lock directory = $SMB/var/lock
    state directory = $SMB/var/state
    cache directory = $SMB/var/cache
    pid directory = $SMB/var/run
    ncalrpc dir = $SMB/var/ncalrpc
    log file = $SMB/log.%m
    load printers = no
    printing = bsd
    printcap name = /dev/null
    disable spoolss = yes
    map to guest = never
[$SMB_SHARE]
    path = $SMB/share
    valid users = $SMB_USER
    read only = no
EOF
printf '%s\n%s\n' "$SMB_PASS" "$SMB_PASS" | smbpasswd -c "$SMB/smb.conf" -s -a "$SMB_USER" >/dev/null
if ! up 445; then
    smbd -s "$SMB/smb.conf" -D
elif ! kill -0 "$(cat "$SMB/var/run/smbd.pid" 2>/dev/null)" 2>/dev/null; then
    echo "port 445 is taken by another SMB server (not this script's smbd); stop it and run again" >&2
    exit 1
fi

for i in $(seq 1 50); do
    up "$DAV_PORT" && up 445 && break
    sleep 0.2
done
up "$DAV_PORT" || { echo "WebDAV server did not start, see $DAV/error.log" >&2; exit 1; }
up 445 || { echo "samba did not start, see $SMB/log.smbd" >&2; exit 1; }

echo "WebDAV: http://127.0.0.1:$DAV_PORT/webdav  user=$DAV_USER password=$DAV_PASS  folder=$DAV/www/webdav"
echo "SMB:    host=127.0.0.1 (port 445, SMB1/NT1)  share=$SMB_SHARE  user=$SMB_USER password=$SMB_PASS  folder=$SMB/share"
