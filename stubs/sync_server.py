#!/usr/bin/env python3
"""Stand-in for the sync server the app talks to (Prefs syncServer, default 127.0.0.1:8731).

PUT /<path> stores the body under path; GET /<path> answers what is stored there (404 if none).
The app puts scanned sync payloads to /sync/<channel> and documents marked for sync to
/files/<documentId>. Run: python3 stubs/sync_server.py [port]
"""
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

store = {}


class Handler(BaseHTTPRequestHandler):
    def do_PUT(self):
        store[self.path] = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.send_response(204)
        self.end_headers()

    def do_GET(self):
        body = store.get(self.path)
        self.send_response(200 if body is not None else 404)
        self.send_header("Content-Length", str(len(body or b"")))
        self.end_headers()
        self.wfile.write(body or b"")


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8731), Handler).serve_forever()
