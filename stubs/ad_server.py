#!/usr/bin/env python3
"""Stand-in for the AppDavis ad server (an ad service, so a plain stand-in; not the real one).

Serves DEV mode's ports 5000-5005 on 127.0.0.1 from ad_data.json beside it:
/appconf the appconf; /ad by ad_type (0 a wall page, 2 icon items, 5 instream items);
/appimp, /imp, /click and /conv answer 200 and print what they were sent; /creative/* a PNG of one colour, each
creative and icon of ad_data.json its own.
"""
import json
import os
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "ad_data.json")))
PALETTE = ["e53935", "1e88e5", "43a047", "fb8c00", "8e24aa", "00acc1"]
COLOURS = dict(zip([name for ad in DATA["ads"] for name in (ad["creative"], ad["icon"])], PALETTE))


def solid_png(colour, width, height):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + bytes.fromhex(colour) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def item(ad, base):
    keys = ("ad_id", "advertiser_id", "title", "description", "url_scheme", "conv_type", "dat", "session_id",
            "redirect_url")
    result = {k: ad[k] for k in keys}
    result["creative_url"] = base + "/creative/" + ad["creative"]
    result["icon_creative_url"] = base + "/creative/" + ad["icon"]
    return result


def wall_page(base):
    links = "".join('<li><a href="appdavis-wall://click?%s">%s</a></li>' % (urlencode(
        {k: ad[k] for k in ("ad_id", "advertiser_id", "dat", "url_scheme", "conv_type", "redirect_url",
                            "session_id")}), ad["title"]) for ad in DATA["ads"])
    return ("<html><head><script>function storeSdkInfo(info) {"
            " document.getElementById('sdk').textContent = JSON.stringify(info); }</script></head>"
            "<body><ul>%s</ul><a href=\"appdavis-wall://close\">close</a><p id=\"sdk\"></p></body></html>" % links)


class Stub(BaseHTTPRequestHandler):
    def answer(self, body, content_type="application/json", status=200):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


class Handler(Stub):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = "http://" + self.headers.get("Host", "127.0.0.1:5000")
        print("[ad-server] %s %s" % (url.path, json.dumps(query, sort_keys=True)), flush=True)
        if url.path == "/appconf":
            self.answer(json.dumps({"appconf": DATA["appconf"]}))
        elif url.path == "/ad" and query.get("ad_type") == "0":
            self.answer(wall_page(base), "text/html; charset=utf-8")
        elif url.path == "/ad" and query.get("ad_type") == "2":
            number = int(query.get("number", "1"))
            self.answer(json.dumps({"items": [item(ad, base) for ad in DATA["ads"][:number]]}))
        elif url.path == "/ad" and query.get("ad_type") == "5":
            spot = DATA["adspots"].get(query.get("adspot_id"))
            if spot is None:
                return self.answer("", status=404)
            positions = [int(p) for p in query.get("positions", "").split(",") if p] or [3]
            number = int(query.get("number", len(positions)))
            items = []
            for ad, position in zip(DATA["ads"], positions[:number]):
                fields = dict(item(ad, base), position=position)
                if spot["visual_format"] == 6:  # a web ad: its HTML page, no image creatives
                    del fields["creative_url"], fields["icon_creative_url"]
                    fields.update(html="<b>%s</b>" % ad["title"], width=300, height=50)
                items.append(fields)
            self.answer(json.dumps({"visual_format": spot["visual_format"], "items": items}))
        elif url.path.startswith("/creative/"):
            self.answer(solid_png(COLOURS.get(url.path[len("/creative/"):], "757575"), 128, 128), "image/png")
        elif url.path in ("/appimp", "/imp", "/click", "/conv"):
            self.answer("{}")
        else:
            self.answer("", status=404)


if __name__ == "__main__":
    servers = [ThreadingHTTPServer(("127.0.0.1", port), Handler) for port in range(5000, 5006)]
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("[ad-server] listening on 127.0.0.1:5000-5005", flush=True)
    servers[0].serve_forever()
