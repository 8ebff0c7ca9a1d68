"""The world shared by data3 (cartoons), data4 (scenes) and data7 (dialogs): ids and positions.

Positions are world pixels, x then y, of an actor's feet (bottom centre). Maps are 16x16 tiles.
Facings: the player and the cartoon rows use 0 up, 1 down, 2 left, 3 right.
"""

# Scenes (GameData.sceneId; its name is textTable[76][sceneId - 1]).
VILLAGE = 1      # first map: 青木村
ROAD = 2         # second scene: 村外小路
HOUSE = 3        # the village chief's house: the story's first steps
FOREST = 12      # world map place 2 (黑风林) enters scene 12 at (153, 716)
RAIN = 5         # rain falls in scenes 5..7 and 14..19 (GameCanvas.drawGameWorld)
SNOW = 52        # snow falls in scenes 50..56
TOWN = 62        # world map place 1 (Door.spawnTable) enters scene 62 at (40, 92), facing 3
PEAK = 67        # world map place 3 (卧龙山) enters scene 67 at (42, 513)
WORLD = -1       # an exit to scene -1 opens the world map (onPointerEvent, gameState 15)

# Where a new game puts the player once the opening cartoons end (scene 1).
START = (120, 208, 0)

# Dialog ids (GameCanvas.stringTable index; a script line -(id + 1) opens dialog id).
D_INTRO = 1        # cartoon 39: the opening, two pages
D_CUT = 4          # cartoon 13: the shrine teaches synthesis
D_JOIN = 5         # cartoon 2: 燕飞 joins before the fight
D_WON_TOWN = 6     # cartoon 3: after that fight
D_AMBUSH = 7       # cartoon 18: an ambush on the road
D_WON_ROAD = 8     # cartoon 19: after the ambush
D_BOSS = 9         # cartoon 32: the last foe shows up
D_END = 10         # cartoon 33: the last words before the ending
D_LEARN = 11       # cartoon 14: synthesis learnt at the shrine
D_THANKS = 12      # cartoon 4: the chief takes the five items (story step 0 ends)
D_RAID = 13        # cartoon 5: bandits raid the house, a fight (story step 1 ends)
D_RAID_WON = 14    # cartoon 6: after that fight
D_SMELT = 15       # cartoon 7: the chief teaches smelting (story step 2 ends)
D_SMELT_OK = 16    # cartoon 8: smelting learnt
D_NPC = 76         # QuestManager.keyTable[0]: the villager of the first map (spriteId 0)
# Overlay messages (script opcode 106 shows stringTable[99 + arg]).
O_INTRO = 0        # 99: the opening's first words
O_CHAPTER = 1      # 100: chapter title as the first map opens
