package rpg;

import javax.microedition.lcdui.Image;

public class PatrolEnemy extends CartoonSprite
{
  private int variant;
  private int pauseTimer;
  /**
   * Index of the x of the current waypoint within the path row. The y is at the next index.
   */
  private int pathIndex;
  private int speed3;
  static final byte[] BOUNCE_STEPS = { -2, 2, -2, 2 };

  public PatrolEnemy()
  {
    setVisible(false);
  }

  public void setData(short[] paramArrayOfShort)
  {
    this.direction = 0;
    setVisible(true);
    this.pathIndex = 0;
    this.animTick = 0;
    this.tileCol = paramArrayOfShort[1];
    this.tileRow = paramArrayOfShort[2];
    this.offsetY = paramArrayOfShort[3];
    this.speed3 = 2;
    // Type 5 is 32x32 and type 8 is 45x44. Every other type is 15x20 and is the only case that
    // sets level.
    if (this.tileCol == 5) {
      this.width = 32;
      this.height = 32;
    } else if (this.tileCol == 8) {
      this.width = 45;
      this.height = 44;
    } else {
      this.width = 15;
      this.height = 20;
      this.level = 10;
    }
    // data[4] selects the path row that stepPath follows.
    this.variant = paramArrayOfShort[4];
    this.animTick = 0;
    GameData.loadSpriteImages(this.tileCol);
  }

  public void update() {
    if (this.stepDelay < lastFrame())
      this.stepDelay += 1;
    else
      this.stepDelay = 0;
    stepPath();
  }

  // Moves towards the next waypoint of the path, pausing at each reached waypoint.
  void stepPath()
  {
    short nextX;
    short nextY;
    // At the last pair the next target wraps to the first pair, which closes the loop.
    if (this.pathIndex >= SmeltScreen.shortTable[this.variant].length - 2) {
      nextX = SmeltScreen.shortTable[this.variant][0];
      nextY = SmeltScreen.shortTable[this.variant][1];
    } else {
      nextX = SmeltScreen.shortTable[this.variant][(this.pathIndex + 2)];
      nextY = SmeltScreen.shortTable[this.variant][(this.pathIndex + 3)];
    }
    if (this.pathIndex < SmeltScreen.shortTable[this.variant].length) {
      if (SmeltScreen.shortTable[this.variant][this.pathIndex] > nextX) {
        this.animTick = 2;
      }
      else if (SmeltScreen.shortTable[this.variant][this.pathIndex] < nextX) {
        this.animTick = 3;
      }
      // Vertical direction is chosen only once x already matches the target. So a diagonal leg
      // runs horizontally first, then vertically.
      if (this.tileRow == nextX)
        if (SmeltScreen.shortTable[this.variant][(this.pathIndex + 1)] > nextY) {
          this.animTick = 0;
        }
        else if (SmeltScreen.shortTable[this.variant][(this.pathIndex + 1)] < nextY)
          this.animTick = 1;
    }
    else this.pathIndex = 0;

    // While paused the enemy does not move. speed3 goes back to 2 on the tick the timer runs out.
    if (this.pauseTimer > 0) {
      this.pauseTimer -= 1;
      if (this.pauseTimer <= 0)
        this.speed3 = 2;
    }
    else {
      switch (this.animTick)
      {
      // Each case moves only while the target is still ahead, then snaps onto it to absorb
      // overshoot. It advances to the next pair and sets animTick to -1, so nothing moves until
      // the direction is recomputed. For example, from x 10 to 30 at speed 2, it arrives after 10
      // ticks.
      case 0:
        if (this.offsetY > nextY) {
          this.offsetY += getY(this.speed3);
          if (this.offsetY <= nextY) {
            this.offsetY = nextY;
            this.pathIndex += 2;
            this.animTick = -1;
            this.pauseTimer = (this.tileCol != 4 ? 35 : 0);
            this.speed3 = (this.tileCol != 4 ? 0 : this.speed3);
          }
        }
        break;
      case 1:
        if (this.offsetY < nextY) {
          this.offsetY += getY(this.speed3);
          if (this.offsetY >= nextY) {
            this.offsetY = nextY;
            this.pathIndex += 2;
            this.animTick = -1;
            this.pauseTimer = (this.tileCol != 4 ? 35 : 0);
            this.speed3 = (this.tileCol != 4 ? 0 : this.speed3);
          }
        }
        break;
      case 2:
        if (this.tileRow > nextX) {
          this.tileRow += getX(this.speed3);
          if (this.tileRow <= nextX) {
            this.tileRow = nextX;
            this.pathIndex += 2;
            this.animTick = -1;
            this.pauseTimer = (this.tileCol != 4 ? 35 : 0);
            this.speed3 = (this.tileCol != 4 ? 0 : this.speed3);
          }
        }
        break;
      case 3:
        if (this.tileRow < nextX) {
          this.tileRow += getX(this.speed3);
          if (this.tileRow >= nextX) {
            this.tileRow = nextX;
            this.pathIndex += 2;
            this.animTick = -1;
            this.pauseTimer = (this.tileCol != 4 ? 35 : 0);
            this.speed3 = (this.tileCol != 4 ? 0 : this.speed3);
          }
        }
        break;
      }
    }
  }

  boolean isReady() {
    return this.pauseTimer == 0;
  }

  /**
   * Returns the current speed: 0 while a pause is pending for types other than 4, otherwise 2.
   */
  int currentIndex() {
    return this.speed3;
  }

  /**
   * Signed horizontal step for the stored direction, so getX(2) is -2 when moving left. It is 0
   * when moving vertically or idle.
   */
  int getX(int paramInt) {
    switch (this.animTick) {
    case 2:
      return -paramInt;
    case 3:
      return paramInt;
    }
    return 0;
  }

  int getY(int paramInt)
  {
    switch (this.animTick) {
    case 0:
      return -paramInt;
    case 1:
      return paramInt;
    }
    return 0;
  }

  public boolean isAt(int paramInt1, int paramInt2)
  {
    // Tests whether the player's box, shifted by the given dx and dy, fits inside the box of
    // GameCanvas.dialogs[0]. The player's half-width is taken as width/4, and its bottom must stay
    // i pixels above that box's bottom. This object contributes only its type, which picks i.
    int i = 2;
    if (this.tileCol == 8)
      i = 16;
    return (GameCanvas.player.tileRow - (GameCanvas.player.width >> 2) + paramInt1 >= GameCanvas.dialogs[0].tileRow - (GameCanvas.dialogs[0].width >> 1)) && (GameCanvas.player.tileRow + (GameCanvas.player.width >> 2) + paramInt1 <= GameCanvas.dialogs[0].tileRow + (GameCanvas.dialogs[0].width >> 1)) && (GameCanvas.player.offsetY - GameCanvas.player.height + paramInt2 >= GameCanvas.dialogs[0].offsetY - GameCanvas.dialogs[0].height) && (GameCanvas.player.offsetY + paramInt2 <= GameCanvas.dialogs[0].offsetY - i);
  }

  public int[] getBounds(boolean paramBoolean)
  {
    // Writes into the inherited bounds array and returns it, so the next call overwrites earlier
    // results. With the flag set, x and y are first offset by the inherited frameIndex and speed.
    // For example, width 15 and tileRow 100 give a left edge of 93.
    int i = paramBoolean ? this.tileRow + this.frameIndex : this.tileRow;
    int j = paramBoolean ? this.offsetY + this.speed : this.offsetY;
    this.bounds[0] = (i - (this.width >> 1));
    this.bounds[1] = (j - this.height);
    this.bounds[2] = this.width;
    this.bounds[3] = this.height;
    return this.bounds;
  }

  public int lastFrame()
  {
    return Monster2.animations[this.tileCol][getFrameIndex(this.direction)].length - 1;
  }

  short getPart(int paramInt) {
    return (short)Monster2.animations[this.tileCol][paramInt][this.stepDelay];
  }

  short[] getFrameParts(int paramInt) {
    return Monster2.frameParts[this.tileCol][paramInt];
  }

  short[] getPartFrame(int paramInt1, int paramInt2) {
    int i = Math.abs(paramInt1) - 1;
    short[] arrayOfShort = new short[4];
    for (int j = 0; j < arrayOfShort.length; j++)
      arrayOfShort[j] = (short)GameData.partValues[this.tileCol][(i << 2) + j];
    return arrayOfShort;
  }

  Image getPartImage(int paramInt)
  {
    return GameData.spriteImages[paramInt];
  }

  int getFrameIndex(int paramInt)
  {
    return paramInt;
  }
}
