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
                           the aggregate that reportParam.reportTemplate names over the logs of
                           reportParam (timeBegin..timeEnd, filters): for the dashboard's time
                           series (dash_*bandwidth*, dash_*payload*) {"<slot start>": CLF_Bytes
                           summed}, slots of 60 s (3600 s over a range above an hour); for the
                           facet templates (lc_*, facet_*) {field: [[value, count], ...]} of
                           CLF_AppID, CLF_URLCategory and CLF_CustomURLCategory; else the top
                           reportParam.topN (default 10) [[value, total], ...] of the field that
                           the template's name gives (FIELDS), over the logs that hold it; the
                           total is CLF_Bytes summed for *bandwidth* templates, else a count
Usage: clf_service.py [store dir] [intscan.ini]
"""
import configparser, json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

STORE = sys.argv[1] if len(sys.argv) > 1 else "/var/iwss/commonlog"
INI = sys.argv[2] if len(sys.argv) > 2 else "/etc/iscan/intscan.ini"
OFFLOAD = "/var/offload"
# the log field of a top-N report, by the first word of FIELDS found in the template's name
FIELDS = (("app", "CLF_AppID"), ("custom_categor", "CLF_CustomURLCategory"), ("categor", "CLF_URLCategory"),
          ("user", "CLF_UserName"), ("group", "CLF_Group"), ("site", "CLF_Domain"), ("domain", "CLF_Domain"),
          ("dlp", "CLF_DLPTemplate"), ("polic", "CLF_Policy"))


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


def top(recs, field, n, measure):
    totals = {}
    for r in recs:
        if field in r:
            totals[str(r[field])] = totals.get(str(r[field]), 0) + measure(r)
    return sorted(([v, t] for v, t in totals.items()), key=lambda p: -p[1])[:n]


def report(param):
    template = str(param.get("reportTemplate", ""))
    recs = logs(param)
    size = lambda r: int(r.get("CLF_Bytes", 0) or 0)
    if template.startswith("dash_") and ("bandwidth" in template or "payload" in template):
        span = int(param.get("timeEnd") or 0) - int(param.get("timeBegin") or 0)
        slot = 3600 if span > 3600 else 60
        series = {}
        for r in recs:
            t = str(int(r.get("CLF_UTCTimeStamp", 0) or 0) // slot * slot)
            series[t] = series.get(t, 0) + size(r)
        return series
    n = int(param.get("topN") or 10)
    if template.startswith(("lc_", "facet_")):
        return {f: top(recs, f, n, lambda r: 1) for f in ("CLF_AppID", "CLF_URLCategory", "CLF_CustomURLCategory")}
    field = next((f for w, f in FIELDS if w in template), "CLF_MsgType")
    return top(recs, field, n, size if "bandwidth" in template else lambda r: 1)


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
            self.answer(200, report(obj(req.get("reportParam", {}))))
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
        else:
            self.answer(404, {"error": "no such path " + path})

    def log_message(self, fmt, *args):
        sys.stderr.write("%s clf %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), fmt % args))


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", clf_port()), Handler).serve_forever()
