/*
 * Reusable effect record. A start variant fills in position, frame, limit, colour and any extra
 * fields, marks the slot active, and sets state to 1 with visible false. setActive(false) later
 * returns the slot to its pool. findFreeSlot and findFreeSlotOf hand out indexes of inactive
 * entries in the EffectSlot arrays on GameCanvas. All slots share one static image, loaded by
 * loadImage, from which drawSlot cuts 16-pixel cells chosen by frame.
 */
package rpg;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pooled effect record. active marks a slot as taken, and the pools in GameCanvas are searched for
 * the first inactive entry.
 */
public class EffectSlot {

    /**
     * KIND_0, KIND_1 and KIND_2 select the pool scanned by findFreeSlotOf.
     */
    final static int KIND_0 = 0;
    final static int KIND_1 = 1;

    static final int KIND_2 = 2;
    final static int KIND_3 = 3;
    final static int KIND_4 = 4;
    static final int KIND_5 = 5;
    final static int KIND_6 = 6;
    final static int KIND_7 = 7;
    final static int KIND_8 = 8;

    private int cellIndex;

    int[] slotPos = new int[2];
    private int limit;

    private int originX;
    private int originY;
    private int offsetY;

    private int frame;
    private int elapsed;
    private int ticks;
    private int stepIndex;
    private int layer;
    private int kind;
    private int colorIndex;

    int extra;
    /**
     * visible is reset to false by each start and otherwise changes only through setVisible.
     */
    boolean visible;
    private int repeatCount = 3;
    private int speed;
    private int phase;
    private int duration;
    private int targetX;
    private int targetY;

    int state;
    /**
     * The pool scans read this flag directly; a slot becomes reusable once setActive(false) clears
     * it.
     */
    private boolean active = false;
    static Image image = null;
    private static final int TILE_SIZE = 16;

    /**
     * Number of cells per row of image, set by loadImage; drawSlot divides by it, so loadImage
     * must run first.
     */
    private static int tilesPerRow;

    static final short[][] frameData = null;

    //坐标、图块帧、偏移、上限、颜色
    void start(int x, int y, int f, int offY, int limit, int color) {
        // start takes offY before limit, while each wrapper below takes limit before offY and
        // swaps them when calling here. Fields it does not set, such as ticks, kind, speed or
        // targetX, keep their values from the slot's previous use. stepIndex starts out equal to
        // x.
        originX = x;
        originY = y;
        frame = f;
        offsetY = offY;
        this.limit = limit;

        colorIndex = color;

        active = true;
        state = 1;
        stepIndex = x;
        visible = false;
    }

    void startWithLayer(int x, int y, int f, int limit, int offY, int color, int layer, int cellIndex, int targetX, int targetY) {
        this.layer = layer;
        this.cellIndex = cellIndex;
        this.targetX = targetX;
        this.targetY = targetY;

        start(x, y, f, offY, limit, color);
    }

    void startWithFrame(int x, int y, int f, int limit, int offY, int color, int layer, int cellIndex) {
        this.layer = layer;
        this.cellIndex = cellIndex;
        start(x, y, f, offY, limit, color);
    }

    void startWithKind(int x, int y, int f, int limit, int offY, int color, int layer, int cellIndex, int kind) {
        this.kind = kind;
        this.layer = layer;
        this.cellIndex = cellIndex;
        start(x, y, f, offY, limit, color);
    }

    void startWithTimer(int x, int y, int f, int limit, int offY, int color, int layer, int speed, int phase, int duration) {
        this.layer = layer;
        // cellIndex is set to the layer value here rather than taken as a separate argument.
        this.cellIndex = layer;
        start(x, y, f, offY, limit, color);

        // These are set after start and ticks is cleared, so this is the only variant that begins
        // with a fresh tick count.
        this.speed = speed;
        this.phase = phase;
        this.duration = duration;
        ticks = 0;
    }

    void startSimple(int x, int y, int f, int limit, int offY, int color) {
        start(x, y, f, offY, limit, color);
    }


    static void loadImage() {
        try {
            // Loads resource group 1, name "equip". A failed load is printed and leaves image
            // unchanged, and while image is null drawSlot draws nothing.
            image = Image.createImage(GameData.getResource(1, "equip"));
            int widthOfImage = image.getWidth();
            tilesPerRow = widthOfImage / TILE_SIZE;
        } catch (IOException ioe) {
            System.out.println(" load equip Img er : " + ioe);
        }
    }


    //按帧号从图块表中裁出 16x16 绘制
    void drawSlot(Graphics g, int x, int y) {
        if (image != null) {
            int clipX = x;
            int clipY = y;
            // This clip replaces the caller's clip and is not restored afterwards.
            g.setClip(clipX, clipY, 16, 16);

            // Row-major cell lookup: with 8 cells per row, frame 19 is column 3, row 2. The sheet
            // is drawn 48 px left and 32 px up, so only that cell falls inside the clip. Anchor 20
            // is TOP | LEFT.
            int column = frame % tilesPerRow;
            int row = frame / tilesPerRow;
            g.drawImage(image, (clipX - column * TILE_SIZE), (clipY - row * TILE_SIZE), 20);
        }
    }

    void tick() {
    }

    static int findFreeSlot() {
        // Same scan as findFreeSlotOf(KIND_0): returns the first inactive index in effects2, or -1
        // when every entry is active.
        for (int i = 0; i < GameCanvas.effects2.length; i++) {
            if (!GameCanvas.effects2[i].active) {
                return i;
            }
        }
        return -1;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    void onHit(int damage) {
    }

    void onStep(int stepDelta) {
    }

    void addTicks(int delta) {
        ticks += delta;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setLayer(int layer) {
        this.layer = layer;
    }

    int getLayer() {
        return layer;
    }

    boolean isVisible() {
        return visible;
    }

    boolean isActive() {
        return active;
    }

    void setOriginY(int originY) {
        this.originY = originY;
    }

    int getOriginY() {
        return originY;
    }

    void setOriginX(int originX) {
        this.originX = originX;
    }

    int getOriginX() {
        return originX;
    }

    void setLimit(int limit) {
        this.limit = limit;
    }

    int getLimit() {
        return limit;
    }

    void setOffsetY(int offset) {
        this.offsetY = offset;
    }

    int getOffsetY() {
        return offsetY;
    }

    void setTicks(int ticks) {
        this.ticks = ticks;
    }

    int getTicks() {
        return ticks;
    }

    void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    int getRepeatCount() {
        return repeatCount;
    }

    int getElapsed() {
        return elapsed;
    }



    void advanceTicks() {
        ++ticks;
    }

    int getFrame() {
        return frame;
    }

    void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    int getStepIndex() {
        return stepIndex;
    }

    void setTargetX(int targetX) {
        this.targetX = targetX;
    }

    int getTargetX() {
        return targetX;
    }

    int getKind() {
        return kind;
    }

    void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    int getCellIndex() {
        return cellIndex;
    }

    void setTargetY(int targetY) {
        this.targetY = targetY;
    }

    int getTargetY() {
        return targetY;
    }

    void setSpeed(int s) {
        speed = s;
    }

    int getSpeed() {
        return speed;
    }

    void setPhase(int p) {
        phase = p;
    }

    int getPhase() {
        return phase;
    }

    void setDuration(int dur) {
        duration = dur;
    }

    int getDuration() {
        return duration;
    }


    boolean reachedLimit(int value) {
        // True once value reaches limit: with limit 10, 9 gives false and 10 or more gives true.
        return (value >= limit);

    }



    //在指定对象池中查找未激活的槽位，没有则返回 -1
    static int findFreeSlotOf(int pool) {
        // KIND_0 scans effects2, KIND_1 units and KIND_2 equipment. Any other pool value yields
        // -1, just like a full pool, so callers must check the result before indexing.
        switch (pool) {
            case KIND_0:
                for (int i = 0; i < GameCanvas.effects2.length; i++) {
                    if (!GameCanvas.effects2[i].active) {
                        return i;
                    }
                }
                break;
            case KIND_1:
                for (int i = 0; i < GameCanvas.units.length; i++) {
                    if (!GameCanvas.units[i].active) {
                        return i;
                    }
                }
                break;
            case KIND_2:
                for (int i = 0; i < GameCanvas.equipment.length; i++) {
                    if (!GameCanvas.equipment[i].active) {
                        return i;
                    }
                }
        }


        return -1;
    }

}
