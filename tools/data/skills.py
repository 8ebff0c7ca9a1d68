"""The heroes' skills: six per hero, in the order of the battle skill grid.

The skill rules are the code's own (GameCanvas.checkStageProgress picks the target phase and checks
the MP cost, Monster.chooseAttack and applySkill play and pay it); this module only names them.
Text rows: hero h's skill s is textTable[18 + 6 * h + s] = [name, description] (Data8, written by
data8.py). cost is GameCanvas.unitCosts[6 * h + s], repeated here so the description can say it.
A hero knows skills 0 .. skillLevel - 1 (one more at levels 3, 6, 9, 12 and 16).
target: 'enemy' one enemy, 'all' every enemy, 'ally' one hero, 'allies' every hero, 'self'.
"""

HEROES = ["行", "泪", "燕"]

# (name, description, cost, target) per hero, skill slots 0..5.
SKILLS = [
    [  # hero 0: Monster kind 0
        ("剑击", "挥剑攻击一个敌人", 20, "enemy"),           # state 15 -> 17
        ("回春", "为一名队友恢复三分之一生命", 30, "ally"),  # state 24, applySkill group 0 case 1
        ("突刺", "冲上前刺一个敌人", 40, "enemy"),           # state 1 -> 14
        ("铁壁", "数回合内提升自身防御", 60, "self"),        # state 23, applySkill group 0 case 3
        ("横扫", "攻击全部敌人", 80, "all"),                 # state 15 -> 16
        ("连斩", "连续砍击一个敌人", 100, "enemy"),          # state 15 -> 22
    ],
    [  # hero 1: Monster kind 1
        ("冲拳", "冲上前打一个敌人", 30, "enemy"),           # state 37 -> 1 -> 38
        ("激励", "数回合内提升一名队友攻击", 45, "ally"),    # state 23, applySkill group 1 case 1
        ("雷击", "引雷打一个敌人", 60, "enemy"),             # state 15 -> 53
        ("凝神", "集中精神", 90, "self"),                    # state 52
        ("风暴", "攻击全部敌人", 120, "all"),                # state 15 -> 51
        ("天雷", "降雷攻击全部敌人", 150, "all"),            # state 15 -> 50
    ],
    [  # hero 2: Monster kind 2
        ("治疗", "为一名队友恢复生命", 30, "ally"),          # state 24, applySkill group 2 case 0
        ("飞针", "射针攻击一个敌人", 60, "enemy"),           # state 15 -> 40
        ("护盾", "数回合内为一名队友加盾", 80, "ally"),      # state 23, applySkill group 2 case 2
        ("冰刺", "攻击全部敌人", 100, "all"),                # state 15 -> 41
        ("群疗", "为全体队友恢复生命", 150, "allies"),       # state 43, applySkill group 2 case 4
        ("流星", "流星攻击全部敌人", 200, "all"),            # state 15 -> 42
    ],
]


def text_rows():
    """The 18 textTable rows 18..35: [name, description (with the MP cost)]."""
    rows = []
    for hero in SKILLS:
        for name, desc, cost, _target in hero:
            rows.append([name, "%s，耗法%d" % (desc, cost)])
    return rows


def names():
    """The 18 skill names, hero by hero."""
    return [s[0] for hero in SKILLS for s in hero]
