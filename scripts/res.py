#!/usr/bin/env python3
"""Resource helper for src/main/res (run from the project's root).

  scripts/res.py public            writes res/values/public.xml: every resource that res/ defines and the
                                   first commit's R.java names keeps the id R.java gives it (and
                                   values/ids.xml, which defines those ids for aapt).
  scripts/res.py png NAME...       writes a placeholder drawable/NAME.png: one solid shape, its colour
                                   taken from the name, lighter for a pressed/focused/selected state.
"""
import colorsys, glob, hashlib, os, re, struct, sys, zlib

ROOT = os.path.join("src", "main")
RES = os.path.join(ROOT, "res")
RJAVA = os.path.join(ROOT, "java", "com", "obrara", "ovjet", "R.java")
STATES = ("_foc", "_focus", "_focused", "_press", "_pressed", "_sel", "_select", "_selected", "_on", "_tou", "_over")


def r_java_ids():
    ids, kind = {}, None
    for line in open(RJAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
        if m and kind:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined():
    found = set()
    for path in glob.glob(os.path.join(RES, "*", "*")):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.splitext(os.path.basename(path))[0].split(".")[0]
        if folder == "values":
            if os.path.basename(path) in ("public.xml", "ids.xml"):
                continue
            text = open(path, encoding="utf-8").read()
            for tag, n in re.findall(r"<(string|color|dimen|style|item|array|string-array|integer-array|bool|integer)\s+name=\"([\w.]+)\"", text):
                t = {"item": "id", "string-array": "array", "integer-array": "array"}.get(tag, tag)
                if tag == "item":
                    m = re.search(r"<item\s+name=\"%s\"\s+type=\"(\w+)\"" % re.escape(n), text)
                    t = m.group(1) if m else "id"
                    if t == "id":
                        found.add(("values-id", n))  # defined in a values file: ids.xml leaves it out
                found.add((t, n))
        else:
            found.add((folder, name))
            if path.endswith(".xml"):
                for n in re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()):
                    found.add(("id", n))
    return found


def public():
    ids = r_java_ids()
    found = defined()
    rows = sorted((ids[k], k) for k in found if k in ids)
    with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by scripts/res.py public: the ids of the first commit\'s R.java. -->\n<resources>\n')
        for value, (kind, name) in rows:
            out.write('    <public type="%s" name="%s" id="%s" />\n' % (kind, name, value))
        out.write("</resources>\n")
    # aapt takes a public id only for an id that a values file defines, not one a layout's @+id makes.
    with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by scripts/res.py public. -->\n<resources>\n')
        for value, (kind, name) in rows:
            if kind == "id" and ("values-id", name) not in found:
                out.write('    <item type="id" name="%s" />\n' % name)
        out.write("</resources>\n")
    print("public.xml: %d resources" % len(rows))


def png(name, size=32):
    base = name
    lighter = any(name.endswith(s) or ("%s_" % s) in name for s in STATES)
    for s in STATES:
        base = base.replace(s, "")
    hue = int(hashlib.md5(base.encode()).hexdigest()[:4], 16) / 65535.0
    r, g, b = (int(c * 255) for c in colorsys.hls_to_rgb(hue, 0.72 if lighter else 0.42, 0.6))
    rows = b""
    for y in range(size):
        row = b"\0"
        for x in range(size):
            inside = 2 <= x < size - 2 and 2 <= y < size - 2
            row += bytes((r, g, b, 255)) if inside else b"\0\0\0\0"
        rows += row
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    os.makedirs(os.path.join(RES, "drawable"), exist_ok=True)
    with open(os.path.join(RES, "drawable", name + ".png"), "wb") as f:
        f.write(data)


if __name__ == "__main__":
    if sys.argv[1:2] == ["public"]:
        public()
    elif sys.argv[1:2] == ["png"]:
        for n in sys.argv[2:]:
            png(n)
    else:
        print(__doc__)
        sys.exit(2)
