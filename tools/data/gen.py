#!/usr/bin/env python3
"""Writes the game's data files src/main/resources/res/data/Data0 .. Data9.

Run from anywhere: python3 tools/data/gen.py
Each DataN is written by the module dataN.py beside this file, whose write(out) function says
what each record is. The layouts are the ones rpg/DataLoader and rpg/GameData read; the specs
are written as:
  B[...]  a count read with readByte (so at most 127), then that many entries
  S[...]  a count read with readShort, then that many entries
  s       a short; I an int; UTF a readUTF string; 'bytes' a byte array read with readFully
A None entry in a list is written as an empty array (count 0), which the loader reads as null
where the code says so.
"""
import importlib, os, struct, sys

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "..", "src", "main", "resources", "res", "data")


class Out:
    """A big-endian stream in java.io.DataOutputStream's format."""

    def __init__(self):
        self.buf = bytearray()

    def b(self, v):
        self.buf += struct.pack(">b", v)

    def s(self, v):
        self.buf += struct.pack(">h", v)

    def i(self, v):
        self.buf += struct.pack(">i", v)

    def utf(self, text):
        data = text.encode("utf-8")
        self.buf += struct.pack(">H", len(data)) + data

    def pad_to(self, size):
        """Fills with zero bytes up to the given length (Data4's fixed scene offsets)."""
        assert len(self.buf) <= size, "block overruns the next fixed offset: %d > %d" % (len(self.buf), size)
        self.buf += bytes(size - len(self.buf))

    def put(self, spec, value):
        """Writes value by a spec such as 'B[S[s]]' or 'S[UTF]'."""
        spec = spec.strip()
        if spec in ("s", "I", "UTF", "b"):
            {"s": self.s, "I": self.i, "UTF": self.utf, "b": self.b}[spec](value)
        elif spec == "bytes" or spec.endswith(" bytes"):
            count = spec.split()[0] if spec != "bytes" else None
            value = value or []
            if count:
                self.put_count(count, len(value))
            self.buf += struct.pack(">%db" % len(value), *value)
        else:
            assert spec[1] == "[" and spec[-1] == "]", spec
            value = value or []
            self.put_count(spec[0], len(value))
            for v in value:
                self.put(spec[2:-1], v)

    def put_count(self, kind, n):
        if kind == "B":
            assert n <= 127, "byte count over 127: %d" % n
            self.b(n)
        else:
            self.s(n)


def main():
    os.makedirs(OUT, exist_ok=True)
    sys.path.insert(0, HERE)
    for n in range(10):
        if not os.path.exists(os.path.join(HERE, "data%d.py" % n)):
            print("skipped Data%d: no data%d.py" % (n, n))
            continue
        out = Out()
        importlib.import_module("data%d" % n).write(out)
        with open(os.path.join(OUT, "Data%d" % n), "wb") as f:
            f.write(out.buf)


if __name__ == "__main__":
    main()
