#!/usr/bin/env python3
"""Resource helper for src/main/res (run from the project's root).

  scripts/res.py public            writes res/values/public.xml: every resource that res/ defines and the
                                   first commit's R.java names keeps the id R.java gives it (and
                                   values/ids.xml, which defines those ids for aapt).
  scripts/res.py png NAME...       writes a placeholder drawable/NAME.png: one solid shape, its colour
                                   taken from the name, lighter for a pressed/focused/selected state.
  scripts/res.py word NAME TEXT [WxH]
                                   the same shape (48x48 unless WxH is given) with TEXT centred on it,
                                   white or dark by the fill's lightness, lines split at spaces where
                                   it is too wide; lettered by the JDK's java.awt, run headless.
"""
import colorsys, glob, hashlib, os, re, struct, subprocess, sys, tempfile, zlib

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


def colour(name):
    base = name
    lighter = any(name.endswith(s) or ("%s_" % s) in name for s in STATES)
    for s in STATES:
        base = base.replace(s, "")
    hue = int(hashlib.md5(base.encode()).hexdigest()[:4], 16) / 65535.0
    return tuple(int(c * 255) for c in colorsys.hls_to_rgb(hue, 0.72 if lighter else 0.42, 0.6))


def png(name, size=32):
    r, g, b = colour(name)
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


# Fills the shape png() draws and letters the text on it in the machine's DejaVu Sans Condensed Bold
# (Java's Dialog where it has none), at the largest size whose lines all fit (at most a third of the
# height and 12 px, or a quarter of the height); a line breaks at a space where the text is too wide.
WORD_JAVA = r"""
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Word {
    public static void main(String[] a) throws Exception {
        int w = Integer.parseInt(a[1]), h = Integer.parseInt(a[2]);
        Color fill = new Color(Integer.parseInt(a[3], 16)), ink = new Color(Integer.parseInt(a[4], 16));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(fill);
        g.fillRect(2, 2, w - 4, h - 4);
        String[] words = a[5].split(" ");
        for (int size = Math.max(h / 4, Math.min(h / 3, 12)); size >= 6; size--) {
            g.setFont(new Font("DejaVu Sans Condensed", Font.BOLD, size));
            FontMetrics m = g.getFontMetrics();
            List<String> lines = new ArrayList<>();
            String line = "";
            boolean fits = true;
            for (String word : words) {
                String longer = line.isEmpty() ? word : line + " " + word;
                if (m.stringWidth(longer) <= w - 4 || line.isEmpty()) {
                    line = longer;
                } else {
                    lines.add(line);
                    line = word;
                }
                fits &= m.stringWidth(word) <= w - 4;
            }
            lines.add(line);
            if (size > 6 && (!fits || lines.size() * m.getHeight() > h - 6))
                continue;
            g.setColor(ink);
            int y = (h - lines.size() * m.getHeight()) / 2 + m.getAscent();
            for (String l : lines) {
                g.drawString(l, (w - m.stringWidth(l)) / 2, y);
                y += m.getHeight();
            }
            break;
        }
        javax.imageio.ImageIO.write(img, "png", new File(a[0]));
    }
}
"""


def word(name, text, size="48x48"):
    w, h = size.split("x")
    r, g, b = colour(name)
    ink = "202020" if (0.299 * r + 0.587 * g + 0.114 * b) / 255 > 0.6 else "ffffff"
    os.makedirs(os.path.join(RES, "drawable"), exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        with open(os.path.join(tmp, "Word.java"), "w", encoding="utf-8") as f:
            f.write(WORD_JAVA)
        subprocess.run(["java", "-Djava.awt.headless=true", os.path.join(tmp, "Word.java"),
                        os.path.join(RES, "drawable", name + ".png"), w, h, "%02x%02x%02x" % (r, g, b), ink, text],
                       check=True)


if __name__ == "__main__":
    if sys.argv[1:2] == ["public"]:
        public()
    elif sys.argv[1:2] == ["png"]:
        for n in sys.argv[2:]:
            png(n)
    elif sys.argv[1:2] == ["word"] and len(sys.argv) in (4, 5):
        word(*sys.argv[2:])
    else:
        print(__doc__)
        sys.exit(2)
