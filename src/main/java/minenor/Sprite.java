/*
 * Base record for game objects: each holds a world position, a size, animation fields and flags,
 * and subclasses override init, update and render, which do nothing here. The canvas and its
 * assets are shared through static fields set by setGame, which must run before any subclass loads
 * an image through util.
 */
package minenor;

import javax.microedition.lcdui.Graphics;

public class Sprite implements Renderable {
    static final int STATE_IDLE = 0;
    static final int STATE_ACTIVE = 1;
    static final int STATE_DONE = 2;
    static final int STATE_DEAD = 3;
    static GameCanvas game;
    static Resources util;
    int animState;
    int y;
    int type;
    int worldX;

    int worldY;

    int health;

    int width;

    public int getHeight() {
        return this.height;
    }

    int height;

    int timer;

    int extra;

    int group;
    int speed;

    byte kind;

    byte subtype;
    private boolean visible;
    private boolean blocking;

    /**
     * Reused by getBounds, so every call overwrites the array an earlier caller received.
     */
    int[] bounds = new int[4];

    public void render(Graphics graphics) {
    }

    /**
     * point is not used; the result holds x, y, width and height in world units.
     */
    public int[] getBounds(boolean point) {
        this.bounds[0] = this.worldX;
        this.bounds[1] = this.worldY;
        this.bounds[2] = this.width;
        this.bounds[3] = this.height;

        return this.bounds;
    }

    public void setKind(byte b) {
        this.kind = b;
    }

    public void setWorldY(int value) {
        this.worldY = value;
    }

    /**
     * On each axis the test reduces to: the distance between the two left (or top) edges is
     * smaller than the size of the box that starts first. Touching edges do not count: x 0 width
     * 10 against x 10 width 5 gives 15, which is not less than 15.
     */
    public boolean collides(int otherX, int otherY, int otherW, int otherH) {
        int minX;
        int maxX;
        if (otherX < this.worldX) {

            minX = otherX;

            maxX = this.worldX + this.width;
        } else {

            minX = this.worldX;

            maxX = otherX + otherW;
        }

        int minY;
        int maxY;
        if (otherY < this.worldY) {

            minY = otherY;

            maxY = this.worldY + this.height;
        } else {

            minY = this.worldY;

            maxY = otherY + otherH;
        }

        if (maxX - minX < otherW + this.width && maxY - minY < otherH + this.height) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also caches game.assets in util, so the canvas must already hold its assets.
     */
    static void setGame(GameCanvas canvas) {
        game = canvas;
        util = game.assets;
    }

    public void init(short[] data) {
    }

    public void update() {
    }

    public int getType() {
        return this.type;
    }

    public void setWorldX(int value) {
        this.worldX = value;
    }

    public int getWorldX() {
        return this.worldX;
    }

    public int getWorldY() {
        return this.worldY;
    }

    public int getWidth() {
        return this.width;
    }

    public int getTimer() {
        return this.timer;
    }

    public int getExtra() {
        return this.extra;
    }

    public int getKind() {
        return this.kind;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getHealth() {
        return this.health;
    }

    public void setBlocking(boolean value) {
        this.blocking = value;
    }

    public boolean isBlocking() {
        return this.blocking;
    }

    public void setAnimState(int value) {
        this.animState = value;
    }

    public int getAnimState() {
        return this.animState;
    }
    boolean isVisible() {
        return this.visible;
    }
    void setVisible(boolean value) {
        this.visible = value;
    }
}
