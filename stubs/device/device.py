#!/usr/bin/env python3
# Stand-in for the storage device (H100 family): its REST API (/rest/1.0|1.1/...) served from a local folder, and its LAN-discovery answer over UDP.
"""
Start:
  python3 stubs/device/device.py --root DIR --user admin --password PW \
      --http-port 8080 --https-port 8443 --udp-port 37020 [--bind 127.0.0.1] [--state FILE]

Each subfolder of DIR is one disk, seen by the app as /mnt/<subfolder>; device paths map under DIR
and can't leave it. Deleted files go to <disk>/.recycle (hidden from listings). State that the
folder can't hold (issued access codes, users, albums, shortcuts, tasks, settings, serial number,
MAC) is kept in a JSON file, by default <parent of DIR>/<name of DIR>.device-state.json.
HTTPS uses a self-signed certificate made at start with `openssl` into a temp dir.
"format" really empties the disk folder, as the device would.

Replies are JSON with "code" first (0 = success); a token it did not issue gets {"code": -1004}.
Streamed lists (get_list, search, recycle_get_list) are segments "--myboundary\\r\\n" + {"list": [...]\\n}
(no newline before the next boundary), ending with a segment {"count": N}.

LAN discovery (UDP, port --udp-port, bound to --bind): a datagram holding the JSON object
  {"type": "inquiry"}
is answered to its sender with one datagram holding the UTF-8 JSON object
  {"type": "device", "serial_no": "...", "ipv4": "127.0.0.1", "mask": "255.0.0.0",
   "mac": "aa-bb-cc-dd-ee-ff", "software_version": "V1.12.0_240101", "dsp_version": "",
   "dev_desc": "H100", "oem_info": "", "http_port": 8080, "https_port": 8443, "activated": 1}
which map onto SADP_DEVICE_INFO: szSerialNO, szIPv4Address, szIPv4SubnetMask, szMAC,
szDeviceSoftwareVersion, szDSPVersion, szDevDesc, szOEMinfo, wHttpPort, dwPort, byActivated.
"""
import argparse, hashlib, json, mimetypes, os, posixpath, random, shutil, socket, ssl, subprocess
import sys, tempfile, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

VERSION, VERSION_CODE = "V1.12.0_240101", "0x01120000"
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
    for k in ("codes", "settings", "nicknames", "recycle", "albums", "shortcuts", "tasks", "log"):
        STATE.setdefault(k, [] if k in ("recycle", "albums", "shortcuts", "log") else {})
    STATE.setdefault("users", {})
    STATE["users"].setdefault(ARGS.user, {"nickname": ARGS.user, "role": 0})
    STATE["users"][ARGS.user]["password"] = ARGS.password
    STATE.setdefault("next_id", 1)
    save_state()


def save_state():
    with LOCK:
        tmp = ARGS.state + ".tmp"
        with open(tmp, "w") as f:
            json.dump(STATE, f, indent=1)
        os.replace(tmp, ARGS.state)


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
        out.append({"name": n, "type": t, "uuid": hashlib.md5(n.encode()).hexdigest()[:16], "path": "/mnt/" + n,
                    "external": 0 if t.startswith("disk") else 1})
    return out


def real(dev_path):
    """Device path (/mnt/<disk>/...) -> real path under the root, or None if it leaves the root."""
    if not dev_path:
        return None
    p = posixpath.normpath("/" + dev_path.strip().lstrip("/"))
    if p == "/mnt":
        rel = ""
    elif p.startswith("/mnt/"):
        rel = p[5:]
    else:
        return None
    root = os.path.realpath(ARGS.root)
    r = os.path.realpath(os.path.join(root, rel))
    return r if r == root or r.startswith(root + os.sep) else None


def dev(real_path):
    rel = os.path.relpath(real_path, os.path.realpath(ARGS.root))
    return "/mnt" if rel == "." else "/mnt/" + rel.replace(os.sep, "/")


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
            "file_attr": 0, "double_backup_status": 0,
            "shortcuts": 1 if isdir and any(s["path"] == d for s in STATE["shortcuts"]) else 0}


def unique(path):
    base, ext = os.path.splitext(path)
    n = 1
    while os.path.exists(path):
        path = "%s(%d)%s" % (base, n, ext)
        n += 1
    return path


# ---------- tokens ----------
def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


def token_user(token):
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
        return {"code": 0, "msg": "success", "access_token code": code, "time": int(time.time()), "role": u.get("role", 1)}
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
        return {"code": 0, "system_status": 1 if disks() else 2, "disk_from": 0, "network_status": 1}
    if a == "get_dev_name":
        return {"code": 0, "time": int(time.time()), "name": STATE["settings"].get("dev_name", ARGS.model)}
    if a == "get_disk_repair_stat":
        return {"code": 0}
    return None


def get_user_space(name):
    return sum(du(os.path.join(ARGS.root, d["name"])) for d in disks()) if STATE["users"].get(name, {}).get("role") == 0 else 0


def op_quota(h, q, body):
    if q.get("action") != "get_space":
        return None
    out = []
    ejected = STATE["settings"].get("ejected", [])
    for d in disks():
        p = os.path.join(ARGS.root, d["name"])
        used = du(p)
        sv = os.statvfs(p)
        out.append({"disk_type": d["type"], "disk_path": d["path"], "disk_name": d["name"],
                    "disk_nickname": STATE["nicknames"].get(d["uuid"], d["name"]), "disk_uuid": d["uuid"],
                    "status": "umounted" if d["uuid"] in ejected else "mounted", "used": used,
                    "total_space": used + sv.f_bavail * sv.f_frsize, "external_disk": d["external"],
                    "smart_status": 0, "DLNA": 0})
    return {"code": 0, "disk_list": out}


def stream_list(h, key, items):
    h.start_stream()
    for i in range(0, len(items), 50):
        h.wfile.write(("%s\r\n{\"%s\": %s\n}" % (BOUNDARY, key, json.dumps(items[i:i + 50], ensure_ascii=False))).encode())
        h.wfile.flush()
    h.wfile.write(("%s\r\n{\"count\": %d}" % (BOUNDARY, len(items))).encode())
    return True


def op_file(h, q, body):
    a = q.get("action")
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
                "writeable": d["writeable"], "double_backup_status": 0}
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
        base = rp or real("/mnt")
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
        if not rp or rp == real("/mnt"):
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
            return {"code": -2010, "msg": "name in use"}
        os.rename(src, dst)
        for s in STATE["shortcuts"]:
            if s["path"] == dev(src):
                s["path"], s["shortcuts_name"] = dev(dst), os.path.basename(dst)
        save_state()
        return {"code": 0, "path": dev(dst)}
    if a == "delete":
        if not rp or not os.path.exists(rp) or rp in [real(d["path"]) for d in disks()] + [real("/mnt")]:
            return {"code": -2009, "msg": "file not exist"}
        if q.get("recycle", "1") == "0":
            shutil.rmtree(rp) if os.path.isdir(rp) else os.remove(rp)
            return {"code": 0}
        disk = real("/mnt/" + dev(rp).split("/")[2])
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
                                       "ctime": time.strftime("%Y-%m-%d %H:%M:%S")})
        save_state()
        return {"code": 0}
    if a in ("delete_shortcuts_folder", "update_shortcuts_sort", "update_shortcuts_list"):
        paths = strings(body)
        if a == "delete_shortcuts_folder":
            STATE["shortcuts"] = [s for s in STATE["shortcuts"] if s["path"] not in paths]
        elif a == "update_shortcuts_sort":
            order = {p: i for i, p in enumerate(paths)}
            STATE["shortcuts"].sort(key=lambda s: order.get(s["path"], len(order)))
        elif isinstance(body, list):
            STATE["shortcuts"] = [s for s in body if isinstance(s, dict) and "path" in s]
        save_state()
        return {"code": 0}
    if a == "get_user_space":
        return {"code": 0, "used_space": get_user_space(q.get("user_name", ""))}
    if a in ("get_backup_upload_path", "get_wechat_backup_upload_path"):
        return {"code": 0, "path": backup_dir(q)}
    if a in ("get_backup_upload_node",):
        return {"code": 0, "mtime": STATE["settings"].get("backup_node_" + q.get("uuid", "") + q.get("sub_dir", ""), 0)}
    return None


def strings(o):
    if isinstance(o, str):
        return [o]
    if isinstance(o, dict):
        o = list(o.values())
    return [s for x in o for s in strings(x)] if isinstance(o, list) else []


def backup_dir(q):
    d = disks()
    return "%s/Backup/%s" % (d[0]["path"] if d else "/mnt", q.get("dir_name") or q.get("uuid") or "phone")


# ---------- copy / move tasks ----------
TASK_Q = []
TASK_CV = threading.Condition(LOCK)


def add_task(t):
    with LOCK:
        t.update({"task_id": next_id(), "task_status": 0, "create_time": int(time.time()), "done_time": 0})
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
        src, dst = real(t["from"]), real(t["to"])
        try:
            if not src or not dst or not os.path.exists(src) or dst.startswith(src + os.sep):
                raise OSError("bad path")
            if os.path.exists(dst):
                if t["mode"] == 2:
                    dst = None
                elif t["mode"] == 1:
                    shutil.rmtree(dst) if os.path.isdir(dst) else os.remove(dst)
                else:
                    dst = unique(dst)
            if dst:
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if t["action"] == "move":
                    shutil.move(src, dst)
                elif os.path.isdir(src):
                    shutil.copytree(src, dst)
                else:
                    shutil.copy2(src, dst)
            t["task_status"] = 4
        except OSError:
            t["task_status"] = 5
        t["done_time"] = int(time.time())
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
        if t["task_status"] == 0:
            t["task_status"] = int(q.get("task_status") or 1)
        save_state()
        return {"code": 0}
    if a == "get_task_status":
        t = next((t for t in STATE["tasks"].values() if t["atid"] == q.get("atid") or str(t["task_id"]) == q.get("task_id")), None)
        if not t:
            return {"code": -1, "msg": "no such task"}
        return {"code": 0, "task_id": t["task_id"], "task_status": t["task_status"], "atid": t["atid"],
                "create_time": t["create_time"], "done_time": t["done_time"]}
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
    if a in ("get_backup_task_list", "get_pair_backup_task_list"):
        return {"code": 0, "run_list": [], "wait_list": [], "done_list": [], "list_cm": []}
    return None


# ---------- device settings ----------
def mem_mb():
    try:
        with open("/proc/meminfo") as f:
            return int(f.readline().split()[1]) // 1024
    except (OSError, ValueError, IndexError):
        return 0


def op_config(h, q, body):
    a, s = q.get("action"), STATE["settings"]
    if a == "get_sys_info":
        return {"code": 0, "version": VERSION, "version_code": VERSION_CODE, "versionID": VERSION_CODE,
                "serial_number": STATE["serial"], "product_model": ARGS.model, "rcode": STATE["rcode"], "mem_size": mem_mb()}
    if a == "get_cap_info":
        return {"code": 0, "tutk_ver": "", "rconn_type": 0, "wifi": 0}
    if a == "get_conn_intf":
        return {"code": 0, "interface": 0}
    if a == "disk_manage":
        return {"code": 0, "disk_list": [{"type": d["type"], "smartStatus": 0, "diskForm": 0} for d in disks()]}
    if a in ("get_usb_log", "get_user_log"):
        return {"code": 0, "logList": STATE["log"]}
    if a == "get_light":
        return {"code": 0, "light_status": int(s.get("light_mode", 1))}
    if a == "get_eth_info":
        e = {"method": 1, "ip": ARGS.bind, "mask": "255.0.0.0", "gw": "", "dns1": "", "dns2": ""}
        e.update(s.get("eth", {}))
        return dict({"code": 0}, **e)
    if a == "set_light":
        s["light_mode"] = q.get("light_mode", "1")
    elif a == "set_eth_info":
        s["eth"] = body if isinstance(body, dict) else {}
    elif a == "set_disk_nickname":
        STATE["nicknames"][q.get("disk_uuid", "")] = q.get("disk_nickname", "")
    elif a == "safe_eject_disk":
        s.setdefault("ejected", []).append(q.get("disk_uuid", ""))
    elif a == "get_auto_backup":
        return {"code": 0, "sd_status": int(s.get("auto_backup_sd", 0)), "udisk_a_status": int(s.get("auto_backup_udisk_a", 0))}
    elif a == "set_auto_backup":
        s["auto_backup_" + q.get("disk_type", "")] = q.get("status", "0")
    elif a == "format":
        d = next((d for d in disks() if d["uuid"] == q.get("disk_uuid")), None)
        if not d:
            return {"code": -1, "msg": "no such disk"}
        p = os.path.join(ARGS.root, d["name"])
        for n in os.listdir(p):
            x = os.path.join(p, n)
            shutil.rmtree(x) if os.path.isdir(x) and not os.path.islink(x) else os.remove(x)
        STATE["recycle"] = [r for r in STATE["recycle"] if not r["recyclepath"].startswith(d["path"] + "/")]
    elif a == "backup_mobile_to_local":
        add_task({"from": q.get("from"), "to": q.get("to"), "action": "copy", "mode": 0, "atid": "", "uuid": ""})
    elif a in ("upload_speed_test", "inform_log", "connect_zenvivio_success", "get_yunlog"):
        return {"code": 0}
    elif a in ("upload_speed_get", "download_speed_test"):
        return {"code": 0, "speed": 0}
    elif a in ("check_new_firmver",):
        return {"code": 0, "version": VERSION, "new_version": 0}
    elif a == "set_power":
        return {"code": 0, "msg": "success"}
    else:
        return None
    save_state()
    return {"code": 0}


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


def op_update(h, q, body):
    a, s = q.get("action"), STATE["settings"]
    if a == "get_update_version_desc":
        return {"code": 0, "version": VERSION, "version_code": VERSION_CODE, "desc": ""}
    if a == "get_auto_update":
        return {"code": 0, "msg": str(s.get("auto_opt", "1"))}
    if a in ("set_auto_update", "set_update"):
        s["auto_opt"] = q.get("auto_opt", s.get("auto_opt", "1"))
        save_state()
        return {"code": 0, "msg": "success"}
    return None


MODULES = {"login": op_login, "quota": op_quota, "file": op_file, "task": op_task, "config": op_config,
           "album": op_album, "openinfo": op_openinfo, "thunder": op_thunder, "update": op_update}
UPLOADS = {"upload", "upload_for_share_album", "backup_upload", "upload_thumbnail"}
UNLOCKED = UPLOADS | {"download", "get_thumbnail", "moviethumb_download", "get_list", "search", "content_search",
                      "recycle_get_list", "get_all_task_status"}
OPEN = {("login", "login"), ("login", "get_device_status"), ("openinfo", "get_ip_info"), ("config", "upload_speed_test")}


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
                target = "%s/Album/%s/%s" % (d[0]["path"] if d else "/mnt", q.get("aname") or "album", posixpath.basename(q.get("path", "")))
            elif a == "backup_upload":
                target = posixpath.join(backup_dir(q), q.get("sub_dir", ""), q.get("file_name", ""))
                with LOCK:
                    STATE["settings"]["backup_node_" + q.get("uuid", "") + q.get("sub_dir", "")] = int(q.get("stime") or q.get("mtime") or time.time())
            else:
                target = q.get("path", "")
            rp = real(target)
            if not rp or rp == real("/mnt") or os.path.dirname(rp) == real("/mnt"):
                return {"code": -1, "msg": "bad path"}
            os.makedirs(os.path.dirname(rp), exist_ok=True)
            part = rp + ".temptd_" + q.get("temp_suffix", "")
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


# ---------- discovery ----------
def udp_loop(sock):
    while True:
        data, addr = sock.recvfrom(2048)
        try:
            if json.loads(data.decode("utf-8")).get("type") != "inquiry":
                continue
        except (ValueError, AttributeError):
            continue
        reply = {"type": "device", "serial_no": STATE["serial"], "ipv4": ARGS.bind, "mask": "255.0.0.0" if ARGS.bind.startswith("127.") else "255.255.255.0",
                 "mac": STATE["mac"], "software_version": VERSION, "dsp_version": "", "dev_desc": ARGS.model, "oem_info": "",
                 "http_port": ARGS.http_port, "https_port": ARGS.https_port, "activated": 1}
        sock.sendto(json.dumps(reply).encode(), addr)


def main():
    global ARGS
    p = argparse.ArgumentParser(description="Stand-in for the storage device")
    p.add_argument("--root", required=True)
    p.add_argument("--user", default="admin")
    p.add_argument("--password", required=True)
    p.add_argument("--http-port", type=int, default=8080)
    p.add_argument("--https-port", type=int, default=8443)
    p.add_argument("--udp-port", type=int, default=37020)
    p.add_argument("--bind", default="127.0.0.1")
    p.add_argument("--state")
    p.add_argument("--model", default="H100")
    ARGS = p.parse_args()
    ARGS.root = os.path.abspath(ARGS.root)
    if not os.path.isdir(ARGS.root):
        sys.exit("no such folder: " + ARGS.root)
    ARGS.state = ARGS.state or os.path.join(os.path.dirname(ARGS.root), os.path.basename(ARGS.root) + ".device-state.json")
    ARGS.tmp = tempfile.mkdtemp(prefix="device-")
    load_state()
    threading.Thread(target=task_worker, daemon=True).start()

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
    print("device %s serving %s: http %d, https %d, udp %d on %s" % (STATE["serial"], ARGS.root, ARGS.http_port,
          ARGS.https_port, ARGS.udp_port, ARGS.bind), flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(ARGS.tmp, ignore_errors=True)


if __name__ == "__main__":
    main()
