package rpg;

import javax.microedition.lcdui.Image;

/**
 * Map hazard of scene record type 10, and the holder of the frame tables of the map-object kinds
 * (Actor, PatrolEnemy, AnimatedSprite and this class), indexed by kind; DataLoader fills them from
 * Data1. Clips of those kinds are GameData.partValues, four values per part.
 */
public class Monster2 extends CartoonSprite
{
  /** Frame ids per kind, state and step; a negative id marks a frame that hurts. */
  static byte[][][] animations = null;
  /** Parts per kind and frame id, four shorts each: image, clip, dx, dy. */
  static short[][][] frameParts = null;

  /**
   * Record layout: [1] kind (also the hazard type), [2] x, [3] y (bottom centre), [4] width,
   * [5] height.
   */
  public void setData(short[] data)
  {
    setVisible(true);
    this.direction = 0;
    this.animTick = 0;
    this.stepDelay = 0;
    this.tileCol = data[1];
    this.tileRow = data[2];
    this.offsetY = data[3];
    this.width = data[4];
    this.height = data[5];
    // Contact damage, as Actor and PatrolEnemy set theirs.
    this.level = 10;
    GameData.loadSpriteImages(this.tileCol);
  }

  /** Steps the frame from 0 to frameCount() and wraps to 0. */
  public void update()
  {
    if (this.stepDelay < frameCount())
      this.stepDelay += 1;
    else
      this.stepDelay = 0;
  }

  public int frameCount()
  {
    return animations[this.tileCol][getFrameIndex(this.direction)].length - 1;
  }

  /**
   * True on a frame whose id is negative. checkHits lets types 0 to 2 hurt only then; other
   * types hurt on any contact.
   */
  public boolean isReady()
  {
    return getPart(getFrameIndex(this.direction)) < 0;
  }

  /** The damage that checkHits deals on contact. */
  public int getValue()
  {
    return this.level;
  }

  short getPart(int index)
  {
    return (short)animations[this.tileCol][index][this.stepDelay];
  }

  short[] getFrameParts(int index)
  {
    return frameParts[this.tileCol][index];
  }

  short[] getPartFrame(int part, int image)
  {
    // Part ids are 1-based and their sign is ignored, so part -3 reads entries 8 to 11.
    int i = Math.abs(part) - 1;
    short[] clip = new short[4];
    for (int j = 0; j < clip.length; j++)
      clip[j] = (short)GameData.partValues[this.tileCol][(i << 2) + j];
    return clip;
  }

  Image getPartImage(int index)
  {
    return GameData.spriteImages[index];
  }

  int getFrameIndex(int state)
  {
    return state;
  }
}
