/*
 * Plays one-shot sprite animations and short rising labels at world positions, drawing through
 * Renderer's screen-coordinate helpers. A start method resets the frame cursor and stores the
 * position. Each drawFrame or drawLabel call then renders one step, advances it and calls stop()
 * at the end, after which isDone() reports true. Frame data lives in the static tables regions,
 * frameOps and frameSeq, which ResourceLoader fills from Data1, and the pixels come from
 * effectImages, which loadEffectImages fills. seqIndex also serves as the stopped marker, so
 * drawing resumes only after a start method sets it back to 0.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect {
    /**
     * Position within the current frame sequence; drawFrame holds it at the last entry when the
     * sequence ends.
     */
    private int frameIndex;
    /**
     * Row of frameSeq being played; it is set to stopValue to mark the effect stopped, and both
     * draw methods check for that before doing anything.
     */
    private int seqIndex;
    private int posX;
    private int posY;
    /**
     * In drawFrame, 0 draws pieces as stored and 1 draws them mirrored horizontally.
     */
    private int mode;
    /**
     * Holds -1 once constructed; isDone compares seqIndex against the literal -1, so the two must
     * agree.
     */
    private int stopValue;
    private int effectId;
    private int layer;

    private int timer;
    /**
     * Selects what drawLabel shows: 0 and 1 are icons, 2 is text.
     */
    private int kind;

    public Effect() {

        // This must be set before stop(), so that a fresh effect starts stopped and isDone() is
        // true until a start method runs.
        stopValue = -1;
        
        stop();
    }

    /**
     * Resets to frame 0 of sequence 0, which also clears an earlier stop(), so the next drawFrame
     * plays from the start.
     */
    public final void startEffect(int id, int x, int y, int mode, int layer) {
        frameIndex = 0;
        seqIndex = 0;
        this.effectId = id;
        this.posX = x;
        this.posY = y;
        this.mode = mode;
    }

    public final void startAt(int id, int x, int y) {
        frameIndex = 0;
        seqIndex = 0;
        this.effectId = id;
        this.posX = x;
        this.posY = y;
    }

    final void startAnim(int id, int x, int y, int fm) {
        frameIndex = 0;
        seqIndex = 0;

        this.effectId = id;
        this.posX = x;
        this.posY = y;
    }

    /**
     * A timer of 16, reduced by 2 per draw, gives eight draws at offsets 16, 14, ..., 2; after the
     * last one the timer reaches 0 and stop() runs.
     */
    final void startLabel(int x, int y, int layer, int type) {
        seqIndex = 0;

        frameIndex = 0;
        this.posX = x;
        this.posY = y;
        this.timer = 16;
        this.layer = layer;
        this.kind = type;
    }

    /**
     * Loads only slots 0 and 2 and skips slots that are already filled, so repeated calls do no
     * work. A failed load is printed and leaves the slot null; drawFrame reports that and skips
     * those pieces.
     */
    static void loadEffectImages() {
        byte[] imgs = {0, 2};
        for (int i = 0; i < imgs.length; i++) {
            if (effectImages[imgs[i]] == null) {
                try {
                    effectImages[imgs[i]] = Image.createImage(Renderer.imagePath(10, "" + imgs[i]));
                } catch (Exception e) {

                    System.out.println("loadEffectImg er:" + e);
                }
            }
        }
    }

    protected final void drawLabel(Graphics g) {
        if (seqIndex == stopValue) {
            return;
        }
        switch (this.kind) {
            case 0:
                // The label's y is posY + timer, so the label moves up toward posY as the timer
                // falls.
                Renderer.drawCell(g, this.layer, Renderer.toScreenX(this.posX), Renderer.toScreenY(this.posY + this.timer), 10, 8, Renderer.icons[3]);
                break;
            case 1:
                Renderer.drawCell(g, this.layer, Renderer.toScreenX(this.posX), Renderer.toScreenY(this.posY + this.timer), 10, 8, Renderer.icons[4]);
                break;
            case 2:

                g.setClip(0, 0, 128, 160);
                Renderer.drawText(g, "\u5931\u8bef", Renderer.toScreenX(this.posX), Renderer.toScreenY(this.posY + this.timer), 20, 16777215, 65535);
                break;
        }
        // the label rises until its timer runs out
        if (this.timer >= 0) {
            this.timer -= 2;
            if (this.timer <= 0) {
                stop();
            }
        }

    }

    final void startFade(int x, int y, int layer) {
        this.posX = x;
        this.posY = y;
        this.seqIndex = 0;
        this.frameIndex = 0;

        this.mode = (3);
        this.timer = 8;
    }


    /**
     * Per effect, the source rectangles passed to drawRegion, indexed by region number minus 1;
     * element 2 is used as the width when mirroring.
     */
    static short[][][] regions = null;

    /**
     * Per effect and frame, a flat list of four-short drawing ops read by drawFrame.
     */
    static short[][][] frameOps = null;


    /**
     * Per effect and sequence, the frame numbers to show in order, one per drawFrame call.
     */
    static byte[][][] frameSeq = null;


    static Image[] effectImages = new Image[5];

    protected final void drawFrame(Graphics g) {
        try {
            if (this.seqIndex == stopValue) {
                return;
            }

            {
                byte frameIdx = frameSeq[this.effectId][this.seqIndex][this.frameIndex];

                // each op is four shorts: image index, region (sign = flip), x offset, y offset
                short[] op = frameOps[this.effectId][frameIdx];
                for (int i = 0; i < op.length >> 2; i++) {
                    // Region numbers are stored 1-based with the sign as the flip flag, so
                    // abs(...) - 1 gives the array index; a stored -3 selects
                    // regions[effectId][2], flipped.
                    short[] region = regions[this.effectId][Math.abs(op[(i << 2) + 1]) - 1];
                    int index = op[i << 2];
                    Image sour;
                    if ((sour = effectImages[index]) != null) {
                        switch (this.mode) {
                            case 0: {
                                int tp = mirrorMode(op[i << 2], op[(i << 2) + 1]);

                                int px = Renderer.toScreenX(this.posX) + op[(i << 2) + 2];
                                int py = Renderer.toScreenY(this.posY) + op[(i << 2) + 3];

                                Renderer.drawRegion(g, region[0], region[1], region[2], region[3], px, py, tp, sour, true);

                                break;
                            }
                            case 1: {
                                int px, py;
                                // Negating the region sign toggles its flip, and x is reflected
                                // around posX. With the effect at screen x 50, an offset of 10 and
                                // a width of 20, the piece spans 60 to 80 in mode 0 but 20 to 40
                                // in mode 1.
                                int tp = mirrorMode(op[i << 2], -op[(i << 2) + 1]);

                                px = Renderer.toScreenX(this.posX) - op[(i << 2) + 2] - region[2];
                                py = Renderer.toScreenY(this.posY) + op[(i << 2) + 3];

                                Renderer.drawRegion(g, region[0], region[1], region[2], region[3], px, py, tp, sour, true);

                                break;
                            }
                        }


                    } else {
                        System.out.println("pic not exit er : " + op[i << 2]);
                    }
                }

                // At the end of the sequence the last frame is held and the effect stops, so each
                // effect plays once.
                if (++this.frameIndex >= frameSeq[this.effectId][this.seqIndex].length) {
                    this.frameIndex = frameSeq[this.effectId][this.seqIndex].length - 1;

                    stop();
                }
            }


        } catch (Exception e) {
            // If a table is missing or an index is out of range, control lands here before
            // frameIndex advances, so the same frame is tried again on the next call.
            System.out.println(" effect drawFrame er : " + e);
        }
    }

    final void stop() {
        seqIndex = stopValue;
    }

    protected final boolean isDone() {
        if (this.seqIndex != -1) {
            return false;
        }

        return true;
    }

    /**
     * Packs two signs into a transform code: a negative first argument adds 2 and a negative
     * second argument adds 1. For example, (5, -3) gives 1.
     */
    private static final int mirrorMode(int obj1, int i) {
        if ((obj1 >= 0) && (i >= 0)) {
            return 0;
        }
        if ((obj1 >= 0) && (i < 0)) {
            return 1;
        }
        if ((obj1 < 0) && (i >= 0)) {
            return 2;
        }

        return 3;
    }

    
    
}
