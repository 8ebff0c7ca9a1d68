/*
 * Places a stationary hazard from a short record and draws it each frame from its own sprite
 * sheet, which loadTrapImage picks by type. The three init variants read the same fields from
 * indexes 1 to 4 but set different sizes, and initWithCount also reads a tile count. All timing
 * lives in render, since update is empty: type 0 loops three frames, type 1 shows one of two
 * frames picked by kind, and type 2 draws a row of tiles that, once kind becomes 1, steps back
 * through its frames and hides. Setting kind to 1 through setKind is what ends a type 0 or type 2
 * hazard.
 */
package minenor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HazardSprite extends Sprite {
    private Image trapImage;
    /**
     * Counts render calls since the last frame change; each animation step advances when it
     * reaches 8.
     */
    private int frameTick;
    /**
     * Number of 15x15 tiles drawn side by side for a type 2 strip; set only by initWithCount.
     */
    private int count;

    static  byte[] spareBytes = new byte[3];

    /**
     * Index 0 of the record is skipped; indexes 1 to 4 give y, type, worldX and worldY, and the
     * hazard is sized 32x48 starting at animation frame 0.
     */
    public void init(short[] data) {
        y = data[1];

        type = data[2];

        worldX = data[3];

        worldY = data[4];

        width = 32;

        height = 48;

        kind = 0;

        animState = 0;
        frameTick = 0;
        setVisible(true);

        trapImage = null;
        loadTrapImage();
    }

    void initWithCount(short[] data) {
        y = data[1];

        type = data[2];

        worldX = data[3];

        worldY = data[4];


        // Index 5 holds the tile count, read only by this variant.
        count = data[5];

        // Width counts 18 pixels per tile, the pitch render uses, so 3 tiles give 54 even though
        // the last tile ends at 51.
        width = count * 18;

        height = 15;

        kind = 0;

        // Starting at animState 2 means that once kind becomes 1 the strip plays source frames 30,
        // 15 and 0 before hiding.
        animState = 2;

        frameTick = 0;
        setVisible(true);

        trapImage = null;
        loadTrapImage();
    }

    /**
     * Gives a 5x6 box and, unlike the other variants, leaves animState and frameTick as they were.
     */
    void initFixed(short[] data) {
        y = data[1];

        type = data[2];

        worldX = data[3];

        worldY = data[4];

        width = 5;

        height = 6;

        kind = 0;
        setVisible(true);

        trapImage = null;
        loadTrapImage();
    }

    public void update() {
    }

    /**
     * The image is per instance and loaded only while null; each init clears it, so a trap
     * initialised again with another type loads that type's image. Types outside 0..2 leave it
     * null.
     */
    private void loadTrapImage() {
        try {
            switch (type) {
                case 0:
                    if (trapImage == null) {

                        trapImage = Image.createImage(util.imagePath(3, "water"));
                    }
                    break;
                case 1:
                    if (trapImage == null) {

                        trapImage = Image.createImage(util.imagePath(3, "plate"));
                    }
                    break;
                case 2:
                    if (trapImage == null) {

                        trapImage = Image.createImage(util.imagePath(3, "sharp"));
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            // A load failure is only logged, leaving trapImage null.
            System.out.println("loadTrapImage ==" + e);
        }
    }

    public void render(Graphics g) {
        // Resets the clip to the full 240x320 screen before every draw.
        g.setClip(0, 0, 240, 320);
        if (type == 0) {
            // Type 0 cycles source x 0, 32, 64; the first frame lasts 9 calls because frameTick
            // starts at 0, later frames 8.
            switch (animState) {
                case 0:
                    Resources.drawSpriteFrame(g, 0, 0, 32, 48, Resources.toScreenX(worldX), Resources.toScreenY(worldY), trapImage);
                    if (frameTick == 8) {
                        animState = 1;
                        frameTick = 0;
                    }
                    break;
                case 1:
                    Resources.drawSpriteFrame(g, 32, 0, 32, 48, Resources.toScreenX(worldX), Resources.toScreenY(worldY), trapImage);
                    if (frameTick == 8) {
                        animState = 2;
                        frameTick = 0;
                    }
                    break;
                case 2:
                    Resources.drawSpriteFrame(g, 64, 0, 32, 48, Resources.toScreenX(worldX), Resources.toScreenY(worldY), trapImage);
                    if (frameTick == 8) {
                        animState = 0;
                        frameTick = 0;
                    }
                default:
                    break;
            }

            ++frameTick;
            // With kind 1 the current frame is drawn once more and the sprite is then hidden.
            if (kind == 1) {
                setVisible(false);
            }
        } else if (type == 1) {
            // Type 1 never animates; kind alone chooses the 11x12 frame at source x 0 or 11.
            switch (kind) {
                case 0:
                    Resources.drawSpriteFrame(g, 0, 0, 11, 12, Resources.toScreenX(worldX), Resources.toScreenY(worldY), trapImage);
                    break;
                case 1:
                    Resources.drawSpriteFrame(g, 11, 0, 11, 12, Resources.toScreenX(worldX), Resources.toScreenY(worldY), trapImage);
                default:
                    break;
            }
        } else if (type == 2) {
            int i;
            switch (kind) {
                case 0:
                    // While kind is 0 the strip stays on the frame at source x 30, with tiles
                    // placed 18 pixels apart.
                    for (i = 0; i < count; ++i) {
                        Resources.drawSpriteFrame(g, 30, 0, 15, 15, Resources.toScreenX(worldX) + 18 * i, Resources.toScreenY(worldY), trapImage);
                    }
                    break;
                case 1:
                    // States step back 2, 1, 0 and state 0 hides the sprite: with frameTick
                    // starting at 0, state 2 lasts 9 calls and the others 8, so the 25th kind-1
                    // render is the last one drawn.
                    switch (animState) {
                        case 0:
                            for (i = 0; i < count; ++i) {
                                Resources.drawSpriteFrame(g, 0, 0, 15, 15, Resources.toScreenX(worldX) + 18 * i, Resources.toScreenY(worldY), trapImage);
                            }
                            if (frameTick == 8) {
                                frameTick = 0;
                                setVisible(false);
                            }
                            break;
                        case 1:
                            for (i = 0; i < count; ++i) {
                                Resources.drawSpriteFrame(g, 15, 0, 15, 15, Resources.toScreenX(worldX) + 18 * i, Resources.toScreenY(worldY), trapImage);
                            }
                            if (frameTick == 8) {
                                frameTick = 0;
                                animState = 0;
                            }
                            break;
                        case 2:
                            for (i = 0; i < count; ++i) {
                                Resources.drawSpriteFrame(g, 30, 0, 15, 15, Resources.toScreenX(worldX) + 18 * i, Resources.toScreenY(worldY), trapImage);
                            }
                            if (frameTick == 8) {
                                frameTick = 0;
                                animState = 1;
                            }
                        default:
                            break;
                    }
                    // frameTick advances only while kind is 1, so time spent at kind 0 does not
                    // shorten the closing sequence.
                    ++frameTick;
                default:
                    break;
            }
        }
    }
}
