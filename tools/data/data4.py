"""Data4: the scenes, read on every scene load by DataLoader.loadData(4).

Scene n's block starts at DataLoader.dataOffsets[n - 1] (fixed, so each block must fit before
the next offset; pad_to checks it). A block is GameCanvas.sceneScript S[S[s]]: a short count of
records, each a short count of shorts whose first value is the record type (loadSceneObjects):
  0  walker (placed in play and in cartoon 36): [1] spriteId (its role: 31 task giver, 22 item
     shop, 26 equipment shop, other ids talk with dialog QuestManager.keyTable[spriteId]),
     [2] sprite kind (Data5; kind 19 is a gathering point: fire gathers from
     GameCanvas.trackTable[[7]] when [7] >= 2, row hero 0's stage - 1 for 0, hero 2's stage + 4
     for 1), [3] x, [4] y, [5] facing, [6] track (-1 stands), [7] gathering row
  1  enemy walker: [1] fight (GameCanvas.stageIndex2: above 26 a Data9 enemy row, else a random
     row of Data9's fight list), [2] sprite kind, [3] x, [4] y, [5] facing, [6] track; touching
     it starts a battle
  2  action slot (Sprite): [1] x, [2] y, [3] w, [4] h (top left box), [5] target scene (-1 the
     world map), [6] x, [7] y, [8] facing there (and the arrow drawn), [9] flag index in
     Sprite.buffer (-1 none), [10] cartoon played the first time the flag is 0
  3  tile map (GameData.loadTables): columns, rows, n, n walkable tile ids, the ground layer
     row by row, two tile ids a short (the left in the high byte)
  6  treasure trigger (TrapTile): [1] flag index (GameCanvas.flags), [2] x, [3] y (top left,
     19x25), [4] QuestManager.taskDefs row paid by executeTask
  10 hazard (Monster2): [1] kind (3 and up hurt on any contact), [2] x, [3] y, [4] w, [5] h
Records of types 1, 2 and 6 are skipped while a cartoon runs (gameState 10).
"""
import re, os
from world import *

HERE = os.path.dirname(os.path.abspath(__file__))

FLOOR, WALL = 1, 2


def offsets():
    """DataLoader.dataOffsets, read from the Java source so the two cannot drift apart."""
    src = open(os.path.join(HERE, "..", "..", "src", "main", "java", "rpg", "DataLoader.java"),
               encoding="utf-8").read()
    body = re.search(r"dataOffsets = \{(.*?)\};", src, re.S).group(1)
    return [int(v) for v in re.findall(r"-?\d+", body)]


def tilemap(cells):
    """A map record from rows of tile ids, in runs of one id read row by row (GameData.readLayer):
    a short a run, the count (at most 255) in the high byte and the id in the low byte."""
    cols, rows = len(cells[0]), len(cells)
    runs = []
    for tile in (t for row in cells for t in row):
        if runs and runs[-1][1] == tile and runs[-1][0] < 255:
            runs[-1][0] += 1
        else:
            runs.append([1, tile])
    packed = [(n << 8 | (tile & 0xFF)) - (0x10000 if n >= 0x80 else 0) for n, tile in runs]
    return [3, cols, rows, 1, FLOOR] + packed


def walls(cols, rows):
    """A floor walled all round, as rows of tile ids."""
    return [[WALL if r in (0, rows - 1) or c in (0, cols - 1) else FLOOR for c in range(cols)]
            for r in range(rows)]


def room(cols, rows):
    return tilemap(walls(cols, rows))


def village():
    """Scene 1: the 15x15 walled room, and below it, 18 columns wide and 49 rows deep in all, a
    walled corridor (columns 13..16, rows 15..47) down to where the world map's place 0 sets the
    player, (251, 761) (Door.spawnTable); the room's bottom wall opens at column 13."""
    cells = [row + [0] * 3 for row in walls(15, 15)]
    for r in range(15, 48):
        cells.append([0] * 12 + [WALL] + [FLOOR] * 4 + [WALL])
    cells.append([0] * 12 + [WALL] * 6)
    cells[14][13:] = [FLOOR, WALL, WALL, WALL, WALL]
    return tilemap(cells)


def road():
    """Scene 2: the 15x15 walled room, and right below it, 22 columns wide and 24 rows deep in
    all, a walled pocket (columns 16..20, rows 16..22) that holds where the world map's place 4
    sets the player, (312, 345) (Door.spawnTable). Only place 4 leads in; a slot leads back."""
    cells = [row + [0] * 7 for row in walls(15, 15)] + [[0] * 15 + row for row in walls(7, 9)]
    return tilemap(cells)


def walker(sprite, kind, x, y, facing, track=-1, gather=0):
    return [0, sprite, kind, x, y, facing, track, gather]


def enemy(fight, kind, x, y, facing, track=-1):
    return [1, fight, kind, x, y, facing, track]


def slot(x, y, w, h, scene, tx, ty, facing, flag=-1, cartoon=0):
    return [2, x, y, w, h, scene, tx, ty, facing, flag, cartoon]


# Exits on the left and right edges of a 15x15 room, at mid height.
def left_exit(scene, tx, ty, facing):
    return slot(0, 120, 16, 32, scene, tx, ty, facing)


def right_exit(scene, tx, ty, facing):
    return slot(224, 120, 16, 32, scene, tx, ty, facing)


SCENES = {
    # The first map. The player starts at (120, 208) facing up (world.START). Its block holds at
    # most 992 bytes (the next fixed offset).
    VILLAGE: [
        village(),
        walker(0, 1, 40, 96, 1),            # villager: dialog 76 (two pages)
        walker(31, 2, 88, 96, 1),           # task giver: dialog 70, then the task board
        walker(22, 3, 152, 96, 1),          # item shop keeper (shopMode 0), talk from below
        walker(26, 4, 200, 96, 1),          # equipment shop keeper (shopMode 5), from below
        walker(40, 19, 120, 60, 1, -1, 2),  # gathering point: trackTable[2], always an item
        enemy(0, 11, 40, 208, 3),           # a wolf: touching it starts a battle
        [6, 0, 200, 150, 0],                # treasure: taskDefs[0], one 小还丹
        [10, 3, 200, 208, 16, 16],          # hazard: hurts 10 HP on contact
        left_exit(WORLD, 60, 100, 0),       # to the world map
        right_exit(ROAD, 40, 136, 3),       # to the road (scene 2)
    ],
    # The second scene.
    ROAD: [
        road(),
        walker(1, 1, 184, 60, 1),           # traveller: dialog 75
        walker(41, 19, 60, 60, 1, -1, 0),   # ores: trackTable[hero 0's stage - 1], may fail
        walker(42, 19, 184, 200, 1, -1, 1), # trackTable[hero 2's stage + 4]: ores until 燕飞 joins,
                                            # then herbs by his rank, which may fail
        walker(43, 19, 60, 200, 1, -1, 15), # material 18 for the shrine: trackTable[15]
        walker(44, 19, 100, 100, 1, -1, 5), # herbs (止血草 3 times in 4): trackTable[5]
        left_exit(VILLAGE, 184, 136, 2),    # left of the equipment shop keeper, free to walk
        slot(0, 40, 16, 32, HOUSE, 200, 136, 2),    # the chief's house (scene 3)
        right_exit(RAIN, 40, 136, 3),
        slot(104, 0, 32, 16, ROAD, 120, 40, 1, 1, 18),     # ambush: cartoon 18, then a fight
        slot(104, 224, 32, 16, ROAD, 120, 200, 0, 2, 32),  # the last foe: 32, fight, 33, ending
        # The pocket of place 4 (from story step 4, once ten 寒冰石 ended step 3). Its shrine plays
        # cartoon 13 once (it takes ten 寒冰石), then 14, which teaches synthesis; 燕飞 (hero 2),
        # whose rank synthesis raises, joins in cartoon 2 at place 1.
        slot(296, 240, 32, 16, ROAD, 312, 345, 0, 0, 13),
        slot(240, 288, 16, 32, ROAD, 200, 160, 2),         # the way back into the room
    ],
    # The chief's house: the story's first steps. Each slot plays its cartoon once when the quest
    # allows it (GameCanvas.isActionUnlocked), else it only moves the player back to (120, 160).
    HOUSE: [
        room(15, 15),
        walker(24, 5, 120, 60, 1),          # the chief: dialog 90 (step 0), 92 (steps 1, 2), 94
        right_exit(ROAD, 40, 56, 3),
        slot(40, 0, 32, 16, HOUSE, 120, 160, 0, 3, 4),    # step 0 reward given: cartoon 4
        slot(104, 224, 32, 16, HOUSE, 120, 160, 0, 4, 5), # step 1: cartoon 5, a fight, cartoon 6
        slot(168, 0, 32, 16, HOUSE, 120, 160, 0, 5, 7),   # step 2: cartoon 7 (smelting), 8
    ],
    # Rain.
    RAIN: [
        room(15, 15),
        left_exit(ROAD, 200, 136, 2),
        right_exit(SNOW, 40, 80, 3),
    ],
    # Snow (a small block: a 15x10 room).
    SNOW: [
        room(15, 10),
        slot(0, 64, 16, 32, RAIN, 200, 136, 2),
    ],
    # World map place 1 (after cartoons 2 and 3, or on later visits), a 15x9 room.
    TOWN: [
        room(15, 9),
        walker(2, 1, 184, 92, 2),           # townsman: dialog 73
        slot(0, 64, 16, 32, WORLD, 106, 60, 0),     # onto place 1; at story step 3 it sets gameWon
    ],
    # World map place 2, arrival (153, 716): a room holding it, with an exit onto place 2.
    FOREST: [
        room(15, 47),
        slot(0, 688, 16, 32, WORLD, 43, 130, 0),
    ],
    # World map place 3, arrival (42, 513) (after cartoon 11 the first time), an exit onto place 3.
    PEAK: [
        room(15, 34),
        slot(0, 496, 16, 32, WORLD, 184, 33, 0),
    ],
}


def write(out):
    offs = offsets()
    for scene in sorted(SCENES):
        out.pad_to(offs[scene - 1])
        out.put("S[S[s]]", SCENES[scene])
        if scene < len(offs):
            assert len(out.buf) <= offs[scene], "scene %d overruns its block" % scene
