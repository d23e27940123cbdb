#!/usr/bin/env python3
# Stand-in for the cloud's relay ("baseone") proxy: passes each device call that carries PROXY_TARGET=<serial> to the device stand-in of that serial.
"""Listens over HTTPS (a self-signed certificate made at start with `openssl`), as the app calls it:
  https://HOST:PORT/rest/...?...&PROXY_TARGET=<serial>
The request (method, path and query less PROXY_TARGET, headers, body) goes to the device stand-in that
--device names for that serial, and its answer (status, headers, body as it streams) comes back. A serial
it has no device for, or a device that does not answer, gets {"code": 604} (device offline), as the app reads it.

Run: python3 stubs/device/proxy.py --port 8445 --device SERIAL=http://127.0.0.1:8080 [--device ...]
The cloud stand-in hands its address to the app: cloud.py --proxy 127.0.0.1:8445.
"""
import argparse, http.client, json, os, shutil, ssl, subprocess, sys, tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit

DEVICES = {}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.command, self.path[:200]))

    def do_GET(self):
        self.relay()

    do_POST = do_HEAD = do_PUT = do_DELETE = do_GET

    def body(self):
        if "chunked" not in self.headers.get("Transfer-Encoding", ""):
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        out = b""
        while True:
            n = int(self.rfile.readline().split(b";")[0], 16)
            out += self.rfile.read(n + 2)[:n]
            if n == 0:
                return out

    def relay(self):
        u = urlsplit(self.path)
        q = parse_qsl(u.query, keep_blank_values=True)
        serial = next((v for k, v in q if k == "PROXY_TARGET"), "")
        data = self.body() if self.command != "HEAD" else b""
        target = DEVICES.get(serial)
        try:
            if target is None:
                raise OSError("no device " + serial)
            conn = http.client.HTTPConnection(target.hostname, target.port, timeout=120)
            headers = {k: v for k, v in self.headers.items()
                       if k.lower() not in ("host", "connection", "transfer-encoding", "content-length")}
            conn.request(self.command, u.path + "?" + urlencode([(k, v) for k, v in q if k != "PROXY_TARGET"]), data, headers)
            res = conn.getresponse()
        except OSError as e:
            out = json.dumps({"code": 604, "msg": "device offline: %s" % e}).encode()
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(out)))
            self.end_headers()
            return self.wfile.write(out)
        self.send_response(res.status, res.reason)
        for k, v in res.getheaders():
            if k.lower() not in ("connection", "transfer-encoding", "server", "date"):
                self.send_header(k, v)
        self.end_headers()
        try:
            while True:
                chunk = res.read1(65536)
                if not chunk:
                    break
                self.wfile.write(chunk)
                self.wfile.flush()
        except OSError:
            pass
        conn.close()


def main():
    p = argparse.ArgumentParser(description="Stand-in for the cloud relay proxy")
    p.add_argument("--bind", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8445)
    p.add_argument("--device", action="append", default=[], help="SERIAL=http://HOST:PORT of a device stand-in")
    args = p.parse_args()
    for spec in args.device:
        serial, _, url = spec.partition("=")
        DEVICES[serial] = urlsplit(url)
    tmp = tempfile.mkdtemp(prefix="proxy-")
    cert, key = os.path.join(tmp, "cert.pem"), os.path.join(tmp, "key.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "365", "-subj", "/CN=proxy",
                    "-keyout", key, "-out", cert], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    srv = ThreadingHTTPServer((args.bind, args.port), Handler)
    srv.daemon_threads = True
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True)
    shutil.rmtree(tmp, ignore_errors=True)
    print("proxy on https://%s:%d/ for %s" % (args.bind, args.port, ", ".join(DEVICES) or "no device"), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
