/*
 * Holds one actor's box, speed, power, armor, facing, range and level loaded from a short array,
 * draws an animated sprite for its facing, and tests box overlap. A load call must run first:
 * until then active is false and draw does nothing. Each draw both renders and advances the frame
 * counter, so the animation rate follows the draw rate.
 */
package rpg;

import javax.microedition.lcdui.Graphics;

public final class Player {
    private int x;
    private int y;
    private int width;
    private int height;
    private int direction;
    private int speed;
    private int power;
    private int armor;
    private int range;
    private int level;
    private int frame;
    private boolean active = false;
    static byte[] buffer = new byte[35];

    /**
     * Reads arr[1] through arr[10], skipping arr[0], and restarts the frame counter at 16.
     */
    public final void load(short[] arr) {
        this.active = true;
        this.x = arr[1];
        this.y = arr[2];
        this.width = arr[3];
        this.height = arr[4];
        this.speed = arr[5];
        this.power = arr[6];
        this.armor = arr[7];
        this.direction = arr[8];
        this.range = arr[9];
        this.level = arr[10];
        this.frame = 16;
    }

    /**
     * Reads only arr[1] through arr[7], leaving direction, range and level as they were.
     */
    public final void loadBasic(short[] arr) {
        this.active = true;
        this.x = arr[1];
        this.y = arr[2];
        this.width = arr[3];
        this.height = arr[4];
        this.speed = arr[5];
        this.power = arr[6];
        this.armor = arr[7];
        this.frame = 16;
    }

    final int getDirection() {
        return this.direction;
    }

    final int getSpeed() {
        return this.speed;
    }

    final int getPower() {
        return this.power;
    }

    final int getX() {
        return this.x;
    }

    final int getY() {
        return this.y;
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        return this.height;
    }

    final int getRange() {
        return this.range;
    }

    final int getArmor() {
        return this.armor;
    }

    final boolean isActive() {
        return this.active;
    }

    final int getLevel() {
        return this.level;
    }

    /**
     * Picks the sheet cell and offset by direction. Direction 0 uses cell x 0 placed 16 px lower.
     * Directions 2 and 3 use cell x 32 shifted 16 px right or left, with 3 passing transform
     * argument 1. Any other value uses cell x 16. The sprite is centred on the box at x + width/2
     * - 8, after subtracting Renderer.offsetX and offsetY.
     */
    final void draw(Graphics g) {
        if (this.active) {
            switch (this.direction) {
                case 0:
                    // Frames 16 down to 8 draw the sprite moved 5 px and frames 7 to 1 draw it at
                    // the base spot, giving a two-pose cycle of 16 draws.
                    if (this.frame < 8) {
                        Renderer.drawSprite(g, 0, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8, (this.y - Renderer.offsetY) + (this.height / 2) - 16 + 16, 0, Renderer.sheet, true);
                        break;
                    }
                    Renderer.drawSprite(g, 0, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8, (this.y - Renderer.offsetY) + (this.height / 2) - 16 + 5 + 16, 0, Renderer.sheet, true);
                    break;
                case 2:
                    if (this.frame < 8) {
                        Renderer.drawSprite(g, 32, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8 + 16, (this.y - Renderer.offsetY) + (this.height / 2) - 16, 0, Renderer.sheet, true);
                        break;
                    }
                    Renderer.drawSprite(g, 32, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8 + 5 + 16, (this.y - Renderer.offsetY) + (this.height / 2) - 16, 0, Renderer.sheet, true);
                    break;
                case 3:
                    if (this.frame < 8) {
                        Renderer.drawSprite(g, 32, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8 - 16, (this.y - Renderer.offsetY) + (this.height / 2) - 16, 1, Renderer.sheet, true);
                        break;
                    }
                    Renderer.drawSprite(g, 32, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8 + 5 - 16, (this.y - Renderer.offsetY) + (this.height / 2) - 16, 1, Renderer.sheet, true);
                    break;
                default:
                    if (this.frame < 8) {
                        Renderer.drawSprite(g, 16, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8, (this.y - Renderer.offsetY) + (this.height / 2) - 16, 0, Renderer.sheet, true);
                        break;
                    }
                    Renderer.drawSprite(g, 16, 0, 16, 16, this.x + (this.width / 2) - Renderer.offsetX - 8, (this.y - Renderer.offsetY) + (this.height / 2) - 16 + 5, 0, Renderer.sheet, true);
                    break;
            }
            // Counts down and wraps from 0 back to 16.
            this.frame--;
            if (this.frame == 0) {
                this.frame = 16;
            }
        }
    }

    // Overlap test against a rectangle given as {x, y, width, height}
    final boolean collidesWith(int[] arr) {
        int iMin;
        int iMax;
        int iMin2;
        int iMax2;
        // On each axis, the span from the lower start to the other box's end is compared with the
        // sum of the two sizes.
        if (arr[0] < this.x) {
            iMin = arr[0];
            iMax = this.x + this.width;
        } else {
            iMin = this.x;
            iMax = arr[0] + arr[2];
        }
        if (arr[1] < this.y) {
            iMin2 = arr[1];
            iMax2 = this.y + this.height;
        } else {
            iMin2 = this.y;
            iMax2 = arr[1] + arr[3];
        }
        // The comparison is strict, so boxes that only touch do not collide. This box at x 0 with
        // width 10 and arr at x 10 with width 5 give a span of 15, not below 15; arr at x 9 gives
        // 14 and collides.
        if (iMax - iMin < arr[2] + this.width && iMax2 - iMin2 < arr[3] + this.height) {
            return true;
        }
        return false;
    }
}
