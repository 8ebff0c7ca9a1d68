"""The items of the game: names, descriptions, categories, prices and stats.

data6.py writes ROWS as GameData.itemTable (Data6); data8.py takes NAMES[c] as textTable group c and
DESCS[c] as textTable group 9 + c (c = category 0..8). Within a category, item i is named NAMES[c][i]
and is itemTable row START[c] + i, whose [0] is i and [1] is c (ShopScreen2.itemRanges).

Columns of a row, as Enemy.addSkill/addEffect/addItem hand them to EffectSlot:
  [0] index in category (originX: the name index; for category 8 also the effects2 slot)
  [1] category (originY)  [2] icon tile (frame)  [3] price (limit; selling pays half)
  [4] offsetY, [5] colour: read by nothing, 0
  then by category:
  0 consumables (addSkill, 10 values): [6] effect (layer): -1 revive with 1/4 HP (battle),
    0 HP + [7], 1 MP + [7], 2 SP + 100 (battle), 3 HP and MP full; [7] amount (cellIndex); [8],[9] 0
  1 keepsakes (6 values): no reader gives or uses them; they only have names
  2 accessories (addEffect, 8 values): [6] the stat it raises (layer: 0 attack, 1 defence,
    2 magic defence; equipping sets that hero stat), [7] by how much (cellIndex)
  3 clothes (addEffect, 9 values): [6],[7] 0, [8] dodge in % (kind; equipping sets the hero's agility)
  4 hats (addEffect, 9 values): [6] defence (layer, added to the hero's defence), [7] the same, [8] 0
  5, 6, 7 weapons of hero 0, 1, 2 (addEffect, 10 values): [6] attack (layer), then the three smelt
    steps (speed, phase, duration): rows of SmeltScreen.recipes read as {material, count}
  8 materials (addItem, 6 values): smelting ores 0..2, synthesis herbs 3..8, quest items
The first row of categories 3..7 is the starting equipment (GameCanvas.assignSlot).
"""

# First row of each category (ShopScreen2.itemRanges[c][0]).
START = [0, 9, 17, 62, 71, 80, 89, 98, 107]

# SmeltScreen.recipes rows 9..19, read as {material, count}: the smelt step of a weapon names one.
SMELT = {9: (0, 1), 10: (0, 2), 11: (0, 3), 12: (1, 1), 13: (1, 2), 14: (1, 3),
         15: (2, 1), 16: (2, 2), 17: (2, 3), 18: (2, 4), 19: (2, 5)}

# --- 0: consumables: (name, description, price, effect, amount)
CONSUMABLES = [
    ("小还丹", "恢复100点生命", 50, 0, 100),
    ("大还丹", "恢复300点生命", 150, 0, 300),
    ("回气散", "恢复50点法力", 60, 1, 50),
    ("聚灵丹", "恢复150点法力", 180, 1, 150),
    ("还魂丹", "战斗中复活同伴，恢复四分之一生命", 200, -1, 0),
    ("怒气丹", "战斗中恢复100点怒气", 120, 2, 100),
    ("回春露", "生命和法力全满", 500, 3, 0),
    ("金创药", "恢复600点生命", 300, 0, 600),
    ("九转还魂丹", "战斗中复活同伴，恢复四分之一生命", 800, -1, 0),
]

# --- 1: keepsakes (name, description)
KEEPSAKES = [
    ("村长的信", "村长写给城主的信"),
    ("旧地图", "一张破旧的地图"),
    ("铜钥匙", "打开铜门的钥匙"),
    ("银钥匙", "打开银门的钥匙"),
    ("金钥匙", "打开金门的钥匙"),
    ("玉佩", "刻着家徽的玉佩"),
    ("令牌", "出入城门的令牌"),
    ("古书", "记载秘术的古书"),
]

# --- 2: accessories, 9 tiers of 5 kinds, cheapest first (the shop lists 10, then 5 more per quest step)
TIERS = ["铜", "银", "金", "玉", "翠", "灵", "仙", "神", "圣"]
KINDS = [("戒指", 0, "攻击"), ("护符", 1, "防御"), ("手镯", 2, "法防"),
         ("项链", 0, "攻击"), ("耳环", 1, "防御")]


def _accessories():
    out = []
    for t, tier in enumerate(TIERS):
        for kind, stat, label in KINDS:
            value = 2 + t * 3 + (1 if kind in ("项链", "耳环") else 0)
            out.append((tier + kind, "%s制%s，%s+%d" % (tier, kind, label, value),
                        60 + t * 90, stat, value))
    return out


ACCESSORIES = _accessories()

# --- 3: clothes (name, description, price, dodge %)
CLOTHES = [
    ("布衣", "粗布衣服，闪避+1%", 40, 1),
    ("皮衣", "兽皮衣服，闪避+2%", 120, 2),
    ("锁子甲", "铁环编的甲，闪避+3%", 260, 3),
    ("鳞甲", "鱼鳞般的甲，闪避+4%", 450, 4),
    ("银丝甲", "银丝织的甲，闪避+5%", 700, 5),
    ("玄铁甲", "玄铁打的甲，闪避+6%", 1000, 6),
    ("云锦衣", "轻如云的衣，闪避+7%", 1400, 7),
    ("凤羽衣", "凤羽织的衣，闪避+8%", 1900, 8),
    ("天蚕衣", "天蚕丝的衣，闪避+10%", 2500, 10),
]

# --- 4: hats (name, description, price, defence)
HATS = [
    ("布帽", "粗布帽子，防御+2", 30, 2),
    ("皮帽", "兽皮帽子，防御+5", 100, 5),
    ("铁盔", "铁打的头盔，防御+9", 220, 9),
    ("铜盔", "铜打的头盔，防御+14", 400, 14),
    ("银盔", "银打的头盔，防御+20", 650, 20),
    ("金盔", "金打的头盔，防御+27", 950, 27),
    ("玄铁盔", "玄铁头盔，防御+35", 1350, 35),
    ("龙鳞盔", "龙鳞头盔，防御+44", 1850, 44),
    ("紫金冠", "紫金头冠，防御+55", 2500, 55),
]

# --- 5, 6, 7: weapons of heroes 0, 1, 2 (name, description, price, attack); smelt steps by tier
WEAPON_PRICES = [50, 150, 320, 550, 850, 1200, 1650, 2200, 2900]
WEAPON_SMELT = [(9, 10, 11), (9, 10, 11), (9, 10, 11), (12, 13, 14), (12, 13, 14), (12, 13, 14),
                (15, 16, 17), (16, 17, 18), (17, 18, 19)]
SWORDS = ["木剑", "铁剑", "青铜剑", "精钢剑", "寒光剑", "玄铁剑", "青龙剑", "龙泉剑", "轩辕剑"]
BLADES = ["木刀", "铁刀", "青铜刀", "精钢刀", "寒光刀", "玄铁刀", "偃月刀", "屠龙刀", "天罡刀"]
STAFFS = ["木杖", "铁杖", "青铜杖", "精钢杖", "灵光杖", "玄铁杖", "碧玉杖", "紫金杖", "乾坤杖"]
WEAPON_ATTACK = {5: [5, 12, 20, 29, 39, 50, 62, 75, 90],
                 6: [4, 10, 17, 25, 34, 44, 55, 67, 80],
                 7: [3, 8, 14, 21, 29, 38, 48, 59, 71]}
WEAPON_WHO = {5: "长剑", 6: "大刀", 7: "法杖"}

# --- 8: materials (name, description, price); 0..2 smelt ores, 3..8 synthesis herbs
MATERIALS = [
    ("铁矿石", "炼化武器的矿石", 20),
    ("银矿石", "炼化武器的矿石", 50),
    ("金矿石", "炼化武器的矿石", 100),
    ("止血草", "合成丹药的草药", 10),
    ("灵芝", "合成丹药的草药", 20),
    ("人参", "合成丹药的草药", 30),
    ("雪莲", "合成丹药的草药", 40),
    ("何首乌", "合成丹药的草药", 50),
    ("龙涎草", "合成丹药的草药", 60),
    ("蛇胆", "捕蛇得来的蛇胆", 30),
    ("神秘宝珠", "发着微光的宝珠", 100),
    ("狼牙", "野狼的牙齿", 15),
    ("虎皮", "猛虎的皮", 40),
    ("书信", "一封要送去的书信", 0),
    ("熊掌", "黑熊的手掌", 50),
    ("妖丹", "妖怪体内的内丹", 80),
    ("蜂蜜", "野蜂酿的蜂蜜", 10),
    ("鹿茸", "梅花鹿的角", 60),
    ("寒冰石", "寒潭里的冰石", 70),
    ("火灵石", "火山里的灵石", 70),
]


def _weapon(cat, t):
    names = {5: SWORDS, 6: BLADES, 7: STAFFS}[cat]
    atk = WEAPON_ATTACK[cat][t]
    return names[t], "%s，攻击+%d" % (WEAPON_WHO[cat], atk), WEAPON_PRICES[t], atk


def _build():
    names = [[] for _ in range(9)]
    descs = [[] for _ in range(9)]
    rows = []

    def add(cat, name, desc, tail):
        i = len(names[cat])
        assert len(rows) == START[cat] + i, (cat, name)
        names[cat].append(name)
        descs[cat].append(desc)
        rows.append([i, cat, i] + tail)

    for name, desc, price, effect, amount in CONSUMABLES:
        add(0, name, desc, [price, 0, 0, effect, amount, 0, 0])
    for name, desc in KEEPSAKES:
        add(1, name, desc, [0, 0, 0])
    for name, desc, price, stat, value in ACCESSORIES:
        add(2, name, desc, [price, 0, 0, stat, value])
    for name, desc, price, dodge in CLOTHES:
        add(3, name, desc, [price, 0, 0, 0, 0, dodge])
    for name, desc, price, defence in HATS:
        add(4, name, desc, [price, 0, 0, defence, defence, 0])
    for cat in (5, 6, 7):
        for t in range(9):
            name, desc, price, atk = _weapon(cat, t)
            assert all(step in SMELT for step in WEAPON_SMELT[t])
            add(cat, name, desc, [price, 0, 0, atk] + list(WEAPON_SMELT[t]))
    for name, desc, price in MATERIALS:
        add(8, name, desc, [price, 0, 0])
    return names, descs, rows


NAMES, DESCS, ROWS = _build()

# Synthesis (SmeltScreen.recipes rows 0..8, {result row, material A, material B}), for the texts.
SYNTHESIS = [(0, 3, 3), (1, 3, 4), (2, 3, 6), (3, 6, 6), (4, 6, 7), (5, 4, 5), (6, 7, 8),
             (7, 4, 7), (8, 5, 8)]
