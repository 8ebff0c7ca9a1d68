"""Data3: cartoons, read on entering screen 1 by DataLoader.loadData(3).

Walker.cartoonTable B[B[s]]: one row per cartoon id:
  [0] scene id, [1] player x, [2] player y, [3] player facing (GameCanvas.enterCartoon),
  [4] what follows once its scripted actor ends (Walker.nextDemoAction): a value <= 0 enters
      cartoon -[4]; a value > 0 runs the cartoon's own case (2: 燕飞 joins and a fight starts,
      then cartoon 3; 18: a fight, then 19; 32: a fight, then 33; 33: the ending, gameState 4;
      36: play goes on in place) or else, by default, moves to scene [4] at ([5], [6]) facing [7],
  [8] the player's first animation frame.
Walker.mapTiles S[S[s]]: per cartoon id, the actors it places, six shorts each: actor group (0),
  sprite kind (Data5), x, y, facing, script id (-1 none). The cartoon ends when the actor with a
  script finishes it, so each cartoon gives exactly one actor a script.
Walker.scriptTable S[B[B[s]]]: scripts, one line per step (Walker.nextDemoAction/isDemoDone):
  {100, n} wait n ticks; {3, f, a, t, 0} walk facing f (0 up, 1 down, 2 left, 3 right) until
  coordinate a (0 x, 1 y) passes t; {106, n, m} show message stringTable[99 + m] for n ticks;
  {107, n} shake the screen for n ticks; {-(d + 1)} open dialog d (gameState 11 until it is read).
Cartoons 39 -> 36 -> 0 open a new game; the right soft key skips 39 (GameCanvas.handleKeyPress).
"""
from world import *

ELDER, GUARD, HERO2, BANDIT = 5, 6, 8, 9   # sprite kinds of the cartoon actors (Data5)

SCRIPTS = [
    # 0: cartoon 39, the opening: a message, the elder walks down to the player, the intro dialog
    [[106, 30, O_INTRO], [3, 1, 1, 170, 0], [-(D_INTRO + 1)], [100, 10]],
    # 1: cartoons 36, 11 and 12: an actor waits a moment (in 36 the villagers are placed too)
    [[100, 12]],
    # 2: cartoon 0: the chapter title, then play begins
    [[106, 20, O_CHAPTER], [100, 4]],
    # 3: cartoon 13: the shrine by place 4's arrival shakes and speaks; it takes 10 of material 18
    [[107, 10], [-(D_CUT + 1)], [100, 4]],
    # 4: cartoon 2: 燕飞 joins before the fight of place 1
    [[-(D_JOIN + 1)], [100, 4]],
    # 5: cartoon 3: after that fight
    [[-(D_WON_TOWN + 1)], [100, 4]],
    # 6: cartoon 18: an ambush on the road
    [[107, 8], [-(D_AMBUSH + 1)], [100, 4]],
    # 7: cartoon 19: after the ambush
    [[-(D_WON_ROAD + 1)], [100, 4]],
    # 8: cartoon 32: the last foe
    [[107, 12], [-(D_BOSS + 1)], [100, 4]],
    # 9: cartoon 33: peace, then the ending
    [[-(D_END + 1)], [100, 10]],
    # 10: cartoon 14: synthesis is learnt (cartoon 13 ended with [4] <= 0: hasKeyItem)
    [[-(D_LEARN + 1)], [100, 4]],
    # 11: cartoon 4: the chief takes five items and gives one (story step 0 ends)
    [[-(D_THANKS + 1)], [100, 4]],
    # 12: cartoon 5: bandits raid the house, a fight follows
    [[107, 8], [-(D_RAID + 1)], [100, 4]],
    # 13: cartoon 6: after the fight
    [[-(D_RAID_WON + 1)], [100, 4]],
    # 14: cartoon 7: smelting is taught; its [4] <= 0 sets slot0Locked (key *)
    [[-(D_SMELT + 1)], [100, 4]],
    # 15: cartoon 8: smelting learnt
    [[-(D_SMELT_OK + 1)], [100, 4]],
]

# cartoon id: (row, actors)
CARTOONS = {
    39: ([VILLAGE, START[0], START[1], START[2], -36, 0, 0, 0, 0], [(0, ELDER, 120, 120, 1, 0)]),
    36: ([VILLAGE, START[0], START[1], START[2], 0, 0, 0, 0, 0], [(0, ELDER, 120, 120, 1, 1)]),
    0: ([VILLAGE, START[0], START[1], START[2], VILLAGE, START[0], START[1], START[2], 0],
        [(0, ELDER, 120, 120, 1, 2)]),
    13: ([ROAD, 312, 300, 0, -14, 0, 0, 0, 0], [(0, GUARD, 312, 272, 1, 3)]),
    14: ([ROAD, 312, 300, 0, ROAD, 312, 300, 0, 0], [(0, GUARD, 312, 272, 1, 10)]),
    # The first entries of world map places 3 and 4 (Door.spawnTable's last value), then their
    # arrivals.
    11: ([PEAK, 42, 513, 3, PEAK, 42, 513, 3, 0], [(0, GUARD, 90, 513, 2, 1)]),
    12: ([ROAD, 312, 345, 0, ROAD, 312, 345, 0, 0], [(0, GUARD, 312, 272, 1, 1)]),
    4: ([HOUSE, 120, 160, 0, HOUSE, 120, 160, 0, 0], [(0, ELDER, 120, 110, 1, 11)]),
    5: ([HOUSE, 120, 160, 0, 1, 0, 0, 0, 0], [(0, BANDIT, 120, 110, 1, 12)]),
    6: ([HOUSE, 120, 160, 0, HOUSE, 120, 160, 0, 0], [(0, ELDER, 120, 110, 1, 13)]),
    7: ([HOUSE, 120, 160, 0, -8, 0, 0, 0, 0], [(0, ELDER, 120, 110, 1, 14)]),
    8: ([HOUSE, 120, 160, 0, HOUSE, 120, 160, 0, 0], [(0, ELDER, 120, 110, 1, 15)]),
    2: ([TOWN, 40, 92, 3, 1, 0, 0, 0, 0], [(0, HERO2, 100, 92, 2, 4)]),
    3: ([TOWN, 40, 92, 3, TOWN, 40, 92, 3, 0], [(0, HERO2, 100, 92, 2, 5)]),
    18: ([ROAD, 120, 40, 1, 1, 0, 0, 0, 0], [(0, BANDIT, 120, 100, 0, 6)]),
    19: ([ROAD, 120, 40, 1, ROAD, 120, 40, 1, 0], [(0, ELDER, 120, 100, 0, 7)]),
    32: ([ROAD, 120, 200, 0, 1, 0, 0, 0, 0], [(0, BANDIT, 120, 140, 1, 8)]),
    33: ([ROAD, 120, 200, 0, 1, 0, 0, 0, 0], [(0, ELDER, 120, 140, 1, 9)]),
}

COUNT = 40  # cartoon ids 0..39


def write(out):
    rows, tiles = [], []
    for i in range(COUNT):
        row, actors = CARTOONS.get(i, ([VILLAGE, START[0], START[1], START[2], VILLAGE,
                                         START[0], START[1], START[2], 0], []))
        rows.append(row)
        tiles.append([v for a in actors for v in a])
    out.put("B[B[s]]", rows)
    out.put("S[S[s]]", tiles)
    out.put("S[B[B[s]]]", SCRIPTS)
