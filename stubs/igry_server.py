#!/usr/bin/env python3
"""Stand-in for the Igry promotion API server (not the real one), on https://127.0.0.1:5010.

GET api/v1/android/applications.json answers leading, review and promotion from igry_data.json beside it,
and serves the promotion image it names (a PNG of one colour); POST api/v1/android/devices and
POST api/v1/android/messages/<pid>/ping answer 200 and print what they were sent.
Its TLS key and certificate come from the PEM file named by its second argument (example/run makes it).
"""
import json
import os
import ssl
import sys
from http.server import ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

from ad_server import Stub, solid_png

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "igry_data.json")))
PREFIX = "/api/v1/android/"


class Handler(Stub):
    def do_GET(self):
        url = urlparse(self.path)
        print("[igry-server] GET %s %s" % (url.path, url.query), flush=True)
        if url.path == PREFIX + "applications.json":
            info = json.loads(json.dumps(DATA))
            promotion = info["promotion"]
            promotion["image_url"] = "https://%s/%s" % (self.headers.get("Host"), promotion.pop("image"))
            self.answer(json.dumps(info))
        elif url.path == "/" + DATA["promotion"]["image"]:
            self.answer(solid_png("d81b60", 300, 200), "image/png")
        else:
            self.answer("", status=404)

    def do_POST(self):
        url = urlparse(self.path)
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        print("[igry-server] POST %s %s" % (url.path, json.dumps({k: v[0] for k, v in sorted(form.items())},
                                                                  ensure_ascii=False)), flush=True)
        ok = url.path == PREFIX + "devices" or (url.path.startswith(PREFIX + "messages/") and url.path.endswith("/ping"))
        self.answer("{}" if ok else "", status=200 if ok else 404)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 5010
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(sys.argv[2])
    server.socket = tls.wrap_socket(server.socket, server_side=True)
    print("[igry-server] listening on https://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
