/*
 * Draws the bottom dialog box with its portraits and typed text, splits dialog scripts into
 * sentences and wrapped lines, runs a camera shake, and sends the player through exits, warps and
 * item triggers once a screen transition ends. Static fields carry state between these calls.
 * currentMessage consumes levelName and sets dialogOnLeft, faceSetIndex and headFaceIndex, which
 * drawDialogFrame reads. wrapText fills dialogPages and lineCount, and drawTypewriterText pages
 * through them with caretPos and caretOffset until clearDialog resets them. setShake loads timers
 * that resetScene uses up frame by frame, and processInput acts only after ScreenEffects reports a
 * finished odd mode.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Constants {
  static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
  /**
   * Width of one sample character in smallFont; drawShadowedString multiplies it by the string
   * length to size its clip, so every character is taken to be this wide.
   */
  static final int chineseCharWidth = GameCanvas.smallFont.stringWidth("\u534b");
  static int gameState;
  static int dialogMode2;
  static int faceSetIndex;
  static int headFaceIndex;
  static int fadeTimer;
  static int flashTimer2;
  static int pauseTimer;
  static int delayTimer;
  static int rewardTotal;
  static int dropTimer;
  static PlayerData player;
  static Assets assets;
  /**
   * Row 0 is indexed by PlayerData.talkingActor in clearDialog.
   */
  static Actor[][] actors = new Actor[2][30];
  /**
   * Indexed by PlayerData.pendingExit; each entry gives an exit's event flag, cutscene and target
   * map, position and state.
   */
  static ActorStats[] effects = new ActorStats[8];
  /**
   * Indexed by Item2.activeIndex; each entry gives a triggered flag, a cutscene, a target and a
   * follow-up command.
   */
  static Item2[] bulletSlots = new Item2[12];
  static Item2 battlePanel = new Item2();
  static Item2 bottomLayer = new Item2();
  static ScreenEffects audioHandle = new ScreenEffects();
  static String[][] textTable = null;
  static byte lastCommand;
  static boolean gameWon;
  static boolean hasKey;
  static boolean dialogOnLeft = true;
  /**
   * Remaining dialog script; currentMessage removes one sentence per call and isTextEmpty tests
   * whether any is left.
   */
  static String levelName;
  /**
   * Holds the number of lines per page (set from pageColumn), not a character count.
   */
  static int charsPerPage;
  static int pageIndex;
  /**
   * Index in dialogPages of the line being revealed; caretOffset below counts how many of its
   * characters are shown.
   */
  static int caretPos = 0;
  static int caretOffset = 0;
  /**
   * Set once the last line of the current page is fully shown.
   */
  static boolean pageBreak;
  static int lineCount;
  /**
   * Wrapped lines of the current message; wrapText can store at most 20.
   */
  static String[] dialogPages = new String[20];
  static int frameCounter2;
  static int frameCounter3 = 0;

  public static void drawHeadFaces(Graphics graphics, int x, int y) {
    try {
      int scaleXNow = 0;
      int scaleYNow = 0;
      int quaIndex = 0;
      // Each frame in the table is a run of four values per piece: two that pick the source region
      // and flip, then x and y offsets, so the piece count is length / 4.
      for (int i = 0, n = (pathTable[3][frameCounter2]).length >> 2; i < n; i++) {
        final short[] o = getFaceFrame(pathTable[3][frameCounter2][i * 4 + 1],
            pathTable[3][frameCounter2][i * 4]);
        Image im = Assets.faceImages[0]; // 贴图
        // The signs of the first two values choose the transform; for example (-3, 2) gives
        // quadrant 2.
        quaIndex = quadrantOf(pathTable[3][frameCounter2][(i << 2)],
            pathTable[3][frameCounter2][(i << 2) + 1]);
        scaleXNow = x + pathTable[3][frameCounter2][i * 4 + 2];
        scaleYNow = y + pathTable[3][frameCounter2][i * 4 + 3];
        if (im != null)
          Assets.drawRegion(graphics, o[0], o[1], o[2], o[3], scaleXNow, scaleYNow, quaIndex, im, true);
      }
    } catch (Exception e) {
      System.out.println(" draw Head face : " + e + " headFaceIndex :" + headFaceIndex);
    }
  }

  static short[] getFaceFrame(final int faceAction, final int type) {
    // faceAction is 1-based and may be negative; for example -3 gives action 2, which reads
    // spawnTable[type][8..11] as x, y, width, height.
    final int action = Math.abs(faceAction) - 1;
    final short[] ret = new short[4];
    for (int idx = 0, len = ret.length; idx < len; ++idx)
      ret[idx] = spawnTable[type][(action << 2) + idx];
    return ret;
  }

  /**
   * 根据NPC编号获取NPC大图贴图
   * 
   * @param head
   *          NPC编号
   */
  public static Image getArtImage(int head) {
    return Assets.portraitImages[head];
  }

  /**
   * Returns 0 when both are non-negative, 1 for x >= 0 and y < 0, 2 for x < 0 and y >= 0, and 3
   * when both are negative.
   */
  private static final int quadrantOf(final int x, final int y) {
    if (x >= 0 && y >= 0)
      return 0;
    else if (x >= 0 && y < 0)
      return 1;
    else if (x < 0 && y >= 0)
      return 2;
    else
      return 3;
  }

  public static void drawDialogFrame(final Graphics g) {
    // The box fills the bottom 64 rows of the 240x320 screen; each fillRect is one pixel smaller
    // at top and bottom, which leaves a striped border around the dark blue area starting at row
    // 263.
    g.setClip(0, 0, 240, 320);
    g.setColor(0xA88828); // 边框色
    g.fillRect(0, 320 - 64, 240, 64);
    g.setColor(0x000000); // 边框色黑色
    g.fillRect(0, 320 - 63, 240, 62);
    g.setColor(0xA88828); // 边框色
    g.fillRect(0, 320 - 62, 240, 60);
    g.setColor(0x182840); // 深蓝色
    g.fillRect(0, 320 - 61, 240, 58);
    g.setColor(0x000000); // 边框色黑色
    g.fillRect(0, 320 - 60, 240, 56);
    g.setColor(0x182840);// 深蓝色
    g.fillRect(0, 320 - 59, 240, 54);
    g.setColor(0x000000); // 边框色黑色
    g.fillRect(0, 320 - 58, 240, 52);
    g.setColor(0x182840);// 背景色深蓝色
    g.fillRect(0, 320 - 57, 240, 50);
    // 画边框边角
    g.drawImage(Assets.frameCorner, 0, 320 - Assets.frameCorner.getHeight() * 2, 20);
    Assets.drawRegion(g, 0, 0, Assets.frameCorner.getHeight(), Assets.frameCorner.getHeight(), 0,
        320 - Assets.frameCorner.getHeight(), 2, Assets.frameCorner, true);
    Assets.drawRegion(g, 0, 0, Assets.frameCorner.getHeight(), Assets.frameCorner.getHeight(),
        240 - Assets.frameCorner.getHeight(), 320 - Assets.frameCorner.getHeight() * 2, 1,
        Assets.frameCorner, true);
    Assets.drawRegion(g, 0, 0, Assets.frameCorner.getHeight(), Assets.frameCorner.getHeight(),
        240 - Assets.frameCorner.getHeight(), 320 - Assets.frameCorner.getHeight(), 3,
        Assets.frameCorner, true);
    g.setClip(0, 0, 240, 320);

    try {
      // 绘制对话框左右头像
      if (dialogMode2 != 7 && faceSetIndex < 12) {
        if (dialogOnLeft) {
          if (faceSetIndex < 6) {
            // Indices 0 to 2 use the animated face built from the frame table; 3 to 5 draw a whole
            // portrait image above the box.
            switch (faceSetIndex) {
            case 0:
              drawHeadFaces(g, 41, 256);
              // Expression 1 on face 0 is held for 7 calls and then goes back to expression 0.
              if (headFaceIndex == 1 && (++frameCounter3) >= 7) {
                headFaceIndex = 0;
                frameCounter3 = 0;
              }
              break;
            case 1:
            case 2:
              drawHeadFaces(g, 41, 256);
              break;
            default:
              g.drawImage(Assets.portraitImages[faceSetIndex], 0,
                  320 - 64 - Assets.portraitImages[faceSetIndex].getHeight(), 20);
              break;
            }
          } else {
            // Portraits from index 6 on the left side go through drawRegion with transform 1,
            // their bottom edge on row 256, the top of the box.
            Assets.drawRegion(g, 0, 0, Assets.portraitImages[faceSetIndex].getWidth(),
                Assets.portraitImages[faceSetIndex].getHeight(), 0,
                256 - Assets.portraitImages[faceSetIndex].getHeight(), 1, Assets.portraitImages[faceSetIndex],
                true);
          }
        } else {
          if (faceSetIndex < 6) {
            switch (faceSetIndex) {
            case 0:
            case 1:
            case 2:
              // The animated face on the right is placed at 240 - portrait width + 84.
              drawHeadFaces(g, 240 - Assets.portraitImages[faceSetIndex].getWidth() + 84,
                  320 - 64);
              break;
            default:
              Assets.drawRegion(g, 0, 0, Assets.portraitImages[faceSetIndex].getWidth(),
                  Assets.portraitImages[faceSetIndex].getHeight(),
                  240 - Assets.portraitImages[faceSetIndex].getWidth(),
                  256 - Assets.portraitImages[faceSetIndex].getHeight(), 1,
                  Assets.portraitImages[faceSetIndex], true);
              break;
            }
          } else {
            g.drawImage(Assets.portraitImages[faceSetIndex], 240 - Assets.portraitImages[faceSetIndex].getWidth(),
                256 - Assets.portraitImages[faceSetIndex].getHeight(), 20);
          }
        }
      }
    } catch (Exception e) {
      System.out.println(" drawDialogFrame : " + e + "  headIndex :" + faceSetIndex);
    }

  }

  /**
   * 取出对话文本中的下一句。每句开头三个字符为控制符：第1位为 0 时头像在左侧，
   * 第2位 a-n 为头像编号，第3位数字为表情编号
   **/
  public static String currentMessage() {
    // The three control characters are read from the start of levelName, then the scan looks for
    // the first newline. For example "0b2Hi\n1c0Yo" puts the face on the left, sets face 1 and
    // expression 2, returns "Hi" and leaves "1c0Yo". Without a newline the rest after the prefix
    // is returned and levelName becomes empty.
    String s = null;
    for (int i = 0; i < levelName.length(); i++) {
      if (levelName.charAt(0) <= '9') {
        // Only '0' puts the face on the left; any other character up to '9' puts it on the right.
        if ((((int) levelName.charAt(0)) - 48) == 0) {
          dialogOnLeft = true;
        } else {
          dialogOnLeft = false;
        }
      }
      if (levelName.charAt(1) >= 'a' && levelName.charAt(1) <= 'n') {
        // 'a' maps to 0 and 'n' to 13.
        faceSetIndex = ((int) levelName.charAt(1)) - 97;
      }

      if (levelName.charAt(2) <= '9' && levelName.charAt(2) >= '0')
        // 表情编号
        headFaceIndex = (((int) levelName.charAt(2)) - 48);
      if (levelName.charAt(i) == '\n') { // 每遇到换行符，就将之前的段话赋值给发送内容。
        s = levelName.substring(3, i);
        levelName = levelName.substring(i + 1);
        return s;
      } else if (i == levelName.length() - 1) {
        s = levelName.substring(3);
        levelName = "";
        return s;
      }
    }
    return levelName;
  }

  /**
   * 逐字显示对话文本 pageColumn 一页行数 fontOfStringWidth 折行宽度 indexOfFont 行间距
   * type 1 当前行直接显示完整 2 当前页直接显示完整 modeColorString 文字颜色模式
   */
  public static final void drawTypewriterText(Graphics g, String _semaText, int dstX, int dstY,
      int pageColumn, int fontOfStringWidth, int indexOfFont, int type, int modeColorString) {
    String con = null;
    charsPerPage = pageColumn;
    // Wrapping runs once per message, while lineCount is still 0; clearDialog sets it back to 0.
    if (lineCount == 0) {
      wrapText(_semaText, smallFont, fontOfStringWidth);
    }
    if (type == 1) {// 当前行直接显示完整
      caretOffset = dialogPages[caretPos].length();
    } else if (type == 2) {
      caretPos = charsPerPage - 1 + pageIndex * charsPerPage;
      if (caretPos >= lineCount) {
        caretPos = lineCount - 1;
        caretOffset = dialogPages[caretPos].length();
      } else
        caretOffset = dialogPages[caretPos].length();
    }
    // A finished line moves the caret to the next line unless it is the last of the page, which
    // sets pageBreak; running past the end of the text clamps to the last line. Otherwise one more
    // character is shown per call.
    if (caretOffset >= dialogPages[caretPos].length()) {
      if (caretPos < charsPerPage - 1 + pageIndex * charsPerPage) {
        ++caretPos;
        caretOffset = 0;
      } else
        pageBreak = true;
      if (caretPos >= lineCount) {
        caretPos = lineCount - 1;
        caretOffset = dialogPages[caretPos].length();
        pageBreak = true;
      }
    } else
      ++caretOffset;
    g.setClip(0, 0, 240, 320);
    con = dialogPages[caretPos].substring(0, caretOffset);
    // Row within the page: earlier rows of the page are drawn whole, then the partly revealed line
    // below them, each row font height plus indexOfFont apart.
    int pos = caretPos % charsPerPage;
    for (int i = 0; i < pos; i++) {
      drawColoredText(g, dialogPages[i + pageIndex * charsPerPage], dstX, dstY
          + i * (smallFont.getHeight() + indexOfFont), modeColorString, 0xFF0000);
    }
    drawColoredText(g, con, dstX, dstY + pos * (smallFont.getHeight() + indexOfFont),
        modeColorString, 0xFF0000);
  }

  /**
   * 按宽度将文本拆分为多行存入 dialogPages，遇到换行符时强制换行
   */
  public static void wrapText(String str, Font font, int pageWidth) {
    // textIndex1 starts at 1 and then keeps the previous line's length, so each search starts near
    // the last break.
    int textIndex1 = 1;
    String textString = str;
    int jump = 0;
    while (!textString.equals("")) {
      int lineEnd = textString.indexOf("\n");
      // 换行符之前的文字超出宽度时按宽度折行
      if (lineEnd > 0 && font.stringWidth(textString.substring(0, lineEnd)) > pageWidth) {
        lineEnd = -1;
      }
      search: {
        if (lineEnd == -1) {
          // When the remainder is shorter than the previous line, all of it is taken as one line.
          if (textIndex1 > textString.length()) {
            lineEnd = textString.length();
          } else {
            // 从上一行的长度开始向前或向后寻找恰好放得下的位置
            lineEnd = textIndex1;
            // Step -1 shrinks a prefix that is too wide and +1 grows one that fits.
            int step = font.stringWidth(textString.substring(0, lineEnd - jump)) > pageWidth ? -1 : 1;
            if (lineEnd < textString.length()) {
              do {
                // Stops where the prefix fits but one more character does not; the prefix is cut
                // short by jump, the count of braces passed, so braces do not use up width.
                if (font.stringWidth(textString.substring(0, lineEnd - jump)) <= pageWidth
                    && font.stringWidth(textString.substring(0, lineEnd + 1 - jump)) > pageWidth) {
                  break search;
                }
                // 控制符 { } 不计入宽度
                if (textString.charAt(lineEnd) == '{' || textString.charAt(lineEnd) == '}') {
                  jump++;
                }
                lineEnd += step;
              } while (lineEnd != textString.length());
              jump = 0;
            }
          }
        }
      }
      textIndex1 = lineEnd;
      lineCount++;
      dialogPages[lineCount - 1] = textString.substring(0, lineEnd);
      if (lineEnd == textString.length()) {
        textString = "";
        jump = 0;
        continue;
      }
      textString = textString.substring(lineEnd);
      // A newline right at the break is dropped so the next line does not start with it.
      if (textString.substring(0, 1).equals("\n")) {
        jump = 0;
        textString = textString.substring(1);
      }
    }
  }

  static boolean isTextEmpty() {
    if (levelName.equals(""))
      return true;
    return false;
  }

  /**
   * 绘制带边框的标题文字
   */
  static void drawHeadLabel(Graphics g, int idx) {
    g.setClip(0, 0, 240, 320);
    drawBorderBox(g, 30, 96, 180, 20 + 5);
    g.setColor(0xFFFF); // 文字颜色
    // Joins two entries of row 76, columns 144 and 42 + idx, centred at x 120 with anchor 17.
    g.drawString(textTable[76][0 + 6 * 24] + textTable[76][18 + 6 * 4 + idx],
        120, 96 + 10 + 1, 17);
  }

  static void clearDialog() {
    try {
      charsPerPage = 0;
      pageIndex = 0;
      caretPos = 0;
      caretOffset = 0;
      pageBreak = false;
      lineCount = 0;
      // A fresh array drops the lines of the previous message.
      dialogPages = null;
      dialogPages = new String[20];
      // -1 means no actor is talking; otherwise that actor goes back to its default state.
      if (PlayerData.talkingActor != -1) {
        actors[0][PlayerData.talkingActor].state = actors[0][PlayerData.talkingActor].defaultState;
      }
      System.gc();
    } catch (Exception e) {
      System.out.println(" dialogClear : " + e);
    }
  }

  static void setShake(int amplitude_I, int amplitude_J, int duration_I, int duration_J, int step) {
    // amplitude_I moves the camera on X and amplitude_J on Y; the durations count sign flips and
    // step is the number of frames between flips.
    fadeTimer = amplitude_I;
    flashTimer2 = amplitude_J;
    pauseTimer = duration_I;
    delayTimer = duration_J;
    rewardTotal = step;
    dropTimer = 0;
  }

  static void resetScene() {
    // Each call moves the camera by the current amplitude and flips its sign every rewardTotal
    // frames. Both axes count down the same dropTimer, which starts at 0, so the first call flips
    // at once: setShake(2, 0, 3, 0, 4) moves X by +2 once, then -2 for four frames, then +2 for
    // four.
    if (delayTimer > 0) {
      Assets.cameraY += flashTimer2;
      if ((--dropTimer) <= 0) {
        flashTimer2 = -flashTimer2;
        --delayTimer;
        dropTimer = rewardTotal;
      }
    }
    if (pauseTimer > 0) {
      Assets.cameraX += fadeTimer;
      if ((--dropTimer) <= 0) {
        dropTimer = rewardTotal;
        fadeTimer = -fadeTimer;
        --pauseTimer;
      }
    }
  }

  /**
   * 绘制带阴影的文字
   */
  public static void drawShadowedString(Graphics g, String s, int dstX, int dstY, int color,
      int anchor) {
    int fontColor = color;
    // Anchors 17 (centred) and 20 (top-left) get a clip of the estimated width; any other anchor
    // keeps the current clip.
    int pageColumn = chineseCharWidth * s.length();
    switch (anchor) {
    case 17:// HC
      g.setClip(dstX - pageColumn / 2, dstY, pageColumn, smallFont.getHeight());
      break;
    case 20:
      g.setClip(dstX, dstY, pageColumn, smallFont.getHeight());
      break;
    }
    g.setColor(0x000000);
    // A black copy one pixel down and right is drawn first, so the coloured text sits on a shadow.
    g.drawString(s, dstX + 1, dstY + 1, anchor);
    g.setColor(fontColor);
    g.drawString(s, dstX, dstY, anchor);
  }

  // 生成指定透明度的纯色像素数组
  public static int[] buildFadeBuffer(int fontbgColorLineHeight, int i, int half, int fontColor) {
    int[] a = new int[fontbgColorLineHeight * i];
    for (int j = 0; j < fontbgColorLineHeight * i; ++j) {
      // The alpha goes in the top byte, so half should be 0 to 255 and fontColor 24-bit RGB; for
      // example half 128 and 0x182840 give 0x80182840.
      a[j] = (half << 24) | fontColor;
    }
    return a;
  }

  /**
   * 场景过渡结束后处理出口、传送和事件
   */
  private void processInput() {
    // Mode -1 means no transition is running.
    if (ScreenEffects.mode == -1) {
      return;
    }
    // Only one of exit, warp and item trigger is handled per call, in that order.
    if (ScreenEffects.mode % 2 == 1 && ScreenEffects.finished) {
      if (PlayerData.pendingExit != -1) {
        // 根据出口编号进行相关处理
        if (effects[PlayerData.pendingExit].eventFlag() >= 0
            && ActorStats.eventFlags[effects[PlayerData.pendingExit].eventFlag()] <= 0) {
          if (isActionAvailable(effects[PlayerData.pendingExit].cutsceneId())) {// 判断过场动画是否可播放
            enterCartoon(effects[PlayerData.pendingExit].cutsceneId());// 可播放 则进入过场动画
            ActorStats.eventFlags[effects[PlayerData.pendingExit].eventFlag()] = 1;// 设置结束标记不会再进入这里
          } else {
            handlePointer(effects[PlayerData.pendingExit].targetMap(), effects[PlayerData.pendingExit].targetX(),
                effects[PlayerData.pendingExit].targetY(), effects[PlayerData.pendingExit].targetState());// 否则直接切换场景
          }
        } else if (effects[PlayerData.pendingExit].targetMap() == 47) {
          if (isActionAvailable(7) && ActorStats.eventFlags[10] == 0) {// 进入过场动画 7
            enterCartoon(7);
            ActorStats.eventFlags[10] = 1;
          } else {
            handlePointer(effects[PlayerData.pendingExit].targetMap(), effects[PlayerData.pendingExit].targetX(),
                effects[PlayerData.pendingExit].targetY(), effects[PlayerData.pendingExit].targetState());
          }
        } else if (effects[PlayerData.pendingExit].targetMap() == 41) {
          if (isActionAvailable(25) && ActorStats.eventFlags[25] == 0) {// 进入过场动画 25
            enterCartoon(25);
            ActorStats.eventFlags[25] = 1;
          } else {
            handlePointer(effects[PlayerData.pendingExit].targetMap(), effects[PlayerData.pendingExit].targetX(),
                effects[PlayerData.pendingExit].targetY(), effects[PlayerData.pendingExit].targetState());
          }
        } else if (effects[PlayerData.pendingExit].targetMap() == 27) {
          if (isActionAvailable(26) && ActorStats.eventFlags[26] == 0) {// 进入过场动画 26
            enterCartoon(26);
            ActorStats.eventFlags[26] = 1;
          } else {
            handlePointer(effects[PlayerData.pendingExit].targetMap(), effects[PlayerData.pendingExit].targetX(),
                effects[PlayerData.pendingExit].targetY(), effects[PlayerData.pendingExit].targetState());
          }
        } else {
          handlePointer(effects[PlayerData.pendingExit].targetMap(), effects[PlayerData.pendingExit].targetX(),
              effects[PlayerData.pendingExit].targetY(), effects[PlayerData.pendingExit].targetState());// 正常进入下个场景
        }
        // Cleared so the same exit is not handled again on the next frame.
        PlayerData.pendingExit = -1;
      } else if (Actor.pendingWarp != null) {
        // pendingWarp holds map, x, y and direction in that order.
        player.setPosition(Actor.pendingWarp[1], Actor.pendingWarp[2]);
        player.setDirection(Actor.pendingWarp[3]);
        Assets.currentMap = Actor.pendingWarp[0];
        gameState = 0;
        resetState();
        setScene(4);
        Actor.pendingWarp = null;
        ScreenEffects.reset();
      }
      else if (Item2.activeIndex != -1) {
        // The first use of an item slot plays its cutscene; later uses move the player to the
        // slot's target.
        if (!bulletSlots[Item2.activeIndex].isTriggered()) {
          bulletSlots[Item2.activeIndex].setTriggered(true);
          enterCartoon(bulletSlots[Item2.activeIndex].eventCutscene());
        } else {
          handlePointer(bulletSlots[Item2.activeIndex].targetMap(), bulletSlots[Item2.activeIndex].targetX(),
              bulletSlots[Item2.activeIndex].targetY(), bulletSlots[Item2.activeIndex].targetState());
        }
        lastCommand = (byte) bulletSlots[Item2.activeIndex].nextCommand();
        Item2.activeIndex = -1;
      }
    }
  }

  /**
   * 将玩家移到指定场景的指定位置；场景不变时只移动玩家和镜头
   */
  static void handlePointer(int sceneNumber, int x, int y, int force) {
    // The position is set in every case before the scene is chosen.
    player.posX = x;
    player.posY = y;
    if (Assets.currentMap != sceneNumber) { //进入新场景
      Assets.currentMap = sceneNumber;
      // Map -1 is the world map; arriving at (106, 60) there at quest stage 3 sets gameWon.
      if (Assets.currentMap == -1) { //进入大地图
        if (x == 106 && y == 60 && GameData.questStage() == 3) {
          gameWon = true;
        }
        battlePanel.place(0, x, y);
        bottomLayer.moveTo(x, y);
        setMenuSelect(15);
        ScreenEffects.start(0);
      } else {//进入其他小地图
        // force becomes both the action and the state on the new map.
        player.action = force;
        player.state = force;
        setScene(4);
        setMenuSelect(0);
        ScreenEffects.reset();
      }
    } else { //场景内移动
      player.action = 1;
      player.state = 1;
      player.setAnimation((byte) 1);
      // Centres the camera on the player: 120 and 160 are half the 240x320 screen.
      Assets.cameraX = x - 120;
      Assets.cameraY = y - 160;
      Assets.refreshCamera();
      ScreenEffects.start(0);
    }
  }

  /**
   * 判断过场动画是否满足播放条件
   */
  static boolean isActionAvailable(int actionNumber) {
    boolean judged = false;
    // Ids not listed return false; 13, 18, 21 and 32 are always playable, and the rest depend on
    // story or quest flags, hasKey or PlayerData.countOf(2).
    switch (actionNumber) {
    case 4:
      if (GameData.storyFlags[0] == 1) {
        judged = true;
      }
      break;
    case 5:
      if (GameData.questStage() == 1) {
        judged = true;
      }
      break;
    case 7:
      if (GameData.questFlags[2] == 1) {
        judged = true;
      }
      break;
    case 8:
      if (GameData.questFlags[3] == 1) {
        judged = true;
      }
      break;
    case 13:
      judged = true;
      break;
    case 15:
      if (GameData.questFlags[4] == 1 && hasKey == true) {
        judged = true;
      }
      break;
    case 18:
      judged = true;
    case 21:
      judged = true;
      break;
    case 25:
      if (PlayerData.countOf(2) >= 1) {
        judged = true;
      }
      break;
    case 26:
      if (GameData.questStage() == 9) {
        judged = true;
      }
      break;
    case 29:
      if (GameData.questStage() == 11) {
        judged = true;
      }
      break;
    case 32:
      judged = true;
    }
    return judged;
  }

  static void endDialog(int sceneNumber) {
    openDialog(sceneNumber);
    setMenuSelect(6);
  }
}
