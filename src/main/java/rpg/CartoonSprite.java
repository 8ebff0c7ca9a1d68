/*
 * Abstract sprite that keeps a bottom-centre anchor in tileRow (x) and offsetY (y), moves it by
 * per-step deltas held in frameIndex and speed, and draws itself as a list of image parts.
 * Subclasses supply the tables through the abstract lookups. draw picks a part list from
 * getFrameIndex(direction) plus getFacingIndex() and reads four shorts per part. It fetches each
 * source rectangle with getPartFrame and each image with getPartImage, and mirrors placement by
 * getMode(). getBounds and collidesWith measure the same anchored box, width wide and height tall
 * above the anchor.
 */
package rpg;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class CartoonSprite extends Sprite2 {
    public static byte DEFAULT_KIND = (byte) 2;
    public byte mode = 0;

    /**
     * Writes x, y, width and height into the inherited bounds array and returns that same array,
     * so each call overwrites the previous result. With predict true the pending deltas are added
     * without moving, matching what advance would do; e.g. anchor (100, 200), width 16, height 24
     * gives {92, 176, 16, 24}.
     */
    public int[] getBounds(boolean predict) {
        int x = predict ? (tileRow + frameIndex) : tileRow;
        int y = predict ? (offsetY + speed) : offsetY;
        bounds[0] = x - (width >> 1);
        bounds[1] = y - height;
        bounds[2] = width;
        bounds[3] = height;
        return bounds;
    }

    /**
     * Commits the same deltas that getBounds(true) previews, so a caller can test the predicted
     * box first and only then move.
     */
    public void advance() {
        tileRow += frameIndex;
        offsetY += speed;
    }

    public void setPosition(int x, int y) {
        this.tileRow = x;
        this.offsetY = y;
    }

    /**
     * Sets both animTick and frameCount; of the two, only animTick feeds getFacingIndex.
     */
    public void setFacing(int facing) {
        animTick = facing;
        frameCount = facing;
    }

    /**
     * Mirroring mode for draw: 0 places parts as stored, 1 mirrors horizontally, 2 vertically, 3
     * both. It returns 0 here, so parts are drawn unmirrored unless a subclass overrides it.
     */
    int getMode() {
        return 0;
    }

    abstract short getPart(int index);

    abstract short[] getFrameParts(int index);

    abstract short[] getPartFrame(int index, int index2);

    abstract Image getPartImage(int index);

    abstract int getFrameIndex(int index);

    /**
     * Maps the signs of x and y to 0..3: both non-negative gives 0, only y negative 1, only x
     * negative 2, both negative 3. draw passes the result to drawRegion as the quadrant.
     */
    private static final int quadrant(int x, int y) {
        return x >= 0 ? (y >= 0 ? 0 : 1) : (y >= 0 ? 2 : 3);
    }

    public void draw(Graphics g) {
        //w 记录出错时执行到的步骤
        int w = 0;
        int spX = 0;
        int spY = 0;
        int offset = 0;
        try {
            // A negative tileCol hides the sprite and nothing is drawn.
            if (tileCol < 0) return;
            short headTemp = getPart(getFrameIndex(direction) + getFacingIndex());
            // The sign of the selected entry is dropped; only its magnitude picks the part list.
            short nead[] = getFrameParts(Math.abs(headTemp));
            w = 1;

            //每个部件占 4 个 short
            for (int headIndex = 0; headIndex < (nead.length >> 2); headIndex++) {

                // Each part is four shorts: signed image index, signed frame index, x offset, y
                // offset. The source rectangle is looked up by frame index first, then image
                // index.
                short detail[] = getPartFrame(nead[(headIndex << 2) + 1], nead[(headIndex << 2)]);
                w = 2;
                Image img = getPartImage(Math.abs(nead[(headIndex << 2)]));

                w = 3;
                // 设置偏移位移 xy
                switch (getMode()) {

                    case 0: {
                        w = 4;
                        offset = quadrant(nead[(headIndex << 2)], nead[(headIndex << 2) + 1]);
                        spX = GameData.toScreenX(tileRow) + nead[headIndex * 4 + 2];
                        spY = GameData.toScreenY(offsetY) + nead[headIndex * 4 + 3];
                    }
                    break;
                    case 1: {
                        w = 5;
                        // Mirroring left-right flips the offset and subtracts the part width, so
                        // the part lands on the other side of the anchor: anchor screen x 100,
                        // offset 5, width 10 gives 85, spanning 85..95 instead of 105..115.
                        offset = quadrant(nead[(headIndex << 2)], -nead[(headIndex << 2) + 1]);
                        spX = GameData.toScreenX(tileRow) - nead[headIndex * 4 + 2] -
                                detail[2];
                        spY = GameData.toScreenY(offsetY) + nead[headIndex * 4 + 3];
                    }
                    break;
                    case 2: {
                        offset = quadrant(-nead[(headIndex << 2)], nead[(headIndex << 2) + 1]);
                        spX = GameData.toScreenX(tileRow) + nead[headIndex * 4 + 2];
                        // Same mirroring on the vertical axis, subtracting the part height
                        // instead.
                        spY = GameData.toScreenY(offsetY) - nead[headIndex * 4 + 3] -
                                detail[3];
                    }
                    break;
                    case 3: {
                        offset = quadrant(-nead[(headIndex << 2)], -nead[(headIndex << 2) + 1]);
                        spX = GameData.toScreenX(tileRow) - nead[headIndex * 4 + 2] -
                                detail[2];
                        spY = GameData.toScreenY(offsetY) - nead[headIndex * 4 + 3] -
                                detail[3];
                    }

                    break;
                }

                //图层绘制
                if (tileCol == 27 && img == null) {
                    System.out.println("null");
                }
                // A part with no image is skipped after its position is computed, and the
                // remaining parts still draw.
                if (img == null) {
                    continue;
                }

                w = 6;
                GameData.drawRegion(g,
                        detail[0], //psX
                        detail[1], //psY
                        detail[2], //width
                        detail[3], //height
                        spX, spY, //起点坐标
                        offset, //哪个象限
                        img, false);

            }
        } catch (Exception ex) {
            // Any exception abandons the remaining parts for this frame; w reports the last step
            // reached.
            System.out.println(" paint er : " + ex + " bug :" + w + " retnCartoonList() : " +

                    getFacingIndex() + " status :" + direction);


        }
    }


    //朝向
    int getFacingIndex() {
        // Facing offset added to getFrameIndex(direction): animTick 1 gives 1, 2 or 3 give 2, and
        // 0 or any other value gives 0.
        switch (animTick) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
            case 3:
                return 2;
        }
    }

    //判断给定矩形是否与自身包围盒重叠
    boolean collidesWith(int[] bounds) {

        // Two ranges overlap when the span they cover together is shorter than their summed
        // lengths, and strict less-than means boxes that only touch do not collide. E.g. own x
        // 92..108 (width 16) against bounds x 100, width 20: the span 92..120 is 28, below 36, so
        // the x ranges overlap.
        int minX, maxX, minY, maxY;
        int w0 = width >> 1;
        int h = height;
        if (bounds[0] < tileRow - w0) {
            minX = bounds[0];
            maxX = tileRow + w0;
        } else {
            minX = tileRow - w0;
            maxX = bounds[0] + bounds[2];
        }
        if (bounds[1] < offsetY - h) {
            minY = bounds[1];
            maxY = offsetY;
        } else {
            minY = offsetY - h;
            maxY = bounds[1] + bounds[3];
        }
        return maxX - minX < bounds[2] + width && maxY - minY < bounds[3] + h;
    }
}
