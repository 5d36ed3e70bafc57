#!/usr/bin/env python3
"""Makes res.dat (the ResourceArchive file) and splash.bin (SplashCanvas's encrypted splash) beside this script,
and prints the three SplashCanvas string literals. Every image is a plain one-colour placeholder PNG."""
import hashlib, os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
SPLASH_PATH, KEY_A, KEY_B = "/splash.bin", "Ks8pQ2xL", "m4Zr7TwE"  # key[0..8) = KEY_A, key[8..16) = KEY_B


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def lzss(data):
    """Okumura LZSS as ResourceArchive.decompress reads it: ring of 4096 from 4078, matches of 3..18 bytes."""
    out, group, items, p = bytearray(), 0, bytearray(), 0
    flags_at = None
    while p < len(data):
        best, best_at = 0, 0
        for q in range(max(0, p - 4078), p):
            n = 0
            while n < 18 and p + n < len(data) and data[q + n] == data[p + n]:
                n += 1
            if n > best:
                best, best_at = n, q
        if group % 8 == 0:
            flags_at = len(out)
            out.append(0)
        if best >= 3:
            pos = (4078 + best_at) & 4095
            out += bytes([pos & 0xFF, (pos >> 4) & 0xF0 | (best - 3)])
            p += best
        else:
            out[flags_at] |= 1 << (group % 8)
            out.append(data[p])
            p += 1
        group += 1
    return bytes(out)


# Stats: per kind the shorts the Actor constructor reads: -, startDelay, hpFull, -, attackInterval, frameRows, frameCols,
# stepSize, attack, defence, hitOffX, hitOffY, hitW, hitH
HERO = [0, 0, 200, 0, 0, 4, 3, 4, 30, 10, 4, 16, 16, 8]
STATS = [HERO] + [[0, 20, 60, 0, 40, 4, 1 if k == 9 else 3, 1, 12, 5, 4, 16, 16, 8] for k in range(1, 10)] \
    + [[0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 2, 12, 20, 12] for k in range(10, 21)] \
    + [[0, 30, hp, 0, 30, 1 if k == 22 else 4, 3, 1, 20, 8, 8, 36, 32, 12] for k, hp in ((21, 300), (22, 400), (23, 500))]
LABELS = ["hero"] + ["e%d" % k for k in range(1, 10)] + ["o%d" % k for k in range(10, 19)] + ["trap", "stone"]

BLUE, RED, GREY, PURPLE, ORANGE = (40, 90, 220), (200, 40, 40), (120, 120, 120), (140, 40, 160), (250, 160, 30)
IMAGES = {"hero": (72, 96, BLUE), "herot": (48, 96, BLUE), "heror": (48, 96, BLUE), "herort": (48, 96, BLUE),
          "heroS1": (48, 24, BLUE), "heroS2": (24, 48, BLUE), "heroS3": (48, 24, BLUE), "heroS4": (24, 48, BLUE),
          "heroh": (24, 96, BLUE), "xx": (72, 40, (250, 230, 60)), "rc": (96, 24, (200, 200, 255)),
          "carry": (24, 24, GREY), "particle0": (9, 9, (255, 255, 160)), "particle1": (5, 5, (255, 255, 160)),
          "boss1": (144, 192, PURPLE), "boss1f": (96, 192, PURPLE), "boss1ff": (96, 48, PURPLE),
          "boss2": (144, 48, PURPLE), "boss2ff": (144, 48, PURPLE), "boss3": (144, 192, PURPLE),
          "boss3f": (96, 192, PURPLE), "boss3ff": (68, 76, PURPLE), "ef0": (24, 12, (255, 220, 0)),
          "arrow": (8, 8, (255, 220, 0)), "menu": (144, 30, (120, 80, 40)), "help": (176, 220, (30, 90, 60))}
IMAGES.update(("rf%d" % k, (48, 24, ORANGE)) for k in range(1, 6))
IMAGES.update(("rsk%d" % k, (48, 24, (240, 240, 240))) for k in range(2))
IMAGES.update(("sk%d-%d" % (d, k), (48, 24, (40, 200, 220))) for d in range(4) for k in range(3))
for k in range(1, 10):
    IMAGES["e%d" % k] = (24 * STATS[k][6], 96, RED)
    IMAGES["e%df" % k] = (24 if k in (2, 3, 8, 9) else 48, 96, (150, 20, 20))
IMAGES.update((label, (24, 24, (150, 100, 50) if label == "trap" else GREY)) for label in LABELS[10:])

# Stage layouts: map width and height in cells, then kind, variant, cell x, cell y of each actor (kind 0: the hero)
STAGES = [[12, 12, 0, 0, 2, 2, 1, 0, 6, 3, 2, 0, 3, 7, 10, 0, 5, 5, 11, 0, 8, 2, 21, 0, 7, 7],
          [14, 10, 0, 0, 2, 4, 3, 0, 6, 2, 4, 0, 7, 6, 5, 0, 10, 3, 19, 0, 5, 5, 22, 0, 10, 6],
          [14, 14, 0, 0, 2, 2, 6, 0, 7, 3, 7, 0, 3, 8, 8, 0, 9, 9, 9, 0, 5, 11, 20, 0, 6, 6, 23, 0, 10, 10]]
TEXTS = {"msg0": "\u4f60\u88ab\u6253\u5012\u4e86\u3002\n\u52c7\u58eb\uff0c\u518d\u6765\u4e00\u6b21\u5427\u3002\n\u6309\u786e\u5b9a\u8fd4\u56de\u83dc\u5355\u3002",
         "msg-1": "\u9b54\u738b\u5df2\u88ab\u6253\u5012\uff01\n\u5927\u5730\u91cd\u5f52\u548c\u5e73\u3002\n\u6309\u786e\u5b9a\u8fd4\u56de\u83dc\u5355\u3002"}

entries = [("/%s.png" % name, png(*spec)) for name, spec in sorted(IMAGES.items())]
table = struct.pack(">H", 2 * len(HERO)) + b"".join(struct.pack(">14H", *record) for record in STATS)
entries.append(("/stats.dat", bytes([10, 11, 12, 33]) + lzss(table)))
entries += [("/stage%d.dat" % (n + 1), bytes(layout)) for n, layout in enumerate(STAGES)]
entries += [("/%s.txt" % name, "\ufeff".encode() + text.encode()) for name, text in TEXTS.items()]

index, data = b"", b""
for name, body in entries:
    if 13 in struct.pack(">i", len(body)):  # byte 13 ends an index entry: pad the entry past it
        body += b"\0"
    assert len(body) < 32768 and 13 not in struct.pack(">i", len(body))
    index += struct.pack(">i", len(body)) + name[1:].encode() + b"\r"
    data += body
with open(os.path.join(HERE, "res.dat"), "wb") as f:
    f.write(struct.pack(">iii", 12 + len(index) + len(data), len(index), len(entries)) + index + data)


def rc4(key, data):
    s, j = list(range(256)), 0
    for i in range(256):
        j = (j + s[i] + key[i % len(key)]) & 0xFF
        s[i], s[j] = s[j], s[i]
    out, i, j = bytearray(), 0, 0
    for byte in data:
        i = (i + 1) & 0xFF
        j = (j + s[i]) & 0xFF
        s[i], s[j] = s[j], s[i]
        out.append(byte ^ s[(s[i] + s[j]) & 0xFF])
    return bytes(out)


# splash.bin as SplashCanvas.decryptPayload checks it: header 2 and 7 salt bytes, then RC4 under
# SHA-1(salt + key) of: image size, -1, the image, SHA-1 of the 8 header bytes and all before the digest
image = png(120, 80, (200, 160, 40))
head = bytes([2]) + b"mapgame"
body = struct.pack(">ii", len(image), -1) + image
body += hashlib.sha1(head + body).digest()
with open(os.path.join(HERE, "splash.bin"), "wb") as f:
    f.write(head + rc4(hashlib.sha1(head[1:] + (KEY_A + KEY_B).encode()).digest(), body))


def literal(text):
    """The literal whose static-block XOR and SplashCanvas.decodeString give text back."""
    chars = [chr(((ord(c) ^ i) + 1) ^ (48, 105, 50, 80, 53)[i % 5]) for i, c in enumerate(text)]
    escapes = {"\n": "\\n", "\r": "\\r", "\"": "\\\"", "\\": "\\\\"}
    return "".join(escapes.get(c, c if " " <= c <= "~" else "\\u%04x" % ord(c)) for c in chars)


for text in (SPLASH_PATH, KEY_B, KEY_A):
    print('"%s"' % literal(text))
