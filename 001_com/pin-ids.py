#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource name that res/ defines and that one of the
two committed R files (com.example.test.R, com.garbenor.waiqing_videolive.R) names keeps its
committed id. Run it after adding resources: python3 001_com/pin-ids.py"""
import os, re

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, "src/main/res")
JAVA = os.path.join(HERE, "src/main/java")
COMMITTED = ["com/example/test/R.java", "com/garbenor/waiqing_videolive/R.java"]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "attr": "attr", "integer": "integer", "bool": "bool", "plurals": "plurals"}

pinned = {}
for rel in COMMITTED:
    kind = None
    for line in open(os.path.join(JAVA, rel), encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})", line)
        if m and kind != "styleable":
            pinned[(kind, m.group(1))] = m.group(2).lower()

defined = set()
in_values = set()
for folder in sorted(os.listdir(RES)):
    path = os.path.join(RES, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        if name == "public.xml":
            continue
        if not name.endswith(".xml"):
            defined.add((kind, name.split(".")[0]))
            continue
        text = open(os.path.join(path, name), encoding="utf-8").read()
        if kind == "values":
            for tag, n in re.findall(r"<(\w[\w-]*)\s[^>]*?name=\"([\w.]+)\"", text):
                if tag == "item":
                    t = re.search(r"<item\s[^>]*type=\"(\w+)\"[^>]*name=\"" + re.escape(n) + "\"", text) \
                        or re.search(r"<item\s[^>]*name=\"" + re.escape(n) + "\"[^>]*type=\"(\w+)\"", text)
                    if t:
                        defined.add((t.group(1), n))
                    if t:
                        in_values.add((t.group(1), n))
                elif tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], n))
        else:
            defined.add((kind, name.split(".")[0]))
        for n in re.findall(r"@\+id/(\w+)", text):
            defined.add(("id", n))

rows = sorted((pinned[(k[0], k[1].replace(".", "_"))], k) for k in defined
              if (k[0], k[1].replace(".", "_")) in pinned)
out = ['<?xml version="1.0" encoding="utf-8"?>',
       "<!-- Made by 001_com/pin-ids.py: the ids of the committed R files. -->", "<resources>"]
# aapt checks public ids before it reads the layouts' @+id names: such ids are declared here.
out += ['    <item type="id" name="%s" />' % k[1] for i, k in rows if k[0] == "id" and k not in in_values]
out += ['    <public type="%s" name="%s" id="%s" />' % (k[0], k[1], i) for i, k in rows]
out.append("</resources>")
open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8").write("\n".join(out) + "\n")
print(len(rows), "ids pinned")
