#!/usr/bin/env python3
"""Stand-in for the appliance's Common Log Framework (CLF) service, the HTTP server on loopback
that the console's com.minezo.api.commonlog handlers call at CommonlogBaseService.baseURL.

It listens on 127.0.0.1 at the port of intscan.ini [CommonLog] clf_port (8002 when unset, as
CommonlogBaseService reads it) and answers from its log store, a directory (default
/var/iwss/commonlog) whose logs.json holds one JSON object of CLF_* fields per line; the store
starts empty. Answers, in the form the handlers parse:
  POST /log_page_query     {"results": [[value of each "column"], ...], "total": n}: the logs in
                           query.timeBegin..timeEnd (CLF_UTCTimeStamp) matching query.filters,
                           newest first, paged by paging.skip/limit
  POST /log_stream_query   the same logs, unpaged, one tab-separated line each
  POST /log_search         [[value, count], ...] of "column" in those logs, most frequent first
  POST /report_query, /dashboard_query
                           the template's aggregate over no stored report data: {} for the time
                           series (bandwidth, payload) and facet templates (lc_*, facet_*), [] for
                           the top-N lists
  POST /log_retrieval, /delete_retrieval
                           marks an offloaded folder (under /var/offload) retrieved, or unmarks it;
                           404 when there is no such folder or mark
  GET|POST /report/template  the report templates kept in the store (templates.json)
  GET /report/item         404: the stand-in generates no report items
Usage: clf_service.py [store dir] [intscan.ini]
"""
import configparser, json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STORE = sys.argv[1] if len(sys.argv) > 1 else "/var/iwss/commonlog"
INI = sys.argv[2] if len(sys.argv) > 2 else "/etc/iscan/intscan.ini"
OFFLOAD = "/var/offload"


def clf_port():
    ini = configparser.RawConfigParser(strict=False, interpolation=None)
    ini.optionxform = str
    try:
        ini.read(INI)
        return int(ini.get("CommonLog", "clf_port", fallback="").strip() or 8002)
    except (configparser.Error, ValueError):
        return 8002


def obj(v):
    """A JSON object that the handlers send either nested or as a string."""
    if isinstance(v, str):
        v = json.loads(v) if v.strip() else {}
    return v if isinstance(v, dict) else {}


def logs(query):
    recs = []
    try:
        with open(os.path.join(STORE, "logs.json")) as f:
            recs = [json.loads(l) for l in f if l.strip()]
    except FileNotFoundError:
        pass
    begin, end = query.get("timeBegin"), query.get("timeEnd")
    filters = obj(query.get("filters", {}))

    def match(r):
        t = int(r.get("CLF_UTCTimeStamp", 0) or 0)
        if begin not in (None, "") and t < int(begin) or end not in (None, "") and t > int(end):
            return False
        for k, v in filters.items():
            want = v if isinstance(v, list) else [v]
            if str(r.get(k, "")) not in [str(w) for w in want]:
                return False
        return True
    recs = [r for r in recs if match(r)]
    recs.sort(key=lambda r: int(r.get("CLF_UTCTimeStamp", 0) or 0), reverse=True)
    return recs


def row(r, columns):
    return [str(r.get(c.strip(), "")) for c in columns]


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, ctype="application/json"):
        data = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        path = urlsplit(self.path).path
        n = int(self.headers.get("Content-Length") or 0)
        try:
            req = obj(self.rfile.read(n).decode("utf-8"))
        except ValueError:
            return self.answer(400, {"error": "the body is no JSON object"})
        columns = str(req.get("column", "")).split(",")
        if path == "/log_page_query":
            recs = logs(obj(req.get("query", {})))
            paging = obj(req.get("paging", {}))
            skip, limit = int(paging.get("skip", 0)), int(paging.get("limit", len(recs)))
            self.answer(200, {"results": [row(r, columns) for r in recs[skip:skip + limit]],
                              "total": len(recs)})
        elif path == "/log_stream_query":
            lines = ["\t".join(row(r, columns)) + "\n" for r in logs(obj(req.get("query", {})))]
            self.answer(200, "".join(lines), "text/plain; charset=utf-8")
        elif path == "/log_search":
            counts = {}
            for r in logs(obj(req.get("query", {}))):
                v = str(r.get(req.get("column", ""), ""))
                counts[v] = counts.get(v, 0) + 1
            self.answer(200, sorted(([v, c] for v, c in counts.items()), key=lambda p: -p[1]))
        elif path in ("/report_query", "/dashboard_query"):
            template = obj(req.get("reportParam", {})).get("reportTemplate", "")
            keyed = any(s in template for s in ("bandwidth", "payload")) or \
                template.startswith(("lc_", "facet_"))
            self.answer(200, {} if keyed else [])
        elif path in ("/log_retrieval", "/delete_retrieval"):
            folder = os.path.basename(str(req.get("folder", "")))
            mark = os.path.join(STORE, "retrieved", folder)
            if not folder or not os.path.isdir(os.path.join(OFFLOAD, folder)):
                return self.answer(404, {"error": "no offloaded folder " + folder})
            if path == "/log_retrieval":
                os.makedirs(os.path.dirname(mark), exist_ok=True)
                open(mark, "w").close()
            elif os.path.exists(mark):
                os.remove(mark)
            else:
                return self.answer(404, {"error": folder + " is not retrieved"})
            self.answer(200, {"folder": folder})
        elif path == "/report/template":
            templates = self.templates()
            req.setdefault("tid", str(max([int(t["tid"]) for t in templates] + [0]) + 1))
            templates = [t for t in templates if str(t["tid"]) != str(req["tid"])] + [req]
            os.makedirs(STORE, exist_ok=True)
            with open(os.path.join(STORE, "templates.json"), "w") as f:
                json.dump(templates, f)
            self.answer(200, {"tid": req["tid"]})
        else:
            self.answer(404, {"error": "no such path " + path})

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/report/template":
            self.answer(200, [t for t in self.templates() if "tid" not in q or str(t["tid"]) == q["tid"]])
        else:
            self.answer(404, {"error": "no such item"})

    def templates(self):
        try:
            with open(os.path.join(STORE, "templates.json")) as f:
                return json.load(f)
        except FileNotFoundError:
            return []

    def log_message(self, fmt, *args):
        sys.stderr.write("%s clf %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), fmt % args))


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", clf_port()), Handler).serve_forever()
