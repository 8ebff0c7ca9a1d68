/*
 * Shared static state and drawing helpers for a 240×240 screen. They cover a dialog box with a
 * side portrait and a typewriter text reader, a camera shake, and dispatch of pending slot, door
 * and demo actions into scene changes or cutscenes. Dialog text flows from dialogScript through
 * nextDialogLine, which strips a three-character header per record. drawDialogText then wraps the
 * text once through wrapText into dialogLines and reveals one more character on each call.
 * clearDialog must run before the next text so wrapping happens again. setShake loads counters
 * that updateShake spends frame by frame on GameData.camX and camY.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Screen {

    final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one character in the small font, which drawShadowText multiplies by the string
     * length to size its clip.
     */
    final static int chineseCharWidth = smallFont.stringWidth("\u534b");
    static int gameState;
    static int nextScreen;
    static int headIndex;
    static int headFaceIndex;
    /**
     * Shake state written by setShake: effectCount is the vertical step, effectTimer the
     * horizontal step, flashTimer and hitCount the vertical and horizontal reversals left,
     * shakeInterval the calls between reversals, and shakeTimer the countdown both axes share.
     */
    static int effectCount; 
    static int effectTimer; 
    static int flashTimer; 
    static int hitCount; 
    static int shakeInterval;  
    static int shakeTimer; 
    static Enemy player; 
    static GameData assets;
    /** 游走动作组 */
    static Walker[][] actorGroups = new Walker[2][30];
    /**
     * Indexed by Enemy.pressedSlot in handleInput; each slot's getters supply either a cutscene id
     * or the scene, position and cartoon arguments for onPointerEvent.
     */
    static Sprite[] actionSlots = new Sprite[8];
    /** 门 **/
    static Door[] effects = new Door[12];

    static Door effectPool = new Door(); 
    static Door bottomLayer = new Door(); 

    static WeatherEffects hud = new WeatherEffects();
    
    /**
     * Rows are read as textTable[76][index] by drawHeaderText.
     */
    static String[][] textTable = null;
    
    static byte fightTypeIndex; 
    static boolean gameWon;
    static boolean hasKeyItem;
    static boolean facingRight = true; // 转向标志
    /**
     * Raw script: records separated by newlines, each starting with three header characters that
     * nextDialogLine reads.
     */
    static String dialogScript; 
    /**
     * Used as the number of wrapped lines shown per page, despite its name.
     */
    static int charsPerLine; 
    static int dialogPage;
    /**
     * dialogLine indexes dialogLines for the line being revealed, and dialogCaretPos counts how
     * many of its characters are shown.
     */
    static int dialogLine = 0; 
    static int dialogCaretPos = 0; 
    static boolean dialogDone; 
    /**
     * Count of wrapped lines; zero means the current text has not been wrapped yet.
     */
    static int dialogLength; 
    /**
     * wrapText fills this from index 0 upward, with room for 20 lines.
     */
    static String[] dialogLines = new String[20]; 
    static int headFrameTimer = 0; 

    /**
     * The box top, 240 − 64 = 176, so portraits placed at FACE_TOP_Y sit directly on the dialog
     * box.
     */
    final static int FACE_TOP_Y   = 176;
    final static int DIALOG_BOX_HEIGHT = 64;
    /**
     * Paints the box over the bottom 64 rows, then a portrait chosen by headIndex on the side
     * chosen by facingRight.
     */
    public static void drawDialogFrame(Graphics g) {
        int frameColor = 11044904;
        g.setClip(0, 0, 240, 240);
        g.setColor(frameColor);
        g.fillRect(0, 240 - DIALOG_BOX_HEIGHT, 240, DIALOG_BOX_HEIGHT);
        g.setColor(0);
        // Each later fill starts one row lower and ends one row higher than the one before,
        // alternating colors, so the stacked fills leave striped one-pixel borders around an inner
        // panel from y 183 to 232.
        g.fillRect(0, 240 - 63, 240, 62);
        g.setColor(11044904);
        g.fillRect(0, 240 - 62, 240, 60);
        g.setColor(1583168);
        g.fillRect(0, 240 - 61, 240, 58);
        g.setColor(0);
        g.fillRect(0, 240 - 60, 240, 56);
       
        g.setColor(1583168);
        g.fillRect(0, 240 - 59, 240, 54);
        
        g.setColor(0);
        g.fillRect(0, 240 - 58, 240, 52);

        g.setColor(1583168);
        g.fillRect(0, 240 - 57, 240, 50);
     
        // The bar image's top is placed twice its own height above the bottom edge.
        g.drawImage(GameData.bottomBarImage, 0, 240 - GameData.bottomBarImage.getHeight()*2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 240);
        try {
            // No portrait is drawn while nextScreen is 7 or for head indexes 12 and above.
            if (nextScreen == 7 || headIndex >= 12)
                return;
            if (facingRight) {
                if (headIndex < 6) {
                    switch (headIndex) {
                    case 0:
                        drawHeadFace(g, 0 + 41, FACE_TOP_Y);
						// Face 1 on head 0 falls back to face 0 after seven draws, counted by
						// headFrameTimer.
						if (headFaceIndex == 1) {
							++headFrameTimer;
							if (headFrameTimer >= 7) {
								headFaceIndex = 0;
								headFrameTimer = 0;
							}
						}
                        break;
                    case 1:
                    case 2:
                        drawHeadFace(g, 0 + 41, FACE_TOP_Y);
                        break;
                    default:
                        // Heads 3 to 5 are drawn at the left edge, bottom-aligned to the box top.
                        g.drawImage(GameData.headImages[headIndex], 0,
                                    240 - DIALOG_BOX_HEIGHT -
                                    GameData.headImages[headIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                } else {
                    GameData.drawScaledImage(g, 0, 0, GameData.headImages[headIndex].getWidth(), GameData.headImages[headIndex].getHeight(), 0, FACE_TOP_Y - GameData.headImages[headIndex].getHeight(), 1, GameData.headImages[headIndex], false);
                }
            } else {
                // Facing left puts portraits against the right edge at x = 240 − image width.
                if (headIndex < 6) {
                    switch (headIndex) {
                    case 0:
                    case 1:
                    case 2:
                        // For heads 0 to 2 on this side, the x offset is computed from the current
                        // head's image width plus 84.
                        drawHeadFace(g, 240 - GameData.headImages[headIndex].getWidth() + 84, 240 - DIALOG_BOX_HEIGHT);
                        break;
                    default:
                        GameData.drawScaledImage(g, 0, 0, GameData.headImages[headIndex].getWidth(), GameData.headImages[headIndex].getHeight(), 240 - GameData.headImages[headIndex].getWidth(), FACE_TOP_Y - GameData.headImages[headIndex].getHeight(), 1, GameData.headImages[headIndex], false);
                        break;
                    }
                } else {
                    g.drawImage(GameData.headImages[headIndex],
                                240 - GameData.headImages[headIndex].getWidth(),
                                FACE_TOP_Y - GameData.headImages[headIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }catch (Exception e) {
            System.out.println(" drawDialogFrame : " + e + "  headIndex :" +headIndex );
        }

    }

    /**
     * Sign quadrant where zero counts as non-negative: (0,0)→0, (5,−1)→1, (−2,0)→2, (−1,−1)→3.
     */
    private static final int quadrant(int dx, int dy) {
        if (dx >= 0 && dy >= 0)
            return 0;
        if (dx >= 0 && dy < 0)
            return 1;
        if (dx < 0 && dy >= 0)
            return 2;
        return 3;
    }

    /***
     * 下一行对话
     */
    public static String nextDialogLine() {
        Object dialogRecord = null;
        for (int i = 0; i < dialogScript.length(); ++i) {
            if (dialogScript.charAt(0) <= '9') {
                if (dialogScript.charAt(0) == '0') {
                    facingRight = true;
                } else {
                    facingRight = false;
                }
            }
            if (dialogScript.charAt(1) >= 'a' && dialogScript.charAt(1) <= 'n') {
                headIndex = (dialogScript.charAt(1) - 'a');
            }
			if (dialogScript.charAt(2) <= '9' && dialogScript.charAt(2) >= '0')
				headFaceIndex = (dialogScript.charAt(2) - '0');            
			if (dialogScript.charAt(i) == '\n') {
				dialogRecord = dialogScript.substring(3, i);
				dialogScript = dialogScript.substring(i + 1);
				return (String) dialogRecord;
			}
			if (i == dialogScript.length() - 1) {
				dialogRecord = dialogScript.substring(0);
				dialogScript = "";
				return (String) dialogRecord;
			}
		}
		return dialogScript;
	}

	/***
	 * 对话的内容
	 */
	public final static void drawDialogText(Graphics g, String s, int x, int y, int apostasisLine, int maxLIneWith,
			int perline, int keyCode, int color) {
		// From here on, apostasisLine is the number of lines per page, and maxLIneWith is the wrap
		// width in pixels.
		charsPerLine = apostasisLine;
		if (dialogLength == 0) {
			wrapText(s, smallFont, maxLIneWith);
		}
		if (keyCode == 1) {
			dialogCaretPos = dialogLines[dialogLine].length();
		} else if (keyCode == 2) {
			dialogLine = (charsPerLine - 1) + dialogPage * charsPerLine;
			if (dialogLine >= dialogLength) {
				dialogLine = dialogLength - 1;
				dialogCaretPos = dialogLines[dialogLine].length();
			} else {
				dialogCaretPos = dialogLines[dialogLine].length();
			}
		}

		// When the line is fully shown, move to the next line unless it is the page's last line,
		// in which case the page is done. dialogPage itself is never changed here.
		if (dialogCaretPos >= dialogLines[dialogLine].length()) {
			if (dialogLine < (charsPerLine - 1) + dialogPage * charsPerLine) {
				++dialogLine;
				dialogCaretPos = 0;
			} else {
				dialogDone = true;
			}

			// Stepping past the last wrapped line pins the caret at the end of that line and marks
			// the text done.
			if (dialogLine >= dialogLength) {
				dialogLine = dialogLength - 1;
				dialogCaretPos = dialogLines[dialogLine].length();
				dialogDone = true;
			}

		} else {
			++dialogCaretPos;
		}

		g.setClip(0, 0, 240, 240);
		s = dialogLines[dialogLine].substring(0, dialogCaretPos);

		int tem = dialogLine % charsPerLine;
		for (int i = 0; i < tem; i++) {
			drawColoredText(g, dialogLines[i + dialogPage * charsPerLine], x, y + i * (smallFont.getHeight() + perline), color, 0xff0000);
		}
		drawColoredText(g, s, x, y + tem * (smallFont.getHeight() + perline), color, 0xff0000);
	}
    /**
     * Greedy wrapper that appends lines to dialogLines and raises dialogLength for each. A newline
     * ends a line early when the text before it is narrower than the width. Otherwise the search
     * starts at the previous line's length (1 at first) and steps one character at a time, up or
     * down. It stops where the prefix fits and one more character does not. At 12 px per character
     * and width 100, it settles on 8 characters (96 px), since 9 would be 108 px.
     */
    public static void wrapText(String s, final Font font, final int lineWidthPx) {
        String remaining = s;
        int lastEnd = 1;
        // Braces met while stepping raise bracketOffset, so later measurements use a prefix
        // shorter by that many characters. It resets at a newline or the end of the text.
        int bracketOffset = 0;
        while (!remaining.equals("")) {
            int bestEnd = remaining.indexOf("\n");
            if (bestEnd > 0 && font.stringWidth(remaining.substring(0, bestEnd - 1)) >= lineWidthPx) {
                bestEnd = -1;
            }
            if (bestEnd == -1) {
                // A remainder shorter than the previous line's length is taken whole as the final
                // line.
                if (lastEnd > remaining.length()) {
                    bestEnd = remaining.length();
                } else {
                    bestEnd = lastEnd;
                    final int direction = (font.stringWidth(remaining.substring(0, bestEnd - bracketOffset)) > lineWidthPx) ? -1 : 1;
                    if (bestEnd < remaining.length()) {
                        while (true) {
                            if (font.stringWidth(remaining.substring(0, bestEnd - bracketOffset)) <= lineWidthPx && font.stringWidth(remaining.substring(0, bestEnd + 1 - bracketOffset)) > lineWidthPx) {
                                break;
                            }
                            // braces are markup and take no width
                            if(remaining.charAt(bestEnd) == '{' || remaining.charAt(bestEnd) == '}'){
                            	bracketOffset ++;
                            }
                            bestEnd += direction;
                            if (bestEnd == remaining.length()) {
                            	bracketOffset = 0;
                                break;
                            }
                        }
                    }
                }
            }
            lastEnd = bestEnd;
            ++dialogLength;
            dialogLines[dialogLength - 1] = remaining.substring(0, bestEnd);
            if (bestEnd == remaining.length()) {
                remaining = "";
                bracketOffset = 0;
            } else {
                remaining = remaining.substring(bestEnd);
                // The newline that ended a line is dropped. A text that starts with a newline
                // yields an empty line first.
                if (remaining.substring(0, 1).equals("\n")) {
                	bracketOffset = 0;
                    remaining = remaining.substring(1);
                }
            }
        }
    }
    /**
     * True once nextDialogLine has consumed the last record.
     */
    static boolean isDialogEmpty() {
		if (dialogScript.equals("")) {
			return true;
		}
		return false;
	}
    
    /**
     * Draws a 180×25 box at y 96, horizontally centered. The title is two textTable entries
     * joined, drawn in cyan with anchor 17 (TOP | HCENTER) at the screen's center column.
     */
    static void drawHeaderText(Graphics g, int titleIndex) {
        g.setClip(0, 0, 240, 240);
        int TITLE_Y     = FACE_TOP_Y - 80;   // 标题顶部Y坐标
        drawBox(g, 30, TITLE_Y, 180, 25);
        g.setColor(65535);
        g.drawString(new StringBuffer().append(textTable[76][144]).append(textTable[76][42 + titleIndex]).toString(), 120, TITLE_Y+1 + 10, 17);
    }

	/**
	 * 清空对话文本
	 */
	static void clearDialog() {
		// Resets the reader so the next drawDialogText call wraps afresh, and swaps in an empty
		// 20-line array. When Enemy.targetIndex is set, that first-group walker's idleTimer is
		// copied into savedTimer.
		try {
			charsPerLine = 0;
			dialogPage = 0;
			dialogLine = 0;
			dialogCaretPos = 0;
			dialogDone = false;
			dialogLength = 0;
			dialogLines = null; // 设置为null
			dialogLines = new String[20];
			if (Enemy.targetIndex != -1) {
				actorGroups[0][Enemy.targetIndex].savedTimer = actorGroups[0][Enemy.targetIndex].idleTimer;
			}
			System.gc(); // 调用GC
		} catch (Exception e) {
			System.out.println(" dialogClear : " + e);
		}
	}

    /**
     * Parameters map by position, not by name: the first is the vertical step, the second the
     * horizontal step, the third the vertical reversals, the fourth the horizontal reversals, and
     * the fifth the calls between reversals.
     */
    static void setShake(int interval_ct, int intervalY_ct, int count, int intervalX, int paramInterval) {
        effectCount = interval_ct;
        effectTimer = intervalY_ct;
        flashTimer = count;
        hitCount = intervalX;
        shakeInterval = paramInterval;
        shakeTimer = 0;
    }
    /**
     * 屏幕震动
     */
    static void updateShake() {
        if (hitCount > 0) {
            GameData.camX += effectTimer;
            --shakeTimer;
            if (shakeTimer <= 0) {
                effectTimer = -effectTimer;
                --hitCount;
                shakeTimer = shakeInterval;
            }
        }

        if (flashTimer > 0) {
            GameData.camY += effectCount;
            --shakeTimer;
            if (shakeTimer <= 0) {
                shakeTimer = shakeInterval;
                effectCount = -effectCount;
                --flashTimer;
            }
        }
    }
    
    public void onIdle2() {}

    /**
     * The clip is estimated as character count × chineseCharWidth. Only anchors 17 (centered) and
     * 20 (left) set it; any other anchor keeps the caller's clip. The black copy one pixel
     * down-right draws first, so it shows as a shadow under the text.
     */
    public static void drawShadowText(Graphics g, String str, int x, int y, int color, int anchor) {
    	int length = chineseCharWidth * str.length();
        switch (anchor) {
        case 17:
            g.setClip(-(length / 2) + x, y, length, smallFont.getHeight());
            break;
        case 20:
        	g.setClip(x, y, length, smallFont.getHeight());
            break;
        }
        g.setColor(0);
        g.drawString(str, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    /**
     * Builds an ARGB buffer. opacity fills the top byte and rgb is ORed below it, so rgb should
     * stay within 24 bits; opacity 128 with rgb 0 gives 0x80000000 in every pixel.
     */
    public static int[] createPixels(int width, int height, int opacity, int rgb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < width * height; ++i) {
            pixels[i] = ((opacity << 24) | rgb);
        }
        return pixels;
    }

    /**
     * Acts only when hud.mode is odd and its fade has finished. At most one pending source is
     * handled per call, in priority order: a pressed slot, then demo parameters, then a door
     * action; each is cleared once handled.
     */
    private void handleInput() {
    	if (hud.mode == -1) return;
        if (hud.mode % 2 != 1 || !hud.fadeDone) return;
        if (Enemy.pressedSlot != -1) {
        	// A slot with a non-negative offsetX whose Sprite.buffer flag is still at most zero
        	// gets one cutscene. If its lifetime id is unlocked, that cartoon plays and the flag
        	// is set to 1, so later presses travel via onPointerEvent instead.
        	if(actionSlots[Enemy.pressedSlot].getOffsetX() >= 0 && Sprite.buffer[actionSlots[Enemy.pressedSlot].getOffsetX()] <= 0){
        		if (isActionUnlocked(actionSlots[Enemy.pressedSlot].getLifetime())) {
        			enterCartoon(actionSlots[Enemy.pressedSlot].getLifetime());
        			Sprite.buffer[actionSlots[Enemy.pressedSlot].getOffsetX()] = 1;
        		} else {
                    onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(), actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
                }				
			} else if(actionSlots[Enemy.pressedSlot].getSpeed() == 47){
				if (isActionUnlocked(7) && Sprite.buffer[10] == 0) {
					enterCartoon(7);
					Sprite.buffer[10] = 1;
				} else {
					onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
							actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
				}
			} else if (actionSlots[Enemy.pressedSlot].getSpeed() == 41) {
				if (isActionUnlocked(25) && Sprite.buffer[25] == 0) {
					enterCartoon(25);
					Sprite.buffer[25] = 1;
				} else {
					onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
							actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
				}
			} else if (actionSlots[Enemy.pressedSlot].getSpeed() == 27) {
				if (isActionUnlocked(26) && Sprite.buffer[26] == 0) {
					enterCartoon(26);
					Sprite.buffer[26] = 1;
				} else {
					onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
							actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
				}
			} else {
				onPointerEvent(actionSlots[Enemy.pressedSlot].getSpeed(), actionSlots[Enemy.pressedSlot].getRange(),
						actionSlots[Enemy.pressedSlot].getPower(), actionSlots[Enemy.pressedSlot].getPose());
			}
            Enemy.pressedSlot = -1;
        } else if (Walker.demoParams != null) {
            // demoParams holds the scene id at 0, the position at 1 and 2, and the facing at 3;
            // the scene is rebuilt before it is cleared.
            player.setPosition(Walker.demoParams[1], Walker.demoParams[2]);
            player.setFacing(Walker.demoParams[3]);
            GameData.sceneId = Walker.demoParams[0];
            gameState = 0;
            resetScene();
            setScreen2(4);
            Walker.demoParams = null;
            hud.reset();
        } else if (Door.pendingAction != -1) {
            // A door plays its cutscene on the first trigger and sets the mirrored flag, so later
            // triggers move the player through onPointerEvent. fightTypeIndex takes the door's
            // destination in both cases.
            if (!effects[Door.pendingAction].isMirrored()) {
            	effects[Door.pendingAction].setMirrored(true);
                enterCartoon(effects[Door.pendingAction].getDoorId());
            } else {
                onPointerEvent(
                    effects[Door.pendingAction].getFrameX(),
                    effects[Door.pendingAction].getFrameY(),
                    effects[Door.pendingAction].getFrameW(),
                    effects[Door.pendingAction].getDirection());
            }
            fightTypeIndex = (byte)effects[Door.pendingAction].getDestination();
            Door.pendingAction = -1;
        }
    }

    /**
     * Stores the target as tileRow = actionId and offsetY = subAction. A different scene id either
     * enters scene −1, which starts effects, menu 15 and a fade, or loads the new scene with
     * cartoonId as its animation values. The same scene only recenters the camera: actionId 200
     * gives camY 80, since 120 is half the screen.
     */
    static void onPointerEvent(int sceneId, int actionId, int subAction, int cartoonId) {
        player.tileRow = actionId;
        player.offsetY = subAction;
        if (GameData.sceneId != sceneId) {
            GameData.sceneId = sceneId;
            if (GameData.sceneId == -1) {
            	 // This exact target at quest step 3 is the one path here that sets gameWon.
            	 if (actionId == 106 && subAction == 60 && QuestManager.getStep() == 3) {
					gameWon = true;
				}
				effectPool.init(0, actionId, subAction);
                bottomLayer.setPosition(actionId, subAction);
                setMenuSelection(15);
                hud.startFade(0);
            } else {
                player.offsetX = player.animTick = cartoonId;
                setScreen2(4);
                setMenuSelection(0);
                hud.reset();
            }
        } else {
        	player.offsetX = player.animTick = 1;
        	player.setStatus((byte) 1);
            GameData.camY = actionId - 120;
            GameData.camX = subAction - 120;
            GameData.refreshCamera();
            hud.startFade(0);
        }
    }
    
    /**
     * Ids 13, 18, 21 and 32 are always unlocked; other listed ids depend on quest flags, progress
     * or step. Unlisted ids return false.
     */
    static boolean isActionUnlocked(int x) {
    	switch(x){
        case 4:
            if (QuestManager.flags[0] == 1) {
                return true; 
            }
            break;
        case 5:
            if (QuestManager.getStep() == 1) {
                return true;
            }
            break;
        case 7:
            if (QuestManager.progress[2] == 1) {
                return true;
            }
            break;
        case 8:
            if (QuestManager.progress[3] == 1) {
                return true;
            }
            break;
        case 13:
            return true;
        case 15:
            if (QuestManager.progress[4] == 1 && hasKeyItem) {
                return true;
            }
            break;
        case 18:
            return true;
        case 21:
            return true;
        case 25:
            // When no type-2 count is found, control falls through into case 26 and unlocks at
            // quest step 9.
            if (Enemy.sumCountByType(2) >= 1) {
                return true;
            }
        case 26:
            if (QuestManager.getStep() == 9) {
                return true;
            }
            break;
        case 29:
            // A false check here falls through into case 32, so id 29 returns true at any step.
            if (QuestManager.getStep() == 11) {
                return true;
            }
        case 32:
            return true;
    	}
        return false;
    }

	/**
	 * The dialog opens first, and menu selection 6 is set after it.
	 */
	public static void applyOption(int dialogId) {
		openDialog(dialogId);
		setMenuSelection(6);
	}

}
