#!/usr/bin/env python3
"""Stand-in for Amazon Translate's TranslateText call (the service cannot be reached here).

Usage: python3 translate_server.py PORT

Answers POST / with header X-Amz-Target AWSShineFrontendService_20170701.TranslateText and a JSON
body (Text, SourceLanguageCode, TargetLanguageCode). Machine translation itself is not rebuilt:
the reply's TranslatedText is "[<target>] <text>". An empty Text is refused with HTTP 400 and a
ValidationException, as the service does.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

TARGET = "AWSShineFrontendService_20170701.TranslateText"


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if self.headers.get("X-Amz-Target") != TARGET:
            self.reply(400, {"__type": "UnknownOperationException", "message": "unknown operation"})
        elif not body.get("Text"):
            self.reply(400, {"__type": "ValidationException", "message": "Text must not be empty"})
        else:
            self.reply(200, {"TranslatedText": "[%s] %s" % (body["TargetLanguageCode"], body["Text"]),
                             "SourceLanguageCode": body.get("SourceLanguageCode"),
                             "TargetLanguageCode": body["TargetLanguageCode"]})

    def reply(self, status, payload):
        data = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/x-amz-json-1.1")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
