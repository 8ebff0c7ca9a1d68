"""Data0: the three hero kinds of the battle (rpg.Monster, tileCol = hero id 0 to 2).

Three tables, indexed by hero kind (DataLoader case 0):
  Monster.skillTable  B[S[s]]        the clips of the kind's parts: four shorts each (x, y, w, h in
                                     the part's picture); a part names clip n (1-based) and
                                     Monster.getPartFrame reads entries 4(n-1)..4(n-1)+3.
  Monster.actionTable B[B[B bytes]]  per action row, the frame id shown at each step. The row of a
                                     state is Monster.getFrameIndex(state) plus the facing
                                     (CartoonSprite.getFacingIndex, 0 in battle). A negative id
                                     marks the step where the action lands: the hit of an attack,
                                     the jump next to the target, the cast effect (its magnitude
                                     chooses, see Monster.updateStateGeneric: above 20 or 30 a hit,
                                     39 a cast, 41 a status, 76 a heavy hit). The row length is
                                     the action's length in ticks.
  Monster.animTable   B[B[S[s]]]     per frame id, its parts: four shorts each (picture id, clip
                                     id, dx, dy from the hero's bottom centre). The picture is
                                     GameData.partImages[id] = /res/4/<id>.png (16x16).
"""

# Poses: stand, attack, hurt, down, cast, walk. Picture k is hero k's body, 3 + k its weapon/aura.
STAND, ATTACK, HURT, DOWN, CAST, WALK = range(6)


def poses(k):
    body, extra = k, 3 + k
    return [
        [body, 1, -8, -32, body, 1, -8, -16],                       # stand: 16x32 figure
        [body, 1, -8, -32, body, 1, -8, -16, extra, 2, 8, -24],     # attack: arm held out
        [body, 1, -10, -30, body, 1, -10, -14],                     # hurt: thrown back
        [body, 1, -16, -16, body, 1, 0, -16],                       # down: lying
        [body, 1, -8, -32, body, 1, -8, -16, extra, 1, -8, -48],    # cast: light above
        [body, 1, -8, -31, body, 1, -8, -15],                       # walk
    ]


# Frame ids up to 76 are named by the hit markers; frame id f shows pose pose_of(f) (ids above 5
# are the attack pose, so -21, -31, -39, -41 and -76 all draw the hero striking).
FRAMES = 77


def pose_of(f):
    return f if f < 6 else ATTACK


def row(*parts):
    """An action row from frame ids and lists of them (data2 builds its rows with it too)."""
    out = []
    for p in parts:
        out += p if isinstance(p, list) else [p]
    return out


# Action rows 0..17 (Monster.getFrameIndex), the same for the three kinds.
ACTIONS = [
    row([STAND] * 8),                                   # 0 idle (0, 10 item use, 11)
    row([STAND] * 6),                                   # 1 guard (5, 8)
    row([ATTACK] * 3, -ATTACK, [ATTACK] * 3, STAND),    # 2 attack (2): hit (or shot) at step 3
    row([HURT] * 5),                                    # 3 hurt (3): damage lands at step 2
    row([HURT] * 2, [DOWN] * 4),                        # 4 down (7)
    row(WALK, -WALK, [WALK] * 10),                      # 5 return (9, 13): back home at 5 px a tick
    row([WALK] * 3, -WALK, WALK),                       # 6 run (1): jump next to the target at 3
    row([HURT] * 3),                                    # 7 dodge (6)
    row([CAST] * 4, [ATTACK] * 3, -31, [ATTACK] * 3, [STAND] * 3),           # 8 skill (14, 38, 40)
    row([WALK] * 2, -WALK, WALK),                       # 9 dash (15): jump before the target
    row([CAST] * 4, [ATTACK] * 8, -31, [ATTACK] * 2),   # 10 skill (16, 41, 52)
    row([CAST] * 4, [ATTACK] * 2, -31, [ATTACK] * 5, [STAND] * 18),  # 11 skill (17, 42, 53)
    row(WALK, -WALK, [WALK] * 4),                       # 12 return (18): home at 3 px a tick
    row([STAND] * 6),                                   # 13 combat idle (21)
    row([CAST] * 5, [ATTACK] * 5, -31, [ATTACK] * 5, [CAST] * 4, [STAND] * 10),  # 14 skill (22, 43, 51)
    row([CAST] * 8, -CAST, [CAST] * 15),                # 15 help (23, 24, 50): applied at tick 17/18
    row([CAST] * 2, -CAST, [CAST] * 3),                 # 16 (32 thrown, 37 charge)
    row([HURT] * 26),                                   # 17 (35 struck three times)
]
# Rows past 17 for a facing other than 0 (heroes face right in battle; these only keep the reads
# of a turned hero inside the table).
ACTIONS += [ACTIONS[16], ACTIONS[17]]


def actions(k):
    """Hero 2's attack is a shot (Monster.updateStateTwo): its row lasts until the shot lands, since
    the target's death is checked on the row's last step."""
    if k != 2:
        return ACTIONS
    return ACTIONS[:2] + [row([ATTACK] * 3, -ATTACK, [ATTACK] * 13, STAND)] + ACTIONS[3:]


# Clip 1: a whole 16x16 picture; clip 2: its left half (an arm or weapon).
CLIPS = [0, 0, 16, 16, 0, 0, 8, 16]


def write(out):
    out.put("B[S[s]]", [CLIPS for k in range(3)])
    out.put("B[B[B bytes]]", [actions(k) for k in range(3)])
    out.put("B[B[S[s]]]", [[poses(k)[pose_of(f)] for f in range(FRAMES)] for k in range(3)])
