"""Data7: GameCanvas.stringTable S[UTF], read at start by DataLoader.loadStringArrays(7).

Each entry is a dialog script: pages each ended by "\\n" and starting with a three
character header (GameCanvas.nextDialogLine): facing ('0' portrait on the left), head 'a'..'d'
(GameCanvas.faceFrames), face '0'..'1'. Fire turns the page; the last page closes the dialog.
Who opens which id:
  1..10      the cartoons' scripts (data3, world.D_*)
  21, 47, 91 QuestManager rewards of story steps 3, 7 and 0 (applyOption)
  69..89, 94, 95, 110  walkers by spriteId (QuestManager.keyTable); 76 is the first map's villager
  70, 71, 72 the task giver (spriteId 31) by QuestManager.phase: no task, a task under way, done
  81, 109, 110, 111, 90, 92, 93, 96, 98, 137  walkers 6, 14, 24, 25, 15 and 50 by quest state
  99 + m     script messages (opcode 106) and fade messages; 134 (= 99 + 35) is also the
             epilogue's caption (cartoon 38)
The file is read with one available() and one read(), so it stays small.
"""
from world import *

H = "0a0"  # portrait on the left, head a, face 0


def say(*pages):
    """Each page ends with its newline: nextDialogLine strips the header only up to a newline."""
    return "".join(H + p + "\n" for p in pages)


TEXT = {
    D_INTRO: say("天下大乱，妖兽横行。青木村的少年行天，今天就要踏上旅途。",
                 "村长：孩子，外面很危险，先在村里准备好再出发吧。"),
    D_CUT: say("城外的石祠微微震动……", "石祠里传来声音：献上十块寒冰石，我传你合成之术。"),
    D_LEARN: say("你学会了合成！按0键打开合成。"),
    D_THANKS: say("村长：五份物品都备齐了，谢谢你。这个给你。"),
    D_RAID: say("山贼：把值钱的东西交出来！"),
    D_RAID_WON: say("村长：多亏了你，山贼被打跑了。"),
    D_SMELT: say("村长：我把炼化之术传给你。"),
    D_SMELT_OK: say("你学会了炼化！按*键打开炼化。"),
    D_JOIN: say("燕飞：我也来帮你！", "燕飞加入了队伍。山贼来了，准备战斗！"),
    D_WON_TOWN: say("燕飞：打退山贼了，我们进镇吧。"),
    D_AMBUSH: say("山贼：此路是我开！留下买路钱！"),
    D_WON_ROAD: say("山贼逃走了。"),
    D_BOSS: say("魔王：小子，你竟敢来到这里！"),
    D_END: say("魔王被打败了，天下重归太平。"),
    21: say("村长：你找回了十块寒冰石，真了不起！"),
    47: say("村长：这块宝石果然是真的。"),
    69: say("守卫：前面很危险，小心。"),
    70: say("委托人：看看任务榜，有合适的任务就接下吧。"),
    71: say("委托人：任务还没完成，加油！"),
    72: say("委托人：任务完成了，来领赏吧！"),
    72 + 1: say("镇民：欢迎来到落霞镇。"),
    74: say("老人：年轻人，路上小心。"),
    75: say("旅人：往东走是雨林，再往东是雪原。"),
    D_NPC: say("村民：你好，我是青木村的村民。这是第一页。",
               "村民：这是第二页。祝你一路顺风！"),
    77: say("小孩：哥哥要去打妖怪吗？"),
    78: say("猎人：林子里的狼很凶。"),
    79: say("商人：好东西不便宜。"),
    80: say("药师：受伤了就吃点药。"),
    81: say("铁匠：我在打铁，别打扰我。"),
    82: say("渔夫：今天没钓到鱼。"),
    83: say("农夫：今年收成不错。"),
    84: say("书生：读书人也能行侠仗义。"),
    85: say("道士：天机不可泄露。"),
    87: say("路人：听说魔宫在北方。"),
    88: say("乞丐：行行好吧。"),
    89: say("樵夫：山里有很多草药。"),
    90: say("村长：替我备齐五块铁矿石，村外小路上可以采到，然后到北边的门前找我。"),
    91: say("五份物品备齐了，快去村长家北边的门前。"),
    92: say("村长：山贼常来捣乱，小心。"),
    93: say("剑客：你变强了。"),
    94: say("客栈老板：住店吗？"),
    95: say("卫兵：站住！……哦，是你啊。"),
    96: say("隐士：你终于来了。"),
    98: say("隐士：去吧，命运在等你。"),
    99 + O_INTRO: "多年以前……",
    99 + O_CHAPTER: "第一章  青木村",
    109: say("铁匠：你带来的矿石很好，拿去吧。"),
    110: say("老婆婆：我的信还没送到吗？"),
    111: say("老婆婆：信送到了，谢谢你。"),
    134: "魔王倒下了，大地恢复了平静。",
    137: say("神秘人：我们还会再见的。"),
}

COUNT = 140


def write(out):
    out.put("S[UTF]", [TEXT.get(i, say("（第%d句对话）" % i)) for i in range(COUNT)])
