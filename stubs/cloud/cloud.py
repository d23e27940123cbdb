#!/usr/bin/env python3
# Stand-in for the cloud account and billing server: SMS sign-in, devices and members, VIP (never paid), feedback uploads.
"""Answers POST {base}/gateway/api/ (operation = head.msgType) and POST {base}/file/upload/.

Run: python3 stubs/cloud/cloud.py --port 8090 [--code 123456] [--state cloud.json]
     [--upload-dir DIR] [--device MAC=SERIAL[,MODEL]]
     [--gray-switch 1] [--proxy HOST:PORT] [--remote-access] [--repair SERIAL=FILE[,VERSION]] [--ad IMAGE[=TARGET_URL]]...
Service lookups (state set at start): 107 answers the gray switch, 111 the relay proxy (stubs/device/proxy.py),
221 remoteSwitch 1 for the devices known at start with --remote-access, 105 the repair package FILE for the device
SERIAL (served at GET /repair/NAME), 118 (position 1, the splash) the ads, their images served at GET /ad/N.
The app's base URL is the system property histor.cloud.url or the persistent pref cloud_base_url.
"""
import argparse, hashlib, ipaddress, json, os, random, re, secrets, threading, time
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SESSION_INVALID = 300  # VipConstants.TOKEN_INVALID; LoginBean.Syncer drops the token on it
NO_SESSION = {105, 107, 111, 114, 118, 201, 310, 321}
CARDS = [  # prices in cents, cardTime in days
    {"id": 1, "cardType": 1, "cardTitle": "1 month", "cardIconType": 0, "cardIconTitle": "",
     "cardPrice": 1500, "cardPriceOriginal": 1500, "cardPriceRemark": "", "cardTime": 30},
    {"id": 2, "cardType": 2, "cardTitle": "12 months", "cardIconType": 0, "cardIconTitle": "",
     "cardPrice": 15000, "cardPriceOriginal": 18000, "cardPriceRemark": "", "cardTime": 365},
]


def res(code=200, msg="ok", data=None):
    out = {"code": code, "msg": msg}
    if data is not None:
        out["data"] = data
    return out


def now_ms():
    return int(time.time() * 1000)


class Cloud:
    def __init__(self, args):
        self.path, self.fixed, self.upload_dir = args.state, args.code, args.upload_dir
        self.lock, self.codes, self.host, self.client = threading.Lock(), {}, "", ""
        self.s = {"accounts": {}, "tokens": {}, "devices": {}, "trades": {}, "uploads": [], "nextId": 1}
        if self.path and os.path.exists(self.path):
            with open(self.path) as f:
                self.s.update(json.load(f))
        for spec in args.device:
            mac, _, rest = spec.partition("=")
            serial, _, model = rest.partition(",")
            self.device(mac, True).update(serial=serial, deviceModel=model)
        # ---- service lookups and ads: kept in the state, set at start ----
        if args.gray_switch is not None:
            self.s["graySwitch"] = args.gray_switch
        if args.proxy:
            self.s["proxy"] = args.proxy
        if args.repair:
            serial, _, rest = args.repair.partition("=")
            path, _, version = rest.partition(",")
            self.s["repair"] = {"sn": serial, "file": os.path.abspath(path), "version": version or "V1.99.0_repair"}
        if args.ad:
            self.s["ads"] = [{"file": os.path.abspath(a.partition("=")[0]), "targetUrl": a.partition("=")[2]} for a in args.ad]
        for d in self.s["devices"].values() if args.remote_access else ():
            d["remoteSwitch"] = 1

    def files(self):  # what GET serves: the repair package and the ad images
        r, ads = self.s.get("repair"), self.s.get("ads", [])
        return dict({"/ad/%d" % i: a["file"] for i, a in enumerate(ads)}, **({"/repair/" + os.path.basename(r["file"]): r["file"]} if r else {}))

    def save(self):
        if self.path:
            with open(self.path + ".tmp", "w") as f:
                json.dump(self.s, f, indent=1)
            os.replace(self.path + ".tmp", self.path)

    # ---- codes, accounts, devices ----
    def send_code(self, phone):
        if not phone:
            return res(401, "account missing")
        self.codes[phone] = self.fixed or "%06d" % random.randrange(10 ** 6)
        print("SMS code for %s: %s" % (phone, self.codes[phone]), flush=True)
        return res()

    def take_code(self, phone, code):
        if not code or self.codes.get(phone) != str(code):
            return False
        del self.codes[phone]
        return True

    def account(self, phone):
        acc = self.s["accounts"].get(phone)
        if acc is None:
            acc = self.s["accounts"][phone] = {"accountId": self.s["nextId"], "nickName": "", "headShot": ""}
            self.s["nextId"] += 1
        return acc

    def device(self, mac, create=False):
        d = self.s["devices"].get(mac)
        if d is None and create and mac:
            d = self.s["devices"][mac] = {"serial": re.sub("[^0-9A-Za-z]", "", mac).upper(), "deviceModel": "",
                                          "number": "", "rconntype": "", "rcode": "", "remoteSwitch": 0,
                                          "remoteFileLimit": 10, "users": [], "invites": []}
        return d

    @staticmethod
    def role(d, phone):
        return next((u["role"] for u in d["users"] if u["account"] == phone), 0) if d else 0

    @staticmethod
    def invite(d, phone):
        return next((i for i in d["invites"] if i["account"] == phone), None) if d else None

    @staticmethod
    def dev_info(mac, d):
        return {"deviceSn": mac, **{k: d[k] for k in ("serial", "number", "rconntype", "deviceModel", "rcode")}}

    # ---- dispatch ----
    def gateway(self, req):
        head, body = req.get("head") or {}, req.get("body") or {}
        try:  # the gray-switch manager's head has no msgType
            t = int(head.get("msgType") or (107 if "switchType" in body else 0))
        except ValueError:
            t = 0
        fn = getattr(self, "m%d" % t, None)
        if fn is None:
            return t, res(401, "unknown msgType")
        phone = self.s["tokens"].get(head.get("sessionId") or "")
        if phone is None and t not in NO_SESSION and not (t in (202, 311) and body.get("verifyCode")):
            return t, res(SESSION_INVALID, "session invalid")
        return t, fn(body, phone, head)

    def upload(self, ctype, raw):
        msg = BytesParser(policy=policy.HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
        if not msg.is_multipart():
            return res(401, "multipart expected")
        rec = {"time": now_ms()}
        for part in msg.iter_parts():
            name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True) or b""
            if part.get_filename():
                rec.update(file=os.path.basename(part.get_filename()), size=len(data))
                if self.upload_dir:
                    os.makedirs(self.upload_dir, exist_ok=True)
                    with open(os.path.join(self.upload_dir, "%d_%s" % (rec["time"], rec["file"])), "wb") as f:
                        f.write(data)
            elif name not in ("accessToken", "sessionId"):
                rec[name] = data.decode("utf-8", "replace")
        self.s["uploads"].append(rec)
        print("upload:", json.dumps(rec, ensure_ascii=False), flush=True)
        return res()

    # ---- sign-in and account ----
    def m201(self, b, p, h):
        return self.send_code(b.get("account"))

    m310 = m201

    def m204(self, b, p, h):  # type 1 old number, type 2 new number
        if str(b.get("type")) == "2" and b.get("account") in self.s["accounts"]:
            return res(405, "phone used")
        if str(b.get("type")) == "1" and b.get("account") != p:
            return res(401, "not your account")
        return self.send_code(b.get("account"))

    def m205(self, b, p, h):
        new = b.get("newAccount")
        if not new:
            return res(401, "newAccount missing")
        if new in self.s["accounts"]:
            return res(405, "phone used")
        if not self.take_code(new, b.get("verifyCode")):
            return res(406, "wrong verify code")
        self.s["accounts"][new] = self.s["accounts"].pop(p)
        for tok, ph in self.s["tokens"].items():
            if ph == p:
                self.s["tokens"][tok] = new
        for d in self.s["devices"].values():
            for x in d["users"] + d["invites"]:
                if x["account"] == p:
                    x["account"] = new
                if x.get("inviter") == p:
                    x["inviter"] = new
        return res()

    def sign_in(self, b, p, h):
        if not b.get("verifyCode"):
            return p, h.get("sessionId")
        phone = b.get("account") or ""
        if not self.take_code(phone, b["verifyCode"]):
            return None, None
        self.account(phone)
        token = secrets.token_hex(16)
        self.s["tokens"][token] = phone
        return phone, token

    def m202(self, b, p, h):
        phone, token = self.sign_in(b, p, h)
        if phone is None:
            return res(406, "wrong verify code")
        devs = self.s["devices"].items()
        data = dict(self.account(phone), token=token,
                    deviceList=[dict(self.dev_info(m, d), role=self.role(d, phone),
                                     createTime=next(u["createTime"] for u in d["users"] if u["account"] == phone))
                                for m, d in devs if self.role(d, phone)],
                    inviteList=[dict(self.dev_info(m, d), inviterAccount=i["inviter"], createTime=i["createTime"])
                                for m, d in devs for i in d["invites"] if i["account"] == phone])
        return res(data=data)

    def m311(self, b, p, h):
        phone, token = self.sign_in(b, p, h)
        if phone is None:
            return res(406, "wrong verify code")
        return res(data={"accountId": self.account(phone)["accountId"], "account": phone, "sessionId": token})

    def m312(self, b, p, h):
        self.s["tokens"].pop(h.get("sessionId"), None)
        return res()

    def m203(self, b, p, h):
        self.account(p).update({k: b[k] for k in ("nickName", "headShot") if b.get(k) is not None})
        return res()

    def m207(self, b, p, h):
        return res(data=dict(self.account(p), account=p))

    # ---- devices and members (deviceSn is the device MAC) ----
    def m210(self, b, p, h):
        mac = b.get("deviceSn")
        d = self.device(mac, True)
        if d is None:
            return res(401, "deviceSn missing")
        if self.role(d, p):
            return res(405, "device already bound to this account")
        if any(u["role"] == 1 for u in d["users"]):
            return res(403, "device is bound to another account")
        d["invites"] = [i for i in d["invites"] if i["account"] != p]
        d["users"].append({"account": p, "role": 1, "createTime": now_ms(), "addressBookName": ""})
        return res()

    def m211(self, b, p, h):
        d, who = self.device(b.get("deviceSn")), b.get("inviteeAccount")
        if self.role(d, p) != 1:
            return res(403, "only the admin can invite")
        if not who:
            return res(401, "inviteeAccount missing")
        if self.role(d, who) or self.invite(d, who):
            return res(405, "already a member or invited")
        if str(b.get("type")) == "2":
            d["invites"].append({"account": who, "addressBookName": b.get("inviteeAddressBookName") or "",
                                 "inviter": p, "createTime": now_ms()})
            print("invitation to %s for device %s from %s" % (who, b.get("deviceSn"), p), flush=True)
        return res()

    def m212(self, b, p, h):
        d = self.device(b.get("deviceSn"))
        if self.role(d, p):
            return res()
        inv = self.invite(d, p)
        if inv is None:
            return res(404, "no invitation")
        d["invites"].remove(inv)
        d["users"].append({"account": p, "role": 2, "createTime": now_ms(), "addressBookName": inv["addressBookName"]})
        return res()

    def m214(self, b, p, h):
        d = self.device(b.get("deviceSn"))
        if not self.role(d, p):
            return res(403, "not a user of this device")
        users = [dict(accountId=self.account(u["account"])["accountId"], account=u["account"], role=u["role"],
                      nickName=self.account(u["account"])["nickName"], headShot=self.account(u["account"])["headShot"],
                      addressBookName=u["addressBookName"], createTime=u["createTime"]) for u in d["users"]]
        invites = [dict(role=3, inviteeAccount=i["account"], inviteeAddressBookName=i["addressBookName"],
                        createTime=i["createTime"]) for i in d["invites"]]
        return res(data=dict(self.dev_info(b.get("deviceSn"), d), userList=users, inviteList=invites))

    def m215(self, b, p, h):  # type 1: unbind yourself (with code); type 2: admin removes account
        d = self.device(b.get("deviceSn"))
        r = self.role(d, p)
        if str(b.get("type")) == "1":
            if not self.take_code(p, b.get("verifyCode")):
                return res(406, "wrong verify code")
            if not r:
                return res(404, "not bound")
            if r == 1:
                d["users"], d["invites"] = [], []
            else:
                d["users"] = [u for u in d["users"] if u["account"] != p]
            return res()
        if r != 1:
            return res(403, "only the admin can remove users")
        who = b.get("account")
        n = len(d["users"]) + len(d["invites"])
        d["users"] = [u for u in d["users"] if u["account"] != who or u["role"] == 1]
        d["invites"] = [i for i in d["invites"] if i["account"] != who]
        return res() if len(d["users"]) + len(d["invites"]) < n else res(404, "no such user")

    def m216(self, b, p, h):
        d = self.device(b.get("deviceSn"))
        if self.role(d, p) != 1:
            return res(403, "only the admin can transfer")
        if not self.take_code(p, b.get("verifyCode")):
            return res(406, "wrong verify code")
        new = next((u for u in d["users"] if str(self.account(u["account"])["accountId"]) == str(b.get("newAdminAccountId"))), None)
        if new is None or new["account"] == p:
            return res(404, "no such user")
        for u in d["users"]:
            u["role"] = 1 if u is new else (2 if u["account"] == p else u["role"])
        return res()

    def m221(self, b, p, h):
        d = self.device(b.get("deviceSn"))
        if d is None:
            return res(404, "unknown device")
        return res(data={"remoteSwitch": d["remoteSwitch"], "zenvivioId": d["number"], "remoteFileLimit": d["remoteFileLimit"]})

    # ---- service lookups ----
    def m105(self, b, p, h):  # the offer names the device (sn) it is for
        r = self.s.get("repair")
        if not r or not os.path.isfile(r["file"]):
            return res(data={"needUpgrade": 0})
        return dict(res(data={"needUpgrade": 1, "repairFirmwareSize": os.path.getsize(r["file"]), "repairVersionCode": r["version"],
                              "repairVersionDesc": "Completes an unfinished firmware upgrade",
                              "repairFirmwareUrl": "http://%s/repair/%s" % (self.host, os.path.basename(r["file"]))}), sn=r["sn"])

    def m107(self, b, p, h):
        return res(data={"switch": self.s.get("graySwitch", 0)})

    def m111(self, b, p, h):
        host, _, port = self.s.get("proxy", "").rpartition(":")
        return res(data={"proxyServerHost": host, "proxyPort": int(port)}) if host else res(404, "no proxy server")

    def m118(self, b, p, h):  # the ads of a screen position: 1 the splash
        ads = [{"pictureUrl": "http://%s/ad/%d" % (self.host, i), "pictureMd5": hashlib.md5(open(a["file"], "rb").read()).hexdigest(),
                "targetUrl": a["targetUrl"]} for i, a in enumerate(self.s.get("ads", [])) if os.path.isfile(a["file"])]
        return res(data={"advertList": ads if str(b.get("position")) == "1" else []})

    def m114(self, b, p, h):
        print("speed records:", json.dumps(b.get("records")), flush=True)
        return res()

    def m117(self, b, p, h):
        return res(data={"serviceWindowUrl": "http://%s/service/" % self.host})

    def m321(self, b, p, h):
        try:
            local = ipaddress.ip_address(self.client).is_private
        except ValueError:
            local = False
        return res(data={"isInternal": 1 if local else 0, "city": "", "region": ""})

    # ---- membership: never a member, nothing is ever paid ----
    def m230(self, b, p, h):
        return res(data={"vipType": 0, "vipStatus": 0, "vipExpireDate": "", "vipCardList": CARDS, "vipRightsList": []})

    def m231(self, b, p, h):
        card = next((c for c in CARDS if str(c["id"]) == str(b.get("cardId"))), None)
        if card is None:
            return res(409, "card not supported")
        no = "T%d%03d" % (now_ms(), len(self.s["trades"]) % 1000)
        self.s["trades"][no] = {"account": p, "cardId": card["id"], "tradeStatus": 0}
        return res(data={"outTradeNo": no, "tradeStatus": 0})

    def m232(self, b, p, h):
        t = self.s["trades"].get(b.get("outTradeNo") or "")
        if t is None or t["account"] != p:
            return res(404, "no such trade")
        card = next(c for c in CARDS if c["id"] == t["cardId"])
        return res(data={"platformType": b.get("platformType"), "platformTradeNo": b["outTradeNo"],
                         "subject": card["cardTitle"], "body": card["cardTitle"], "totalAmount": str(card["cardPrice"])})

    def m235(self, b, p, h):
        return res(404, "redemption code invalid")


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):  # one line per request is printed below
        pass

    def reply(self, ctype, text):
        data = text.encode()
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        raw, path = self.rfile.read(int(self.headers.get("Content-Length") or 0)), self.path.split("?")[0]
        with cloud.lock:
            cloud.host, cloud.client = self.headers.get("Host", ""), self.client_address[0]
            if path.endswith("/gateway/api/"):
                try:
                    t, out = cloud.gateway(json.loads(raw or b"{}"))
                except (ValueError, AttributeError):
                    t, out = 0, res(401, "bad request")
                print("msgType %s -> %s %s" % (t, out["code"], out["msg"]), flush=True)
            elif path.endswith("/file/upload/"):
                out = cloud.upload(self.headers.get("Content-Type", ""), raw)
            else:
                return self.send_error(404)
            cloud.save()
        self.reply("application/json; charset=utf-8", json.dumps(out))

    def do_GET(self):
        f = cloud.files().get(self.path.split("?")[0])
        if f and os.path.isfile(f):
            with open(f, "rb") as src:
                data = src.read()
            self.send_response(200)
            self.send_header("Content-Type", "application/octet-stream")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            return self.wfile.write(data)
        if not self.path.split("?")[0].endswith("/service/"):
            return self.send_error(404)
        self.reply("text/html; charset=utf-8", "<html><body><p>Customer service (stand-in): no agent here.</p></body></html>")


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Cloud account and billing server stand-in")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8090)
    ap.add_argument("--code", help="fixed SMS code to 'send' (default: a random one, printed)")
    ap.add_argument("--state", help="JSON file keeping accounts, sessions, devices and invitations")
    ap.add_argument("--upload-dir", help="folder for uploaded feedback and log files")
    ap.add_argument("--device", action="append", default=[], help="MAC=SERIAL[,MODEL] known device")
    ap.add_argument("--gray-switch", type=int, choices=(0, 1), help="107: the gray switch (proxy path) off or on")
    ap.add_argument("--proxy", help="111: HOST:PORT of the relay proxy (stubs/device/proxy.py)")
    ap.add_argument("--remote-access", action="store_true", help="221: remote access on for the devices known at start")
    ap.add_argument("--repair", help="105: SERIAL=FILE[,VERSION], a repair package offered to that device")
    ap.add_argument("--ad", action="append", help="118: IMAGE[=TARGET_URL], an ad of the splash (repeatable)")
    args = ap.parse_args()
    cloud = Cloud(args)
    srv = ThreadingHTTPServer((args.host, args.port), Handler)
    print("cloud stand-in on http://%s:%d/" % srv.server_address, flush=True)
    srv.serve_forever()
