"""Data6: GameData.itemTable, read by DataLoader case 6 at a new game.

Layout S[B[s]]: a short count of rows, then per row a byte count and that many shorts.
The rows, their columns and the names that go with them are in items.py (ROWS).
"""
from items import ROWS, START


def write(out):
    assert len(ROWS) >= 124 and len(ROWS) == START[8] + 20
    out.put("S[B[s]]", ROWS)
