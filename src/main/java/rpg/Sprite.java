/*
 * Holds a map object's position, size and other values read from a short record. It draws a
 * bobbing 16x16 icon from GameData.iconImage relative to the camera and tests overlap against a
 * box. init reads the whole record. reset rereads only position, size, speed, range and power,
 * keeping the kind, pose, offset and lifetime from the last init. draw also advances the frame
 * timer, so the bob follows the number of draw calls; update does nothing beyond its inactive
 * check.
 */
package rpg;

import javax.microedition.lcdui.Graphics;

public class Sprite {
  private int kind;
  private int x;
  private int y;
  private int width;
  private int height;
  private int pose;
  private int speed;
  private int range;
  private int power;
  private int offsetX;
  private int lifetime;
  /**
   * Counts down from 16 once per draw and goes back to 16 when it reaches 0.
   */
  private int frameTimer;
  private boolean active = false;
  static byte[] buffer = new byte[35];

  public void init(short[] spriteData) {
    active = true;
    kind = spriteData[0];
    x = spriteData[1];
    y = spriteData[2];
    width = spriteData[3];
    height = spriteData[4];
    speed = spriteData[5];
    range = spriteData[6];
    power = spriteData[7];
    pose = spriteData[8];
    offsetX = spriteData[9];
    lifetime = spriteData[10];
    frameTimer = 16;
  }

  public void reset(short[] spriteData) {
    active = true;
    x = spriteData[1];
    y = spriteData[2];
    width = spriteData[3];
    height = spriteData[4];
    speed = spriteData[5];
    range = spriteData[6];
    power = spriteData[7];
    frameTimer = 16;
  }

  int getPose() {
    return pose;
  }

  int getSpeed() {
    return speed;
  }

  int getRange() {
    return range;
  }

  int getX() {
    return x;
  }

  int getY() {
    return y;
  }

  int getWidth() {
    return width;
  }

  int getHeight() {
    return height;
  }

  int getOffsetX() {
    return offsetX;
  }

  int getPower() {
    return power;
  }

  boolean isActive() {
    return active;
  }

  int getLifetime() {
    return lifetime;
  }

  /** The kind from record entry 0; Enemy tests it for 182 when the exit is touched. */
  int getStepDelay() {
    return kind;
  }

  void update() {
    if (!active) {
      return;
    }
  }

  void draw(Graphics g) {
    if (!active) {
      return;
    }

    // The icon bobs by 5 pixels during the second half of each 16-frame cycle.
    switch (pose) {
      // Timer values 16 down to 8 (nine draws) use the shifted position, and 7 down to 1 the base
      // one. Pose 0 draws cell (0, 0) centred horizontally and 16 pixels lower than the default
      // pose, shifting down.
      case 0:
        if (frameTimer < 8) {
          GameData.drawRegion(g, 0, 0, 16, 16, width / 2 + x - GameData.cameraX - 8, height / 2 - 16 + y - GameData.cameraY + 16, 0, GameData.iconImage, true);
        } else {
          GameData.drawRegion(g, 0, 0, 16, 16, width / 2 + x - GameData.cameraX - 8, height / 2 - 16 + y - GameData.cameraY + 5 + 16, 0, GameData.iconImage, true);
        }
        break;
      // Poses 2 and 3 draw cell (32, 0) 16 pixels right or left of centre and shift sideways; pose
      // 3 passes transform 1 instead of 0. Both add 5, so pose 3 also shifts right.
      case 2:
        if (frameTimer < 8) {
          GameData.drawRegion(g, 32, 0, 16, 16, width / 2 + x - GameData.cameraX - 8 + 16, height / 2 - 16 + y - GameData.cameraY, 0, GameData.iconImage, true);
        } else {
          GameData.drawRegion(g, 32, 0, 16, 16, width / 2 + x - GameData.cameraX - 8 + 5 + 16, height / 2 - 16 + y - GameData.cameraY, 0, GameData.iconImage, true);
        }
        break;
      case 3:
        if (frameTimer < 8) {
          GameData.drawRegion(g, 32, 0, 16, 16, width / 2 + x - GameData.cameraX - 8 - 16, height / 2 - 16 + y - GameData.cameraY, 1, GameData.iconImage, true);
        } else {
          GameData.drawRegion(g, 32, 0, 16, 16, width / 2 + x - GameData.cameraX - 8 + 5 - 16, height / 2 - 16 + y - GameData.cameraY, 1, GameData.iconImage, true);
        }
        break;
      // Any other pose draws cell (16, 0) at centre, shifting down.
      default:
        if (frameTimer < 8) {
          GameData.drawRegion(g, 16, 0, 16, 16, width / 2 + x - GameData.cameraX - 8, height / 2 - 16 + y - GameData.cameraY, 0, GameData.iconImage, true);
        } else {
          GameData.drawRegion(g, 16, 0, 16, 16, width / 2 + x - GameData.cameraX - 8, height / 2 - 16 + y - GameData.cameraY + 5, 0, GameData.iconImage, true);
        }
        break;
    }

    frameTimer -= 1;

    if (frameTimer == 0){
      frameTimer = 16;
    }
  }

  // Axis-aligned overlap test against a box given as {x, y, width, height}.
  boolean collidesWith(int[] box) {
    // topX is the left edge further left, and w is the right edge of the other rectangle, so w -
    // topX spans both. They overlap on an axis when that span is less than the two widths added.
    // For example, box {0, 0, 10, 10} with x 5 and width 10 gives span 15 < 20, so they overlap;
    // at x 10 the span is 20, so touching edges do not count.
    int w = 0;
    int h = 0;
    int topY = 0;
    int topX = 0;

    if (box[0] < x) {
      topX = box[0];
      w = x + width;
    } else {
      topX = x;
      w = box[0] + box[2];
    }

    if (box[1] < y) {
      topY = box[1];
      h = y + height;
    } else {
      topY = y;
      h = box[1] + box[3];
    }

    if (w - topX < box[2] + width && h - topY < box[3] + height) {
      return true;
    }

    return false;
  }
}
