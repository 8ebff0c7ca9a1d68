"""Data8: GameCanvas.textTable, read at start by DataLoader.loadStringArrays(8).

Layout S[S[UTF]]: a short count of groups, then per group a short count and that many strings.
loadStringArrays reads the file with one available() and one read(), so it must stay small
(write() checks that it stays under 16 KB).

Groups, as the live code reads them (textTable[group][index]):
  0..8    item names of category c (items.NAMES[c]): textTable[originY][originX] in the goods,
          equipment, shop, smelt and battle item lists, the drop and treasure messages
  9..17   item descriptions, group 9 + c (items.DESCS[c]): the box under those lists
  18..35  skills: group 18 + 6 * hero + k is hero 0..2's skill k: [0] name, [1] description
          (skill list of the menu, battle skill page, "learned" line of the battle result)
  36..62  read by nothing: empty
  63..75  side tasks 0..12 (QuestManager.taskStates): [0] name, [1] description
          (task board, gameState 18, and the task tab of the quest log)
  76      the UI text, indices 0..214, listed in UI below with where each is drawn
"""
import items
import skills

# Hero names (textTable[76][16 + hero]); Combat's result page labels them by their first
# characters "行:", "泪:", "燕:" (skills.HEROES).
HEROES = ["行天", "泪雪", "燕飞"]

# World map places (Door.spawnTable destinations 0..11): textTable[76][25 + destination].
PLACES = ["青木村", "落霞镇", "黑风林", "卧龙山", "望月城", "寒潭",
          "断魂崖", "古墓", "大漠", "雪原", "火焰山", "魔宫"]

# Rewards of side tasks 0..12: QuestManager.taskDefs rows 7..19 as {kind, amount, category, index}
# (kind 0 gold, 2 equipment). The reward screen (gameState 20) draws textTable[76][42 + task].
TASK_REWARDS = [(0, 300, -1, -1), (2, 1, 2, 4), (2, 1, 2, 22), (0, 500, -1, -1), (2, 1, 2, 6),
                (2, 1, 2, 20), (2, 1, 2, 31), (2, 1, 3, 3), (2, 1, 4, 3), (2, 1, 5, 5),
                (2, 1, 4, 5), (2, 1, 3, 5), (2, 1, 2, 11)]

# Side tasks 0..12 (QuestManager.checkTaskDone says what ends each): (name, description).
TASKS = [
    ("讨伐吱牙狗", "击败10只吱牙狗"),
    ("剿灭强盗", "击败5个强盗"),
    ("采集" + items.NAMES[8][3], "收集5株%s交给委托人" % items.NAMES[8][3]),
    ("拜访老人", "去和村里的老人谈一谈"),
    ("讨伐山贼", "击败10个山贼"),
    ("收集" + items.NAMES[8][11], "收集8颗%s交给委托人" % items.NAMES[8][11]),
    ("寻找" + items.NAMES[8][12], "找到1张%s交给委托人" % items.NAMES[8][12]),
    ("讨伐炙面鬼娃", "击败10只炙面鬼娃"),
    ("收集" + items.NAMES[0][2], "收集10瓶%s交给委托人" % items.NAMES[0][2]),
    ("送信", "把%s送到收信人手里" % items.NAMES[8][13]),
    ("收集" + items.NAMES[8][16], "收集10罐%s交给委托人" % items.NAMES[8][16]),
    ("讨伐沌土龟", "击败10只沌土龟"),
    ("收集" + items.NAMES[8][15], "收集5颗%s交给委托人" % items.NAMES[8][15]),
]

# Story steps 0..12 (QuestManager.progress): names textTable[76][81 + step], descriptions
# [94 + step], in the story tab of the quest log. Steps 0, 3 and 7 count materials
# (Enemy.sumCountByType 0, 1, 2: materials 0, 18, 9; the log shows N/5 and N/10).
STORY = [
    ("初出茅庐", "收集5块%s，再回村向村长复命" % items.NAMES[8][0]),
    ("出村", "离开青木村，前往落霞镇"),
    ("落霞镇", "在落霞镇打听消息"),
    ("黑风林", "穿过黑风林，收集10块%s" % items.NAMES[8][18]),
    ("卧龙山", "登上卧龙山寻找线索"),
    ("望月城", "进入望月城面见城主"),
    ("寒潭", "到寒潭取回寒冰石"),
    ("断魂崖", "在断魂崖取得%s" % items.NAMES[8][9]),
    ("古墓", "探索古墓深处"),
    ("大漠", "穿越大漠"),
    ("雪原", "在雪原上寻找同伴"),
    ("火焰山", "闯过火焰山"),
    ("魔宫", "攻入魔宫，打败魔王"),
]

# Loading screen tips (screen 7, GameCanvas.setScreen picks randomInt(107, 112)).
TIPS = [
    "提示：按左软键打开菜单，可以使用物品、更换装备和存档。",
    "提示：连按两次方向键可以奔跑。",
    "提示：站在人物旁边按5键可以和他说话。",
    "提示：战斗中怒气满了就能使用绝技。",
    "提示：常去系统菜单存档，以免进度丢失。",
    "提示：得到地图以后，按#键可以查看小地图。",
]

# Help (title menu entry 4, textTable[76][211]): GameCanvas.drawScreen case 4 draws 11
# characters a line and 110 a page (pages 0 and 1), counting every character, so the text is
# 121..241 characters long. Each line below is filled up to 11 with ideographic spaces.
HELP_PAGES = [
    ["【按键说明】", "方向键或2468：移动", "连按两次方向键：奔跑", "5键：确定、对话、调查",
     "左软键：确定、打开菜单", "右软键：返回", "#键：小地图", "【商店】", "在店主身旁按5键，",
     "可以买卖物品。"],
    ["【菜单】", "使用物品、更换装备，", "查看技能、状态和任务，", "还可以存档和读档。", "【战斗】",
     "技能要消耗法力，", "怒气满时可用绝技。", "打败敌人获得经验、", "金钱和物品。", "祝你游戏愉快！"],
]
HELP = "".join(line.ljust(11, "\u3000") for page in HELP_PAGES for line in page).rstrip("\u3000")

# About (title menu entry 5, textTable[76][212]): wrapped by width, line breaks allowed.
ABOUT = ("仙侠角色扮演游戏\n版本：1.0\n\n行天、泪雪、燕飞三位少年侠客结伴踏上旅途，行侠仗义，斩妖除魔。\n\n"
         "按右软键返回主菜单。")


def _reward(kind, amount, cat, index):
    if kind == 0:
        return "%d金" % amount
    return items.NAMES[cat][index]


def ui():
    """Group 76: every index the live code reads, and what draws it."""
    t = [None] * 215
    # 0..2: the task board's title, the name of the scene it stands in (drawTaskList draws
    # textTable[76][sceneId - 1]); only scenes 1..3 have one, 3.. are other labels.
    t[0], t[1], t[2] = "青木村", "村外小路", "任务告示板"
    # 3..5: task state label (task board: state 0, 1, 2/3; quest log: 3 + story progress,
    # 4 + task state / 3).
    t[3], t[4], t[5] = "未开始", "进行中", "已完成"
    # 6, 7: yes/no box of the menu (cameraY 22: discard the chosen equipment?).
    t[6], t[7] = "确定", "取消"
    # 8..10, 12: system menu tabs (save, load, sound, quit); 11 is read by nothing.
    t[8], t[9], t[10], t[11], t[12] = "存档", "读档", "声音", "系统", "退出"
    # 13..15: system menu quit page: end the MIDlet, back to the menu, back to the title.
    t[13], t[14], t[15] = "退出游戏", "返回游戏", "回主菜单"
    # 16..18: hero names (menu tabs, battle result, float text).
    t[16:19] = HEROES
    # 19..22: equipment slots of a hero and the equipment shop's four entries
    # (menuIndex 0..3 = shopMode 5 weapons, 4 hats, 3 clothes, 2 accessories); 20..22 are also the
    # shop titles of shopMode 4, 3 and the others.
    t[19], t[20], t[21], t[22] = "武器", "帽子", "衣服", "饰品"
    # 23, 24: quest log tabs.
    t[23], t[24] = "剧情", "任务"
    # 25..36: world map places.
    t[25:37] = PLACES
    # 37..41: smelting screen title by smelting rank 1..5 (heroes[0].stageIndex).
    for r in range(5):
        t[37 + r] = "炼化 %d级" % (r + 1)
    # 42..54: side task rewards, after t[144] on the reward screen.
    for i, row in enumerate(TASK_REWARDS):
        t[42 + i] = _reward(*row)
    t[55] = "备用"
    # 56..63: status sheet rows (level, experience, HP, MP, SP, attack, defence, magic defence).
    t[56:64] = ["等级", "经验", "生命", "法力", "怒气", "攻击", "防御", "法防"]
    # 64: in-game main menu title.
    t[64] = "游戏菜单"
    for i in range(65, 71):
        t[i] = "备用"
    # 71..73: goods tabs (consumables, equipment, materials).
    t[71], t[72], t[73] = "药品", "装备", "材料"
    # 74..76: choices: goods use/discard (76, 74), equipment list equip/discard (72, 74), hero
    # sheet equip/remove (72, 75); 76 is also the title of the "use on whom" party page.
    t[74], t[75], t[76] = "丢弃", "卸下", "使用"
    # 77..80: list column headers.
    t[77], t[78], t[79], t[80] = "名称", "数量", "属性", "价格"
    # 81..93, 94..106: story steps (quest log).
    for i, (name, desc) in enumerate(STORY):
        t[81 + i] = name
        t[94 + i] = desc
    # 107..112: loading screen tips.
    t[107:113] = TIPS
    for i in range(113, 119):
        t[i] = "备用"
    # 119..124: battle commands (121, the special, is lit when SP is full).
    t[119:125] = ["攻击", "技能", "绝技", "物品", "防御", "逃跑"]
    # 125..133: synthesis screen title by synthesis rank 0..8 (heroes[2].stageIndex).
    for r in range(9):
        t[125 + r] = "合成 %d级" % r
    t[134] = "空"                      # empty save slot (title load page, system menu)
    t[135] = "此存档为空"               # title load page: the chosen slot holds nothing
    t[136] = "声音设置"                 # sound prompt, settings page and system sound tab title
    t[137] = "开启声音"                 # sound prompt / settings option 0
    t[138] = "关闭声音"                 # sound prompt / settings option 1
    t[139] = "确定"                     # left soft key label
    t[140] = "返回"                     # right soft key label
    t[141] = "帮助"                     # help page title
    t[142] = "关于"                     # about page title
    t[143] = "获得金钱："               # treasure message, gold
    t[144] = "获得："                   # treasure / gathering / task reward message
    t[145] = "采集失败"                 # gathering failed
    t[146] = "恭喜通关！"               # ending screen (gameState 4), line 1
    t[147] = "感谢游玩，按任意键返回"    # ending screen, line 2
    t[148] = "胜败乃兵家常事"           # game over (gameState 5), line 1
    t[149] = "按任意键返回主菜单"        # game over, line 2
    t[150] = "状态"                     # task board / quest log column header
    t[151] = "接受"                     # task board prompt: take the task
    t[152] = "取消"                     # second choice of prompts (task board, system menu, shop)
    t[153] = "已接过此任务"             # task board: the task is not new
    t[154] = "生命已满"                 # using a healing item at full HP
    t[155] = "法力已满"                 # using an MP item at full MP
    t[156] = "生命法力已满"             # using a full-restore item when both are full
    t[157] = "只能在战斗中使用"          # revive and SP items outside battle
    t[158] = "存档"                     # system menu save/load page column headers
    t[159] = "游戏时间"
    t[160] = "保存成功"                 # system menu save result
    t[161] = "保存失败"
    t[162] = "覆盖此存档？"             # system menu save prompt
    t[163] = "读取此存档？"             # system menu load prompt
    t[164] = "声音：开"                 # system menu sound tab
    t[165] = "声音：关"
    t[166] = "消耗"                     # skill list column header (MP cost)
    t[167] = "已击败"                   # quest log task progress: "已击败3个 吱牙狗"
    t[168] = "属性"                     # status sheet column headers
    t[169] = "数值"
    t[170] = "无"                       # empty equipment slot
    t[171] = "攻击+"                    # stat labels in equipment lists
    t[172] = "防御+"
    t[173] = "闪避+"
    t[174] = "法防+"
    t[175] = "敏捷+"
    t[176] = "尚未习得技能"             # battle skill page with no skill
    t[177] = "法力不足"                 # battle: skill cost over MP
    t[178] = "没有物品"                 # battle menu message box
    t[179] = "战斗胜利"                 # battle result title
    t[180] = "获得经验"                 # battle result: experience per hero
    t[181] = "获得金钱"                 # battle result: gold
    t[182] = "背包已满"                 # battle drop / shop purchase that does not fit
    t[183] = "获得物品："               # battle result: drop
    t[184] = "稀有宝物"                 # battle result: the special drop
    t[185] = "级"                       # level-up line: hero name + level + this
    t[186] = "习得："                   # level-up line: new skill
    t[187] = "逃跑成功"
    t[188] = "逃跑失败"
    t[189] = "遭到偷袭！"               # battle float text after a hero name
    t[190] = "识破了偷袭！"
    t[191] = "欢迎光临，需要些什么？"    # shop buy/sell bar
    t[192] = "购买"
    t[193] = "出售"
    t[194] = "离开"
    t[195] = "购买成功"
    t[196] = "金钱不足"
    t[197] = "装备店"                   # equipment shop menu title
    t[198] = "请选择要出售的物品"
    t[199] = "装备中的武器不能炼化"      # smelting hint (gameState 21)
    t[200] = "炼化成功"
    t[201] = "材料不足"
    t[202] = "已炼化到最高级"
    t[203] = "合成成功"
    t[204] = "材料"                     # smelting column header
    # 205..207: smelting ore counts (materials 0..2), followed by the count.
    for k in range(3):
        t[205 + k] = items.NAMES[8][k] + ":"
    t[208] = "攻击+"                    # smelting: attack gained
    t[209] = "已满级"                   # smelting: weapon fully smelted
    t[210] = "所需材料"                 # synthesis column header
    t[211] = HELP
    t[212] = ABOUT
    t[213] = "游戏暂停，按任意键继续"    # pause screen (screen 6)
    t[214] = "正在载入……"              # loading screen before a battle
    assert all(s is not None for s in t), [i for i, s in enumerate(t) if s is None]
    assert 121 <= len(HELP) <= 241, len(HELP)
    assert all(len(line) <= 11 for page in HELP_PAGES for line in page) and len(HELP_PAGES[0]) == 10
    return t


def skill_groups():
    """Groups 18..35: [name, description] of hero h's skill k at 18 + 6 * h + k (skills.py)."""
    rows = skills.text_rows()
    assert len(rows) == 18
    return rows


def groups():
    g = [[] for _ in range(77)]
    for c in range(9):
        g[c] = list(items.NAMES[c])
        g[9 + c] = list(items.DESCS[c])
    for i, row in enumerate(skill_groups()):
        g[18 + i] = row
    for i, row in enumerate(TASKS):
        g[63 + i] = list(row)
    g[76] = ui()
    return g


def write(out):
    start = len(out.buf)
    out.put("S[S[UTF]]", groups())
    assert len(out.buf) - start < 16384, "Data8 too big for one read: %d" % (len(out.buf) - start)
