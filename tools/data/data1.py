"""Data1: the battle effects (rpg.FlashEffect) and the map-object kinds (rpg.Monster2, Actor,
PatrolEnemy, AnimatedSprite), read on every scene load (DataLoader case 1), in this order:

  FlashEffect.partShapes     B[S[S[s]]]    per effect id, its clips: x, y, w, h in the picture.
  FlashEffect.frameParts     B[B[S[s]]]    per effect id and frame, its parts: four shorts each
                                           (picture id, clip id 1-based, dx, dy from the effect's
                                           point). Pictures are FlashEffect.effectImages[id],
                                           /res/3/<id>.png (16x16) for the ids loadEffectImages
                                           reads.
  FlashEffect.frameSequences B[B[B bytes]] per effect id and sequence (the state a caller starts,
                                           0 to 3), the frame of each paint; the effect stops after
                                           its last frame, and the battle waits for it
                                           (GameCanvas.isAnyUnitBusy, Monster state 10), so every
                                           sequence is short.
  GameData.partTable         B[B[s]]       read by no live class: empty.
  GameData.partValues        B[B[I]]       per map-object kind, its clips: x, y, w, h, four ints
                                           per clip (getPartFrame of those classes).
  Monster2.frameParts        B[B[S[s]]]    per map-object kind and frame id, its parts (picture id,
                                           clip id, dx, dy from the object's bottom centre); the
                                           picture is GameData.spriteImages[id], /res/5/<id>.png.
  Monster2.animations        B[B[B bytes]] per map-object kind and row (the state, plus the facing
                                           for PatrolEnemy), the frame id of each step; a negative
                                           id is a frame that hurts (a hazard of type 0 to 2 hurts
                                           only then, GameCanvas.checkHits).
"""

# Effect ids 0 to 27 (the callers name up to 27: hero skills 0 to 23, enemy skills, 27 the
# defeated enemy's burst in GameCanvas.hudSlots).
EFFECTS = 28
LOADED = (0, 1, 2, 3, 4, 5, 6, 8, 12, 18, 19, 20, 21, 22, 23, 27)   # FlashEffect.loadEffectImages


def effect_picture(e):
    return e if e in LOADED else 0


# Clip 1: the whole picture; 2: its top left quarter (a small spark).
EFFECT_CLIPS = [[0, 0, 16, 16], [0, 0, 8, 8]]


def effect_frames(e):
    p = effect_picture(e)
    return [
        [p, 2, -4, -28],               # 0 spark
        [p, 1, -8, -32],               # 1 flash
        [p, 2, -4, -36, p, 2, -4, -20],  # 2 fading
    ]


# Every effect plays spark, flash, flash, fading in each of its four sequences.
SEQUENCE = [0, 1, 1, 2]

# Map-object kinds 0 to 15; picture k is kind k's. Kinds 5 and 8 are PatrolEnemy's 32x32 and
# 45x44 platforms, the rest 16x16.
KINDS = 16
ROWS = 8          # states 0 to 2 (Actor) and PatrolEnemy's facings 0 to 2, with room to spare
MAP_CLIPS = [0, 0, 16, 16]


def object_frames(k):
    cells = {5: 2, 8: 3}.get(k, 1)
    parts = []
    for r in range(cells):
        for c in range(cells):
            parts += [k, 1, -8 * cells + 16 * c, -16 * cells + 16 * r]
    raised = [v - 2 if i % 4 == 3 else v for i, v in enumerate(parts)]
    return [parts, raised]          # frame 0 at rest, frame 1 raised (the hurting frame)


# Rest three steps, then hurt two (frame -1).
OBJECT_ROW = [0, 0, 0, -1, -1, 0]


def write(out):
    out.put("B[S[S[s]]]", [EFFECT_CLIPS for e in range(EFFECTS)])
    out.put("B[B[S[s]]]", [effect_frames(e) for e in range(EFFECTS)])
    out.put("B[B[B bytes]]", [[SEQUENCE] * 4 for e in range(EFFECTS)])
    out.put("B[B[s]]", [])
    out.put("B[B[I]]", [MAP_CLIPS for k in range(KINDS)])
    out.put("B[B[S[s]]]", [object_frames(k) for k in range(KINDS)])
    out.put("B[B[B bytes]]", [[OBJECT_ROW] * ROWS for k in range(KINDS)])
