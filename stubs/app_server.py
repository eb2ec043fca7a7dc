#!/usr/bin/env python3
"""Stand-in for the app's backend server (the real one is not part of this project).

Usage: python3 app_server.py PORT DATA.json

Loads users and activities from DATA.json and keeps them in memory. Each request is a POST of
JSON to /<msgId>, with the signed-in user's uid in the header "uid"; each reply is JSON with
"result" (0 for success, 1 for an unknown user) and the message's own fields. An activity's "daysAgo" in DATA.json sets
its "time" (epoch milliseconds) when the file is loaded.
"""
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DAY_MS = 24 * 60 * 60 * 1000


def load(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    now = int(time.time() * 1000)
    activities = [dict(a, time=now - int(a["daysAgo"] * DAY_MS)) for a in data["activities"]]
    return {u["uid"]: u for u in data["users"]}, activities


def user_info(users, activities, body, uid):
    user = users.get(body.get("uid"))
    return {"result": 0, "data": user} if user else {"result": 1}


def update_profile(users, activities, body, uid):
    user = users.get(uid)
    if not user:
        return {"result": 1}
    for key in ("nickName", "avatar", "signature", "birthday"):
        if body.get(key) is not None:
            user[key] = body[key]
    if body.get("gender") in ("0", "1"):
        user["gender"] = int(body["gender"])
    return {"result": 0}


def soco_number(users, activities, body, uid):
    user = users.get(body.get("uid"))
    return {"result": 0, "socoNum": user["socoNum"]} if user else {"result": 1}


def rich_flags(users, activities, body, uid):
    known = [u for u in body.get("uids") or [] if u in users]
    return {"result": 0, "data": [{"userId": u, "richManFlag": users[u]["richManFlag"]} for u in known]}


def rank(users, activities, body, uid):
    user = users.get(uid)
    if not user:
        return {"result": 1}
    higher = sum(1 for u in users.values() if u["score"] > user["score"])
    return {"result": 0, "data": {"score": user["score"], "rank": 1 + higher}}


def activity_list(users, activities, body, uid):
    start, end = body.get("startTime", 0), body.get("endTime", 0)
    return {"result": 0, "data": [a for a in activities if start <= a["time"] <= end]}


HANDLERS = {"/20": update_profile, "/81": user_info, "/165": soco_number, "/173": activity_list,
            "/189": rich_flags, "/193": rank}


def main():
    port, path = int(sys.argv[1]), sys.argv[2]
    users, activities = load(path)

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            handler = HANDLERS.get(self.path)
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            if handler is None:
                self.send_error(404)
                return
            reply = json.dumps(handler(users, activities, body, self.headers.get("uid"))).encode()
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(reply)))
            self.end_headers()
            self.wfile.write(reply)

    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()


if __name__ == "__main__":
    main()
