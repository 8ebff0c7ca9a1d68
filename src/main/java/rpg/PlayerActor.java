/*
 * Runs the player character: key input, walking, camera follow and a shared 120-entry table of
 * item and unit indices. The table `slotItems` is split into eight ranges of 15, with -1 marking
 * an empty entry. Equip items go in 0–14 and allies in 15–29. Enemy-array entries go in 30–119,
 * grouped by kind, and the `typeCount` fields keep per-range occupancy. On each frame `moveY`
 * turns held keys into `facing`, `lastDirection` and a move state. `setStatus` turns a mode into a
 * step velocity, and `getHitBox` either follows the action list or probes the box ahead for
 * effects, objects and corners. `advance` applies the step and scrolls the camera through
 * `getStepBack`.
 */
package rpg;

import javax.microedition.lcdui.Image;

public final class PlayerActor extends Npc {
  /**
   * Eight ranges of 15 entries, each holding an index into the item or unit array that owns that
   * range. Java zero-fills a new array, so `chooseRandomMove` must set every entry to -1 before
   * the add methods run. Otherwise every entry reads as occupied by index 0.
   */
  static byte[] slotItems = new byte[120];
  /**
   * Cleared to -1 together with `slotItems` in `chooseRandomMove`.
   */
  static byte[][] quickSlots = new byte[3][4];
  static int typeCount0;
  static int typeCount1;
  static int typeCount2;
  static int typeCount3;
  static int typeCount4;
  static int typeCount5;
  static int typeCount6;
  static int typeCount7;
  /**
   * Index into `mapTiles[0]` of the object the player last walked into. It is -1 whenever a
   * blocked step finds no such object.
   */
  static int walkTargetIndex = -1;
  private static int waitTicksX;
  private static int waitTicksY;
  /**
   * Phase of the scene 0xc sequence in `chooseDirection`: 0 follows the camera, 1 waits, 2 closes
   * the border and leaves the scene.
   */
  private static int moveState2;
  private static int lastX2;
  private static int lastY2;
  /**
   * Raised by 2 on each `chooseDirection` call in scene 0xc, and reset to 0 by `checkAction` once
   * it reaches 50.
   */
  private static int stateTicks;
  /**
   * -1 when no direction key is held; otherwise 0 up, 1 down, 2 left, 3 right, as set by `moveY`.
   */
  private static int facing = -1;
  static boolean hasPendingMove = false;

  static boolean isInteracting = false;

  /**
   * Index into `GameCanvas.effects` of the effect found under the player's forward box in
   * `getHitBox`.
   */
  static byte pendingItemIndex = -1;

  /**
   * Set to 1 only while a corner slide calls `setStatus(3)`, so that call starts on frame 2, then
   * cleared to 0.
   */
  static byte blockedFlag;

  private static long tapTime1 = 0L;
  private static long tapTime2 = 0L;
  private static long tapTime4 = 0L;
  private static long tapTime8 = 0L;

  private static boolean doubleTap1;
  private static boolean doubleTap2;
  private static boolean doubleTap4;
  private static boolean doubleTap8;

  private static int tapCount1;
  private static int tapCount2;
  private static int tapCount4;
  private static int tapCount8;

  public PlayerActor() {
    super();
    // Selects the first row of `frameTable`, `frameRects` and `frameData` for every frame lookup
    // below.
    dataIndex = 0;
  }

  /**
   * Places the player at (150, 200) with a 12 by 12 box, facing down in mode 1, which `setStatus`
   * treats as standing still. Velocity is zeroed so no leftover step carries over.
   */
  final void initPlayer(int value1, int value2, int value3, int value4) {
    Actor.resetActor(Actor.defaultSlot);
    posX = 150;
    posY = 200;
    Renderer.offsetX = 100;
    boxWidth = 12;
    boxHeight = 12;
    hasTrack = true;
    setActive(true);
    direction = 1;
    lastDirection = 1;
    mode = 1;
    moveState = 1;
    Sprite.sharedTag = 0;
    dy = 0;
    dx = 0;
  }

  /**
   * Like `initPlayer` but keeps position, direction and mode, and uses a 10 by 10 box.
   */
  final void resetPlayer() {
    Actor.resetActor(Actor.defaultSlot);
    boxWidth = 10;
    boxHeight = 10;
    hasTrack = true;
    setActive(true);
    Sprite.sharedTag = 0;
    dy = 0;
    dx = 0;
  }

/**
 * Called when the camera in scene 0xc has stopped moving. Once 50 ticks have built up, it moves
 * the sequence to its waiting phase.
 */
private static void checkAction() {
  waitTicksY = 0;
  waitTicksX = 0;

  if (stateTicks >= 50) {
    moveState2 = 1;
    stateTicks = 0;
  }
}

/**
 * Drives the camera and border for scene 0xc only and is a no-op in every other scene.
 */
static void chooseDirection() {
  if (GameCanvas.sceneId == 0xc) {
    if (moveState2 == 0) {
      int displacement = Renderer.cameraX;
      int displacement2 = Renderer.cameraY;
      // Sum of the squared camera offsets, handed to `Renderer.rangeCheck`.
      int movement = Renderer.pow(Math.abs(displacement), 2)
          + Renderer.pow(Math.abs(displacement2), 2);
      if (Renderer.rangeCheck(movement) < 0) {
        lastX2 = displacement;
        lastY2 = displacement2;
        Renderer.cameraX = (short) displacement;
        Renderer.cameraY = (short) displacement2;

        // Clamps to the same 0..mapWidth-128 and 0..mapHeight-160 window that `getStepBack` uses.
        if (Renderer.cameraX <= 0) {
          Renderer.cameraX = 0;
        } else if (Renderer.cameraX >= Renderer.mapWidth - 128) {
          Renderer.cameraX = (short) (Renderer.mapWidth - 128);
        }

        if (Renderer.cameraY <= 0) {
          Renderer.cameraY = 0;
        } else if (Renderer.cameraY >= Renderer.mapHeight - 160) {
          Renderer.cameraY = (short) (Renderer.mapHeight - 160);
        }

        // An unchanged camera after clamping means it is pinned at a map edge, so the idle timer
        // logic runs.
        if ((lastX2 == Renderer.cameraX) && (lastY2 == Renderer.cameraY)) {
          checkAction();
        }
      } else {
        checkAction();
      }

      // Grows the border 3 per call up to 30: from 0 it takes ten calls to reach 30.
      if (GameCanvas.borderHeight < 30) {
        GameCanvas.borderHeight += 3;
      }
    } else if (moveState2 == 1) {
      // `stateTicks` restarts at 0 and gains 2 per call, so this phase lasts until the count
      // passes 30.
      if (stateTicks > 30) {
        moveState2 = 2;
      }
    } else if (moveState2 == 2) {

      // The border keeps growing 3 per call until it reaches 80. The camera is then reset and the
      // game switches to scene 0 with transition 5, which ends this method's work.
      if (GameCanvas.borderHeight >= 80) {
        Renderer.cameraX = 0;
        Renderer.cameraY = 0;
        Renderer.resetCamera();

        GameCanvas.sceneId = 0;
        GameCanvas.screenState = 4;
        ScreenEffects.transitionType = 5;
        ScreenEffects.transitionProgress = 0;
        lastY2 = 0;
        lastX2 = 0;
      } else {
        GameCanvas.borderHeight += 3;
      }
    }
    stateTicks += 2;
  }
}

  /**
   * Counts occupied entries in the 15-wide range ending just before `end`. For example,
   * `startMove(45)` counts entries 30–44. An `end` below 15 gives a negative index and throws.
   */
  static int startMove(int end) {
    int count = 0;

    for (int slot = end - 15; slot < end; ++slot) {
      if (slotItems[slot] != -1) {
        ++count;
      }
    }

    return count;
  }

  /**
   * Sums `stock` over the allies listed in entries 15–29 whose `getX()` matches the code chosen by
   * `type`. Types 0 to 4 map to codes 0, 18, 9, 3 and 12; any other type returns 0.
   */
  static int moveX(int type) {
    int total = 0;

    for (int slot = 15; slot < 30; ++slot) {
      if (slotItems[slot] != -1) {
        if (type == 0
            && GameCanvas.allies[slotItems[slot]].getX() == 0) {
          total += GameCanvas.allies[slotItems[slot]].stock;
        } else if (type == 1
            && GameCanvas.allies[slotItems[slot]].getX() == 18) {
          total += GameCanvas.allies[slotItems[slot]].stock;
        } else if (type == 2
            && GameCanvas.allies[slotItems[slot]].getX() == 9) {
          total += GameCanvas.allies[slotItems[slot]].stock;
        } else if (type == 3
            && GameCanvas.allies[slotItems[slot]].getX() == 3) {
          total += GameCanvas.allies[slotItems[slot]].stock;
        } else if (type == 4
            && GameCanvas.allies[slotItems[slot]].getX() == 12) {
          total += GameCanvas.allies[slotItems[slot]].stock;
        }
      }
    }

    return total;
  }

  /**
   * Uses one unit of the item at offset `slotIndex` in the range ending at `slotCount`. For
   * example, `slotCount` 30 with `slotIndex` 2 addresses entry 17. Returns false without changes
   * when that entry is empty.
   */
  static boolean useItemSlot(Item[] items, int slotCount, int slotIndex, int typeIndex,
      int clearIndex) {
    int slot = slotIndex + slotCount - 15;
    if (slotItems[slot] != -1) {
      // A stack larger than one just loses a unit and keeps its entry.
      if (items[slotItems[slot]].stock > 1) {
        --items[slotItems[slot]].stock;
      } else {
        // The last unit is used up: the entry is removed and the range recounted. The count goes
        // into the `typeCount` field picked by `typeIndex`, so the caller must pass the index that
        // matches the range.
        items[slotItems[slot]].setFree(false);
        removeSlot(items, slotCount, slot);
        int count = startMove(slotCount);

        switch (typeIndex) {
          case 0:
            typeCount0 = count;
            break;
          case 1:
            typeCount1 = count;
            break;
          case 2:
            typeCount2 = count;
            break;
          case 3:
            typeCount3 = count;
            break;
          case 4:
            typeCount4 = count;
            break;
          case 5:
            typeCount5 = count;
            break;
          case 6:
            typeCount6 = count;
            break;
          case 7:
            typeCount7 = count;
        }

        // reset the list positions belonging to the emptied list
        switch (clearIndex) {
          case 0:
            MenuState.listIndex0 = 0;
            MenuState.listOffset0 = 0;
            break;
          case 1:
            MenuState.listIndex1 = 0;
            break;
          case 2:
            MenuState.listIndex2 = 0;
            MenuState.listOffset2 = 0;
            break;
          case 3:
            MenuState.listIndex3 = 0;
            MenuState.listOffset3 = 0;
            break;
          case 4:
            MenuState.listIndex4 = 0;
            MenuState.listOffset4 = 0;
            break;
          case 5:
            GameCanvas.listIndex5 = 0;
            GameCanvas.listOffset5 = 0;
            break;
          case 6:
            MenuState.listIndex6 = 0;
            MenuState.listOffset6 = 0;
            break;
          case 7:
            GameCanvas.listIndex7 = 0;
            GameCanvas.listOffset7 = 0;
            break;
          case 8:
            MenuState.listIndex8 = 0;
            MenuState.listOffset8 = 0;
            break;
          case 9:
            GameCanvas.listIndex9 = 0;
            GameCanvas.listOffset9 = 0;
            break;
          case 10:
            MenuState.listIndex10 = 0;
            MenuState.listOffset10 = 0;
            break;
          case 11:
            GameCanvas.listIndex11 = 0;
            GameCanvas.listOffset11 = 0;
            break;
          case 12:
            MenuState.listIndex12 = 0;
            MenuState.listOffset12 = 0;
            break;
          case 13:
            GameCanvas.listIndex13 = 0;
            GameCanvas.listOffset13 = 0;
            break;
          case 14:
            MenuState.listIndex14 = 0;
            MenuState.listOffset14 = 0;
            break;
          case 15:
            GameCanvas.listIndex15 = 0;
            GameCanvas.listOffset15 = 0;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Empties one entry and shifts each later entry of the range down by one. The owning item's
   * `slotIndex` is decremented so it keeps matching its new entry. With a packed range, [A,B,C,-1]
   * with entry 0 removed becomes [B,C,-1,-1]. The entry a value was copied from is cleared only
   * when the next entry is empty or it is the last entry, so the tail ends in -1.
   */
  static void removeSlot(Item[] items, int slotCount, int slotIndex) {
    slotItems[slotIndex] = -1;

    for (int slot = slotIndex + 1; slot < slotCount; ++slot) {
      if (slotItems[slot] != -1) {
        --items[slotItems[slot]].slotIndex;
        slotItems[slot - 1] = slotItems[slot];
        if (slot < slotCount - 1) {
          if (slotItems[slot + 1] == -1) {
            slotItems[slot] = -1;
          }
        } else if (slot == slotCount - 1) {
          slotItems[slot] = -1;
        }
      }
    }
  }

  /**
   * Stacks onto an existing ally when one reports `isFree()` with matching Y and X codes.
   * Otherwise it sets up the ally at index `data[0]` and lists it in the first empty entry of
   * 15–29.
   */
  static boolean addItem(short[] data) {
    int slot;
    for (slot = 0; slot < (GameCanvas.allies).length; ++slot) {
      if (GameCanvas.allies[slot].isFree()
          && GameCanvas.allies[slot].getY() == data[1]
          && GameCanvas.allies[slot].getX() == data[0]) {
        GameCanvas.allies[slot].stock++;
        return true;
      }
    }
    // The ally array is indexed directly by the item code in `data[0]`. This setup happens even
    // when the range turns out to be full and the method returns false.
    GameCanvas.allies[data[0]].setPlacement((data[0]), data[1], data[2],
        data[3], data[4], data[5]);
    for (slot = 15; slot < 30; ++slot) {
      if (slotItems[slot] == -1) {
        slotItems[slot] = (byte) data[0];
        GameCanvas.allies[data[0]].slotIndex = slot;
        return true;
      }
    }
    return false;
  }

  /**
   * Same stacking rule as `addItem`, but a new equip item takes whatever index
   * `Item.findFreeSlot(2)` returns. It is listed in entries 0–14. Returns false when no index is
   * free or the range is full.
   */
  static boolean addEquipItem(short[] data) {
    int slot;
    for (slot = 0; slot < (GameCanvas.equipItems).length; ++slot) {
      if (GameCanvas.equipItems[slot].isFree()
          && GameCanvas.equipItems[slot].getY() == data[1]
          && GameCanvas.equipItems[slot].getX() == data[0]) {
        GameCanvas.equipItems[slot].stock++;
        return true;
      }
    }
    int freeIndex;
    if ((freeIndex = Item.findFreeSlot(2)) != -1) {
      GameCanvas.equipItems[freeIndex].initFull(data[0], data[1], data[2], data[3],
          data[4], data[5], data[6], data[7], data[8], data[9]);
      for (slot = 0; slot < 15; ++slot) {
        if (slotItems[slot] == -1) {
          slotItems[slot] = (byte) freeIndex;
          GameCanvas.equipItems[freeIndex].slotIndex = slot;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Takes a free enemy-array index from `Item.findFreeSlot(1)` and initialises it by the type in
   * `data[1]`. Type 2 uses eight values, types 3–4 use nine and types 5–7 use ten. Any other type
   * is listed without being initialised. The new entry goes into the range ending at `slotEnd`.
   */
  static boolean addSpell(short[] data, int slotEnd) {
    int freeIndex;
    if ((freeIndex = Item.findFreeSlot(1)) != -1) {
      switch (data[1]) {
        case 2:
          GameCanvas.enemies[freeIndex].initBasic((data[0]), data[1], data[2], data[3],
              data[4], data[5], data[6], data[7]);
          break;
        case 3:
        case 4:
          GameCanvas.enemies[freeIndex].initWithTier((data[0]), data[1], data[2], data[3],
              data[4], data[5], data[6], data[7], data[8]);
          break;
        case 5:
        case 6:
        case 7:
          GameCanvas.enemies[freeIndex].initWithIngredients((data[0]), data[1], data[2],
              data[3], data[4], data[5], data[6], data[7], data[8], data[9]);
      }
      for (int slot = slotEnd - 15; slot < slotEnd; ++slot) {
        if (slotItems[slot] == -1) {
          slotItems[slot] = (byte) freeIndex;
          GameCanvas.enemies[freeIndex].slotIndex = slot;
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Lists enemy `unit` in the range for its `kind` and refreshes that range's count. Kinds 5, 6
   * and 7 use 30–44, 45–59 and 60–74; kinds 4, 3 and 2 use 75–89, 90–104 and 105–119. A full range
   * or any other kind changes nothing.
   */
  static void quadrant(int kind, int unit) {
    switch (kind) {
      case 2:
        for (int slot = 105; slot < 120; ++slot) {
          if (slotItems[slot] == -1) {
            slotItems[slot] = (byte) unit;
            GameCanvas.enemies[unit].slotIndex = slot;
            typeCount7 = startMove(120);
            return;
          }
        }
        break;
      case 3:
        for (int slot = 90; slot < 105; ++slot) {
          if (slotItems[slot] == -1) {
            slotItems[slot] = (byte) unit;
            GameCanvas.enemies[unit].slotIndex = slot;
            typeCount6 = startMove(105);
            return;
          }
        }
        break;
      case 4:
        for (int slot = 75; slot < 90; ++slot) {
          if (slotItems[slot] == -1) {
            slotItems[slot] = (byte) unit;
            GameCanvas.enemies[unit].slotIndex = slot;
            typeCount5 = startMove(90);
            return;
          }
        }
        break;
      case 5:
        for (int slot = 30; slot < 45; ++slot) {
          if (slotItems[slot] == -1) {
            slotItems[slot] = (byte) unit;
            GameCanvas.enemies[unit].slotIndex = slot;
            typeCount2 = startMove(45);
            return;
          }
        }
        break;
      case 6:
        for (int slot = 45; slot < 60; ++slot) {
          if (slotItems[slot] == -1) {
            slotItems[slot] = (byte) unit;
            GameCanvas.enemies[unit].slotIndex = slot;
            typeCount3 = startMove(60);
            return;
          }
        }
        break;
      case 7:
        for (int slot = 60; slot < 75; ++slot) {
          if (slotItems[slot] == -1) {
            slotItems[slot] = (byte) unit;
            GameCanvas.enemies[unit].slotIndex = slot;
            typeCount4 = startMove(75);
            return;
          }
        }
    }
  }

  /**
   * Switching mode restores `direction` from the `lastDirection` last set by input, and restarts
   * the animation.
   */
  public final void setStatus(byte status) {
    mode = status;
    direction = lastDirection;
    moveState = 1;

    if ((mode != 3) || (blockedFlag == 0)) {
      frameIndex = 0;
    } else {
      frameIndex = 2;
    }

    dx = 0;
    dy = 0;
    switch (mode) {
      case 1:
        break;
      case 3:
      case 4:
        // Scene 0xa gets the moving state but no velocity, so the player animates in place there.
        if (GameCanvas.sceneId == 0xa) {
          moveState = 3;
        } else {
          // Mode 4 steps by `moveSteps[2]` and mode 3 by `moveSteps[0]`, on both axes. Direction 0
          // moves up (negative dy), 1 down, 2 left and 3 right.
          byte stepX = mode == 4 ? moveSteps[2] : moveSteps[0];
          byte stepY = mode == 4 ? moveSteps[2] : moveSteps[0];
          switch (direction) {
            case 0:
              dy = -stepY;
              break;
            case 1:
              dy = stepY;
              break;
            case 2:
              dx = -stepX;
              break;
            case 3:
              dx = stepX;
          }
        }
    }
  }

  /**
   * Per-frame update that advances the animation, then moves the player in every scene except 0xa.
   * Exceptions from the whole update are printed and swallowed, so a failed frame just skips the
   * rest of that update.
   */
  final void getHitBox() {
    try {
      updateFrame();
      if (GameCanvas.sceneId != 0xa) {
        switch (mode) {
          // Standing: when an action list exists and its first action can reach its current key
          // point, the hero is moved there. The hero keeps its own direction when the action's
          // direction is -1.
          case 1:
        	  GameCanvas.fightFrame++;
        	  if (GameCanvas.actions != null) {
				if (GameCanvas.actions[0]
						.canMove(
								GameCanvas.actions[0]
										.getX(GameCanvas.actions[0]
												.getKey()),
								GameCanvas.actions[0]
										.getY(GameCanvas.actions[0]
												.getKey()))) {
					GameCanvas.hero
							.moveTo(
									GameCanvas.actions[0]
											.getX(GameCanvas.actions[0]
													.getKey()),
									GameCanvas.actions[0]
											.getY(GameCanvas.actions[0]
													.getKey()),
									GameCanvas.actions[0].direction == -1 ? direction
											: GameCanvas.actions[0].direction);
				} else if (GameCanvas.actions[0].isReachable()) {
					if (!Renderer.isBlocked(this.bounds(false))
							&& GameCanvas.actions[0].isDone()) {
						GameCanvas.hero
								.moveTo(GameCanvas.actions[0]
										.getX(GameCanvas.actions[0]
												.getKey()),
												GameCanvas.actions[0]
														.getY(GameCanvas.actions[0]
																.getKey()),
														GameCanvas.actions[0].direction == -1 ? direction
																: GameCanvas.actions[0].direction);
					}
				}
			}
            break;
          case 3:
          case 4:
        	  PlayerActor self = this;
				try {
					// Walking follows the first action offset by this frame's step while that
					// action is ready and accepts the step. Otherwise the checks below run in
					// priority order.
					if (GameCanvas.actions != null
							&& GameCanvas.actions[0].isReady()
							&& GameCanvas.actions[0].canMove(self.dx, self.dy)) {
						GameCanvas.hero
								.moveTo(
										GameCanvas.actions[0]
												.getX(GameCanvas.actions[0]
														.getKey())
												+ self.dx,
										GameCanvas.actions[0]
												.getY(GameCanvas.actions[0]
														.getKey())
												+ self.dy,
										GameCanvas.actions[0].direction == -1 ? self.direction
												: GameCanvas.actions[0].direction);
					} else {
						GameCanvas.fightFrame = 0;
						int key;
						int text;
						walkTargetIndex = -1;
						// First priority is an effect under the forward box: the player stops and
						// the effect is remembered. Kind 182 also raises `cursorY2` from 0 to 1,
						// and a fade starts.
						if ((key = GameCanvas
								.findEffectAt(self.bounds(true))) != -1) {
							self.setStatus((byte) 1);
							PlayerActor.pendingItemIndex = (byte) key;
							if (GameCanvas.effects[PlayerActor.pendingItemIndex]
									.getKind() == 182
									&& GameCanvas.cursorY2 == 0) {
								GameCanvas.cursorY2 = 1;
							}
							ScreenEffects.startFade(1);
						} else if ((text =
								GameCanvas.findObjectAt(self.bounds(true), 1)) != -1
								&& GameCanvas.mapTiles[1][text].mode != 2) {
							self.setStatus((byte) 1);
							GameCanvas.loadFlag = (GameCanvas.mapTiles[1][text]).stepLength;
							GameCanvas.animStep = text;
							GameCanvas.encounterIndex = (GameCanvas.mapTiles[1][text]).spare;
							GameCanvas.mapTiles[1][GameCanvas.animStep].setActive(false);
							GameCanvas.changeState(5);
						} else if ((text = GameCanvas.findObjectAt(
								self.bounds(true), 0)) != -1) {
							self.setStatus((byte) 1);
							GameCanvas.mapTiles[0][text].interacting = true;
							GameCanvas.mapTiles[0][text].setStatus((byte) 1);
							walkTargetIndex = text;
						} else if (GameCanvas.actions != null
								&& GameCanvas.actions[0].isReady()
								&& GameCanvas.actions[0].isReachable()
								&& GameCanvas.actions[0].isDone()
								&& !Renderer.isBlocked(self.bounds(false))) {
							GameCanvas.hero.moveTo(
									GameCanvas.actions[0]
											.getX(GameCanvas.actions[0]
													.getKey()),
									GameCanvas.actions[0]
											.getY(GameCanvas.actions[0]
													.getKey()),
									GameCanvas.actions[0].direction == -1 ? self.direction
											: GameCanvas.actions[0].direction);
						} else if (!Renderer
								.isSolid(self.bounds(true))) {
							if (Renderer
									.isBlocked(self.bounds(true))) {
								self.advance();
							} else if (!Renderer
									.isBlocked(self.bounds(true))) {
								PlayerActor playeractor = this;
								// `tileX` is the row from `posY` and `tileY` the column from
								// `posX`, because `tileMap` is indexed [row][column]. `tileX1` is
								// the row of the box's top edge. For example, `posY` 200 with
								// `boxHeight` 10 gives row 12 for both.
								int tileX = playeractor.posY / 16;
								int tileY = playeractor.posX / 16;
								int tileX1 = (playeractor.posY - playeractor.boxHeight / 2) / 16;
								// the two tiles next to the player's edges in the held direction
								byte[] facingAdjacent = new byte[2];
								if (tileX != 0 && tileY != 0) {
									if (facing == 0) { // move up
										facingAdjacent[0] = Renderer.tileMap[tileX1 - 1][(playeractor.posX - (playeractor.boxWidth >> 1)) >> 4];
										facingAdjacent[1] = Renderer.tileMap[tileX1 - 1][(playeractor.posX + (playeractor.boxWidth >> 1)) >> 4];
									} else if (facing == 1) { // move down
										facingAdjacent[0] = Renderer.tileMap[tileX1 + 1][(playeractor.posX - (playeractor.boxWidth >> 1)) >> 4];
										facingAdjacent[1] = Renderer.tileMap[tileX1 + 1][(playeractor.posX + (playeractor.boxWidth >> 1)) >> 4];
									} else if (facing == 2) { // move left
										facingAdjacent[0] = Renderer.tileMap[(playeractor.posY - playeractor.boxHeight) >> 4][tileY - 1];
										facingAdjacent[1] = Renderer.tileMap[tileX][tileY - 1];
									} else if (facing == 3) { // move right
										facingAdjacent[0] = Renderer.tileMap[(playeractor.posY - playeractor.boxHeight) >> 4][tileY + 1];
										facingAdjacent[1] = Renderer.tileMap[tileX][tileY + 1];
									}
								}
								// slide around a corner when only one of the two tiles is free
								if (isPassable((facingAdjacent)[0]) && !isPassable((facingAdjacent)[1]) ||
										!isPassable((facingAdjacent)[0]) && isPassable((facingAdjacent)[1])) {
									// Moving up or down with only the left-corner tile open turns
									// the player to direction 3. With only the right-corner tile
									// open, the player turns to direction 2.
									if (facing == 0 && isPassable(Renderer.tileMap[tileX1 - 1][(playeractor.posX - (playeractor.boxWidth >> 1)) >> 4])
											|| facing == 1 && isPassable(Renderer.tileMap[tileX1 + 1][(playeractor.posX - (playeractor.boxWidth >> 1)) >> 4])) {
										playeractor.lastDirection = 3;
										PlayerActor.blockedFlag = 1;
										playeractor.setStatus((byte) 3);
									} else if (facing == 0 && isPassable(Renderer.tileMap[tileX1 - 1][(playeractor.posX + (playeractor.boxWidth >> 1)) >> 4])
											|| facing == 1 && isPassable(Renderer.tileMap[tileX1 + 1][(playeractor.posX + (playeractor.boxWidth >> 1)) >> 4])) {
										playeractor.lastDirection = 2;
										PlayerActor.blockedFlag = 1;
										playeractor.setStatus((byte) 3);
									} else if (facing == 2 && isPassable(Renderer.tileMap[(playeractor.posY - playeractor.boxHeight) >> 4][tileY - 1])
											|| facing == 3 && isPassable(Renderer.tileMap[(playeractor.posY - playeractor.boxHeight) >> 4][tileY + 1])) {
										playeractor.lastDirection = 1;
										PlayerActor.blockedFlag = 1;
										playeractor.setStatus((byte) 3);
									} else if (facing == 2 && isPassable(Renderer.tileMap[tileX][tileY - 1])
											|| facing == 3 && isPassable(Renderer.tileMap[tileX][tileY + 1])) {
										playeractor.lastDirection = 0;
										PlayerActor.blockedFlag = 1;
										playeractor.setStatus((byte) 3);
									}
								}
								// Cleared on every pass, so the frame-2 start applies only to the
								// `setStatus` call made just above.
								PlayerActor.blockedFlag = 0;
							}
						}
					}
				} catch (Exception e) {
					System.out.println("updateWalk er: " + e);
				}
            break;
        }
        // Refreshes the bounds with `false`, the current-box form used in the blocked checks,
        // before the other actors update.
        bounds(false);
        GameCanvas.updateActors();
      }
    } catch (Exception e) {
      System.out.println(" updateActor : " + e);
    }
  }

  /**
   * Applies one step of velocity. Camera follow is skipped while `Npc.cartoonId` is 35.
   */
  public final void advance() {
    posX += dx;
    posY += dy;
    if (Npc.cartoonId != 35) {
      getStepBack(direction);
      Npc.setCameraTarget(posX, posY);
    }
  }

  /**
   * Moves by an explicit offset and scrolls the camera for `dir` without touching the velocity.
   */
  private void moveBy(int deltaX, int deltaY, int dir) {
    posX += deltaX;
    posY += deltaY;
    getStepBack(dir);
  }

  /**
   * Scrolls the camera toward a target that keeps the player 64 px from the left and 80 px from
   * the top. Only the axis of movement is retargeted; a held key in `facing` can override that
   * choice. The target is clamped to the map.
   */
  private void getStepBack(int dir) {
    int mapW = Renderer.mapWidth;
    int mapH = Renderer.mapHeight;
    int camX = 0;
    int camY = 0;

    switch (dir) {
      case 0:
      case 1:
        // For up or down only Y is retargeted and X keeps the current camera value. Cases 2 and 3
        // mirror this for X.
        camX = camY = posY - 80;
        camX = Renderer.cameraX;
        break;
      case 2:
      case 3:
        camX = camY = posX - 64;
        camY = Renderer.cameraY;
      default:
    }

    if (facing == 0 || facing == 1) {
      camY = posY - 80;
    } else if (facing == 2 || facing == 3) {
      camX = posX - 64;
    }

    if (camX < 0) {
      camX = 0;
    } else if (camX > mapW - 128) {
      camX = mapW - 128;
    }

    if (camY < 0) {
      camY = 0;
    } else if (camY > mapH - 160) {
      camY = mapH - 160;
    }

    int scrollSpeed = 2;

    // The camera closes 2 px per call while more than 8 px away, then snaps. For example, from 100
    // toward 120 it goes 102, 104 … 112, then jumps to 120.
    if (Math.abs((Renderer.cameraX - camX)) > 8) {
      if (Renderer.cameraX > camX) {
        Renderer.cameraX -= scrollSpeed;
      } else if (Renderer.cameraX < camX) {
        Renderer.cameraX += scrollSpeed;
      }
    } else {
      Renderer.cameraX = (short) camX;
    }

    if (Math.abs((Renderer.cameraY - camY)) > 8) {
      if (Renderer.cameraY > camY) {
        Renderer.cameraY -= scrollSpeed;
      } else if (Renderer.cameraY < camY) {
        Renderer.cameraY += scrollSpeed;
      }
    } else {
      Renderer.cameraY = (short) camY;
    }
  }

/**
 * Per-frame input handler. `key` is the key event for this frame (1, 2, 4, 8 for up, down, left,
 * right), and any other value, such as no key, runs the timeout branch.
 */
final void moveY(int key)	{
	try {
		long now = System.currentTimeMillis();

		// a second press of the same key within 600 ms counts as a double tap
		switch(key)	{
		case 1:
			// The first press stores its time with count 1, and the second stores its time again
			// with count 2. The time test is therefore always met on that second press. The 600 ms
			// limit comes from the default branch, which zeroes a count once 600 ms pass after
			// that key's last press. Mode 4 keeps the double tap set and blocks those resets, so
			// running continues.
			if(tapCount1 < 2) {
				tapTime1 = now;
				tapCount1++;
			}

			if((tapCount1 == 2 && now - tapTime1 < 0x258) || mode == 4) {
				doubleTap1 = true;
			} else {
				doubleTap1 = false;
			}
			break;
		case 2:
			if(tapCount2 < 2) {
				tapTime2 = now;
				tapCount2++;
			}
			if((tapCount2 == 2 && now - tapTime2 < 0x258) || mode == 4) {
				doubleTap2 = true;
			} else {
				doubleTap2 = false;
			}
			break;
		case 4:
			if(tapCount4 < 2) {
				tapTime4 = now;
				tapCount4++;
			}
			if((tapCount4 == 2 && now - tapTime4 < 0x258) || mode == 4) {
				doubleTap4 = true;
			} else {
				doubleTap4 = false;
			}
			break;
		case 8:
			if(tapCount8 < 2) {
				tapTime8 = now;
				tapCount8++;
			}
			if((tapCount8 == 2 && now - tapTime8 < 0x258) || mode == 4) {
				doubleTap8 = true;
			} else {
				doubleTap8 = false;
			}
			break;
		default:
			if(mode != 4 && now - tapTime1 >= 0x258) {
				tapCount1 = 0;
				doubleTap1 = false;
			}
			if(mode != 4 && now - tapTime2 >= 0x258) {
				tapCount2 = 0;
				doubleTap2 = false;
			}
			if(mode != 4 && now - tapTime4 >= 0x258) {
				tapCount4 = 0;
				doubleTap4 = false;
			}
			if(mode != 4 && now - tapTime8 >= 0x258) {
				tapCount8 = 0;
				doubleTap8 = false;
			}
			break;
		}

		// Held keys are checked up, down, left, right, so the first held one wins. A double tap
		// selects move state 4 instead of 3. This only sets state and facing; velocity comes from
		// `setStatus`.
		if (GameCanvas.isKeyHeld(1)) {
			if (!doubleTap1) {
				nextDemoAction();
			} else {
				isPathClear();
			}
			lastDirection = 0;
			facing = 0;
		} else if (GameCanvas.isKeyHeld(2)) {
			if (!doubleTap2) {
				nextDemoAction();
			} else {
				isPathClear();
			}
			lastDirection = 1;
			facing = 1;
		} else if (GameCanvas.isKeyHeld(4)) {
			if (!doubleTap4) {
				nextDemoAction();
			} else {
				isPathClear();
			}
			lastDirection = 2;
			facing = 2;
		} else if (GameCanvas.isKeyHeld(8)) {
			if (!doubleTap8) {
				nextDemoAction();
			} else {
				isPathClear();
			}
			lastDirection = 3;
			facing = 3;
		} else {
			// No direction held: the player stops, `facing` becomes -1, and any mode other than 1
			// drops to the idle move state.
			if (mode != 1) {
				moveState = 1;
				frameIndex = getLastFrame();
			}
			dx = 0;
			dy = 0;
			facing = -1;
		}
	} catch (Exception e) {
		System.out.println(" player input er : " + e);
	}
}

	/**
	 * Sets move state 3, restarting the animation at its last frame unless already in mode 3.
	 */
	private void nextDemoAction()
	{
		if(mode == 3)
		{
			moveState = 3;
		} else
		{
			frameIndex = getLastFrame();
			moveState = 3;
		}
	}

	/**
	 * Sets move state 4, restarting the animation at its last frame unless already in mode 4.
	 */
	private void isPathClear()
	{
		if(mode == 4)
		{
			moveState = 4;
		} else
		{
			frameIndex = getLastFrame();
			moveState = 4;
		}
	}

  final short getFrame(int index) {
    return (short) frameTable[dataIndex][index][frameIndex];
  }

  final short[] getHitboxes(int index) {
    return frameRects[dataIndex][index];
  }

  /**
   * `index` is 1-based and its sign is ignored: -3 reads entries 8–11 of this row's `frameData`.
   * An `index` of 0 gives a negative offset and throws.
   */
  final short[] getSpriteCells(int index) {
    int base = Math.abs(index) - 1;
    short[] cells = new short[4];

    for (int i = 0; i < cells.length; ++i) {
      cells[i] = frameData[dataIndex][(base << 2) + i];
    }

    return cells;
  }

  final Image getImage(int index) {
    return images[index];
  }

  /**
   * Kinds 0–2 map to 0, kinds 3–4 to 3, and anything else to -1.
   */
  final int getIndex(int kind) {
    switch (kind) {
      case 0:
      case 1:
      case 2:
        return 0;
      case 3:
      case 4:
        return 3;
    }
    return -1;
  }

  /**
   * Marks every slot entry and quick slot empty. This must run before any add method, since 0 is a
   * valid index.
   */
  static void chooseRandomMove() {
    int index;
    for (index = 0; index < slotItems.length; ++index) {
      slotItems[index] = -1;
    }

    for (index = 0; index < quickSlots.length; ++index) {
      for (int index2 = 0; index2 < quickSlots[index].length; ++index2) {
        quickSlots[index][index2] = -1;
      }
    }
  }

  /**
   * A tile is passable unless its absolute value appears in `Renderer.blockedTiles`. The result is
   * true only after the last entry is checked without a match, and an empty list gives false. For
   * example, with {5, 7} a tile of -7 is blocked and 3 is passable.
   */
  private static boolean isPassable(byte value) {
    int absValue = Math.abs(value);
    int count = 0;

    for (int i = 0; i < Renderer.blockedTiles.length; ++i) {
      if (absValue == Renderer.blockedTiles[i]) {
        return false;
      }

      if (count >= Renderer.blockedTiles.length - 1) {
        return true;
      }

      ++count;
    }

    return false;
  }
}
