/*
 * Drives a sprite through three states: idle (0), a fall in growing steps down to targetY (1), and
 * a one-shot recovery animation (2) that returns to idle. setData seeds position and type and
 * loads the images. update advances the frame counter stepDelay and then the state machine on each
 * tick. The remaining methods read animation and part data from the Monster2 and GameData tables,
 * indexed by the type in tileCol.
 */
package rpg;

import javax.microedition.lcdui.Image;

public class Actor extends CartoonSprite
{
  private int targetY;
  private int stepCount;
  static final byte STATE_IDLE2 = 0;
  static final byte STATE_ATTACK2 = 1;
  static final byte STATE_RECOVER = 2;

  /**
   * Reads the type from data[1], x from data[2] and y from data[3]. The y also becomes targetY,
   * the position that state 1 falls to and that state 2 hands to setValue.
   */
  public void setData(short[] paramArrayOfShort)
  {
    setVisible(true);
    setDone(false);
    setDirection(STATE_IDLE2);
    this.tileCol = paramArrayOfShort[1];
    this.tileRow = paramArrayOfShort[2];
    this.offsetY = paramArrayOfShort[3];
    this.targetY = this.offsetY;
    this.level = 10;
    this.width = 22;
    this.height = 20;
    this.stepDelay = 0;
    this.stepCount = 0;
    GameData.loadSpriteImages(this.tileCol);
  }

  public void update()
  {
    // stepDelay is the frame index into the current animation. It runs from 0 to frameCount() and
    // then wraps to 0.
    if (this.stepDelay < frameCount())
      this.stepDelay += 1;
    else
      this.stepDelay = 0;
    if (isVisible())
      switch (this.direction)
      {
      case 0:
        this.stepCount = 0;
        break;
      case 1:
        // accelerates downwards until the target position is reached
        this.offsetY += 20 + this.stepCount;
        if (this.offsetY >= this.targetY)
        {
          // Setting stepDelay to state 2's frameCount() makes the next update wrap it to 0, so
          // state 2 plays its animation once from frame 0 before going back to idle.
          setDirection((byte) 2);
          this.stepDelay = frameCount();
        }
        // The fall step grows by one each tick, giving moves of 20, 21 and 22 pixels on the first
        // three ticks.
        this.stepCount += 1;
        break;
      case 2:
        if (this.stepDelay == frameCount() - 1)
        {
          this.stepDelay = 0;
          this.stepCount = 0;
          setValue(this.targetY);
          setDirection(STATE_IDLE2);
        }
        break;
      }
  }

  public int frameCount()
  {
    return Monster2.animations[this.tileCol][getFrameIndex(this.direction)].length - 1;
  }

  short getPart(int paramInt)
  {
    return (short)Monster2.animations[this.tileCol][paramInt][this.stepDelay];
  }

  short[] getFrameParts(int paramInt)
  {
    return Monster2.frameParts[this.tileCol][paramInt];
  }

  short[] getPartFrame(int paramInt1, int paramInt2)
  {
    // Part codes are 1-based and ignore sign, so a code of 3 or -3 gives i = 2 and copies
    // partValues entries 8 to 11.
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
