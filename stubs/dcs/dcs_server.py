#!/usr/bin/env python3
"""Stand-in for a DCS server, the server that the console's
dcs_registration servlet registers with and that reports cleanup results to the console's
cgiLog servlet.

  GET /DCS/cgiReqReceiver.exe?<URL-encoded "UID=..&Computer=..&IP=..&ProductName=..
      &ProductVersion=..&NotifyURL=..&AUTH=..&Message=..&Timestamp=..">
      AUTH must be the lower-case hex MD5 of "<Message>|<Computer>|<Timestamp>" (the IWSSUIJNI
      stand-in's GetMD5AUTH). Message 1001 registers the console under its UID, 1002 takes it
      off. Answers, as dcs_registration reads them: 0 done, 30 the UID is registered already,
      31 the UID is not registered, 2 wrong AUTH, 1 a field is missing, 3 unknown Message.
  GET /DCS/report?ComputerName=<client>&ResultCode=<code[;code..]>&VirusName=<name[;name..]>
      reports a cleanup result of a client to every registered console: calls its NotifyURL
      with the URL-encoded "&ComputerName=..&AUTH=..&LogGenerationTime=..&UID=..&VirusName=..
      &ResultCode=.." that cgiLog reads (AUTH over the first result code, the client and the
      time) and answers one line "<UID> <HTTP status> <body>" per console.
Registered consoles are kept in a JSON file (default /var/iwss/dcs/registrations.json).
Usage: dcs_server.py [port, default 8088] [record file]
"""
import hashlib, json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.error import HTTPError
from urllib.parse import parse_qs, quote_plus, unquote_plus, urlsplit
from urllib.request import urlopen

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8088
RECORD = sys.argv[2] if len(sys.argv) > 2 else "/var/iwss/dcs/registrations.json"


def auth(code, computer, seconds):
    return hashlib.md5(("%s|%s|%s" % (code, computer, seconds)).encode("utf-8")).hexdigest()


def load():
    try:
        with open(RECORD) as f:
            return json.load(f)
    except FileNotFoundError:
        return {}


def save(consoles):
    os.makedirs(os.path.dirname(RECORD) or ".", exist_ok=True)
    with open(RECORD, "w") as f:
        json.dump(consoles, f, indent=1)


def register(q):
    if any(not q.get(k) for k in ("UID", "Computer", "AUTH", "Message", "Timestamp")):
        return "1"
    if q["AUTH"] != auth(q["Message"], q["Computer"], q["Timestamp"]):
        return "2"
    consoles = load()
    uid = q["UID"].upper()
    if q["Message"] == "1001":
        if uid in consoles:
            return "30"
        consoles[uid] = {k: q.get(k, "") for k in ("Computer", "IP", "ProductName", "ProductVersion", "NotifyURL")}
    elif q["Message"] == "1002":
        if consoles.pop(uid, None) is None:
            return "31"
    else:
        return "3"
    save(consoles)
    return "0"


def report(q):
    client, codes, names = q.get("ComputerName", ""), q.get("ResultCode", ""), q.get("VirusName", "")
    now = int(time.time())
    lines = []
    for uid, c in sorted(load().items()):
        log = "&ComputerName=%s&AUTH=%s&LogGenerationTime=%d&UID=%s&VirusName=%s&ResultCode=%s" % (
            client, auth(codes.split(";")[0], client, now), now, uid, names, codes)
        try:
            with urlopen(c["NotifyURL"] + "?" + quote_plus(log), timeout=30) as r:
                status, body = r.status, r.read()
        except HTTPError as e:
            status, body = e.code, e.read()
        except OSError as e:
            status, body = 0, str(e).encode()
        lines.append("%s %d %s" % (uid, status, " ".join(body.decode("utf-8", "replace").split())))
    return "\n".join(lines) + "\n"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/DCS/cgiReqReceiver.exe":
            q = {}
            for pair in unquote_plus(url.query).split("&"):
                k, _, v = pair.partition("=")
                q.setdefault(k, v)
            body, code = register(q), 200
        elif url.path == "/DCS/report":
            body, code = report({k: v[0] for k, v in parse_qs(url.query).items()}), 200
        else:
            body, code = "no such path\n", 404
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s dcs %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), fmt % args))


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
