package rpg;

/**
 * Map hazard of scene record type 10, and the holder of the frame tables of the map-object kinds
 * (Actor, PatrolEnemy, AnimatedSprite and this class), indexed by kind; DataLoader fills them from
 * Data1. Clips of those kinds are GameData.partValues, four values per part. It draws and steps its frames
 * as Actor does (its direction stays 0, Actor's idle state).
 */
public class Monster2 extends Actor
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
}
