"""Data2: the battle enemy kinds (rpg.BattleUnit, tileCol = GameData.sceneTable row [9]).

Three tables, indexed by enemy kind (DataLoader case 2):
  BattleUnit.frameSprites    B[S[s]]        clips of the kind's parts, four shorts each (x, y, w, h
                                            in the part's picture); a part names clip n (1-based).
  BattleUnit.frameDataTable  B[B[B bytes]]  per action row, the frame id of each step. The row of a
                                            state is BattleUnit.getFrameIndex(state) plus the facing
                                            (0 in battle). A negative id marks the step where the
                                            enemy's attack or skill hits the hero; the row length is
                                            the action's length in ticks.
  BattleUnit.frameIndexTable B[B[S[s]]]     per frame id, its parts: four shorts each (picture id,
                                            clip id, dx, dy from the enemy's bottom centre). The
                                            picture is BattleUnit.frameImages[id], loaded from
                                            /res/8/<id>.png for the picture id of the enemy's row
                                            (sceneTable [10]), so a kind draws with the picture id
                                            its rows name: kind k uses picture k.
Kinds with their own rules in BattleUnit (2, 4, 6 to 9, 11 to 14, 16, 17) are not used.
"""

from data0 import row   # an action row from frame ids and lists of them, as Data0's

STAND, ATTACK, HURT, DOWN, CAST = range(5)

# Kind 0: a dog, 24x16, head to the left (enemies face the heroes on their left).
DOG = [
    [0, 1, -8, -16, 0, 2, -16, -22],       # stand
    [0, 1, -10, -16, 0, 2, -20, -18],      # attack: lunge
    [0, 1, -6, -14, 0, 2, -12, -20],       # hurt
    [0, 3, -16, -8, 0, 3, 0, -8],          # down
    [0, 1, -8, -16, 0, 2, -16, -28],       # cast: head up
]
# Kind 1: a robber, 16x32, arm to the left.
ROBBER = [
    [1, 1, -8, -32, 1, 1, -8, -16],
    [1, 1, -8, -32, 1, 1, -8, -16, 1, 2, -16, -26],
    [1, 1, -6, -31, 1, 1, -6, -15],
    [1, 3, -16, -8, 1, 3, 0, -8],
    [1, 1, -8, -32, 1, 1, -8, -16, 1, 2, -4, -44],
]


# Action rows 0..6 (BattleUnit.getFrameIndex), then two for a turned enemy.
ACTIONS = [
    row([STAND] * 4),                               # 0 idle, ready, dodge, vanish (0, 6, 9, 11, 12, 26, 30)
    row([HURT] * 3, [DOWN] * 3),                    # 1 hurt, down, run (1, 3, 7, 19): hurt lands at step 1
    row([ATTACK] * 2, -ATTACK, [ATTACK] * 3, STAND),  # 2 attack (2, 55): hits at step 2
    row([CAST] * 4, -ATTACK, [ATTACK] * 3),         # 3 skill (25, 29, 57, 58)
    row([HURT] * 4),                                # 4 struck hard (20)
    row([CAST] * 4, -ATTACK, [ATTACK] * 3),         # 5 skill (27, 31, 33, 34, 36, 56, 59, 60)
    row([CAST] * 6, STAND),                         # 6 shot (28): the shot leaves at step 4
]
ACTIONS += [ACTIONS[5], ACTIONS[6]]

# Clip 1: a whole 16x16 picture; 2: its left half; 3: its top half (a body lying down).
CLIPS = [0, 0, 16, 16, 0, 0, 8, 16, 0, 0, 16, 8]

KINDS = [DOG, ROBBER]


def write(out):
    out.put("B[S[s]]", [CLIPS for k in KINDS])
    out.put("B[B[B bytes]]", [ACTIONS for k in KINDS])
    out.put("B[B[S[s]]]", KINDS)
