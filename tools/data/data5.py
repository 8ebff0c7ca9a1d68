"""Data5: waypoint tracks and the map sprite kinds, read on entering screen 1 (loadData(5)).

SmeltScreen.shortTable S[B[s]]: waypoint tracks, x,y pairs; a walker with track id t > 0 walks
  track t (Walker.trackTarget). A cartoon's actors keep track 0 (restoreState sets none) and
  follow it while a dialog holds them mid-walk (gameState 11): it is where the opening's elder
  stops, (120, 172) (data3, cartoon 39), so he stays there.
Walker.tileIds S[S[s]]: per sprite kind, its clips, four shorts each (x, y, w, h in the picture);
  a frame part names clip k (1-based).
Walker.frameTable B[B[S[s]]]: per kind, its frames; a frame is parts of four shorts: picture id
  (/res/7/<id>.png, Walker.frameImages), clip, dx, dy from the feet.
Walker.frameFlags B[B[B bytes]]: per kind, twelve rows of frame ids played step by step:
  row = 0 (standing, talking, hurt: states 0, 1, 2, 6), 3 (walking, running: 3, 4), 6 (state 7),
  9 (state 8), plus the facing row 0 (up), 1 (down), 2 (left and right, Walker.getFacingIndex).
The player is kind 0; kinds 26..33 are scene objects whose frames draw the object's picture.
Every picture is a 16x16 placeholder, so each kind is one 16x16 clip drawn above its feet, with a
second frame one pixel higher for walking.
"""

KINDS = 34

TRACKS = [[120, 172, 120, 172], [60, 140, 180, 140]]


def write(out):
    out.put("S[B[s]]", TRACKS)
    out.put("S[S[s]]", [[0, 0, 16, 16] for k in range(KINDS)])
    frames = []
    flags = []
    for k in range(KINDS):
        picture = k if k < 27 else 0
        frames.append([[picture, 1, -8, -16], [picture, 1, -8, -17]])
        flags.append([[0]] * 3 + [[0, 0, 1, 1]] * 3 + [[0]] * 6)
    out.put("B[B[S[s]]]", frames)
    out.put("B[B[B bytes]]", flags)
