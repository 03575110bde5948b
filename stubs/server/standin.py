#!/usr/bin/env python3
"""Stand-in for the social network's HTTP API, for runs and tests of the phone client.

Start:  python3 stubs/server/standin.py [--port N] [--seed FILE]
It prints one first line "PORT <n>" on stdout, then serves until killed.  The client reaches it as
an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<n>): requests are routed by path (and
by the method= query for /capi/rest.php), whatever the host.  Replies are rt=apple_bin tables (the
format unnamed/BinaryResource.java reads); images under /i/ are real PNG bytes, or the bytes of an
uploaded photo exactly as uploaded.  State lives in memory, seeded from seed.json beside this file.
Python 3 standard library only.
"""

import hashlib
import json
import os
import secrets
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

SALT = "_SALT_PLACEHOLDER"          # KaixinApi.PASSWORD_SALT: the client sends md5(password + SALT)
IMG = "http://img.example/i"        # image URLs this server hands out (served under /i/)

# ---------------------------------------------------------------- the rt=apple_bin table format

def _value(v):
    """(type, bytes) of one value: 2 int, 3 long, 5 nested table, 6 zero-terminated UTF-8, 7 blob."""
    if isinstance(v, bool):
        v = int(v)
    if isinstance(v, float):
        v = int(v)
    if isinstance(v, int):
        if -2**31 <= v < 2**31:
            return 2, struct.pack("<i", v)
        return 3, struct.pack("<q", v)
    if isinstance(v, str):
        # the reader decodes 1- to 3-byte UTF-8 only and stops at a zero char
        s = "".join(c if c != "\0" and ord(c) < 0x10000 else "?" for c in v)
        return 6, s.encode("utf-8") + b"\0"
    if isinstance(v, (bytes, bytearray)):
        return 7, struct.pack("<H", len(v)) + bytes(v)
    if isinstance(v, (dict, list, tuple)):
        return 5, table(v)
    raise TypeError("cannot encode %r" % (v,))


def table(obj):
    """A table: 16-bit LE count, 32-bit LE entries (key offset from the table start in the low 24
    bits, type in the high 8), then each key (zero-terminated) followed by its value, packed in
    order.  Lists become tables keyed "0", "1", ..."""
    if isinstance(obj, dict):
        items = [(k, v) for k, v in obj.items() if v is not None]
    else:
        items = [(str(i), v) for i, v in enumerate(obj)]
    n = len(items)
    head = 2 + 4 * n
    body = bytearray()
    entries = []
    for k, v in items:
        t, data = _value(v)
        off = head + len(body)
        if off >= 1 << 24:
            raise ValueError("table too large")
        entries.append(off | (t << 24))
        body += k.encode("ascii") + b"\0" + data
    return struct.pack("<H", n) + b"".join(struct.pack("<I", e) for e in entries) + bytes(body)

# ---------------------------------------------------------------- PNG images

def png(w, h, rows):
    """PNG bytes of an 8-bit RGB image; rows is a list of h byte strings of 3*w bytes."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = b"".join(b"\0" + r for r in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b""))


def _colour(seed, k):
    d = hashlib.md5((seed + "/" + str(k)).encode()).digest()
    return d[0], d[1], d[2]


def draw_avatar(seed, w, h):
    """A head-and-shoulders silhouette on a coloured ground."""
    bg = _colour(seed, 1)
    fg = tuple(min(255, c // 3 + 170) for c in bg)
    cx, hy, r = w / 2.0, h * 0.38, min(w, h) * 0.2
    rows = []
    for y in range(h):
        row = bytearray()
        for x in range(w):
            inside = (x - cx) ** 2 + (y - hy) ** 2 <= r * r
            inside = inside or (y > h * 0.62 and ((x - cx) / (w * 0.38)) ** 2 + ((y - h) / (h * 0.36)) ** 2 <= 1)
            row += bytes(fg if inside else bg)
        rows.append(bytes(row))
    return png(w, h, rows)


def draw_photo(seed, w, h):
    """A landscape: sky gradient, a sun, two hills, seeded colours."""
    sky, hill, sun = _colour(seed, 1), _colour(seed, 2), _colour(seed, 3)
    sun = tuple(min(255, c // 4 + 190) for c in sun)
    sx, sy, sr = w * (0.2 + (sky[0] % 60) / 100.0), h * 0.25, min(w, h) * 0.1
    rows = []
    for y in range(h):
        t = y / float(h)
        sky_c = bytes(int(c * (1 - t) + 255 * t * 0.6) & 255 for c in sky)
        row = bytearray()
        for x in range(w):
            ridge1 = h * (0.55 + 0.15 * abs((x / float(w)) - 0.35) * 2)
            ridge2 = h * (0.7 + 0.1 * abs((x / float(w)) - 0.8) * 2)
            if y > ridge2:
                row += bytes((hill[0] // 2, hill[1] // 2 + 40, hill[2] // 2))
            elif y > ridge1:
                row += bytes(hill)
            elif (x - sx) ** 2 + (y - sy) ** 2 <= sr * sr:
                row += bytes(sun)
            else:
                row += sky_c
        rows.append(bytes(row))
    return png(w, h, rows)

# ---------------------------------------------------------------- request helpers

def parse_query(qs):
    out = {}
    for part in qs.split("&"):
        if not part:
            continue
        k, _, v = part.partition("=")
        out[unquote(k)] = unquote(v, errors="replace")
    return out


def parse_multipart(body):
    """Form fields of a multipart body, whatever the Content-Type says.  The client's delimiter is
    '\\n--' + boundary (its boundary already starts and ends with '--'), the part headers end with
    CRLF CRLF, a file part ends with CRLF.  Returns ({name: str}, [(name, filename, bytes)]) or
    None when the body is not multipart."""
    lead = body.lstrip(b"\r\n")
    if not lead.startswith(b"--"):
        return None
    end = lead.find(b"\r\n")
    if end <= 2:
        return None
    delim = lead[:end]
    fields, files = {}, []
    for piece in body.split(delim)[1:]:
        if piece.startswith(b"--"):
            break
        if piece.startswith(b"\r\n"):
            piece = piece[2:]
        head, sep, value = piece.partition(b"\r\n\r\n")
        if not sep:
            continue
        headers = head.decode("utf-8", "replace")
        name = _disp_param(headers, "name")
        filename = _disp_param(headers, "filename")
        # the delimiter owns the line break before it: '\n' from this client, CRLF from others
        value = value[:-2] if value.endswith(b"\r\n") else value[:-1] if value.endswith(b"\n") else value
        if filename is not None:
            if value.endswith(b"\r\n"):
                value = value[:-2]
            files.append((name, filename, value))
        elif name is not None:
            fields[name] = value.decode("utf-8", "replace")
    return fields, files


def _disp_param(headers, key):
    for line in headers.split("\r\n"):
        if line.lower().startswith("content-disposition"):
            for p in line.split(";"):
                k, _, v = p.strip().partition("=")
                if k.lower() == key:
                    return v.strip().strip('"')
    return None


def image_ext(data):
    if data[:3] == b"\xff\xd8\xff":
        return "jpg", "image/jpeg"
    if data[:8] == b"\x89PNG\r\n\x1a\n":
        return "png", "image/png"
    if data[:4] == b"GIF8":
        return "gif", "image/gif"
    return None, None


def to_int(s, default=0):
    try:
        return int(str(s).strip())
    except (TypeError, ValueError):
        return default


def stime(ctime):
    """The time text the client shows as-is."""
    d = int(time.time()) - ctime
    if d < 60:
        return "刚刚"
    if d < 3600:
        return "%d分钟前" % (d // 60)
    t, now = time.localtime(ctime), time.localtime()
    if t.tm_yday == now.tm_yday and t.tm_year == now.tm_year:
        return "今天 %02d:%02d" % (t.tm_hour, t.tm_min)
    return "%d月%d日 %02d:%02d" % (t.tm_mon, t.tm_mday, t.tm_hour, t.tm_min)


def excerpt(s, n=40):
    return s if len(s) <= n else s[:n] + "..."


def ok(**kw):
    r = {"ret": 1, "msg": ""}
    r.update(kw)
    return r


def fail(ret, msg):
    return {"ret": ret, "msg": msg}


EXPIRED = {"ret": -22, "msg": "登录信息已过期"}
APPNAMES = {1: "照片", 2: "日记", 3: "状态", 1016: "投票", 1018: "记录", 1088: "转帖"}

# ---------------------------------------------------------------- the state

class State:
    def __init__(self, seed):
        self.lock = threading.RLock()
        self.t0 = int(time.time())
        self.last_ctime = 0
        self.next_id = 100000
        self.sessions = {}          # verify -> (uid, wapverify); a user may hold several
        self.blobs = {}             # /i/ path -> (bytes, content type)
        self.feedback = []
        self.users = {}
        for u in seed["users"]:
            u = dict(u)
            u.setdefault("gender", 0)
            u.setdefault("state", "")
            u["statetime"] = self.t0 - 60 * u.pop("state_ago", 600)
            u.setdefault("online", 0)
            self.users[u["uid"]] = u
        self.friends = {uid: set() for uid in self.users}
        for a, b in seed.get("friendships", []):
            self.friends[a].add(b)
            self.friends[b].add(a)
        self.follows = {uid: set(self.users[uid].get("follows", [])) for uid in self.users}
        self.visitors = {uid: [] for uid in self.users}     # newest first: [uid, ctime]
        for v in seed.get("visits", []):
            self.visitors[v["to"]].append([v["from"], self.ago(v["ago"])])
        for lst in self.visitors.values():
            lst.sort(key=lambda e: -e[1])
        self.albums = {}
        for a in seed.get("albums", []):
            a = dict(a)
            a["ctime"] = self.ago(a.pop("ago", 10000))
            self.albums[a["albumid"]] = a
        for s in seed.get("album_series", []):      # a user's many albums: albumid first_albumid + i, newer as i grows
            for i in range(s["count"]):
                self.albums[s["first_albumid"] + i] = {"albumid": s["first_albumid"] + i, "uid": s["uid"], "privacy": 0,
                                                       "title": s["title"].replace("{n}", str(i + 1)),
                                                       "ctime": self.ago(s["ago"] + (s["count"] - 1 - i) * s["every"])}
        self.photos = {}
        for p in seed.get("photos", []):
            p = dict(p)
            p["ctime"] = self.ago(p.pop("ago", 5000))
            p.setdefault("title", "")
            p["ext"] = None
            self.photos[p["pid"]] = p
        self.records = {}
        for r in seed.get("records", []):
            self.add_record(dict(r), self.ago(r.get("ago", 60)), notify=False)
        for s in seed.get("series", []):
            for i in range(s["count"]):
                self.add_record({"id": s["first_id"] + i, "ntype": s["ntype"], "uid": s["uid"],
                                 "text": s["text"].replace("{n}", str(s["count"] - i))},
                                self.ago(s["ago"] + i * s["every"]), notify=False)
        self.threads = {}           # comments on records/photos and guestbook threads, by thread_cid
        for t in seed.get("threads", []):
            th = {"cid": t["cid"], "kind": t["kind"], "owner": t["owner"], "objid": t.get("objid"),
                  "whisper": t.get("whisper", 0), "msgs": [], "unread": {}, "notice": set()}
            self.threads[th["cid"]] = th
            for i, m in enumerate(t["msgs"]):
                th["msgs"].append({"cid": t["cid"] + i, "uid": m["uid"], "text": m["text"], "ctime": self.ago(m["ago"])})
            th["starter"] = th["msgs"][0]["uid"]
            for uid in t.get("unread_for", []):
                th["unread"][uid] = 1
                th["notice"].add(uid)
        self.mthreads = {}          # short messages, by mid
        for t in seed.get("messages", []):
            mt = {"mid": t["mid"], "members": list(t["members"]), "msgs": [], "unread": {}, "notice": set()}
            for m in t["msgs"]:
                mt["msgs"].append({"uid": m["uid"], "text": m["text"], "ctime": self.ago(m["ago"]),
                                   "attm": m.get("attm", [])})
            for uid in t.get("unread_for", []):
                mt["unread"][uid] = 1
                mt["notice"].add(uid)
            self.mthreads[mt["mid"]] = mt
        self.sysmsgs = {}           # system messages (list type 1), by smid
        for s in seed.get("sysmsgs", []):
            s = dict(s)
            s["ctime"] = self.ago(s.pop("ago", 60))
            s.setdefault("result", 0)
            s["notice"] = True
            self.sysmsgs[s["smid"]] = s
        self.mentions = []          # list types 2 (@ mentions) and 3 (forwards of my records)
        for r in seed.get("records", []):
            self.scan_mentions(self.records[r["id"]], notice=True)
        self.reposts = {}
        for r in seed.get("reposts", []):
            r = dict(r)
            r["ctime"] = self.ago(r.pop("ago", 600))
            self.reposts[r["urpid"]] = r
        for s in seed.get("repost_series", []):     # a user's many reposts: urpid first_urpid + i, newer as i grows
            for i in range(s["count"]):
                self.reposts[s["first_urpid"] + i] = {"urpid": s["first_urpid"] + i, "uid": s["uid"], "type": 1, "hot": 0,
                                                       "title": s["title"].replace("{n}", str(i + 1)),
                                                       "ctime": self.ago(s["ago"] + (s["count"] - 1 - i) * s["every"])}
        self.apps = seed.get("apps", [])
        self.upgrade = seed.get("upgrade", {})

    # -- time and ids
    def ago(self, minutes):
        return self.t0 - int(minutes * 60)

    def clock(self):
        """A new object's ctime: now, but strictly after the previous one so that paging by
        'before' never skips an item."""
        self.last_ctime = max(int(time.time()), self.last_ctime + 1)
        return self.last_ctime

    def new_id(self):
        self.next_id += 1
        return self.next_id

    # -- users
    def name(self, uid):
        u = self.users.get(uid)
        return u["name"] if u else ""

    def logo(self, uid):
        return "%s/logo/%d_50x50.png" % (IMG, uid) if uid in self.users else ""

    def is_org(self, uid):
        return bool(self.users.get(uid, {}).get("org"))

    def marker(self, uid):
        """A name as the client's text markup marks it: [|s|]name[|m|]uid[|m|]kind[|e|]."""
        return "[|s|]%s[|m|]%d[|m|]%d[|e|]" % (self.name(uid), uid, -1 if self.is_org(uid) else 0)

    def plain(self, text):
        """The text with each marked name shown plain (for excerpts the client does not parse)."""
        parts = self.markup(text).split("[|s|]")
        return parts[0] + "".join(p.partition("[|e|]")[0].split("[|m|]")[0] + p.partition("[|e|]")[2]
                                  for p in parts[1:])

    def markup(self, text):
        """The composer writes a mention as @<uid>(#<name>#), a forward writes its chain as
        ‖@<uid>：<text> and a forwarded mention as @<uid>; the feed shows each name marked up, the
        chain's ‖ as coloured text (kind -101) without its @, which the client puts back."""
        out, i = "", 0
        while True:
            j = text.find("@", i)
            if j < 0:
                return out + text[i:]
            k = j + 1
            while k < len(text) and text[k].isdigit():
                k += 1
            e = text.find("#)", k) if text.startswith("(#", k) else -1
            uid = to_int(text[j + 1:k], -1)
            if uid not in self.users:
                out, i = out + text[i:j + 1], j + 1
            elif text[j - 1:j] == "‖":
                out, i = out + text[i:j - 1] + "[|s|]‖[|m|]10066329[|m|]-101[|e|]" + self.marker(uid), max(k, e + 2)
            else:
                out, i = out + text[i:j + 1] + self.marker(uid), max(k, e + 2)

    # -- sessions
    def login(self, uid):
        verify, wap = secrets.token_hex(12), secrets.token_hex(8)
        self.sessions[verify] = (uid, wap)
        return verify, wap

    def auth(self, q, form=None):
        """The uid of a valid session, or None (the caller replies -22)."""
        form = form or {}
        verify = q.get("verify") or form.get("verify")
        uid = self.sessions.get(verify or "", (None,))[0]
        if uid is None:
            return None
        claimed = q.get("uid") or form.get("uid")
        if claimed and to_int(claimed, -1) != uid:
            return None
        return uid

    # -- records (the feed)
    def add_record(self, r, ctime, notify=True):
        if "id" not in r:
            r["id"] = self.new_id()
        r["ctime"] = ctime
        r.setdefault("privacy", 0)
        r.setdefault("text", "")
        r.setdefault("title", "")
        r.setdefault("location", "")
        r.setdefault("pics", [])
        r.setdefault("photos", [])
        r.setdefault("options", [])
        r.setdefault("source", "来自手机" if r["ntype"] in (3, 1018) else "")
        r["ups"] = set(r.get("ups", []))
        r.setdefault("tnum", 0)
        r["pics"] = [p if isinstance(p, dict) else
                     {"thumbnail": "%s/pic/%s_80x80.png" % (IMG, p), "large": "%s/pic/%s_240x320.png" % (IMG, p)}
                     for p in r["pics"]]
        self.records[r["id"]] = r
        if notify:
            self.scan_mentions(r, notice=True)
        return r

    def scan_mentions(self, r, notice):
        """Lists the record for each user it mentions (list type 2) and, for a forward, for the
        owner of the forwarded record (list type 3)."""
        for uid in self.users:
            if uid != r["uid"] and ("@%d(#" % uid) in r["text"]:
                self.mentions.append({"id": self.new_id(), "type": 2, "to": uid, "recid": r["id"],
                                      "ctime": r["ctime"], "notice": notice})
        if r.get("fwd") in self.records:
            orig = self.records[r["fwd"]]
            if orig["uid"] != r["uid"]:
                self.mentions.append({"id": self.new_id(), "type": 3, "to": orig["uid"], "recid": r["id"],
                                      "ctime": r["ctime"], "notice": notice})

    def cnum(self, objid, viewer):
        return sum(len(t["msgs"]) for t in self.threads.values()
                   if t["objid"] == objid and self.thread_visible(t, viewer))

    def thread_visible(self, t, viewer):
        return not t["whisper"] or viewer in (t["owner"], t["starter"])

    def photo_urls(self, p):
        if p.get("ext"):
            base = "%s/up/%d" % (IMG, p["pid"])
            return {k: "%s_%s.%s" % (base, s, p["ext"]) for k, s in
                    (("thumbnail", "t"), ("large", "l"), ("pic130", "m"))}
        base = "%s/p/%d" % (IMG, p["pid"])
        return {"thumbnail": base + "_80x80.png", "large": base + "_240x320.png", "pic130": base + "_130x130.png"}

    def album_photos(self, uid, albumid):
        ps = [p for p in self.photos.values() if p["uid"] == uid and p["albumid"] == albumid]
        ps.sort(key=lambda p: (-p["ctime"], -p["pid"]))
        return ps

    def album_title(self, uid, albumid):
        return self.albums[albumid]["title"] if albumid in self.albums else "手机相册"

    def news_item(self, r, viewer):
        uid, nt = r["uid"], r["ntype"]
        item = {"ntype": nt, "privacy": r["privacy"], "ctime": r["ctime"], "id": r["id"], "rid": r["id"],
                "fuid": uid, "fname": self.name(uid), "flogo": self.logo(uid), "star": 1 if self.is_org(uid) else 0,
                "cnum": self.cnum(r["id"], viewer), "upnum": len(r["ups"]), "tnum": r["tnum"]}
        title, intro = "", self.markup(r["text"])
        if nt == 3:
            title = self.marker(uid)
        elif nt == 2:
            title = self.marker(uid) + "发表了日记《%s》" % r["title"]
            intro = "" if r["privacy"] == 2 else excerpt(r["text"], 60)
        elif nt == 1016:
            title = self.marker(uid) + "发起了投票《%s》" % r["title"]
        elif nt == 1088:
            title = self.marker(uid) + "转帖了《%s》" % r["title"]
            intro = excerpt(r["text"], 60)
        elif nt == 1:
            albumid = self.photos[r["photos"][0]]["albumid"] if r["photos"] else 0
            title = self.marker(uid) + "上传了%d张新照片到专辑《%s》" % (len(r["photos"]), self.album_title(uid, albumid))
        item.update({"title": title, "intro": intro, "location": r["location"], "source": r["source"],
                     "stime": stime(r["ctime"])})
        if r["options"]:        # a vote's options
            item["replist"] = [{"id": i + 1, "title": o, "category": 0, "ctime": r["ctime"]}
                               for i, o in enumerate(r["options"])]
        if r.get("reposts"):    # the reposts a 1088 record tells of (id = urpid)
            item["replist"] = [{"id": p, "title": self.reposts[p]["title"], "category": self.reposts[p].get("type", 0),
                                "ctime": self.reposts[p]["ctime"]} for p in r["reposts"] if p in self.reposts]
        if r["pics"]:
            item["images"] = [dict(p) for p in r["pics"]]
        if r["photos"]:
            lst = []
            for pid in r["photos"]:
                p = self.photos.get(pid)
                if not p:
                    continue
                inalbum = self.album_photos(p["uid"], p["albumid"])
                urls = self.photo_urls(p)
                lst.append({"pid": pid, "title": p["title"], "thumbnail": urls["thumbnail"], "large": urls["large"],
                            "privacy": self.albums.get(p["albumid"], {}).get("privacy", 0), "albumid": p["albumid"],
                            "albumtitle": self.album_title(p["uid"], p["albumid"]), "picnum": len(inalbum),
                            "pos": 1 + [x["pid"] for x in inalbum].index(pid), "ctime": p["ctime"]})
            item["imglist"] = lst
        if r.get("fwd") in self.records:
            o = self.records[r["fwd"]]
            sub = {"rid": o["id"], "id": o["id"], "intro": self.marker(o["uid"]) + "：" + self.markup(o["text"]),
                   "location": o["location"]}
            if o["pics"]:
                sub["images"] = [dict(p) for p in o["pics"]]
            item["sub_info"] = sub
        return item

    def records_by(self, viewer, flag, fuid):
        if fuid is not None:
            authors = {fuid}
        elif flag == "all":
            authors = {viewer} | self.friends[viewer] | self.follows[viewer]
        elif flag == "star":
            authors = set(self.follows[viewer])
        else:
            authors = {viewer} | self.friends[viewer]
        rs = [r for r in self.records.values() if r["uid"] in authors]
        rs.sort(key=lambda r: (-r["ctime"], -r["id"]))
        return rs

    def feed(self, viewer, q):
        """/kxapi/home/index_kx.php: a user's page (fuid) or the friends' feed (flag all/none/star)."""
        n = to_int(q.get("n"), 20) or 20
        before = to_int(q.get("before"), -1)
        fuid = to_int(q.get("fuid"), -1) if q.get("fuid") else None
        if fuid is not None and fuid not in self.users:
            return fail(0, "用户不存在")
        flag = q.get("flag")
        owner = viewer if fuid is None else fuid
        u = self.users[owner]
        rs = self.records_by(viewer, flag, fuid)
        private = fuid is not None and u.get("home_private") and viewer != fuid and viewer not in self.friends[fuid]
        if private:
            rs = []
        if fuid is not None and fuid != viewer:
            lst = [e for e in self.visitors[fuid] if e[0] != viewer]
            self.visitors[fuid] = [[viewer, self.clock()]] + lst
        total = len(rs)
        if before > 0:
            rs = [r for r in rs if r["ctime"] < before]
        page = rs[:n]
        return ok(realname=u["name"], logo=self.logo(owner), note=u["state"], stime=stime(u["statetime"]),
                  gender=u["gender"], istar=1 if self.is_org(owner) else 0,
                  ismyfriend=1 if owner in self.friends[viewer] else 0, indexprivacy=1 if private else 0,
                  news=[self.news_item(r, viewer) for r in page], n=len(page), total=total)

    # -- notices
    def notices(self, uid):
        c = dict((m, 0) for m in range(1, 10))
        c[1] = sum(1 for t in self.mthreads.values() if uid in t["notice"])
        for t in self.threads.values():
            if uid not in t["notice"]:
                continue
            if t["kind"] == "board":
                c[2 if t["owner"] == uid else 5] += 1
            else:
                c[3 if t["owner"] == uid else 6] += 1
        c[4] = c[7] = sum(1 for s in self.sysmsgs.values() if s["to"] == uid and s["notice"])
        c[8] = sum(1 for m in self.mentions if m["to"] == uid and m["type"] == 2 and m["notice"])
        c[9] = sum(1 for m in self.mentions if m["to"] == uid and m["type"] == 3 and m["notice"])
        return [{"mtype": m, "n": c[m]} for m in range(1, 10)]

# ---------------------------------------------------------------- handlers: one per path

def h_login(st, q):
    if q.get("login") == "auto":
        uid = st.auth(q)
        if uid is None:
            return EXPIRED
        verify, wap = q["verify"], st.sessions[q["verify"]][1]
    else:
        email = (q.get("email") or "").strip().lower()
        u = next((u for u in st.users.values() if u.get("email", "").lower() == email and email), None)
        if u is None:
            return fail(-2, "Email地址未注册")
        if u.get("login_ret"):
            return fail(u["login_ret"], u.get("login_msg", ""))
        digest = hashlib.md5((u["password"] + SALT).encode("utf-8")).hexdigest()
        if (q.get("password") or "").lower() != digest:
            return fail(-6, "密码错误")
        uid = u["uid"]
        verify, wap = st.login(uid)
    return ok(uid=uid, verify=verify, wapverify=wap, realname=st.name(uid), logo=st.logo(uid))


def h_logout(st, q):
    if st.auth(q) is None:
        return EXPIRED
    del st.sessions[q["verify"]]
    return ok()


def h_notices(st, uid, q, form):
    return ok(notices=st.notices(uid))


def h_syslist(st, uid, q, form):
    kind = to_int(q.get("type"), 1) or 1
    n = to_int(q.get("n"), 20) or 20
    before = to_int(q.get("before"), -1)
    if kind == 1:
        items = sorted((s for s in st.sysmsgs.values() if s["to"] == uid), key=lambda s: (-s["ctime"], -s["smid"]))
    else:
        items = sorted((m for m in st.mentions if m["to"] == uid and m["type"] == kind),
                       key=lambda m: (-m["ctime"], -m["id"]))
    total = len(items)
    if before > 0:
        items = [s for s in items if s["ctime"] < before]
    page = items[:n]
    data = []
    for s in page:
        s["notice"] = False
        if kind == 1:
            data.append({"fuid": s["from"], "real_name": st.name(s["from"]), "flogo": st.logo(s["from"]),
                         "msgtype": s["msgtype"], "content": s["content"], "ctime": s["ctime"], "smid": s["smid"],
                         "result": s["result"], "id": s["smid"]})
        else:
            r = st.records[s["recid"]]
            item = st.news_item(r, uid)
            d = {k: item.get(k) for k in ("id", "ctime", "intro", "location", "tnum", "cnum", "images",
                                            "fname", "fuid", "flogo", "ntype")}
            if "sub_info" in item:
                si = item["sub_info"]
                d["sub_info"] = {"intro": si["intro"], "location": si["location"], "id": si["id"]}
            data.append(d)
    return ok(total=total, n=len(page), data=data)


def h_friend_answer(st, uid, q, form, accept):
    s = st.sysmsgs.get(to_int(q.get("smid"), -1))
    fuid = to_int(q.get("fuid"), -1)
    if not s or s["to"] != uid or s["msgtype"] != "好友请求" or s["from"] != fuid:
        return fail(0, "该请求不存在")
    if s["result"] != 0:
        return fail(0, "该请求已处理")
    if accept:
        s["result"] = 1
        s["content"] += "你已同意"
        st.friends[uid].add(fuid)
        st.friends[fuid].add(uid)
        smid = st.new_id()
        st.sysmsgs[smid] = {"smid": smid, "to": fuid, "from": uid, "msgtype": "好友通知",
                            "content": "%s已同意加你为好友" % st.name(uid), "ctime": st.clock(),
                            "result": 0, "notice": True}
    else:
        s["result"] = 3
        s["content"] += "你已拒绝"
    return ok()


def h_add_friend(st, uid, q, form):
    to = to_int(form.get("touid") or q.get("touid"), 0)
    if to not in st.users or to == uid:
        return fail(0, "用户不存在")
    if to in st.friends[uid]:
        return fail(0, "你们已经是好友了")
    smid = st.new_id()
    note = form.get("content") or q.get("content") or ""
    st.sysmsgs[smid] = {"smid": smid, "to": to, "from": uid, "msgtype": "好友请求",
                        "content": "%s请求加你为好友%s" % (st.name(uid), "“%s”" % note if note else ""),
                        "ctime": st.clock(), "result": 0, "notice": True}
    return ok(smid=smid)


def store_upload(st, data):
    """Keeps uploaded image bytes to serve back as they are: (id, extension), or None."""
    ext, ctype = image_ext(data)
    if not ext:
        return None
    pid = st.new_id()
    for s in ("t", "l", "m"):
        st.blobs["/i/up/%d_%s.%s" % (pid, s, ext)] = (bytes(data), ctype)
    return pid, ext


def h_record_post(st, uid, q, form, files=()):
    text = (form.get("content") or "").strip()
    pics = []
    for _name, _fn, data in files:
        up = store_upload(st, data)
        if up:
            base = "%s/up/%d" % (IMG, up[0])
            pics.append({"thumbnail": "%s_t.%s" % (base, up[1]), "large": "%s_l.%s" % (base, up[1])})
    if not text and not pics:
        return fail(0, "内容不能为空")
    r = st.add_record({"ntype": 1018, "uid": uid, "text": text, "pics": pics}, st.clock())
    if form.get("status") == "1" and text:
        u = st.users[uid]
        u["state"], u["statetime"] = text, r["ctime"]
    return ok(id=r["id"], rid=r["id"])


def h_forward(st, uid, q, form):
    orig = st.records.get(to_int(q.get("rid"), -1))
    if not orig:
        return fail(0, "原记录不存在")
    orig["tnum"] += 1
    r = st.add_record({"ntype": 1018, "uid": uid, "text": q.get("content") or "转发", "fwd": orig["id"]}, st.clock())
    return ok(sid=r["id"], id=r["id"])


def h_status(st, uid, q, form):
    text = (form.get("state") or "").strip()
    if not text:
        return fail(0, "内容不能为空")
    r = st.add_record({"ntype": 3, "uid": uid, "text": text}, st.clock())
    u = st.users[uid]
    u["state"], u["statetime"] = text, r["ctime"]
    return ok(sid=r["id"])


def h_diary(st, uid, q, form):
    title, text = (form.get("title") or "").strip(), (form.get("content") or "").strip()
    if not title or not text:
        return fail(0, "标题和内容不能为空")
    r = st.add_record({"ntype": 2, "uid": uid, "title": title, "text": text}, st.clock())
    return ok(did=r["id"], id=r["id"])


def h_feedback(st, uid, q, form):
    text = (form.get("content") or "").strip()
    if not text:
        return {"ret": 0, "msg": "内容不能为空", "errno": 1, "error": "内容不能为空"}
    st.feedback.append((uid, text, st.clock()))
    return {"ret": 1, "msg": "", "errno": 0, "error": ""}


def comment_target(st, objid):
    """(owner uid, ntype) of a record or photo."""
    if objid in st.records:
        r = st.records[objid]
        return r["uid"], r["ntype"]
    if objid in st.photos:
        return st.photos[objid]["uid"], 1
    return None, None


def h_comment_post(st, uid, q, form):
    objid = to_int(form.get("id"), -1)
    owner, _ = comment_target(st, objid)
    text = (form.get("content") or "").strip()
    if owner is None:
        return fail(0, "该内容不存在")
    if not text:
        return fail(0, "内容不能为空")
    cid = st.new_id()
    t = {"cid": cid, "kind": "record", "owner": owner, "objid": objid, "starter": uid,
         "whisper": 1 if form.get("hidden") == "1" else 0, "unread": {}, "notice": set(),
         "msgs": [{"cid": cid, "uid": uid, "text": text, "ctime": st.clock()}]}
    st.threads[cid] = t
    if owner != uid:
        t["unread"][owner] = 1
        t["notice"].add(owner)
    return ok(thread_cid=cid, cid=cid)


def h_comment_reply(st, uid, q, form):
    t = st.threads.get(to_int(form.get("thread_cid"), -1))
    text = (form.get("replycont") or "").strip()
    if not t or not st.thread_visible(t, uid):
        return fail(0, "该评论不存在")
    if not text:
        return fail(0, "内容不能为空")
    cid = st.new_id()
    t["msgs"].append({"cid": cid, "uid": uid, "text": text, "ctime": st.clock()})
    for other in {t["owner"], t["starter"]} | {m["uid"] for m in t["msgs"]}:
        if other != uid:
            t["unread"][other] = t["unread"].get(other, 0) + 1
            t["notice"].add(other)
    return ok(cid=cid, thread_cid=t["cid"])


def h_comment_app(st, uid, q, form):
    objid = to_int(q.get("id"), -1)
    owner, _ = comment_target(st, objid)
    if owner is None:
        return fail(0, "该内容不存在")
    ups = st.records[objid]["ups"] if objid in st.records else st.photos[objid].setdefault("ups", set())
    ts = sorted((t for t in st.threads.values() if t["objid"] == objid and st.thread_visible(t, uid)),
                key=lambda t: -t["msgs"][0]["ctime"])
    comments = []
    for t in ts:
        for i, m in enumerate(t["msgs"]):
            comments.append({"appid": q.get("type") or "", "fname": st.name(m["uid"]), "fuid": m["uid"],
                             "flogo": st.logo(m["uid"]), "abscont": m["text"], "mainthread": 1 if i == 0 else 0,
                             "thread_cid": t["cid"], "stime": stime(m["ctime"]), "ctime": m["ctime"],
                             "mtype": t["whisper"]})
    return ok(comments=comments, upcnt=len(ups), selfup=1 if uid in ups else 0)


def h_up(st, uid, q, form):
    objid = to_int(q.get("id"), -1)
    if objid in st.records:
        ups = st.records[objid]["ups"]
    elif objid in st.photos:
        ups = st.photos[objid].setdefault("ups", set())
    else:
        return fail(0, "该内容不存在")
    if uid in ups:
        return fail(0, "你已经赞过了")
    ups.add(uid)
    return ok(upcnt=len(ups), selfup=1)


LIST_KINDS = {"/comment/index.php": 2, "/comment/send.php": 3, "/comment/uindex.php": 4, "/comment/usend.php": 5}


def thread_in_list(t, uid, kind):
    if kind == 2:
        return t["kind"] == "record" and t["owner"] == uid and t["starter"] != uid
    if kind == 3:
        return t["kind"] == "record" and t["starter"] == uid and t["owner"] != uid
    if kind == 4:
        return t["kind"] == "board" and t["owner"] == uid
    return t["kind"] == "board" and t["starter"] == uid and t["owner"] != uid


def obj_html(st, objid):
    if objid in st.records:
        r = st.records[objid]
        return APPNAMES.get(r["ntype"], "记录"), excerpt(r["title"] or st.plain(r["text"]), 20)
    if objid in st.photos:
        return "照片", st.photos[objid]["title"]
    return "", ""


def h_comment_list(st, uid, q, form, kind):
    n = to_int(q.get("n"), 20) or 20
    before = to_int(q.get("before"), -1)
    ts = sorted((t for t in st.threads.values() if thread_in_list(t, uid, kind)),
                key=lambda t: (-t["msgs"][-1]["ctime"], -t["cid"]))
    if before > 0:
        ts = [t for t in ts if t["msgs"][-1]["ctime"] < before]
    rows = []
    for t in ts[:n]:
        t["notice"].discard(uid)
        first, last = t["msgs"][0], t["msgs"][-1]
        shown = last if len(t["msgs"]) > 1 else first
        # 2 and 3: comments on a record or photo; fname is who started the thread, or for 3 the owner
        who = t["owner"] if kind in (3, 5) else first["uid"]
        row = {"cnum": len(t["msgs"]), "unread": t["unread"].get(uid, 0), "flogo": st.logo(shown["uid"]),
               "thread_cid": t["cid"], "mtype": t["whisper"], "fname": st.name(who), "fuid": who,
               "abscont": first["text"], "ctime": first["ctime"], "fname_last": st.name(last["uid"]),
               "fuid_last": last["uid"], "abscont_last": last["text"], "ctime_last": last["ctime"]}
        if kind in (2, 3):
            row["appname"], row["apphtml"] = obj_html(st, t["objid"])
        rows.append(row)
    return ok(total=len(ts), comments=rows)


def h_comment_view(st, uid, q, form, kind):
    """The comment views show threads on records or photos, the guestbook views board threads; send_view, asked
    for the threads the user started on others' records and guestbooks alike, finds either by its thread_cid."""
    t = st.threads.get(to_int(q.get("thread_cid"), -1))
    if not t or kind and t["kind"] != kind or not st.thread_visible(t, uid):
        return fail(0, "该评论不存在")
    t["unread"].pop(uid, None)
    t["notice"].discard(uid)
    n = to_int(q.get("n"), 100) or 100
    msgs = [{"flogo": st.logo(m["uid"]), "fname": st.name(m["uid"]), "fuid": m["uid"], "abscont": m["text"],
             "ctime": m["ctime"], "cid": m["cid"]} for m in t["msgs"][-n:]]
    return ok(comments=msgs, thread_cid=t["cid"])


def h_msg_post(st, uid, q, form):
    text = (form.get("msgcont") or "").strip()
    if not text:
        return fail(0, "内容不能为空")
    if form.get("mid"):
        t = st.mthreads.get(to_int(form.get("mid"), -1))
        if not t or uid not in t["members"]:
            return fail(0, "该消息不存在")
    else:
        to = [to_int(x, -1) for x in (form.get("touid") or "").split(",") if x.strip()]
        to = [x for x in to if x in st.users and x != uid]
        if not to:
            return fail(0, "请选择收信人")
        t = {"mid": st.new_id(), "members": [uid] + sorted(set(to)), "msgs": [], "unread": {}, "notice": set()}
        st.mthreads[t["mid"]] = t
    t["msgs"].append({"uid": uid, "text": text, "ctime": st.clock(), "attm": []})
    for m in t["members"]:
        if m != uid:
            t["unread"][m] = t["unread"].get(m, 0) + 1
            t["notice"].add(m)
    return ok(mid=t["mid"])


def h_msg_box(st, uid, q, form, inbox):
    n = to_int(q.get("n"), 20) or 20
    before = to_int(q.get("before"), -1)
    if inbox:
        ts = [t for t in st.mthreads.values() if uid in t["members"] and any(m["uid"] != uid for m in t["msgs"])]
    else:
        ts = [t for t in st.mthreads.values() if any(m["uid"] == uid for m in t["msgs"])]
    ts.sort(key=lambda t: (-t["msgs"][-1]["ctime"], -t["mid"]))
    if before > 0:
        ts = [t for t in ts if t["msgs"][-1]["ctime"] < before]
    rows = []
    for t in ts[:n]:
        if inbox:
            t["notice"].discard(uid)
            who = next(m["uid"] for m in reversed(t["msgs"]) if m["uid"] != uid)
        else:
            who = next(m for m in t["members"] if m != uid)
        last = t["msgs"][-1]
        rows.append({"msgnum": len(t["msgs"]), "unread": t["unread"].get(uid, 0), "flogo": st.logo(who),
                     "fname": st.name(who), "fuid": who, "abscont": excerpt(last["text"]), "mid": t["mid"],
                     "ctime": last["ctime"], "mtype": 0})
    return ok(total=len(ts), msgs=rows)


def h_msg_view(st, uid, q, form):
    t = st.mthreads.get(to_int(q.get("mid"), -1))
    if not t or uid not in t["members"]:
        return fail(0, "该消息不存在")
    t["unread"].pop(uid, None)
    t["notice"].discard(uid)
    n = to_int(q.get("n"), 100) or 100
    msgs = [{"flogo": st.logo(m["uid"]), "fname": st.name(m["uid"]), "fuid": m["uid"], "abscont": m["text"],
             "ctime": m["ctime"], "attm": m["attm"]} for m in t["msgs"][-n:]]
    return ok(usernum=len(t["members"]), fnames=[st.name(m) for m in t["members"]], msgs=msgs, mid=t["mid"])


def h_vote(st, uid, q, form):
    r = st.records.get(to_int(q.get("vid"), -1))
    if not r or r["ntype"] != 1016:
        return fail(0, "该投票不存在")
    return ok(fuid=r["uid"], vid=r["id"])


def repost_rows(st, items):
    return [{"id": r["urpid"], "title": r["title"], "ctime": r["ctime"],
             "strctime": time.strftime("%Y-%m-%d %H:%M", time.localtime(r["ctime"])), "type": r.get("type", 0),
             "friend_uid": r["uid"], "friend_name": st.name(r["uid"]), "friend_logo": {"logo50": st.logo(r["uid"])}}
            for r in items]


def h_repaste(st, uid, q, form, which):
    if which == "index":
        fuid = to_int(q.get("fuid"), uid) or uid
        items = sorted((r for r in st.reposts.values() if r["uid"] == fuid), key=lambda r: -r["urpid"])
        total = len(items)
        last = to_int(q.get("lasturpid"), 0)
        if last > 0:
            items = [r for r in items if r["urpid"] < last]
        return ok(total=total, replists=repost_rows(st, items[:20]))
    if which == "friend":
        items = sorted((r for r in st.reposts.values() if r["uid"] in st.friends[uid]), key=lambda r: -r["ctime"])
    else:
        items = sorted(st.reposts.values(), key=lambda r: (-r.get("hot", 0), -r["ctime"]))
    # RepostScreen rebuilds its list from each reply and sends start=<rows shown>&num=<rows shown + 20>:
    # the reply holds the first num items
    num = max(0, to_int(q.get("num"), 20))
    return ok(total=len(items), replists=repost_rows(st, items[:num]))


def h_albumlist(st, uid, q, form):
    owner = to_int(q.get("fuid"), uid) or uid
    if owner not in st.users:
        return fail(0, "用户不存在")
    friend = owner == uid or owner in st.friends[uid]
    albums = sorted((a for a in st.albums.values() if a["uid"] == owner), key=lambda a: -a["ctime"])
    phone = st.album_photos(owner, 0)
    rows = []
    if owner == uid or phone:
        rows.append({"albumid": 0, "title": "手机相册", "privacy": 0,
                     "ctime": phone[0]["ctime"] if phone else st.t0})
    rows += [dict(a) for a in albums]
    out = []
    for a in rows:
        ps = st.album_photos(owner, a["albumid"])
        may_see = a["privacy"] == 0 or owner == uid or (a["privacy"] == 1 and friend)
        updated = ps[0]["ctime"] if ps else a["ctime"]
        out.append({"albumid": a["albumid"], "title": a["title"], "privacy": a["privacy"], "picnum": len(ps),
                    "stime": time.strftime("%Y-%m-%d", time.localtime(updated)),
                    "logo": st.photo_urls(ps[0])["thumbnail"] if ps and may_see else "", "ctime": a["ctime"]})
    start = max(0, to_int(q.get("start"), 0))
    n = to_int(q.get("n"), 20) or 20
    return ok(total=len(out), albums=out[start:start + n])


def h_photos(st, uid, q, form):
    owner = to_int(q.get("fuid"), uid) or uid
    albumid = to_int(q.get("albumid"), 0)
    if albumid and albumid not in st.albums:
        return fail(0, "该专辑不存在")
    a = st.albums.get(albumid, {"uid": owner, "privacy": 0})
    owner = a["uid"]
    if owner != uid:
        if a["privacy"] == 1 and owner not in st.friends[uid]:
            return fail(0, "该专辑仅好友可见")
        if a["privacy"] == 2 and (q.get("passwd") or "") != a.get("password", ""):
            return fail(0, "密码错误")
    ps = st.album_photos(owner, albumid)
    start = max(0, to_int(q.get("start"), 0))
    n = to_int(q.get("n"), 999) or 999
    rows = []
    for p in ps[start:start + n]:
        row = {"pid": p["pid"], "title": p["title"]}
        row.update(st.photo_urls(p))
        row.update({"privacy": a["privacy"], "ctime": p["ctime"], "cnum": st.cnum(p["pid"], uid)})
        rows.append(row)
    return ok(total=len(ps), photos=rows)


def h_photo_post(st, uid, q, body):
    albumid = to_int(q.get("albumid"), 0)
    if albumid and (albumid not in st.albums or st.albums[albumid]["uid"] != uid):
        return fail(0, "该专辑不存在")
    up = store_upload(st, body)
    if not up:
        return fail(0, "不是图片")
    pid, ext = up
    st.photos[pid] = {"pid": pid, "uid": uid, "albumid": albumid, "title": q.get("title") or "",
                      "ctime": st.clock(), "ext": ext}
    st.add_record({"ntype": 1, "uid": uid, "photos": [pid]}, st.photos[pid]["ctime"])
    return ok(pid=pid, albumid=albumid)


def h_applist(st, uid, q, form):
    return ok(applist=[{"name": a["name"], "url": a["url"]} for a in st.apps])


def h_upgrade(st, uid, q, form):
    up = st.upgrade
    clients = [{"name": c, "version": "", "download_common_cmnet": ""} for c in ("android", "iphone", "symbian")]
    clients.append({"name": "kjava", "version": up.get("version", ""), "download_common_cmnet": up.get("url", "")})
    return ok(clients=clients)


FRIEND_LISTS = {0: "friends", 1: "visitors", 2: "online", 3: "orgs"}
FRIEND_TOTALS = {0: "total", 1: "visitor_total", 2: "online_total", 3: "org_total"}


def h_friendlist(st, uid, q, form):
    rtype = to_int(q.get("type"), 0)
    ltype = {0: 0, 1: 0, 2: 1, 4: 2, 3: 3}.get(rtype, 0)
    n = to_int(q.get("n"), 500)
    n = n if n > 0 else 500
    start = max(0, to_int(q.get("start"), 0))
    vn = to_int(q.get("vn"), 40) or 40
    logos = q.get("lg", "1") != "0"
    by_name = lambda x: (st.users[x].get("py", [""]) or [""])[0]
    lists = {
        0: sorted((f for f in st.friends[uid] if not st.is_org(f)), key=by_name),
        1: [v for v, _t in st.visitors[uid]],
        2: sorted((f for f in st.friends[uid] if st.users[f]["online"]), key=by_name),
        3: sorted(st.follows[uid], key=by_name),
    }
    vtime = dict((v, t) for v, t in st.visitors[uid])

    def entry(f, lt):
        u = st.users[f]
        e = {"fuid": f, "fname": u["name"], "online": u["online"], "showlogo": 1 if logos else 0,
             "py": u.get("py", []), "pyshort": u.get("pyshort", [])}
        if logos:
            e["flogo"] = st.logo(f)
        if lt == 1:
            e["vtime"] = time.strftime("%m-%d %H:%M", time.localtime(vtime[f])) + " 来访"
        return e

    reply = ok(type=ltype)
    wanted = [0, 1, 2, 3] if rtype == 0 else [ltype]
    for lt in wanted:
        items = lists[lt]
        if lt == 1:
            items = items[:vn]
        if lt == ltype:
            items = items[start:start + n]
        reply[FRIEND_LISTS[lt]] = [entry(f, lt) for f in items]
        reply[FRIEND_TOTALS[lt]] = len(lists[lt][:vn] if lt == 1 else lists[lt])
    return reply


def h_profile(st, uid, q, form):
    fuid = to_int(q.get("fuid"), uid) or uid
    u = st.users.get(fuid)
    if not u:
        return fail(0, "用户不存在")
    full = fuid == uid or fuid in st.friends[uid]
    p = u.get("profile", {}) if full else {}
    one = {"fname": u["name"], "state": u["state"], "statetime": u["statetime"], "flogo": st.logo(fuid),
           "gender": u["gender"]}
    for k in ("birthday", "hometown", "city", "address", "zip", "interest"):
        one[k] = p.get(k, "")
    one["education"] = [{"school": e.get("school", ""), "class": e.get("class", ""), "year": e.get("year", 0)}
                        for e in p.get("education", [])]
    return ok(friends=[one])


# ---------------------------------------------------------------- routing

AUTHED = {
    "/friend/acceptfriend.php": lambda st, u, q, f: h_friend_answer(st, u, q, f, True),
    "/friend/refusefriend.php": lambda st, u, q, f: h_friend_answer(st, u, q, f, False),
    "/friend/info.php": h_profile,
    "/msg/post.php": h_msg_post,
    "/msg/inbox2.php": lambda st, u, q, f: h_msg_box(st, u, q, f, True),
    "/msg/sendbox.php": lambda st, u, q, f: h_msg_box(st, u, q, f, False),
    "/msg/view.php": h_msg_view,
    "/comment/reply.php": h_comment_reply,
    "/comment/post.php": h_comment_post,
    "/comment/app.php": h_comment_app,
    "/comment/index_view.php": lambda st, u, q, f: h_comment_view(st, u, q, f, "record"),
    "/comment/send_view.php": lambda st, u, q, f: h_comment_view(st, u, q, f, None),
    "/comment/uindex_view.php": lambda st, u, q, f: h_comment_view(st, u, q, f, "board"),
    "/common/up.php": h_up,
    "/home/update_status.php": h_status,
    "/feedback/feedback.php": h_feedback,
    "/diary/post.php": h_diary,
    "/vote/detail.php": h_vote,
    "/repaste/index.php": lambda st, u, q, f: h_repaste(st, u, q, f, "index"),
    "/repaste/friend.php": lambda st, u, q, f: h_repaste(st, u, q, f, "friend"),
    "/repaste/hot.php": lambda st, u, q, f: h_repaste(st, u, q, f, "hot"),
    "/photo/albumlist.php": h_albumlist,
    "/photo/albumphotos.php": h_photos,
    "/photo/logolist.php": h_photos,
    "/kxapi/applist.php": h_applist,
    "/kxapi/upgrade.php": h_upgrade,
    "/kxapi/friend/friendlist_kx.php": h_friendlist,
    "/kxapi/home/index_kx.php": lambda st, u, q, f: st.feed(u, q),
}
for _p, _k in LIST_KINDS.items():
    AUTHED[_p] = (lambda kind: lambda st, u, q, f: h_comment_list(st, u, q, f, kind))(_k)

REST = {
    "message.getnewnoticenum": h_notices,
    "message.getsyslist": h_syslist,
    "record.post": h_record_post,
    "record.forward": h_forward,
    "friend.addfriend": h_add_friend,
}

# browser pages the client hands to platformRequest (no rt=apple_bin in their query)
WAP_PAGES = ("/diary/view.php", "/repaste/detail.php", "/vote/detail.php", "/reg/prepare.php", "/app/", "/client/")


def h_batch(st, raw_query):
    """/kxapi/update.php?&urls=<enc inner url>,<...>: contents[i] = {ret, url, content: inner reply}."""
    raw = next((p[5:] for p in raw_query.split("&") if p.startswith("urls=")), "")
    contents = []
    expired = False
    for enc in raw.split(","):
        inner = unquote(enc, errors="replace")
        sp = urlsplit(inner)
        iq = parse_query(sp.query)
        uid = st.auth(iq)
        if uid is None:
            expired = True
            contents.append({"ret": -22, "url": inner})
            continue
        reply = st.feed(uid, iq)
        contents.append({"ret": reply["ret"], "url": inner, "content": reply})
    out = EXPIRED.copy() if expired else ok()
    out["contents"] = contents
    return out


def dispatch(st, path, raw_query, body):
    """(status, content type, bytes) for one request."""
    q = parse_query(raw_query)
    lp = path.lower()
    if lp.startswith("/i/"):
        return image(st, path)
    if "rt" not in q and any(lp.startswith(p) for p in WAP_PAGES):
        page = "<html><body><p>stand-in page: %s</p></body></html>" % path
        return 200, "text/html; charset=utf-8", page.encode("utf-8")
    mp = parse_multipart(body) if body else None
    form, files = mp if mp else ({}, [])
    if lp == "/login/login.php":
        reply = h_login(st, q)
    elif lp == "/kxapi/login/loginout.php":
        reply = h_logout(st, q)
    elif lp == "/kxapi/update.php":
        reply = h_batch(st, raw_query)
    elif lp == "/photo/post.php":
        uid = st.auth(q)
        reply = EXPIRED if uid is None else h_photo_post(st, uid, q, body)
    elif lp == "/capi/rest.php" or lp in AUTHED:
        if lp == "/capi/rest.php":
            fn = REST.get((q.get("method") or "").lower())
            if fn is None:
                return 404, "application/octet-stream", table(fail(0, "no such method"))
        else:
            fn = AUTHED[lp]
        uid = st.auth(q, form)
        if uid is None:
            reply = EXPIRED
        elif fn is h_record_post:
            reply = fn(st, uid, q, form, files)
        else:
            reply = fn(st, uid, q, form)
    else:
        return 404, "application/octet-stream", table(fail(0, "no such path"))
    return 200, "application/octet-stream", table(reply)


def image(st, path):
    if path in st.blobs:
        data, ctype = st.blobs[path]
        return 200, ctype, data
    # generated: /i/<kind>/<name>_<w>x<h>.png, drawn from the path
    stem, _, ext = path.rsplit("/", 1)[-1].rpartition(".")
    size = stem.rpartition("_")[2]
    w, _, h = size.partition("x")
    w, h = to_int(w), to_int(h)
    if ext != "png" or not (0 < w <= 640 and 0 < h <= 640):
        return 404, "text/plain", b"no such image"
    draw = draw_avatar if path.startswith("/i/logo/") else draw_photo
    st.blobs[path] = (draw(path.rsplit("_", 1)[0], w, h), "image/png")
    return 200, "image/png", st.blobs[path][0]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "standin/1"
    state = None

    def _body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            out = bytearray()
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(out)
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n > 0 else b""

    def _serve(self):
        body = self._body() if self.command == "POST" else b""
        sp = urlsplit(self.path)
        path = sp.path or "/"
        with self.state.lock:
            try:
                status, ctype, data = dispatch(self.state, path, sp.query, body)
            except Exception as e:     # a bug here must not kill the run: report it as a failed reply
                import traceback
                traceback.print_exc()
                status, ctype, data = 200, "application/octet-stream", table(fail(0, "stand-in error: %s" % e))
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_GET = do_POST = do_HEAD = _serve

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: %s\n" % (fmt % args))


def main(argv):
    port, seed = 0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")
    i = 0
    while i < len(argv):
        if argv[i] == "--port":
            port = int(argv[i + 1])
            i += 1
        elif argv[i] == "--seed":
            seed = argv[i + 1]
            i += 1
        i += 1
    with open(seed, encoding="utf-8") as f:
        Handler.state = State(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    sys.stdout.write("PORT %d\n" % server.server_address[1])
    sys.stdout.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main(sys.argv[1:])
