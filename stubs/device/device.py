#!/usr/bin/env python3
# Stand-in for the storage device (H100 family): its REST API (/rest/1.0|1.1/...) served from a local folder, and its LAN-discovery answer over UDP.
"""
Start:
  python3 stubs/device/device.py --root DIR --user admin [--password PW] \
      --http-port 8080 --https-port 8443 --udp-port 37020 [--bind 127.0.0.1] [--state FILE] [--model H100]
      [--firmware V1.28.0_Build_200601] [--offer V1.29.0_Build_210101] [--system-status 3|4]
      [--disk-error DISK] [--tutk-ver 3.1.10] [--bt-port 6800] [--restart-secs 0]

Without --password (and none kept in the state file) the device is not activated: the admin has no
password until the app sets one (login set_account).

Each subfolder of DIR is one disk, seen by the app as /drives/<subfolder>; device paths map under DIR
and can't leave it. Deleted files go to <disk>/.recycle (hidden from listings). State that the
folder can't hold (issued access codes, users, albums, shortcuts, tasks, settings, serial number,
MAC) is kept in a JSON file, by default <parent of DIR>/<name of DIR>.device-state.json; a restart
forgets the issued access codes, as the device does.
HTTPS uses a self-signed certificate made at start with `openssl` into a temp dir.
"format" really empties the disk folder, as the device would. A disk folder that appears while it runs is
logged (config get_usb_log) as insertion event 2101 and pushed on the event stream. A disk folder without write
permission (chmod a-w) is reported read-only (status 7).

Firmware: it runs --firmware (kept in the state). With --offer, get_update_version_desc offers that version (else -2099),
dl_new_firmver streams {"nowdl", "totaldl"} and then {"code": 0, "msg"} (firmware_exist 1 from then on), and the
next restart (set_power power_mode 1, or set_update auto_opt 0) runs it; a restart keeps it away (no reply, no
discovery answer) for --restart-secs. System (login get_device_status
system_status): --system-status 3 (no system) or 4 (damaged) until deploy_system installs (mode 0: formats the
disks, clears the admin's password) or recovers it (mode 1); get_deploy_status streams its stage codes.
--disk-error DISK fails that disk's SMART check (config disk_manage, format_detection; an install can't format it).
Offline downloads: aria2's JSON-RPC (addUri, addTorrent, tellActive/Waiting/Stopped, pause, unpause, remove,
removeDownloadResult, get/changeGlobalOption) on --bt-port at /jsonrpc; http(s)/ftp tasks are fetched into their
dir, torrents and magnet links wait for peers (or metadata) that can't be reached here.

Replies are JSON with "code" first (0 = success; a rename's success has none, as the app reads it); a token it did not issue gets {"code": -1004}; while it is not
activated, has no disk or no running system, all but the open actions get {"code": -2605} (get_device_status
tells which).
Frames (file get_frame / get_list_by_frame): see media(); a frame is the files of one day (or initial).
Streamed lists (get_list, search, recycle_get_list) are segments "--myboundary\\r\\n" + {"list": [...]\\n}
(no newline before the next boundary), ending with a segment {"count": N}. Other streams send one JSON
object a segment: config get_hw_resource_info a reading every 2 s (/proc: cpu and memory %, upload and
download KB/s; temperature from /sys/class/thermal or -2018; fanspeed -2 = none), file
get_decompress_progress {"list": [jobs]} on each change, event get_event {"code": 0, "event": "changed"}
when the disks or shortcut folders change and {"code": 2101, "brief", "time", ...} for a disk put in, file find_duplicate_file {"list": [[{"filePath"}, ...] a group of equal
files], update modulize_get_status {"code", "id", "opt", "status", "nowdl", "totaldl"} until the plugin operation ends.
Backups: album backups go to <first disk>/Backup/<the phone's first dir_name>/<sub_dir>, WeChat backups to
<first disk>/Backup/[WeChat]<phone name>/<Photos|Videos|Documents|Musics|Others>; both kept per phone uuid
(a rename of the folder moves them there).
HDMI (/rest/1.0/hdmi preload_ctrl, play_ctrl): the picture the TV shows, and those around it, or the song or video it
plays (path, media_type, process: the ms it starts at), kept in the state's "hdmi".

LAN discovery (UDP, port --udp-port, bound to --bind): a datagram holding the JSON object
  {"type": "inquiry"}
is answered to its sender with one datagram holding the UTF-8 JSON object
  {"type": "device", "serial_no": "...", "ipv4": "127.0.0.1", "mask": "255.0.0.0",
   "mac": "aa-bb-cc-dd-ee-ff", "software_version": "V1.28.0_Build_200601", "dsp_version": "<--admin-phone>",
   "dev_desc": "FamilyCloud", "oem_info": "", "http_port": 8080, "https_port": 8443, "activated": 1}
which map onto SADP_DEVICE_INFO: szSerialNO, szIPv4Address, szIPv4SubnetMask, szMAC,
szDeviceSoftwareVersion, szDSPVersion, szDevDesc, szOEMinfo, wHttpPort, dwPort, byActivated
(activated is 0 while the admin has no password; dev_desc is the --model of a W100).
"""
import argparse, base64, hashlib, json, mimetypes, os, posixpath, random, re, shutil, socket, ssl, subprocess
import sys, tarfile, tempfile, threading, time, urllib.request, uuid, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

FIRMWARE, FIRMWARE_SIZE = "V1.28.0_Build_200601", 48 << 20  # the firmware it comes with; an offered package's size
ARGS = None
LOCK = threading.RLock()
STATE = {}
BOUNDARY = "--myboundary"


# ---------- state ----------
def load_state():
    global STATE
    try:
        with open(ARGS.state) as f:
            STATE = json.load(f)
    except (OSError, ValueError):
        STATE = {}
    STATE.setdefault("serial", "H100" + "".join(random.choice("0123456789ABCDEF") for _ in range(12)))
    STATE.setdefault("mac", "-".join("%02x" % random.randrange(256) for _ in range(6)))
    STATE.setdefault("rcode", uuid.uuid4().hex[:8])
    for k in ("codes", "settings", "nicknames", "recycle", "albums", "shortcuts", "tasks", "log", "backups"):
        STATE.setdefault(k, [] if k in ("recycle", "albums", "shortcuts", "log") else {})
    STATE["codes"] = {}  # a restarted device has forgotten the access codes it issued
    STATE.setdefault("users", {})
    STATE["users"].setdefault(ARGS.user, {"nickname": ARGS.user, "role": 0, "password": None})
    if ARGS.password:
        STATE["users"][ARGS.user]["password"] = ARGS.password
    STATE.setdefault("next_id", 1)
    STATE.setdefault("plugins", {"8": "V1.0.0"})  # plugin module id -> installed version
    STATE.setdefault("rconn_type", "ZENVIVIO")  # its relay: ZENVIVIO or TUTK
    for t in STATE.get("bt", {}).get("tasks", []):  # downloads cut off by a stop start again
        t["status"] = "waiting" if t["status"] == "active" else t["status"]
    STATE["firmware"] = ARGS.firmware or STATE.get("firmware", FIRMWARE)
    STATE["tutk_ver"] = ARGS.tutk_ver or STATE.get("tutk_ver", "3.1.10")  # its tunnel component's version
    STATE["admin_phone"] = ARGS.admin_phone or STATE.get("admin_phone", "")  # its admin's phone, as the cloud bound it
    if ARGS.offer and ARGS.offer != STATE["firmware"]:  # a newer firmware on the update server: downloaded by dl_new_firmver, installed at restart
        STATE["offer"] = {"version": ARGS.offer, "downloaded": False}
    if ARGS.system_status is not None:
        STATE["system_status"] = ARGS.system_status
    if ARGS.disk_error:
        STATE["smart_errors"] = ARGS.disk_error
    save_state()


def save_state():
    with LOCK:
        tmp = ARGS.state + ".tmp"
        with open(tmp, "w") as f:
            json.dump(STATE, f, indent=1)
        os.replace(tmp, ARGS.state)


def version_code(v):
    """V1.28.0_Build_200601 -> 0x01280000"""
    m = re.match(r"V(\d+)\.(\d+)\.(\d+)", v)
    return "0x%02d%02d%02d00" % tuple(int(x) for x in m.groups()) if m else "0x00000000"


DOWN = {"until": 0}  # while restarting, it answers nothing


def restart():
    """A restart: a downloaded offered firmware becomes the running one; it is away for --restart-secs."""
    DOWN["until"] = time.time() + ARGS.restart_secs
    o = STATE.get("offer")
    if o and o["downloaded"]:
        STATE["firmware"] = o["version"]
        del STATE["offer"]
        save_state()


def next_id():
    with LOCK:
        STATE["next_id"] += 1
        return STATE["next_id"]


# ---------- paths and disks ----------
def disks():
    names = sorted(n for n in os.listdir(ARGS.root) if not n.startswith(".") and os.path.isdir(os.path.join(ARGS.root, n)))
    types = ["disk_a", "disk_b", "udisk_a", "udisk_b", "sd"]
    out = []
    for i, n in enumerate(names):
        t = types[i] if i < len(types) else "udisk_%d" % i
        out.append({"name": n, "type": t, "uuid": hashlib.md5(n.encode()).hexdigest()[:16], "path": "/drives/" + n,
                    "external": 0 if t.startswith("disk") else 1})
    return out


def real(dev_path):
    """Device path (/drives/<disk>/...) -> real path under the root, or None if it leaves the root."""
    if not dev_path:
        return None
    p = posixpath.normpath("/" + dev_path.strip().lstrip("/"))
    if p == "/drives":
        rel = ""
    elif p.startswith("/drives/"):
        rel = p[8:]
    else:
        return None
    root = os.path.realpath(ARGS.root)
    r = os.path.realpath(os.path.join(root, rel))
    return r if r == root or r.startswith(root + os.sep) else None


def dev(real_path):
    rel = os.path.relpath(real_path, os.path.realpath(ARGS.root))
    return "/drives" if rel == "." else "/drives/" + rel.replace(os.sep, "/")


def hidden(name):
    return name.startswith(".recycle") or ".temptd_" in name


def du(path):
    total = 0
    for dp, dn, fn in os.walk(path):
        for n in fn:
            try:
                total += os.lstat(os.path.join(dp, n)).st_size
            except OSError:
                pass
    return total


def item(path, name=None):
    st = os.stat(path)
    isdir = os.path.isdir(path)
    d = dev(path)
    return {"name": name or os.path.basename(path), "isdir": 1 if isdir else 0, "ctime": int(st.st_ctime),
            "mtime": int(st.st_mtime), "size": 0 if isdir else st.st_size, "writeable": 1 if os.access(path, os.W_OK) else 0,
            "file_attr": 0, "double_backup_status": 0, **STATE.get("protect", {}).get(d, {}),
            "shortcuts": 1 if isdir and any(s["path"] == d for s in STATE["shortcuts"]) else 0}


def unique(path):
    base, ext = os.path.splitext(path)
    n = 1
    while os.path.exists(path):
        path = "%s(%d)%s" % (base, n, ext)
        n += 1
    return path


# ---------- tokens ----------
def now():
    """The device clock: the host's, moved by set_time."""
    return int(time.time() + STATE["settings"].get("time_offset", 0))


def activated():
    return bool(STATE["users"][ARGS.user].get("password"))


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def token_user(token):
    if token in STATE["codes"]:  # the W100 sends its access code as it got it
        return STATE["codes"][token]
    parts = (token or "").split(":")
    if len(parts) < 2:
        return None
    for code, user in list(STATE["codes"].items()):
        if md5(code + parts[1]) == parts[0]:
            return user
    return None


# ---------- operations ----------
def op_login(h, q, body):
    a = q.get("action")
    b = body if isinstance(body, dict) else {}
    if a == "login":
        name, pw = b.get("user_name", q.get("user_name", "")), b.get("password", q.get("password", ""))
        u = STATE["users"].get(name)
        fails = STATE["settings"].setdefault("login_fails", {})
        left = 5 - fails.get(name, 0)
        if left <= 0 and time.time() - STATE["settings"].get("lock_time", 0) < 60:
            return {"code": -1104, "msg": "too many attempts", "remaining_time": 0}
        if u is None or u["password"] != pw:
            fails[name] = fails.get(name, 0) + 1 if left > 0 else 1
            STATE["settings"]["lock_time"] = time.time()
            save_state()
            return {"code": -1103, "msg": "wrong password", "remaining_time": max(0, 5 - fails[name])}
        fails.pop(name, None)
        code = uuid.uuid4().hex
        STATE["codes"][code] = name
        save_state()
        return {"code": 0, "msg": "success", "access_token code": code, "time": now(), "role": u.get("role", 1)}
    if a == "logout":
        parts = q.get("access_token", "").split(":")
        for c in [c for c in STATE["codes"] if len(parts) > 1 and md5(c + parts[1]) == parts[0]]:
            del STATE["codes"][c]
        save_state()
        return {"code": 0}
    if a == "look_all_user":
        return {"code": 0, "user_list": [{"user_name": n, "nickname": u.get("nickname", n), "icon": "",
                                          "used_space": str(get_user_space(n))} for n, u in STATE["users"].items()]}
    if a == "create_user":
        name, pw = b.get("user_name", q.get("user_name", "")), b.get("password", q.get("password", ""))
        if not name or "/" in name or len(name) > 32:
            return {"code": -1109, "msg": "invalid user name"}
        if name in STATE["users"]:
            return {"code": -1107, "msg": "user name in use"}
        if len(pw) < 6:
            return {"code": -1106, "msg": "weak password"}
        STATE["users"][name] = {"password": pw, "nickname": b.get("nickname", name), "role": 1, "permit": b.get("permit", "")}
        save_state()
        return {"code": 0}
    if a == "get_device_status":
        return {"code": 0, "system_status": system_status(), "disk_from": 0, "network_status": 1}
    if a == "deploy_system":  # mode 0 installs the system afresh (formats the disks), mode 1 recovers it
        if not disks():
            return {"code": -2607, "msg": "no disk"}
        if not DEPLOY.get("codes"):
            deploy(q.get("mode", "0"))
        return {"code": 0}
    if a == "get_deploy_status":
        if not DEPLOY.get("codes") and STATE.get("system_status") == 5:  # one that was under way goes on
            deploy("1")
        return deploy_stream(h)
    if a == "format_detection":  # the disks' health report
        bad = [d["type"] for d in disks() if smart(d) == "error"]
        return {"code": 0, "errcode": 1 if bad else 0, "disk_list": [{"disk_type": d["type"], "smart_status": smart(d)}
                                                                   for d in disks()]}
    if a == "get_dev_name":
        return {"code": 0, "time": now(), "dev_name": STATE["settings"].get("dev_name", ARGS.model)}
    if a == "set_dev_name":
        name = q.get("dev_name", "").strip()
        if not name:
            return {"code": -1, "msg": "empty name"}
        STATE["settings"]["dev_name"] = name
        save_state()
        return {"code": 0}
    if a == "set_account":  # first setup: the admin's password, while none is set
        if activated():
            return {"code": -1102, "msg": "already activated"}
        if len(b.get("password", "")) < 6:
            return {"code": -1106, "msg": "weak password"}
        STATE["users"][ARGS.user]["password"] = b["password"]
        if b.get("wifi_password"):  # W100: its hotspot's password, chosen at first setup
            STATE["settings"]["wifi_password"] = b["wifi_password"]
        if b.get("dev_name"):
            STATE["settings"]["dev_name"] = b["dev_name"]
        save_state()
        return {"code": 0}
    if a == "change_account":
        u = STATE["users"].get(b.get("user_name", ""))
        if u is None or u["password"] != b.get("password"):
            return {"code": -1103, "msg": "wrong password", "remaining_time": 0}
        if len(b.get("new_password", "")) < 6:
            return {"code": -1106, "msg": "weak password"}
        u["password"] = b["new_password"]
        save_state()
        return {"code": 0, "msg": "success"}
    if a == "get_disk_repair_stat":
        return {"code": 0}
    g = STATE["settings"].setdefault("guest", {"mode": "0"})  # W100 guest sharing
    if a == "create_guest":  # rcode: the random code the QR code carries; the body: expire_time, permit
        if not q.get("rcode"):
            return {"code": -1, "return": "no rcode"}
        g.update(mode="1", rcode=q["rcode"], permit=b)
    elif a == "delete_guest":
        STATE["settings"]["guest"] = {"mode": "0"}
    elif a == "set_guest":
        g["mode"] = "1" if q.get("mode") == "1" else "0"
    elif a == "get_guest_status":
        return {"code": 0, "mode": g["mode"]}
    else:
        return None
    save_state()
    return {"code": 0, "rcode": g["rcode"]} if a == "create_guest" else {"code": 0}


def system_status():
    """0 not activated, 1 running, 2 no disk; or the one set: 3 no system, 4 damaged, 5 being deployed."""
    if STATE.get("system_status") is not None:
        return STATE["system_status"]
    return (1 if activated() else 0) if disks() else 2


def smart(d):
    return "error" if d["name"] in STATE.get("smart_errors", []) else "normal"


DEPLOY = {}  # the install or recovery under way: its stage codes so far


def deploy(mode):
    """Stages a second apart: -2602 downloading, -2603 installing, then -2604 rebooting (an install, after which
    the admin has no password and the disks are empty), -502 recovered (files and account kept), or -2606 when a
    disk with a SMART error can't be formatted."""
    STATE["system_status"] = 5
    DEPLOY["codes"] = []

    def run():
        for c in (-2602, -2603):
            DEPLOY["codes"].append(c)
            time.sleep(1)
        with LOCK:
            end = -502 if mode == "1" else -2606 if any(smart(d) == "error" for d in disks()) else -2604
            if end == -2604:
                for d in disks():
                    wipe(d)
                STATE["users"][ARGS.user]["password"], STATE["codes"] = None, {}
            STATE["system_status"] = 3 if end == -2606 else None
            save_state()
            DEPLOY["codes"].append(end)
    threading.Thread(target=run, daemon=True).start()


def deploy_stream(h):
    """Streams each stage code as it is reached, until the last; {"code": -2608} when nothing is deploying."""
    h.start_stream()
    sent = 0
    try:
        for _ in range(120):
            codes = DEPLOY.get("codes") or [-2608]
            for c in codes[sent:]:
                h.wfile.write(('%s\r\n{"code": %d}' % (BOUNDARY, c)).encode())
                h.wfile.flush()
            sent = len(codes)
            if codes[-1] not in (-2602, -2603):
                break
            time.sleep(0.3)
    except OSError:
        pass
    if DEPLOY.get("codes") and DEPLOY["codes"][-1] not in (-2602, -2603):
        DEPLOY.clear()
    return True


def get_user_space(name):
    return sum(du(os.path.join(ARGS.root, d["name"])) for d in disks()) if STATE["users"].get(name, {}).get("role") == 0 else 0


def op_quota(h, q, body):
    if q.get("action") != "get_space":
        return None
    out, top = [], {}
    rp = real(q.get("path", ""))
    ejected = STATE["settings"].get("ejected", [])
    for d in disks():
        p = os.path.join(ARGS.root, d["name"])
        used = du(p)
        sv = os.statvfs(p)
        out.append({"disk_type": d["type"], "disk_path": d["path"], "disk_name": d["name"],
                    "disk_nickname": STATE["nicknames"].get(d["uuid"], d["name"]), "disk_uuid": d["uuid"],
                    "status": "umounted" if d["uuid"] in ejected else "mounted" if os.stat(p).st_mode & 0o222 else "7",  # 7: read-only
                    "used": used,
                    "total_space": used + sv.f_bavail * sv.f_frsize, "external_disk": d["external"],
                    "smart_status": 0, "DLNA": 0})
        if rp and (rp + os.sep).startswith(real(d["path"]) + os.sep):  # with path: that disk's fields at the top too
            top = out[-1]
    return dict({"code": 0}, disk_list=out, **top)


def stream_list(h, key, items):
    h.start_stream()
    for i in range(0, len(items), 50):
        h.wfile.write(("%s\r\n{\"%s\": %s\n}" % (BOUNDARY, key, json.dumps(items[i:i + 50], ensure_ascii=False))).encode())
        h.wfile.flush()
    h.wfile.write(("%s\r\n{\"count\": %d}" % (BOUNDARY, len(items))).encode())
    return True


DOCS = (".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt")


def media(q):
    """Files of q's type (picture|video|music|document|all) under q's path (or in album_id), sorted by q's
    mode (0 newest first, 1 oldest first, 2/3 by name), each with its frame: its day, or in name modes its
    initial; sd/ed (yyyyMMdd, -1: no bound) bound the day."""
    t, mode = q.get("type", "all"), int(q.get("mode") or 0)
    al = next((x for x in STATE["albums"] if x["album_id"] == q.get("album_id")), None)
    if al:
        paths = [real(p) for p in al["files"] if real(p) and os.path.isfile(real(p))]
    else:
        paths = []
        for dp, dn, fn in os.walk(real(q.get("path") or "") or real("/drives")):
            dn[:] = [n for n in dn if not hidden(n)]
            paths += [os.path.join(dp, n) for n in fn if not hidden(n)]
    out = []
    for p in paths:
        mt = (mimetypes.guess_type(p)[0] or "").split("/")[0]
        kind = "document" if p.lower().endswith(DOCS) else {"image": "picture", "audio": "music"}.get(mt, mt)
        it = dict(item(p), path=dev(p))
        day = time.strftime("%Y-%m-%d", time.localtime(it["mtime"]))
        sd, ed = (q.get(k) if q.get(k) not in (None, "", "-1") else None for k in ("sd", "ed"))
        if (t != "all" and kind != t) or (sd and day.replace("-", "") < sd) or (ed and day.replace("-", "") > ed):
            continue
        it["frame"] = day if mode < 2 else (it["name"][:1].upper() or "#")
        out.append(it)
    if mode < 2:
        out.sort(key=lambda x: x["mtime"], reverse=(mode == 0))
    else:
        out.sort(key=lambda x: x["name"].lower(), reverse=(mode == 3))
    return out


def op_file(h, q, body):
    a = q.get("action")
    kind = re.match(r"get_(picture|music|video|document)_list$", a or "")
    if kind:  # W100 category list, newest first; limit "a-b" is the rows a..b
        files = [dict(f, stime=f["mtime"]) for f in media({"type": kind.group(1), "mode": "0"})]
        lo, _, hi = q.get("limit", "").partition("-")
        if lo.isdigit() and hi.isdigit():
            files = files[int(lo):int(hi) + 1]
        return {"code": 0, kind.group(1) + "_list": files}
    if a in ("get_frame", "get_list_by_frame"):
        files = media(q)
        if a == "get_list_by_frame":  # the files of the frames from..to, at most limit
            lo, hi = sorted([q.get("from", ""), q.get("to", "")])
            sel = [f for f in files if not hi or lo <= f["frame"] <= hi]  # none given: the whole category (old firmware)
            return {"code": 0, "list": sel[:int(q["limit"])] if q.get("limit") else sel}
        frames = []  # consecutive files of one frame make one {"time", "count"}
        for f in files:
            if frames and frames[-1]["time"] == f["frame"]:
                frames[-1]["count"] += 1
            else:
                frames.append({"time": f["frame"], "count": 1})
        return {"code": 0, "frame_list": frames}
    path = q.get("path") or q.get("recyclepath")
    rp = real(path) if path else None
    if a in ("download", "get_thumbnail", "moviethumb_download"):
        if not rp or not os.path.isfile(rp):
            return {"code": -4126, "msg": "file not exist"}
        if a == "moviethumb_download" or (a == "get_thumbnail" and not (mimetypes.guess_type(rp)[0] or "").startswith("image/")):
            return {"code": -4126, "msg": "no thumbnail"}
        return h.send_file(rp, int(q.get("offset") or 0))
    if a == "get_info":
        if not rp or not os.path.exists(rp):
            return {"code": -2009, "msg": "file not exist"}
        d = item(rp)
        return {"path": dev(rp), "size": d["size"], "mtime": d["mtime"], "ctime": d["ctime"], "isdir": d["isdir"],
                "writeable": d["writeable"], "double_backup_status": d["double_backup_status"]}
    if a == "get_fail_file":  # a protected folder's failure: none kept, so file_status 0
        p = real(unq(q.get("path", "")))
        if not p or not os.path.exists(p):
            return {"code": -2009, "msg": "file not exist"}
        return {"code": 0, "file_status": 0, "source": dev(p), "dest": dev(p)}
    if a == "get_picture_information":
        if not rp or not os.path.isfile(rp):
            return {"code": -2009}
        st = os.stat(rp)
        return {"code": 0, "name": os.path.basename(rp), "mtime": int(st.st_mtime),
                "date": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(st.st_mtime)),
                "list": [{"key": "size", "value": str(st.st_size)}, {"key": "type", "value": mimetypes.guess_type(rp)[0] or ""}]}
    if a == "get_list":
        if not rp or not os.path.isdir(rp):
            return {"code": -4126, "msg": "file not exist"}
        items = [item(os.path.join(rp, n)) for n in sorted(os.listdir(rp)) if not hidden(n)]
        return stream_list(h, "list", items)
    if a in ("search", "content_search"):
        kw = q.get("keyword", "").lower()
        base = rp or real("/drives")
        found = []
        for dp, dn, fn in os.walk(base):
            dn[:] = [n for n in dn if not hidden(n)]
            for n in dn + fn:
                if kw in n.lower() and not hidden(n):
                    it = item(os.path.join(dp, n))
                    it["path"] = dev(os.path.join(dp, n))
                    found.append(it)
        return stream_list(h, "search_list", found)
    if a == "count_dir":
        if not rp or not os.path.isdir(rp):
            return {"code": -4126}
        dc = fc = ts = 0
        for dp, dn, fn in os.walk(rp):
            dn[:] = [n for n in dn if not hidden(n)]
            dc += len(dn)
            for n in fn:
                if not hidden(n):
                    fc += 1
                    ts += os.lstat(os.path.join(dp, n)).st_size
        return {"code": 0, "dir_count": dc, "file_count": fc, "total_size": ts}
    if a == "mkdir":
        if not rp or rp == real("/drives"):
            return {"code": -1, "msg": "bad path"}
        os.makedirs(rp, exist_ok=True)
        return {"code": 0, "path": dev(rp)}
    if a in UPLOADS:
        return h.receive_upload(q)
    if a == "rename":
        src, dst = real(q.get("old_name")), real(q.get("new_name"))
        if not src or not dst or not os.path.exists(src):
            return {"code": -2009, "msg": "file not exist"}
        if os.path.exists(dst):
            return {"code": -2041, "msg": "name in use"}
        os.rename(src, dst)
        for s in STATE["shortcuts"]:
            if s["path"] == dev(src):
                s["path"], s["shortcuts_name"] = dev(dst), os.path.basename(dst)
        for dirs in (STATE["backups"].get("dirs", {}), STATE["backups"].get("wechat_dirs", {})):
            for u, d in dirs.items():  # a phone's backup folder (or one above it) renamed: its backups go there
                if d == dev(src) or d.startswith(dev(src) + "/"):
                    dirs[u] = dev(dst) + d[len(dev(src)):]
        save_state()
        return {"path": dev(dst)}  # a rename's success has no "code"
    if a == "delete":
        if not rp or not os.path.exists(rp) or rp in [real(d["path"]) for d in disks()] + [real("/drives")]:
            return {"code": -2009, "msg": "file not exist"}
        if q.get("recycle", "1") == "0":
            shutil.rmtree(rp) if os.path.isdir(rp) else os.remove(rp)
            return {"code": 0}
        disk = real("/drives/" + dev(rp).split("/")[2])
        binp = os.path.join(disk, ".recycle")
        os.makedirs(binp, exist_ok=True)
        dest = os.path.join(binp, "%d_%s" % (next_id(), os.path.basename(rp)))
        d = item(rp)
        size = du(rp) if d["isdir"] else d["size"]
        os.rename(rp, dest)
        STATE["recycle"].append({"name": d["name"], "deltime": int(time.time()), "isdir": d["isdir"], "size": size,
                                 "file_attr": 0, "thumb": 1 if (mimetypes.guess_type(rp)[0] or "").startswith("image/") else 0,
                                 "srcpath": dev(rp), "recyclepath": dev(dest), "livesize": 0, "livephoto": ""})
        save_state()
        return {"code": 0}
    if a == "recycle_get_list":
        return stream_list(h, "list", [r for r in STATE["recycle"] if real(r["recyclepath"]) and os.path.exists(real(r["recyclepath"]))])
    if a in ("file_recovery", "recycle_file_delete"):
        rpath = q.get("recyclepath") or path
        ent = next((r for r in STATE["recycle"] if r["recyclepath"] == rpath), None)
        src = real(rpath)
        if not ent or not src or not os.path.exists(src):
            return {"code": -2009, "msg": "file not exist"}
        STATE["recycle"].remove(ent)
        if a == "file_recovery":
            dst = unique(real(ent["srcpath"]))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.rename(src, dst)
        else:
            shutil.rmtree(src) if os.path.isdir(src) else os.remove(src)
        save_state()
        return {"code": 0, "size": ent["size"], "mtime": ent["deltime"]}
    if a == "recycle_clear":
        for d in disks():
            shutil.rmtree(os.path.join(ARGS.root, d["name"], ".recycle"), ignore_errors=True)
        STATE["recycle"] = []
        save_state()
        return {"code": 0}
    if a in ("copy", "move"):
        t = add_task({"from": q.get("from"), "to": q.get("to"), "action": a, "mode": int(q.get("mode") or 0),
                      "atid": q.get("atid", ""), "uuid": q.get("uuid", "")})
        return {"code": 0, "task_id": t["task_id"], "task_status": t["task_status"], "atid": t["atid"], "mode": t["mode"],
                "type": int(q.get("type") or 1)}
    if a == "get_shortcuts_list":
        if not STATE["shortcuts"]:
            return {"code": 0}
        return {"list": STATE["shortcuts"]}
    if a == "set_shortcuts_attr":
        p = real(path)
        if not p or not os.path.isdir(p):
            return {"code": -2009}
        STATE["shortcuts"] = [s for s in STATE["shortcuts"] if s["path"] != dev(p)]
        if q.get("shortcuts_attr") == "1":
            STATE["shortcuts"].append({"shortcuts_id": next_id(), "shortcuts_name": q.get("dir_name") or os.path.basename(p),
                                       "double_backup_status": 0, "file_attr": 0, "path": dev(p),
                                       "ctime": str(now())})  # seconds, as the list shows it
        save_state()
        return {"code": 0}
    if a in ("delete_shortcuts_folder", "update_shortcuts_sort", "update_shortcuts_list"):
        paths = strings(body)
        if a == "delete_shortcuts_folder":
            STATE["shortcuts"] = [s for s in STATE["shortcuts"] if s["path"] not in paths]
        elif a == "update_shortcuts_sort":
            order = {p: i for i, p in enumerate(paths)}
            STATE["shortcuts"].sort(key=lambda s: order.get(s["path"], len(order)))
        else:  # {"list": [{"shortcuts_id", "shortcuts_name", "path"}]}: the shortcuts kept, in this order
            kept = {s["path"]: s for s in STATE["shortcuts"]}
            STATE["shortcuts"] = [dict(kept.get(s["path"], {"double_backup_status": 0, "file_attr": 0,
                                                             "ctime": str(now())}), **s)
                                  for s in (body or {}).get("list", []) if isinstance(s, dict) and "path" in s]
        save_state()
        return {"code": 0}
    if a == "get_user_space":
        return {"code": 0, "used_space": get_user_space(q.get("user_name", ""))}
    b = STATE["backups"]
    if a == "get_uuid_backup_upload_uuid":  # type 1: this phone has backed up here before
        return {"code": 0, "type": 1 if q.get("uuid", "") in b.get("dirs", {}) else 0}
    if a in ("get_backup_upload_path", "get_wechat_backup_upload_path"):
        return {"code": 0, "path": backup_dir(q) if a == "get_backup_upload_path" else wechat_dir(q)}
    if a == "get_backup_upload_node":
        return {"code": 0, "mtime": b.get("nodes", {}).get(q.get("uuid", "") + "/" + q.get("sub_dir", ""), 0)}
    if a == "get_wechat_backup_upload_node":
        nodes = b.get("wechat_nodes", {}).get(q.get("uuid", ""), {})
        return {"code": 0, "list": [{"type": t, "mtime": m} for t, m in nodes.items()]}
    if a in ("check_backup_upload", "check_wechat_backup_upload"):
        # the body's files ({"list": [{fileName, ctime, mtime, stime}]}) not yet in the backup folder
        if a == "check_wechat_backup_upload":
            folder = posixpath.join(wechat_dir(q), WECHAT_TYPES.get(q.get("type", ""), "Others"))
        else:
            sub = q.get("sub_dir") or b.get("subdirs", {}).get(q.get("uuid", "") + "/" + q.get("sub_dir_uuid", ""))
            folder = posixpath.join(backup_dir(q), sub) if sub else None
        files = [f for f in (body or {}).get("list", []) if isinstance(f, dict)] if isinstance(body, dict) else []
        missing = [f for f in files if not folder or not real(posixpath.join(folder, f.get("fileName", "")))
                   or not os.path.isfile(real(posixpath.join(folder, f.get("fileName", ""))))]
        return {"code": 0, "list": missing}
    if a == "find_duplicate_file":  # groups of equal files (size, then md5 of the content) on the disks
        by_size, groups = {}, {}
        for dp, dn, fn in os.walk(real("/drives")):
            dn[:] = [n for n in dn if not hidden(n)]
            for n in fn:
                if not hidden(n) and os.path.isfile(os.path.join(dp, n)):
                    by_size.setdefault(os.path.getsize(os.path.join(dp, n)), []).append(os.path.join(dp, n))
        for size, paths in by_size.items():
            for p in paths if len(paths) > 1 else []:
                with open(p, "rb") as f:
                    groups.setdefault((size, hashlib.md5(f.read()).hexdigest()), []).append({"filePath": dev(p)})
        return stream_list(h, "list", [g for g in groups.values() if len(g) > 1])
    if a == "decompress":
        return decompress(rp, q)
    if a == "get_decompress_progress":
        return decompress_stream(h)
    return None


def strings(o):
    if isinstance(o, str):
        return [o]
    if isinstance(o, dict):
        o = list(o.values())
    return [s for x in o for s in strings(x)] if isinstance(o, list) else []


WECHAT_TYPES = {"1": "Photos", "2": "Videos", "3": "Documents", "4": "Musics", "5": "Others"}


def backup_dir(q):
    """The phone's (uuid's) album backup folder on the first disk, named by the first dir_name it brought."""
    d = disks()
    dirs = STATE["backups"].setdefault("dirs", {})
    if q.get("uuid", "") not in dirs:
        dirs[q.get("uuid", "")] = "%s/Backup/%s" % (d[0]["path"] if d else "/drives", q.get("dir_name") or q.get("uuid") or "phone")
        save_state()
    return dirs[q.get("uuid", "")]


def wechat_dir(q):
    """The phone's WeChat backup folder on the first disk: Backup/[WeChat]<phone name>, with a type folder each."""
    d = disks()
    dirs = STATE["backups"].setdefault("wechat_dirs", {})
    if q.get("uuid", "") not in dirs:
        name = re.sub(r"^\[[^\]]*\]", "", q.get("dir_name") or "") or q.get("uuid") or "phone"
        dirs[q.get("uuid", "")] = "%s/Backup/[WeChat]%s" % (d[0]["path"] if d else "/drives", name)
        save_state()
    return dirs[q.get("uuid", "")]


# ---------- online decompression ----------
DECOMP = []  # jobs: {"path", "dest", "status" (0 running, 1 done, 2 failed), "progress" %}


def decompress(rp, q):
    """Unpacks a zip or tar archive into a new folder beside it; -2 when a password is needed or wrong."""
    if not rp or not os.path.isfile(rp):
        return {"code": -2009, "msg": "file not exist"}
    pw = q.get("password", "").encode() or None
    if zipfile.is_zipfile(rp):
        with zipfile.ZipFile(rp) as z:
            enc = [i for i in z.infolist() if i.flag_bits & 1]
            if enc:
                try:
                    z.open(enc[0], pwd=pw).read(1)
                except (RuntimeError, zipfile.BadZipFile, TypeError):
                    return {"code": -2, "msg": "password"}
    elif not tarfile.is_tarfile(rp):
        return {"code": -1, "msg": "not an archive"}
    base = os.path.splitext(rp)[0][:-4] if rp.endswith((".tar.gz", ".tar.xz")) else os.path.splitext(rp)[0]
    dest = base if q.get("cover") == "1" else unique(base)
    job = {"path": dev(rp), "dest": dev(dest), "status": 0, "progress": 0}
    DECOMP.append(job)

    def run():
        try:
            if zipfile.is_zipfile(rp):
                with zipfile.ZipFile(rp) as z:
                    names = z.namelist()
                    for i, n in enumerate(names):
                        z.extract(n, dest, pwd=pw)  # zipfile keeps the names inside dest
                        job["progress"] = 100 * (i + 1) // len(names)
            else:
                with tarfile.open(rp) as t:
                    t.extractall(dest, filter="data")
            job["status"], job["progress"] = 1, 100
        except (OSError, RuntimeError, TypeError, zipfile.BadZipFile, tarfile.TarError):
            job["status"] = 2
    threading.Thread(target=run, daemon=True).start()
    return {"code": 0, "path": dev(dest)}


def decompress_stream(h):
    """Streams {"list": [jobs]} on each change, until every job has ended."""
    h.start_stream()
    last = None
    try:
        for _ in range(3600):
            cur = json.dumps({"list": DECOMP})
            if cur != last:
                h.wfile.write(("%s\r\n%s" % (BOUNDARY, cur)).encode())
                h.wfile.flush()
                last = cur
            if all(j["status"] for j in DECOMP):
                break
            time.sleep(0.5)
    except OSError:
        pass
    return True


# ---------- copy / move tasks ----------
TASK_Q = []
RUNNING = set()  # ids (str) of the tasks being worked on
TASK_CV = threading.Condition(LOCK)


def add_task(t):
    with LOCK:
        t.update({"task_id": next_id(), "task_status": 0, "create_time": int(time.time()), "done_time": 0, "complete_size": 0})
        STATE["tasks"][str(t["task_id"])] = t
        TASK_Q.append(t)
        TASK_CV.notify_all()
        save_state()
    return t


def task_worker():
    while True:
        with LOCK:
            while not TASK_Q:
                TASK_CV.wait()
            t = TASK_Q.pop(0)
        if t["task_status"] != 0:
            continue
        t["started"] = True
        RUNNING.add(str(t["task_id"]))
        src, dst = real(t["from"]), real(t["to"])

        def copy(a, b):  # counts the bytes; waits while paused (2), stops when cancelled (1)
            while t["task_status"] == 2:
                time.sleep(0.5)
            if t["task_status"] == 1:
                raise OSError("cancelled")
            if t["action"] != "backup" or not os.path.exists(b) or os.path.getsize(b) != os.path.getsize(a):
                shutil.copy2(a, b)
            t["complete_size"] += os.path.getsize(a)
        try:
            if not src or not dst or not os.path.exists(src) or dst.startswith(src + os.sep):
                raise OSError("bad path")
            t["total_size"] = du(src) if os.path.isdir(src) else os.path.getsize(src)
            if t["action"] == "backup":  # the source's contents into dst, files already there skipped
                shutil.copytree(src, dst, copy_function=copy, dirs_exist_ok=True,
                                ignore=lambda d, names: [n for n in names if hidden(n)])
                dst = None
            elif os.path.exists(dst):
                if t["mode"] == 2:
                    dst = None
                elif t["mode"] == 1:
                    shutil.rmtree(dst) if os.path.isdir(dst) else os.remove(dst)
                else:
                    dst = unique(dst)
            if dst:
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if t["action"] == "move":
                    shutil.move(src, dst, copy_function=copy)
                elif os.path.isdir(src):
                    shutil.copytree(src, dst, copy_function=copy)
                else:
                    copy(src, dst)
            t["task_status"], t["complete_size"] = 4, t["total_size"]
        except (OSError, shutil.Error):
            t["task_status"] = 1 if t["task_status"] == 1 else 5
        t["done_time"] = int(time.time())
        RUNNING.discard(str(t["task_id"]))
        with LOCK:
            TASK_CV.notify_all()
            save_state()


def overall_status():
    st = [t["task_status"] for t in STATE["tasks"].values()]
    return 0 if 0 in st else 5 if 5 in st else 4


def op_task(h, q, body):
    a = q.get("action")
    if a == "add_multi_task":
        out = []
        for r in (body or {}).get("taskList", []):
            t = add_task({"from": r.get("from"), "to": r.get("to"), "action": r.get("action", "copy"), "mode": int(r.get("mode") or 0),
                          "atid": r.get("atid", ""), "uuid": r.get("uuid", "")})
            out.append({"atid": t["atid"], "code": 0, "mode": t["mode"], "taskId": t["task_id"], "taskStatus": t["task_status"],
                        "task_id": t["task_id"], "task_status": t["task_status"]})
        return {"code": 0, "mode": out[0]["mode"] if out else 0, "taskStatus": out, "taskList": out}
    if a == "set_task_status":
        t = STATE["tasks"].get(q.get("task_id", ""))
        if not t:
            return {"code": -1, "msg": "no such task"}
        new = int(q.get("task_status") or 1)
        if t["task_status"] in (0, 2) and new in (1, 2):  # cancel or pause
            t["task_status"] = new
        elif t["task_status"] == 2 and new == 0:  # resume: a task paused before it started is queued again
            t["task_status"] = 0
            if t not in TASK_Q and not t.get("started"):
                TASK_Q.append(t)
                TASK_CV.notify_all()
        save_state()
        return {"code": 0}
    if a == "get_task_status":
        t = next((t for t in STATE["tasks"].values() if t["atid"] == q.get("atid") or str(t["task_id"]) == q.get("task_id")), None)
        if not t:
            return {"code": -1, "msg": "no such task"}
        return {"code": 0, "task_id": t["task_id"], "task_status": t["task_status"], "atid": t["atid"],
                "create_time": t["create_time"], "done_time": t["done_time"], "complete_size": t.get("complete_size", 0),
                "total_size": t.get("total_size", 0), "finish": t["task_status"] in (1, 4, 5)}
    if a == "get_all_task_status":
        h.start_stream()
        last, end = None, time.time() + 60
        while time.time() < end:
            with LOCK:
                s = overall_status()
            if s != last:
                h.wfile.write(('%s\r\n{ "code": 0, "msg": "success", "task_status": %d }' % (BOUNDARY, s)).encode())
                h.wfile.flush()
                last = s
            with LOCK:
                TASK_CV.wait(5)
        return True
    if a == "get_backup_task_list":  # the disk-to-disk backups, by state
        bt = [dict(task_id=str(t["task_id"]), **{k: t[k] for k in ("action", "from", "to", "task_status", "done_time")})
              for t in STATE["tasks"].values() if t["action"] == "backup"]
        return {"code": 0, "run_list": {"list_cm": [t for t in bt if t["task_status"] in (0, 2) and t["task_id"] in RUNNING]},
                "wait_list": {"list_cm": [t for t in bt if t["task_status"] in (0, 2) and t["task_id"] not in RUNNING]},
                "done_list": {"list_cm": [t for t in bt if t["task_status"] not in (0, 2)]}}
    if a == "get_pair_backup_task_list":  # the folders kept on both disks (pair_backup set_protect_file)
        return {"code": 0, "list_cm": [{"action": "double_backup", "path": p, "task_status": 0}
                                       for p, v in STATE.get("protect", {}).items() if v.get("double_backup_status")]}
    return None


# ---------- device settings ----------
def mem_mb():
    try:
        with open("/proc/meminfo") as f:
            return int(f.readline().split()[1]) // 1024
    except (OSError, ValueError, IndexError):
        return 0


def hw_sample():
    """(cpu busy, cpu total) jiffies, memory used %, (received, sent) bytes of the network, from /proc."""
    try:
        with open("/proc/stat") as f:
            c = [int(x) for x in f.readline().split()[1:]]
        with open("/proc/meminfo") as f:
            m = {l.split(":")[0]: int(l.split()[1]) for l in f}
        with open("/proc/net/dev") as f:
            rows = [l.split(":")[1].split() for l in f if ":" in l and l.split(":")[0].strip() != "lo"]
        return ((sum(c) - c[3] - (c[4] if len(c) > 4 else 0), sum(c)),
                100 - 100 * m.get("MemAvailable", m.get("MemFree", 0)) // max(1, m["MemTotal"]),
                (sum(int(r[0]) for r in rows), sum(int(r[8]) for r in rows)))
    except (OSError, ValueError, IndexError, KeyError):
        return None


def temperature():
    temps = []
    for d in sorted(os.listdir("/sys/class/thermal")) if os.path.isdir("/sys/class/thermal") else []:
        try:
            with open("/sys/class/thermal/%s/temp" % d) as f:
                temps.append(int(f.read()) // 1000)
        except (OSError, ValueError):
            pass
    return max(temps) if temps else -2018  # -2018: no reading, the app keeps its display


def hw_stream(h):
    """Streams a reading every 2 s (cpu/memory %, upload/download KB/s, temperature, fan, disks)
    until the app hangs up."""
    h.start_stream()
    last, end = hw_sample(), time.time() + 600
    try:
        while time.time() < end:
            time.sleep(2)
            cur = hw_sample()
            if not cur or not last:
                cpu = mem = up = down = -1
            else:
                (b0, t0), _, (r0, s0) = last
                (b1, t1), mem, (r1, s1) = cur
                cpu = 100 * (b1 - b0) // max(1, t1 - t0)
                up, down = (s1 - s0) // 2048, (r1 - r0) // 2048
            last = cur
            ejected = STATE["settings"].get("ejected", [])
            disk_list = [{"disk_type": d["type"], "disk_nickname": STATE["nicknames"].get(d["uuid"], d["name"]),
                          "disk_status": "umounted" if d["uuid"] in ejected else "mounted", "smart_status": smart(d)}
                         for d in disks() if not d["external"]]
            info = {"cpu": cpu, "memory": mem, "upload": up, "download": down, "temperature": temperature(),
                    "fanspeed": -2, "disk_manage": disk_list}
            h.wfile.write(("%s\r\n%s" % (BOUNDARY, json.dumps(info, ensure_ascii=False))).encode())
            h.wfile.flush()
    except OSError:
        pass
    return True


W100_MODES, W100_BANDS = ("local", "router"), ("2.4G", "5G")


def networks():
    """The Wi-Fi networks in range: the JSON list in wifi.json beside the state file, each
    {ssid, mac, auth_type, channel, signal, password}; none without it."""
    try:
        with open(os.path.join(os.path.dirname(ARGS.state), "wifi.json")) as f:
            return json.load(f)
    except (OSError, ValueError):
        return []


def battery():
    for n in sorted(os.listdir("/sys/class/power_supply")) if os.path.isdir("/sys/class/power_supply") else []:
        try:
            with open("/sys/class/power_supply/%s/capacity" % n) as f:
                return f.read().strip()
        except OSError:
            pass
    return "101"  # on mains: full


def op_wifi(a, q, body):
    """W100 Wi-Fi: its mode, band, hotspot password, and the networks in range it saves and joins."""
    s, b = STATE["settings"], body if isinstance(body, dict) else {}
    w = s.setdefault("wifi", {"mode": "local", "frequency": "2.4G", "saved": [], "connected": ""})
    if a == "get_battery_data":
        return {"code": 0, "battery_remain_percent": battery()}
    if a == "get_user_count":
        return {"code": 0, "count": str(len(set(STATE["codes"].values())))}
    if a == "get_wifi_mode":
        return {"code": 0, "current_mode": w["mode"], "mode_list": [{"mode": m} for m in W100_MODES]}
    if a == "get_wifi_frequency":
        return {"code": 0, "current_frequency": w["frequency"], "frequency_list": [{"frequency": f} for f in W100_BANDS]}
    near = {n["mac"]: n for n in networks()}
    if a == "get_current_wifi":
        return dict({"code": 0}, **({"ssid": near[w["connected"]]["ssid"]} if w["connected"] in near else {}))
    if a in ("get_wifi_list", "get_wifi_list_v2"):
        macs = [x["mac"] for x in w["saved"]]
        row = lambda n: {"ssid": n["ssid"], "mac": n["mac"], "auth_type": n.get("auth_type", "WPA2"), "channel": n.get("channel", 1),
                         "signal intensity": n.get("signal", -50), "save_flag": 1 if n["mac"] in macs else 0,
                         "mac connected": w["connected"], "mac connecting": ""}
        out = {"code": 0, "list": [row(n) for n in near.values()]}
        if a == "get_wifi_list_v2":
            out["save_list"] = [row(n) for n in w["saved"]]
        return out
    if a == "set_wifi_mode" and q.get("mode") in W100_MODES:
        w["mode"] = q["mode"]
    elif a == "set_wifi_frequency" and q.get("frequency") in W100_BANDS:
        w["frequency"] = q["frequency"]
    elif a == "connect_wifi":  # success answers save_flag alone
        n, kept = near.get(b.get("mac")), next((x for x in w["saved"] if x["mac"] == b.get("mac")), None)
        if n is None:
            return {"code": -1, "msg": "not in range"}
        pw = b.get("password") or (kept or {}).get("password", "")
        if n.get("auth_type", "WPA2") != "OPEN" and pw != n.get("password"):
            return {"code": -2026, "msg": "incorrect password"}
        w["saved"] = [x for x in w["saved"] if x["mac"] != n["mac"]] + [dict(n, password=pw)]
        w["connected"] = n["mac"]
        save_state()
        return {"save_flag": 1}
    elif a == "forget_wifi":
        if not any(x["mac"] == b.get("mac") for x in w["saved"]):
            return {"code": -1, "msg": "not saved"}
        w["saved"] = [x for x in w["saved"] if x["mac"] != b.get("mac")]
        w["connected"] = "" if w["connected"] == b.get("mac") else w["connected"]
    elif a == "save_wifi_password":  # the hotspot's password
        pw = b.get("new_password", "")
        if len(pw) < 8 or len(pw) > 63:
            return {"code": -2020 if len(pw) < 8 else -2018}
        if pw == s.get("wifi_password"):
            return {"code": -2044, "msg": "same password"}
        s["wifi_password"] = pw
    elif a in ("set_wifi_mode", "set_wifi_frequency"):
        return {"code": -1, "msg": "no such value"}
    else:
        return None
    save_state()
    return {"code": 0}


def op_config(h, q, body):
    a, s = q.get("action"), STATE["settings"]
    w100 = op_wifi(a, q, body)
    if w100 is not None:
        return w100
    if a == "get_sys_info":
        v = STATE["firmware"]
        return {"code": 0, "version": v, "version_code": version_code(v), "versionID": version_code(v),
                "serial_number": STATE["serial"], "product_model": ARGS.model, "rcode": STATE["rcode"], "mem_size": mem_mb()}
    if a == "get_cap_info":
        return {"code": 0, "tutk_ver": STATE["tutk_ver"], "rconn_type": STATE["rconn_type"], "wifi": 0}
    if a == "get_conn_intf":  # 1: wired
        return {"code": 0, "interface": 1}
    if a == "disk_manage":
        return {"code": 0, "disk_list": [{"type": d["type"], "smartStatus": smart(d),
                                          "diskForm": "HDD" if not d["external"] else "SD" if d["type"] == "sd" else "USB"}
                                         for d in disks()]}
    if a in ("get_usb_log", "get_user_log"):
        return {"code": 0, "log_list": STATE["log"]}
    if a == "double_backup":  # data protection on the second disk: 1 on, 0 off; without a value, the one kept
        if q.get("data_protect") in ("0", "1"):
            s["data_protect"] = int(q["data_protect"])
            save_state()
        return {"code": 0, "data_protect": s.get("data_protect", 0)}
    if a == "pair_backup":  # a folder's protection: the path given with set/remove/merge/recover_protect_file
        for k, v in (("set_protect_file", 1), ("remove_protect_file", 0), ("merge_protect_file", 1), ("recover_protect_file", 1)):
            if q.get(k):
                p = real(unq(q[k]))
                if not p or not os.path.exists(p):
                    return {"code": -2009, "msg": "file not exist"}
                STATE.setdefault("protect", {}).setdefault(dev(p), {})["double_backup_status"] = v
                save_state()
                return {"code": 0, "path": dev(p), "file_status": 0}
        return {"code": -1}
    if a == "dl_new_firmver":
        return firmware_download(h)
    if a == "get_hw_resource_info":
        return hw_stream(h)
    if a == "get_samba":
        return {"code": 0, "samba_status": int(s.get("samba", 0))}
    if a == "get_light":
        return {"code": 0, "light_status": int(s.get("light_mode", 1))}
    if a == "get_eth_info":
        e = {"method": 1, "ip": ARGS.bind, "mask": "255.0.0.0", "gw": "", "dns1": "", "dns2": ""}
        e.update(s.get("eth", {}))
        return dict({"code": 0}, **e)
    if a == "set_light":
        s["light_mode"] = q.get("light_mode", "1")
    elif a == "set_eth_info":
        e = body if isinstance(body, dict) else {}
        if any(e.get(k) and not re.fullmatch(r"((25[0-5]|2[0-4]\d|1?\d?\d)\.){3}(25[0-5]|2[0-4]\d|1?\d?\d)", str(e[k]))
               for k in ("ip", "mask", "gw", "dns1", "dns2")):
            return {"code": -2039, "msg": "input format error"}  # a static address, mask, gateway or DNS that is no IPv4
        s["eth"] = e
    elif a == "set_samba":
        s["samba"] = 1 if q.get("samba_mode") == "1" else 0
    elif a == "set_time":
        s["time_offset"] = int(q.get("time") or time.time()) - int(time.time())
    elif a == "reset_default":  # the settings go back to defaults; files, users and backups stay
        STATE["settings"], STATE["nicknames"] = {}, {}
    elif a == "set_disk_nickname":
        STATE["nicknames"][q.get("disk_uuid", "")] = q.get("disk_nickname", "")
    elif a == "safe_eject_disk":
        s.setdefault("ejected", []).append(q.get("disk_uuid", ""))
    elif a == "get_auto_backup":
        return {"code": 0, "sd_status": int(s.get("auto_backup_sd", 0)), "udisk_a_status": int(s.get("auto_backup_udisk_a", 0))}
    elif a == "set_auto_backup":  # switched on, the disk of that type (if in) is backed up to the first disk
        s["auto_backup_" + q.get("disk_type", "")] = q.get("status", "0")
        src = next((d for d in disks() if d["type"] == q.get("disk_type")), None)
        if q.get("status") == "1" and src and disks()[0] != src:
            add_task({"from": src["path"], "to": "%s/Backup/[Backup]%s" % (disks()[0]["path"], src["name"]), "action": "backup",
                      "mode": 0, "atid": "", "uuid": ""})
    elif a == "format":
        d = next((d for d in disks() if d["uuid"] == q.get("disk_uuid")), None)
        if not d:
            return {"code": -1, "msg": "no such disk"}
        wipe(d)
    elif a == "backup_mobile_to_local":
        add_task({"from": q.get("from"), "to": q.get("to"), "action": "backup", "mode": 0, "atid": "", "uuid": ""})
    elif a in ("upload_speed_test", "inform_log", "connect_zenvivio_success", "get_yunlog"):
        return {"code": 0}
    elif a == "get_baseone_speed":  # timed through the cloud proxy: when the call came and when it left
        return {"code": 0, "requestId": q.get("requestId", ""), "deviceReceiveTime": now() * 1000, "deviceSendTime": now() * 1000}
    elif a in ("upload_speed_get", "download_speed_test"):
        return {"code": 0, "speed": 0}
    elif a in ("check_new_firmver",):
        return {"code": 0, "version": STATE["firmware"], "new_version": 1 if STATE.get("offer") else 0}
    elif a == "set_power":  # a restart (power_mode 1) installs a downloaded firmware
        if q.get("power_mode") == "1":
            restart()
        return {"code": 0, "msg": "success"}
    else:
        return None
    save_state()
    return {"code": 0}


def wipe(d):
    """Formats a disk: its folder is emptied."""
    p = os.path.join(ARGS.root, d["name"])
    for n in os.listdir(p):
        x = os.path.join(p, n)
        shutil.rmtree(x) if os.path.isdir(x) and not os.path.islink(x) else os.remove(x)
    STATE["recycle"] = [r for r in STATE["recycle"] if not r["recyclepath"].startswith(d["path"] + "/")]


def firmware_download(h):
    """Streams {"nowdl", "totaldl"} as the offered firmware downloads, then {"code": 0, "msg"}; it installs at the
    next restart. -2099: nothing offered."""
    o = STATE.get("offer")
    h.start_stream()
    try:
        for n in range(1, 6) if o and not o["downloaded"] else []:
            time.sleep(0.5)
            h.wfile.write(('%s\r\n{"nowdl": %d, "totaldl": %d}' % (BOUNDARY, FIRMWARE_SIZE * n // 5, FIRMWARE_SIZE)).encode())
            h.wfile.flush()
        if o:
            o["downloaded"] = True
            save_state()
        h.wfile.write(('%s\r\n{"code": %d, "msg": "%s"}' % (BOUNDARY, 0 if o else -2099, "success" if o else "no new version")).encode())
    except OSError:
        pass
    return True


def op_album(h, q, body):
    a, albums = q.get("action"), STATE["albums"]
    if a == "get_all_album_list":
        out = []
        for al in albums:
            files = [p for p in al["files"] if real(p) and os.path.isfile(real(p))]
            out.append({"album_id": al["album_id"], "name": al["name"], "type": al.get("type", 1), "count": len(files),
                        "cover": files[0] if files else "", "ctime": al["ctime"]})
        return {"code": 0, "all_album_list": out}
    if a == "create_custom_album":
        name = q.get("album_name", "")
        if not name:
            return {"code": -1}
        al = {"album_id": str(next_id()), "name": name, "type": 1, "files": [], "ctime": int(time.time())}
        albums.append(al)
        save_state()
        return {"code": 0, "album_id": al["album_id"], "name": name}
    if a == "sort_custom_album":
        order = {v: i for i, v in enumerate(strings(body))}
        albums.sort(key=lambda al: order.get(al["album_id"], len(order)))
        save_state()
        return {"code": 0}
    if a == "add_to_album":  # body {"path_list": [{"path": URL-encoded device path}]}
        al = next((x for x in albums if x["album_id"] == q.get("album_id")), None)
        if not al:
            return {"code": -1, "msg": "no such album"}
        for r in (real(unq(s)) for s in strings(body)):
            if r and os.path.isfile(r) and dev(r) not in al["files"]:
                al["files"].append(dev(r))
        save_state()
        return {"code": 0}
    if a == "remove_from_album":
        al = next((x for x in albums if x["album_id"] == q.get("album_id")), None)
        if not al:
            return {"code": -1}
        gone = {p for s in strings(body) for p in (s, unq(s))}
        al["files"] = [p for p in al["files"] if p not in gone]
        save_state()
        return {"code": 0}
    return None


def unq(s):
    from urllib.parse import unquote_plus
    return unquote_plus(s)


def op_event(h, q, body):
    """get_event: a stream that sends an event each time the disks or the shortcut folders change, and each new
    insertion log entry as the news message home shows (code, level, time, user, client, brief, attrName)."""
    if q.get("action") != "get_event":
        return None
    h.start_stream()
    last, logged = None, len(STATE["log"])
    try:
        for _ in range(300):
            cur = json.dumps([[d["path"] for d in disks()], STATE["shortcuts"], STATE["settings"].get("ejected", [])])
            if last is not None and cur != last:
                h.wfile.write(('%s\r\n{"code": 0, "event": "changed", "time": %d}' % (BOUNDARY, now())).encode())
                h.wfile.flush()
            for e in STATE["log"][logged:]:
                news = {"code": e["log_code"], "level": e["log_level"], "time": e["log_time"], "user": e["log_user"],
                        "client": e["log_client"], "brief": e["log_msg"], "attrName": e["log_attr_name"]}
                h.wfile.write(("%s\r\n%s" % (BOUNDARY, json.dumps(news))).encode())
                h.wfile.flush()
            last, logged = cur, len(STATE["log"])
            time.sleep(2)
    except OSError:
        pass
    return True


def op_openinfo(h, q, body):
    if q.get("action") == "get_ip_info":
        return {"code": 0, "ip_list": [{"ipaddr": ARGS.bind, "port": ARGS.http_port, "secureport": ARGS.https_port}]}
    return None


def op_thunder(h, q, body):
    a, s = q.get("action"), STATE["settings"]
    if a == "get_config":
        return dict({"code": 0}, **s["thunder"]) if "thunder" in s else {"code": -4160, "msg": "not set up"}
    if a == "set_config":
        s["thunder"] = body if isinstance(body, dict) else {}
        save_state()
        return {"code": 0}
    if a == "get_token":
        return {"code": 0, "Hostname": ARGS.model, "td_token": ""} if "thunder" in s else {"code": -4160}
    return None


# ---------- plugins ("modulize"): a table of modules, installed / updated / removed in the background ----------
PLUGINS = {1: ("iqiyi", "V1.0.0", 4332060, "extension"), 2: ("ipc", "V1.0.0", 156, "extension"),
           3: ("bt_download", "V1.0.2", 1977522, "extension"), 4: ("baby_album", "V1.0.0", 140, "extension"),
           5: ("clouds_move", "V1.0.1", 884884, "extension"), 8: ("contact_backup", "V1.0.0", 0, "extension"),
           21: ("moviethumb", "V1.0.0", 5353421, "system"), 22: ("ai_album", "V1.0.1", 5291002, "system")}
PLUGIN_OPS = {}  # id -> the running operation {"opt", "status", "nowdl", "totaldl"}
STEPS = {"install": [1, 1, 3], "update": [12, 13], "remove": [7]}  # statuses passed through; then 4 (0 after remove)


def plugin_row(i):
    name, latest, size, kind = PLUGINS[i]
    cur = STATE["plugins"].get(str(i), "0")
    op = PLUGIN_OPS.get(i)
    return {"module_name": name, "id": i, "latest_ver": latest, "curr_ver": cur, "size": size, "type": kind,
            "status": op["status"] if op else 0 if cur == "0" else 4, "device_need_update": 0,
            "upgradable": -1 if cur == "0" else 1 if cur != latest else 0}


def plugin_oper(q):
    i, opt = int(q.get("id") or 0) if (q.get("id") or "0").isdigit() else 0, q.get("opt")
    if i not in PLUGINS or opt not in STEPS:
        return {"code": -2151, "msg": "no such module"}
    row = plugin_row(i)
    if i in PLUGIN_OPS or (opt == "install") != (row["curr_ver"] == "0") or (opt == "update" and row["upgradable"] != 1):
        return {"code": -2153 if opt == "install" else -2154, "msg": "module state changed"}
    if opt != "remove" and not disks():
        return {"code": -2157, "msg": "no disk space"}
    op = PLUGIN_OPS[i] = {"opt": opt, "status": 6, "nowdl": 0, "totaldl": row["size"]}

    def run():
        for n, st in enumerate(STEPS[opt]):
            time.sleep(0.3)
            op.update(status=st, nowdl=row["size"] * (n + 1) // 2 if st == 1 else op["nowdl"])
        time.sleep(0.3)
        with LOCK:
            if opt == "remove":
                STATE["plugins"].pop(str(i), None)
            else:
                STATE["plugins"][str(i)] = PLUGINS[i][1]
            save_state()
            op["status"] = 0 if opt == "remove" else 4
            del PLUGIN_OPS[i]
    threading.Thread(target=run, daemon=True).start()
    return {"code": 0}


def plugin_status(h, q):
    """Streams {"code", "id", "opt", "status", "nowdl", "totaldl"} on each change until the operation ends."""
    i = int(q.get("id")) if (q.get("id") or "").isdigit() else 0
    op = PLUGIN_OPS.get(i)
    h.start_stream()
    last = None
    try:
        for _ in range(600):
            cur = dict(code=0 if i in PLUGINS else -2151, id=i, opt=q.get("opt", ""), status=op["status"] if op else
                       plugin_row(i)["status"] if i in PLUGINS else 0, nowdl=op["nowdl"] if op else 0, totaldl=op["totaldl"] if op else 0)
            if cur != last:
                h.wfile.write(("%s\r\n%s" % (BOUNDARY, json.dumps(cur))).encode())
                h.wfile.flush()
                last = cur
            if not op or op["status"] in (0, 4):
                break
            time.sleep(0.1)
    except OSError:
        pass
    return True


def op_hdmi(h, q, body):
    """The TV on the HDMI port: preload_ctrl gets the pictures around the shown one (device paths, comma-separated,
    previous/current/next) and shows the middle one; play_ctrl plays a song or video from "process" ms; kept in STATE["hdmi"]."""
    if q.get("action") == "play_ctrl":
        if not real(q.get("path", "")) or not os.path.isfile(real(q.get("path", ""))):
            return {"code": -2009, "msg": "file not exist"}
        STATE["hdmi"] = {"playing": q.get("path"), "media_type": q.get("media_type"), "process": q.get("process")}
        save_state()
        return {"code": 0}
    if q.get("action") != "preload_ctrl":
        return None
    paths = [p for p in q.get("paths", "").split(",") if p]
    if not paths or not all(real(p) and os.path.isfile(real(p)) for p in paths):
        return {"code": -2009, "msg": "file not exist"}
    STATE["hdmi"] = {"paths": paths, "showing": paths[len(paths) // 2], "position": q.get("position")}
    save_state()
    return {"code": 0}


def op_update(h, q, body):
    a, s = q.get("action"), STATE["settings"]
    if a == "get_modulize_table":
        rows = [plugin_row(i) for i in sorted(PLUGINS)]
        return {"code": 0, "msg": "success", "available_list": [r for r in rows if r["curr_ver"] == "0"],
                "installed_list": [r for r in rows if r["curr_ver"] != "0"]}
    if a == "modulize_set_oper":
        return plugin_oper(q)
    if a == "modulize_get_status":
        return plugin_status(h, q)
    if a == "get_update_version_desc":  # the offered firmware (firmware_exist 1 once downloaded); -2099: nothing newer
        o = STATE.get("offer")
        if not o:
            return {"code": -2099, "msg": "no new version"}
        v = o["version"]
        desc = "Firmware %s" % v.split("_")[0]
        return dict({"code": 0, "msg": "success", "version": v, "version_code": version_code(v), "desc_en": desc, "desc_cn": desc,
                     "desc_hk": desc, "size": FIRMWARE_SIZE}, **({"firmware_exist": 1} if o["downloaded"] else {}))
    if a == "get_auto_update":
        return {"code": 0, "msg": str(s.get("auto_opt", "1"))}
    if a in ("set_auto_update", "set_update"):
        s["auto_opt"] = q.get("auto_opt", s.get("auto_opt", "1"))
        save_state()
        if a == "set_update" and q.get("auto_opt") == "0" and STATE.get("offer", {}).get("downloaded"):  # install it now
            restart()
        return {"code": 0, "msg": "success"}
    return None


MODULES = {"event": op_event, "login": op_login, "quota": op_quota, "file": op_file, "task": op_task, "config": op_config,
           "album": op_album, "openinfo": op_openinfo, "thunder": op_thunder, "update": op_update, "hdmi": op_hdmi}
UPLOADS = {"upload", "upload_for_share_album", "backup_upload", "wechat_backup_upload", "upload_thumbnail"}
UNLOCKED = UPLOADS | {"download", "get_thumbnail", "moviethumb_download", "get_list", "search", "content_search",
                      "recycle_get_list", "get_all_task_status", "get_hw_resource_info", "get_decompress_progress", "get_event",
                      "modulize_get_status", "find_duplicate_file", "dl_new_firmver", "get_deploy_status"}
OPEN = {("login", "login"), ("login", "get_device_status"), ("login", "get_dev_name"), ("login", "set_account"),
        ("login", "deploy_system"), ("login", "get_deploy_status"), ("login", "format_detection"),
        ("openinfo", "get_ip_info"), ("config", "upload_speed_test")}


def generic(q):
    """What the folder can't back: a set_X keeps its values, a get_X reads them back."""
    a = q.get("action", "")
    vals = {k: v for k, v in q.items() if k not in ("action", "access_token")}
    if a.startswith("set_") or a.startswith("switch_") or a.startswith("close_"):
        STATE["settings"].setdefault("kept", {})[a.split("_", 1)[1]] = vals
        save_state()
        return {"code": 0}
    if a.startswith("get_"):
        return dict({"code": 0}, **STATE["settings"].get("kept", {}).get(a[4:], {}))
    return {"code": 0}


# ---------- HTTP ----------
class Handler(BaseHTTPRequestHandler):
    server_version = "device"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.command, self.path[:200]))

    def do_HEAD(self):
        self.handle_req()

    def do_GET(self):
        self.handle_req()

    def do_POST(self):
        self.handle_req()

    def handle_req(self):
        if time.time() < DOWN["until"]:
            self.close_connection = True
            return
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        parts = u.path.strip("/").split("/")
        body = None
        ctype = self.headers.get("Content-Type", "")
        if self.command == "POST" and "multipart" not in ctype and q.get("action") not in UPLOADS:
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
            try:
                body = json.loads(raw) if raw.strip() else None
            except ValueError:
                body = raw
                if "x-www-form-urlencoded" in ctype:
                    q.update({k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()})
        if len(parts) != 3 or parts[0] != "rest":
            return self.send_json({"code": -1, "msg": "not found"}, 404)
        module = parts[2]
        if "multipart" in ctype:  # parameters may come as parts; receive_upload checks the token
            return self.send_json(self.receive_upload(q))
        if (module, q.get("action")) not in OPEN and system_status() != 1:  # no system to run: not set up, no disk, damaged
            return self.send_json({"code": -2605, "msg": "system abnormal"})
        if (module, q.get("action")) not in OPEN and token_user(q.get("access_token")) is None:
            return self.send_json({"code": -1004, "msg": "token invalid"})
        fn = MODULES.get(module)
        try:
            if q.get("action") in UNLOCKED:
                res = fn(self, q, body) if fn else None
            else:
                with LOCK:
                    res = fn(self, q, body) if fn else None
            if res is None:
                with LOCK:
                    res = generic(q)
        except OSError as e:
            res = {"code": -1, "msg": str(e)}
        if res is not True:
            self.send_json(res)

    def send_json(self, obj, status=200):
        data = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def start_stream(self):
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Connection", "close")
        self.end_headers()
        self.close_connection = True

    def send_file(self, path, offset):
        size = os.path.getsize(path)
        start, end, status = offset, size - 1, 200
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes="):
            a, _, b = rng[6:].split(",")[0].partition("-")
            if a:
                start, end = int(a), int(b) if b else size - 1
            elif b:
                start = max(0, size - int(b))
            status = 206
        end = min(end, size - 1)
        if start > end and size:
            self.send_response(416)
            self.send_header("Content-Range", "bytes */%d" % size)
            self.end_headers()
            return True
        self.send_response(status)
        self.send_header("Content-Type", mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(max(0, end - start + 1)))
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
        self.end_headers()
        if self.command == "HEAD":
            return True
        try:
            with open(path, "rb") as f:
                f.seek(start)
                left = end - start + 1
                while left > 0:
                    chunk = f.read(min(65536, left))
                    if not chunk:
                        break
                    self.wfile.write(chunk)
                    left -= len(chunk)
        except (BrokenPipeError, ConnectionResetError):
            pass
        return True

    # --- uploads: raw body or multipart; text parts add to the parameters ---
    def receive_upload(self, q):
        length = int(self.headers.get("Content-Length") or 0)
        ctype = self.headers.get("Content-Type", "")
        tmp = tempfile.NamedTemporaryFile(delete=False, dir=ARGS.tmp)
        try:
            complete = self.read_body(tmp, length, ctype, q)
        finally:
            tmp.close()
        a = q.get("action")
        try:
            if token_user(q.get("access_token")) is None:
                return {"code": -1004, "msg": "token invalid"}
            if a not in UPLOADS:
                return {"code": -1, "msg": "not an upload"}
            if a == "upload_thumbnail":
                return {"code": 0}
            if a == "upload_for_share_album":
                al = next((x for x in STATE["albums"] if x["album_id"] == q.get("album_id")), None)
                d = disks()
                target = "%s/Album/%s/%s" % (d[0]["path"] if d else "/drives", q.get("aname") or "album", posixpath.basename(q.get("path", "")))
            elif a == "backup_upload":
                target = posixpath.join(backup_dir(q), q.get("sub_dir", ""), q.get("file_name", ""))
            elif a == "wechat_backup_upload":
                target = posixpath.join(wechat_dir(q), WECHAT_TYPES.get(q.get("type", ""), "Others"), q.get("file_name", ""))
            else:
                target = q.get("path", "")
            rp = real(target)
            if not rp or rp == real("/drives") or os.path.dirname(rp) == real("/drives"):
                return {"code": -1, "msg": "bad path"}
            os.makedirs(os.path.dirname(rp), exist_ok=True)
            part = rp + ".temptd_" + q.get("temp_suffix", "")
            if q.get("mode") == "3" and not os.path.getsize(tmp.name):  # no bytes sent: how much of an interrupted upload it holds
                return {"code": 0, "path": dev(rp), "size": os.path.getsize(part) if os.path.exists(part) else 0}
            with open(part, "ab" if q.get("append") == "yes" else "wb") as out, open(tmp.name, "rb") as src:
                shutil.copyfileobj(src, out)
            if not complete:
                return {"code": -1, "msg": "incomplete"}
            with LOCK:
                os.replace(part, rp)
                mt = q.get("mtime") or q.get("ctime")
                if mt and mt.isdigit():
                    t = int(mt) / 1000 if int(mt) > 10 ** 11 else int(mt)
                    os.utime(rp, (t, t))
                if a == "upload_for_share_album" and al is not None and dev(rp) not in al["files"]:
                    al["files"].append(dev(rp))
                b, u, st = STATE["backups"], q.get("uuid", ""), int(q.get("stime") or q.get("mtime") or time.time())
                if a == "backup_upload":  # time node of the album (sub_dir), and the album's id
                    b.setdefault("nodes", {})[u + "/" + q.get("sub_dir", "")] = st
                    b.setdefault("subdirs", {})[u + "/" + q.get("sub_dir_uuid", "")] = q.get("sub_dir", "")
                elif a == "wechat_backup_upload":
                    n = b.setdefault("wechat_nodes", {}).setdefault(u, {})
                    t = WECHAT_TYPES.get(q.get("type", ""), "Others")
                    n[t] = max(n.get(t, 0), st)
                save_state()
            return {"code": 0, "path": dev(rp), "size": os.path.getsize(rp)}
        finally:
            os.unlink(tmp.name)

    def read_body(self, out, length, ctype, q):
        """Writes the file bytes to out; returns False if the sender stopped early."""
        def chunks():
            left = length
            while left > 0:
                c = self.rfile.read(min(65536, left))
                if not c:
                    raise EOFError
                left -= len(c)
                yield c
        if "multipart" not in ctype:
            try:
                for c in chunks():
                    out.write(c)
                return True
            except (EOFError, OSError):
                return False
        delim = b"\r\n--" + ctype.split("boundary=", 1)[1].strip().strip('"').encode()
        buf, name, is_file, text = b"\r\n", None, False, b""
        try:
            for c in chunks():
                buf += c
                while True:
                    if name is None:  # looking for the next part's headers
                        i = buf.find(delim)
                        j = buf.find(b"\r\n\r\n", i + len(delim)) if i >= 0 else -1
                        if j < 0:
                            break
                        head = buf[i + len(delim):j].decode("utf-8", "replace")
                        buf = buf[j + 4:]
                        disp = next((l for l in head.split("\r\n") if l.lower().startswith("content-disposition")), "")
                        name = disp.split('name="', 1)[1].split('"', 1)[0] if 'name="' in disp else ""
                        is_file, text = "filename=" in disp, b""
                    i = buf.find(delim)
                    if i < 0:
                        keep = max(0, len(buf) - len(delim))
                        out.write(buf[:keep]) if is_file else None
                        text += b"" if is_file else buf[:keep]
                        buf = buf[keep:]
                        break
                    if is_file:
                        out.write(buf[:i])
                    else:
                        q[name] = (text + buf[:i]).decode("utf-8", "replace")
                    buf, name = buf[i:], None
            return True
        except (EOFError, OSError):
            if is_file and name is not None:
                out.write(buf)
            return False


class Server(ThreadingHTTPServer):
    daemon_threads = True


# ---------- offline (BT) downloads: the aria2 JSON-RPC service on --bt-port, POST /jsonrpc ----------
BT_STOPPED = ("complete", "error", "removed")


def bt_call(method, params):
    bt = STATE.setdefault("bt", {"tasks": [], "options": {"max-concurrent-downloads": "5", "max-overall-download-limit": "0"}})
    tasks = bt["tasks"]
    task = next((t for t in tasks if params and t["gid"] == params[0]), None)
    if method in ("aria2.addUri", "aria2.addTorrent"):
        opts = next((o for o in params[1:] if isinstance(o, dict)), {})
        d = disks()
        t = {"gid": "%016x" % next_id(), "status": "waiting", "totalLength": "0", "completedLength": "0", "downloadSpeed": "0",
             "dir": opts.get("dir") or (d[0]["path"] + "/Download" if d else "/drives")}
        if method == "aria2.addUri":
            uri = params[0][0]
            t["files"] = [{"path": "%s/%s" % (t["dir"], posixpath.basename(urlsplit(uri).path) or "index.html"), "uris": [{"uri": uri}]}]
            if uri.lower().startswith("magnet:"):  # aria2 waits for its metadata from peers, none of which reach here
                h = re.search(r"xt=urn:btih:(\w+)", uri)
                t.update(bittorrent={}, files=[{"path": "[METADATA]" + (h.group(1) if h else t["gid"]), "uris": []}])
        else:  # a torrent: its name from the metainfo; with no peers to reach here it stays waiting
            m = re.search(rb"4:name(\d+):", base64.b64decode(params[0]))
            name = base64.b64decode(params[0])[m.end():m.end() + int(m.group(1))].decode("utf-8", "replace") if m else t["gid"]
            t.update(bittorrent={"info": {"name": name}}, files=[{"path": "%s/%s" % (t["dir"], name), "uris": []}])
        tasks.append(t)
        result = t["gid"]
    elif method in ("aria2.tellActive", "aria2.tellWaiting", "aria2.tellStopped"):
        want = {"aria2.tellActive": ("active",), "aria2.tellWaiting": ("waiting", "paused"), "aria2.tellStopped": BT_STOPPED}[method]
        keys = params[-1] if params and isinstance(params[-1], list) else None
        rows = [t for t in tasks if t["status"] in want]
        if method != "aria2.tellActive":
            rows = rows[int(params[0]):int(params[0]) + int(params[1])]
        return [{k: v for k, v in t.items() if keys is None or k in keys} for t in rows]
    elif method in ("aria2.pause", "aria2.unpause", "aria2.remove") and task:
        task["status"] = {"aria2.pause": "paused", "aria2.unpause": "waiting", "aria2.remove": "removed"}[method]
        result = task["gid"]
    elif method == "aria2.removeDownloadResult" and task and task["status"] in BT_STOPPED:
        tasks.remove(task)
        result = "OK"
    elif method == "aria2.getGlobalOption":
        return bt["options"]
    elif method == "aria2.changeGlobalOption":
        # as aria2 does, a size given with K or M is kept (and answered) in bytes
        bt["options"].update({k: str(int(v[:-1]) * {"K": 1024, "M": 1048576}[v[-1].upper()])
                              if re.fullmatch(r"\d+[KkMm]", str(v)) else str(v) for k, v in params[0].items()})
        result = "OK"
    else:
        raise ValueError("no such method or task")
    save_state()
    return result


def bt_worker():
    """Fetches the waiting http(s)/ftp tasks, as many at once as max-concurrent-downloads allows."""
    while True:
        time.sleep(1)
        with LOCK:
            bt = STATE.get("bt", {"tasks": [], "options": {}})
            free = int(bt["options"].get("max-concurrent-downloads", 5)) - sum(t["status"] == "active" for t in bt["tasks"])
            todo = [t for t in bt["tasks"] if t["status"] == "waiting" and t["files"][0]["uris"]][:max(0, free)]
            for t in todo:
                t["status"] = "active"

        def fetch(t):
            out = real(t["files"][0]["path"])
            try:
                with urllib.request.urlopen(t["files"][0]["uris"][0]["uri"], timeout=30) as r:
                    t["totalLength"] = r.headers.get("Content-Length") or "0"
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, "wb") as f:
                        start = time.time()
                        while t["status"] != "removed":
                            while t["status"] == "paused":
                                time.sleep(0.5)
                            chunk = r.read(65536)
                            if not chunk:
                                break
                            f.write(chunk)
                            t["completedLength"] = str(int(t["completedLength"]) + len(chunk))
                            t["downloadSpeed"] = str(int(int(t["completedLength"]) / max(0.001, time.time() - start)))
                t["status"] = "complete" if t["status"] != "removed" else "removed"
            except (OSError, ValueError, TypeError):
                t["status"] = "error"
            t["downloadSpeed"] = "0"
            with LOCK:
                save_state()
        for t in todo:
            threading.Thread(target=fetch, args=(t,), daemon=True).start()


class BTHandler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("BT %s %s\n" % (self.command, self.path[:200]))

    def do_POST(self):
        req = {}
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)))
            with LOCK:
                out = {"jsonrpc": "2.0", "id": req.get("id"), "result": bt_call(req.get("method"), req.get("params") or [])}
        except (ValueError, TypeError, KeyError, IndexError, AttributeError) as e:
            out = {"jsonrpc": "2.0", "id": req.get("id") if isinstance(req, dict) else None, "error": {"code": 1, "message": str(e)}}
        data = json.dumps(out).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json-rpc")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


# ---------- discovery ----------
def udp_loop(sock):
    while True:
        data, addr = sock.recvfrom(2048)
        try:
            if json.loads(data.decode("utf-8")).get("type") != "inquiry" or time.time() < DOWN["until"]:
                continue
        except (ValueError, AttributeError):
            continue
        reply = {"type": "device", "serial_no": STATE["serial"], "ipv4": ARGS.bind, "mask": "255.0.0.0" if ARGS.bind.startswith("127.") else "255.255.255.0",
                 "mac": STATE["mac"], "software_version": STATE["firmware"], "dsp_version": STATE["admin_phone"],
                 "dev_desc": ARGS.model if "W100" in ARGS.model else "FamilyCloud", "oem_info": "",
                 "http_port": ARGS.http_port, "https_port": ARGS.https_port, "activated": 1 if activated() else 0}
        sock.sendto(json.dumps(reply).encode(), addr)


def disk_watch():
    """A disk folder that appears (a USB stick or SD card put in) is logged as insertion event 2101."""
    seen = {d["path"] for d in disks()}
    while True:
        time.sleep(2)
        now_in = {d["path"] for d in disks()}
        with LOCK:
            for p in sorted(now_in - seen):
                STATE["log"].append({"log_code": 2101, "log_level": "info", "log_time": str(now()), "log_user": "",
                                     "log_client": "", "log_msg": "external disk inserted", "log_attr_name": p})
            if now_in - seen:
                save_state()
        seen = now_in


def main():
    global ARGS
    p = argparse.ArgumentParser(description="Stand-in for the storage device")
    p.add_argument("--root", required=True)
    p.add_argument("--user", default="admin")
    p.add_argument("--password")
    p.add_argument("--http-port", type=int, default=8080)
    p.add_argument("--https-port", type=int, default=8443)
    p.add_argument("--udp-port", type=int, default=37020)
    p.add_argument("--bind", default="127.0.0.1")
    p.add_argument("--state")
    p.add_argument("--model", default="H100")
    p.add_argument("--firmware", help="the firmware version it runs (default: the one kept, else %s)" % FIRMWARE)
    p.add_argument("--offer", help="a newer firmware version its update server offers")
    p.add_argument("--system-status", type=int, help="3 no system (to install), 4 damaged (to recover or reinstall)")
    p.add_argument("--disk-error", action="append", help="a disk folder whose SMART check fails")
    p.add_argument("--tutk-ver", help="its tunnel component's version (default 3.1.10)")
    p.add_argument("--admin-phone", help="its admin's phone (the account bound to it), answered in the discovery")
    p.add_argument("--bt-port", type=int, default=6800, help="the offline (BT) download service's port")
    p.add_argument("--restart-secs", type=float, default=0, help="how long a restart keeps it away")
    ARGS = p.parse_args()
    ARGS.root = os.path.abspath(ARGS.root)
    if not os.path.isdir(ARGS.root):
        sys.exit("no such folder: " + ARGS.root)
    ARGS.state = ARGS.state or os.path.join(os.path.dirname(ARGS.root), os.path.basename(ARGS.root) + ".device-state.json")
    ARGS.tmp = tempfile.mkdtemp(prefix="device-")
    load_state()
    threading.Thread(target=task_worker, daemon=True).start()
    threading.Thread(target=disk_watch, daemon=True).start()

    cert, key = os.path.join(ARGS.tmp, "cert.pem"), os.path.join(ARGS.tmp, "key.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "365", "-subj", "/CN=device",
                    "-keyout", key, "-out", cert], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    http = Server((ARGS.bind, ARGS.http_port), Handler)
    https = Server((ARGS.bind, ARGS.https_port), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    https.socket = ctx.wrap_socket(https.socket, server_side=True)
    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind((ARGS.bind, ARGS.udp_port))
    for target in (http.serve_forever, https.serve_forever, lambda: udp_loop(udp)):
        threading.Thread(target=target, daemon=True).start()
    try:
        threading.Thread(target=Server((ARGS.bind, ARGS.bt_port), BTHandler).serve_forever, daemon=True).start()
        threading.Thread(target=bt_worker, daemon=True).start()
    except OSError as e:
        print("no BT download service on port %d: %s" % (ARGS.bt_port, e), flush=True)
    print("device %s serving %s: http %d, https %d, udp %d, bt %d on %s; mac %s" % (STATE["serial"], ARGS.root, ARGS.http_port,
          ARGS.https_port, ARGS.udp_port, ARGS.bt_port, ARGS.bind, STATE["mac"]), flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(ARGS.tmp, ignore_errors=True)


if __name__ == "__main__":
    main()
