"""Data9: the battle enemy rows and the fight lists (read once by GameData.loadTables).

  GameData.sceneTable  B[B shorts]  one row per enemy (its row index is the enemy's spriteId):
      [0] level, [1] hp, [2] attack (targetIndex: a plain hit deals it + 1..3 less the hero's
      defence), [3] skill power, [4] armor (taken off a hero's plain attack), [5] baseDamage,
      [6] charge per tick (its turn comes at 107), [7] width, [8] height, [9] kind (Data2),
      [10] picture (/res/8/<id>.png; the kind's own), [11] gold it leaves (BattleUnit.bonusDamage).
      Experience comes from the level (BattleUnit.update, state 7): a hero of level h gets
      (3 * level - h) * 3 + |h - level| * 3 per kill, or 3 once h is level + 2 or more.
  GameData.fightTables B[B bytes]   per fight type (GameCanvas.fightTypeIndex, 0 until a world-map
      door sets it), the rows a map enemy's fight draws from. A map enemy whose spriteId is above
      26 fights that row itself instead (GameCanvas.loadFightResources).
The row's spriteId also picks its skill (BattleUnit.selectNextState) and the kill counter of the
side tasks (BattleUnit.recordItemUse: rows 0 and 4 吱牙狗, 1 and 5 强盗, 7 and 11 山贼, 20 and 23
炙面鬼娃, 26 and 28 沌土龟). Row 31 picks no skill; no fight list names it.
Rows 27 to 34 are the one-enemy story fights (a cartoon sets stageIndex2 to the row): 27 the
chief's house (cartoon 5), 28 the ambush (cartoon 18), 32 the last foe (cartoon 32); each has three
times the hp of a plain enemy of its level.
"""

DOG, ROBBER = 0, 1


def enemy(level, kind, boss=False):
    """The plainest stats for a level. A level-1 hero (hp 200, attack 25, armor 15) beats three of
    the first map's (levels 2 and 3) with plain attacks, two hits each, taking about ten a hit;
    their experience levels him up after two or three such fights."""
    hp = 16 + 8 * level if kind == DOG else 24 + 8 * level
    attack = 22 + level if kind == DOG else 23 + level
    power = 20 + 2 * level if kind == DOG else 22 + 2 * level
    armor = level
    if boss:
        hp *= 3
    width, height = (24, 24) if kind == DOG else (24, 32)
    gold = (6 if kind == DOG else 8) * level * (5 if boss else 1)
    return [level, hp, attack, power, armor, level, 5 if kind == DOG else 4, width, height, kind,
            kind, gold]


# Rows drawn as a dog (kind 0); the others are robbers (kind 1).
DOG_ROWS = (0, 4, 6, 10, 12, 16, 18, 20, 22, 23, 24, 26, 28, 30, 32, 34)


def rows():
    table = []
    for i in range(35):
        kind = DOG if i in DOG_ROWS else ROBBER
        level = 2 + i // 3 if i < 27 else 3 + (i - 27)
        table.append(enemy(level, kind, boss=i >= 27))
    table[1] = enemy(3, ROBBER)
    return table


# Fight lists by fight type; type 0 is the first map's (its kills count for side tasks 0 and 1).
FIGHTS = [
    [0, 1, 0],
    [0, 1, 4],
    [4, 5, 2],
    [5, 7, 2],
    [7, 11, 8],
    [9, 11, 12],
    [12, 13, 14],
    [14, 17, 18],
    [18, 20, 23],
    [20, 23, 24],
    [24, 25, 26],
    [26, 22, 21],
    [4, 5, 7],
    [11, 12, 13],
    [20, 23, 26],
    [21, 24, 25],
]


def write(out):
    out.put("B[B[s]]", rows())
    out.put("B[B bytes]", FIGHTS)
