/*
 * Two-state switch sprite whose record puts type at index 1, followed by worldX, worldY and y. Its
 * state comes from GameCanvas.flagBytes[type], so type must index that array. The 19x25 frame at
 * source x 0 or 19 is drawn for kind 0 or 1 from one image shared by all instances.
 */
package minenor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToggleTrap extends Sprite {

    static Image toggleImage;

    static final byte STATE_OFF = 0;

    static final byte STATE_ON = 1;

    public void init(short[] data) {
        type = data[1];

        worldX = data[2];

        worldY = data[3];

        y = data[4];

        width = 19;

        height = 25;

        if (GameCanvas.flagBytes[type] == 1) {
            kind = 1;
        } else {
            kind = 0;
        }


        Image image = null;

        setVisible(true);
        loadToggleImage();
    }

    public void loadToggleImage() {
        try {
            // Loaded once for the class; after a failure it stays null and the next init retries.
            if (toggleImage == null) {

                toggleImage = Image.createImage(util.imagePath(3, "t3"));
            }
        } catch (Exception e) {
            System.out.println("loadTrapImage ==" + e);
        }
    }

    public void render(Graphics g) {
        g.setClip(0, 0, 240, 320);
        switch (kind) {
            case 0:

                Resources.drawSpriteFrame(g, 0, 0, 19, 25, Resources.toScreenX(worldX), Resources.toScreenY(worldY), toggleImage);
                break;
            case 1:
                Resources.drawSpriteFrame(g, 19, 0, 19, 25,Resources.toScreenX(worldX), Resources.toScreenY(worldY), toggleImage);
            default:
                break;
        }
    }
}
