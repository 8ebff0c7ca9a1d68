package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Constants {

    //<editor-fold defaultstate="collapsed" desc=" các biến hỗ trợ vẽ">
    final static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Shared buffer that toTileCoords returns. Every call overwrites it, so a caller must use the
     * values before the next call.
     */
    static int[] cursorAnim = new int[2]; //mảng chứa tọa độ ô x,y do toTileCoords trả về
    //</editor-fold>

    static int attackCooldown, lastScene, gameState, idleTimer, unitsInPlay, iconFlag, blinkTimer2, cameraY;
    /**
     * Entries are party slots (0..2) indexed by CartoonActor.currentIndex in issueOrders and
     * resolveAttack.
     */
    static byte[] activeSlots;  //danh sách các ID của unit vào trận
    static int cursorA, blinkToggle = 0, counter, bonusState;

    //<editor-fold defaultstate="collapsed" desc=" Các đối tượng nhân vật(assets) ">
    static PlayerData player;       //dữ liệu người chơi
    static Assets assets;             //file tài nguyên in game
    static FightView eventHandler;      //đối tượng quản lý các sự kiện đánh lộn
    static CartoonActor[] partyMembers = new CartoonActor[3]; //nhóm nhân vật tham chiến
    static Actor[][] actors = new Actor[2][30]; //mảng chứa các đối tượng NPC theo loại
    static Ally[] allies = new Ally[3]; //mảng chứa các đối tượng nhân vật đồng minh
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Các đối tượng dạng Element ">
    static Item[] actors2 = new Item[30]; //mảng chứa các món đồ trang bị
    static ActorStats[] effects = new ActorStats[8]; //các đối tượng khối vật
    static Item2[] bulletSlots = new Item2[12];
    static Item2 battlePanel = new Item2();
    static ScreenEffects audioHandle = new ScreenEffects();
    static Panel[] barriers = new Panel[3]; //mảng chứa các đối tượng panel
    static HazardSprite hero = new HazardSprite();
    //</editor-fold>

    static String[][] textTable = null;

    static byte selection;
    /**
     * Replaced by resetState2 with a 13-entry starting set.
     */
    static byte[] cardFlags = new byte[13];
    static boolean gameWon, hasMissile, isClear;

    //<editor-fold defaultstate="collapsed" desc=" bảng dữ liệu ">
    static short[] costs = {20, 30, 40, 60, 80, 100, //chi phí dùng chiêu của nhân vật 0
        30, 45, 60, 90, 120, 150, //chi phí dùng chiêu của nhân vật 1
        30, 60, 80, 100, 150, 200 //chi phí dùng chiêu của nhân vật 2
    };

    //effect variables
    static int collectBarWidth = 0, collectFrame = 0;
    static boolean collecting = false;


    //</editor-fold>
    //=========================================================================================================================
    //                                          vẽ HỘP THOẠI HAI DÒNG CHỮ
    //=========================================================================================================================

    private void drawDialog(Graphics g) {

        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        //vẽ nội dung dialog
        drawOutlinedText(g, textTable[76][146], 0xFFFFFF, 0xFF0000, 120, (320 >> 1) - 35, Graphics.TOP | Graphics.HCENTER, boldFont);
        // Both lines are centered at x 120, at y 125 and y 150.
        drawOutlinedText(g, textTable[76][147], 0xFFFFFF, 0xFF0000, 120, (320 >> 1) - 10, Graphics.TOP | Graphics.HCENTER, boldFont);

    }
    //=========================================================================================================================
    //                                          vẽ BẢN ĐỒ NHỎ
    //=========================================================================================================================

    static final int[] toTileCoords(int x, int y) {

        //x, y : tọa độ trên bản đồ, thu nhỏ 10 lần
        cursorAnim[0] = x / 10;
        cursorAnim[1] = y / 10;
        return cursorAnim;
    }

    private void drawMiniMap(Graphics g) {

        // The minimap is the map scaled down 10 times. For example, a boxWidth of 2400 gives 240
        // px. originY puts the map's bottom edge at y 292.
        int mapWidth = Assets.boxWidth / 10;
        int mapHeight = Assets.boxHeight / 10;
        int originX = 5;
        int originY = 292 - mapHeight;

        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.fillRect(originX, originY, mapWidth, mapHeight);
        g.setColor(0x000FFF);
        // The 2 px inset on each side leaves a white border around the blue fill.
        g.fillRect(originX + 2, originY + 2, mapWidth - 4, mapHeight - 4);

        //vẽ vị trí nhân vật hiện tại
        g.setClip(0, 0, 240, 320);
        g.setColor(0x30FF00);

        // playerTile is cursorAnim itself, so it is read before the next toTileCoords call.
        int[] playerTile = toTileCoords(player.heroX, player.heroY);
        // Alternates the marker size between 3 and 5 each frame. Subtracting half the size (1 or
        // 2) centers it on the player's tile.
        blinkToggle = (byte) (blinkToggle <= 3 ? 5 : 3);
        g.fillRoundRect(originX + playerTile[0] - blinkToggle / 2,
                originY + playerTile[1] - blinkToggle / 2,
                blinkToggle, blinkToggle, 8, 8);

        //vẽ các vị trí NPC
        g.setColor(0xFF0C00);

        // Every entry of actors[1] must be non-null. NPC dots are drawn from their top-left
        // corner, not centered.
        for (int i = 0; i < actors[1].length; i++) {
            if (actors[1][i].isActive()) {

                int[] actorTile = toTileCoords(actors[1][i].x, actors[1][i].y);
                g.fillRoundRect(originX + actorTile[0], originY + actorTile[1], 2, 2, 8, 8);
            }
        }

        //vẽ các khối vật
        g.setColor(0);

        // Every one of the 8 effects must be non-null. Position and size are scaled by 10 like the
        // map.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].isVisible()) {
                g.fillRect(originX + effects[i].getX() / 10,
                        originY + effects[i].getY() / 10, effects[i].getWidth() / 10, effects[i].getHeight() / 10);
            }
        }
    }

    //=========================================================================================================================
    //                                          GAME UPDATE
    //=========================================================================================================================
    public void updateBoss() {
        // Any exception in a frame is logged and the rest of the frame is skipped, including the
        // transitionProgress step.
        try {
            switch (gameState) {
                case 0:
                case 1:
                case 10:
                case 12:
                case 13:
                    updateWorld();
                    break;
                case 2:
                    onHide();
                    break;
                case 4:
                    onIdle();
                    break;
                case 6:
                case 11:
                    drawCursors();
                    break;
                case 7:
                    SmeltMenu.onHide();
                    break;
                case 14:
                    onSkipped();
                    break;
                case 15:
                    ScreenEffects.advance();
                    battlePanel.update();
                    // Empties every bullet slot whose count has reached 0, once per frame.
                    for (int i = 0; i < bulletSlots.length; i++) {
                        if (bulletSlots[i].getCount() == 0) {
                            bulletSlots[i].clear();
                        }
                    }
                    break;

                case 17:

                    // The bar grows 1 per frame and is clamped at 28, so starting from 0 it fills
                    // after 28 frames. collecting is then set and is not cleared here.
                    // collectFrame keeps counting.
                    collectFrame++;
                    collectBarWidth++;
                    if (collectBarWidth >= 28) {
                        collectBarWidth = 28;
                        collecting = true;
                    }
                    break;
            }

            // Advances by 2 every frame in every gameState, including states with no case above.
            ScreenEffects.transitionProgress += 2;

        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" updateGame er : ").append(e).toString());
        }
    }

    private void onSkipped() {
    }

    private void onIdle() {
    }
    //=========================================================================================================================
    //                                 QUẢN LÝ PHÍM VÀ ĐIỀU KHIỂN
    //=========================================================================================================================

    public void handleKeyPressed(int keyCode) {
        // States without a case (8, 13, 17 and others) ignore key presses.
        switch (gameState) {
            case 0:
            case 1:
                onKeyAction(keyCode);
                break;

            case 2:
                dispatchKey(keyCode);
                break;

            case 3:
                ShopScreen.handleInput(keyCode);
                break;

            case 4:
                // Any nonzero key leaves this screen for scene 3 and resets lastScene to 0. State
                // 5 below behaves the same.
                if (keyCode != 0) {
                    setScene(3);
                    lastScene = 0;
                }
                break;

            case 5:
                if (keyCode != 0) {
                    setScene(3);
                    lastScene = 0;
                }
                break;
            case 6:
            case 11:
                handleFireKey(keyCode);
                // The mask is released right after the fire handler, as keyReleased releases a
                // key, so a press in these states is also handled as a release in the same call.
                keyBuffer[3] &= ~keyCode;
                break;

            case 7:
                SmeltMenu.handleWeaponKey(keyCode);
                break;

            case 9:
                if (keyCode == 2048) {
                    setMenuSelect(0);
                }
                break;

            case 10:
            case 12:
            case 14:
                // Acts only on key 8192 when selection is not 2, and only when Actor.lastKey is
                // 39.
                if (selection != 2 && keyCode == 8192) {
                    switch (Actor.lastKey) {

                        case 39:
                            enterCartoon(36);
                            break;
                    }
                }
                break;
            case 15:
                battlePanel.handleKey(keyCode);
                break;
            case 16:
                SmeltMenu.handleRecipeKey(keyCode);
                break;

            case 18:
                keyPressed2(keyCode);
                break;
            case 19:
                saveToSlot(keyCode);
                break;
            case 20:
                keyReleased2(keyCode);
                break;
            case 21:
                if (keyCode != 0) {
                    // Any nonzero key returns from state 21 to state 7.
                    gameState = 7;
                }
                break;
        }

    }

    public void onPaused() {
    }

    //=========================================================================================================================
    //                        TRÌNH DUNG KHỞI ĐỘNG GAME
    //=========================================================================================================================
    void startGame() {

        // Order matters. initPlayerSlot reads Assets.labelTable and actors2, so loading and array
        // setup must come first. A failure at any step is logged, and the remaining steps are
        // skipped.
        try {
            Assets.loadAll();
            initArrays();
            PlayerData.initData();
            Assets.setMode(3);
            resetState2();
            ScreenEffects.reset();
            resetFade();
            Resources2.loadLevel(6);
            player.setPosition(150, 120, 1, 100);

            partyMembers[0].init(0, 1,
                    30, 216,
                    999, 999, 200, 100,
                    4, 5, 0, 500, 500, 0, 0, 100, 150, 6, 10);

            // partyMembers[0] must already exist for the init call above. Slots 1 and 2 are
            // replaced with fresh objects here.
            partyMembers[1] = new CartoonActor();
            partyMembers[2] = new CartoonActor();

            //khởi tạo trang bị cho nhân vật 0
            initPlayerSlot(0);
            // Runs last, after hero 0 has its equipment.
            enterCartoon(39);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("gameStar er : ").append(e).toString());
        }

    }

    /**
     * Equips the first free item of each pool on heroSlot, which must be 0, 1 or 2. Weapon and
     * armor pools are refilled for every slot, and the third pool depends on the slot.
     * equipped[heroSlot] holds [0] the slot-specific item, [1] the weapon and [2] the armor. Each
     * pool entry is an index into actors2, and pool[0] must be a valid index here.
     */
    static void initPlayerSlot(int heroSlot) {

        //khởi tạo vũ khí
        PlayerData.fillPool(Assets.labelTable[ShopScreen.categoryRanges[4][0]], PlayerData.weaponPool);
        //khởi tạo giáp
        PlayerData.fillPool(Assets.labelTable[ShopScreen.categoryRanges[3][0]], PlayerData.armorPool);

        switch (heroSlot) {
            case 0:
                //khởi tạo đồ phụ kiện cho nhân vật 0
                PlayerData.fillPool(Assets.labelTable[ShopScreen.categoryRanges[5][0]], PlayerData.accPool);
                //trang bị món đầu tiên hiện có
                PlayerData.equipped[heroSlot][0] = PlayerData.accPool[0];
                //cập nhật ảnh đồ phụ kiện đang trang bị
                partyMembers[0].accessoryId = actors2[PlayerData.equipped[heroSlot][0]].getId();
                //đặt trạng thái đã trang bị cho đồ phụ kiện
                actors2[PlayerData.accPool[0]].setInUse(true);
                //xóa đồ phụ kiện vừa trang bị khỏi pool
                PlayerData.accPool[actors2[PlayerData.accPool[0]].slot] = -1;
                //thu dọn, dời tất cả đồ còn lại lên trên
                PlayerData.compactPool(actors2, PlayerData.accPool, 0);

                break;

            case 1:
                //khởi tạo đồ cho nhân vật 1
                PlayerData.fillPool(Assets.labelTable[ShopScreen.categoryRanges[6][0]], PlayerData.relicPool);
                //trang bị món đầu tiên hiện có
                PlayerData.equipped[heroSlot][0] = PlayerData.relicPool[0];
                //cập nhật ảnh đồ đang trang bị
                partyMembers[1].accessoryId = actors2[PlayerData.equipped[heroSlot][0]].getId();

                //đặt trạng thái đã trang bị
                actors2[PlayerData.relicPool[0]].setInUse(true);
                //xóa món vừa trang bị khỏi pool
                PlayerData.relicPool[actors2[PlayerData.relicPool[0]].slot] = -1;
                //thu dọn, dời tất cả đồ còn lại lên trên
                PlayerData.compactPool(actors2, PlayerData.relicPool, 0);
                break;

            case 2:
                //khởi tạo đồ cho nhân vật 2
                PlayerData.fillPool(Assets.labelTable[ShopScreen.categoryRanges[7][0]], PlayerData.skillPool);
                //trang bị món đầu tiên hiện có
                PlayerData.equipped[heroSlot][0] = PlayerData.skillPool[0];
                //cập nhật ảnh đồ đang trang bị
                partyMembers[2].accessoryId = actors2[PlayerData.equipped[heroSlot][0]].getId();

                //đặt trạng thái đã trang bị
                actors2[PlayerData.skillPool[0]].setInUse(true);
                //xóa món vừa trang bị khỏi pool
                PlayerData.skillPool[actors2[PlayerData.skillPool[0]].slot] = -1;
                //thu dọn, dời tất cả đồ còn lại lên trên
                PlayerData.compactPool(actors2, PlayerData.skillPool, 0);
                break;
        }

        //trang bị vũ khí
        PlayerData.equipped[heroSlot][1] = PlayerData.weaponPool[0];
        //cập nhật ảnh vũ khí đang trang bị lên cho heroSlot tương ứng
        partyMembers[heroSlot].weaponId = actors2[PlayerData.equipped[heroSlot][1]].getId();

        //đặt trạng thái đã trang bị cho vũ khí
        actors2[PlayerData.weaponPool[0]].setInUse(true);
        //xóa vũ khí vừa trang bị khỏi pool
        PlayerData.weaponPool[actors2[PlayerData.weaponPool[0]].slot] = -1;
        //thu dọn, dời tất cả đồ còn lại lên trên
        PlayerData.compactPool(actors2, PlayerData.weaponPool, 0);

        //trang bị giáp
        PlayerData.equipped[heroSlot][2] = PlayerData.armorPool[0];
        //đặt trạng thái đã trang bị cho giáp
        actors2[PlayerData.armorPool[0]].setInUse(true);
        //cập nhật thông số nhân vật theo giáp đang trang bị
        partyMembers[heroSlot].setStat(actors2[PlayerData.equipped[heroSlot][2]].getLevel());
        //xóa giáp vừa trang bị khỏi pool
        PlayerData.armorPool[actors2[PlayerData.armorPool[0]].slot] = -1;
        //thu dọn, dời tất cả đồ còn lại lên trên
        PlayerData.compactPool(actors2, PlayerData.armorPool, 0);
    }

    /**
     * GameData is cleared before init. cardFlags gets a fresh array of the same length (13) as its
     * declaration. flowIndices becomes a new zeroed 3-entry array.
     */
    static void resetState2() {

        recordStartTime();
        Assets.turnCount = 0;
        GameData.clear();
        GameData.init();
        Assets.resetCounters(0);
        gameWon = false;
        CartoonActor.lastId = 0;
        cardFlags = new byte[]{2, 1, 0 ,1 , 1,1,1,1, 0, 0 ,1, 1 ,1};
        bonusState = 0;
        HazardSprite.flowIndices = new byte[3];
    }

    void drawBossLayer(Graphics g) {
       
    }
    //=========================================================================================================================
    //                                          vẽ MÀN HÌNH CHÍNH
    //=========================================================================================================================

    public void drawMainMenu(Graphics g) {

        // 15 stripes, 5 px each, starting at y 17 make a band down to y 92. It darkens toward both
        // edges.
        int[] stripeColor = {0x0C0808, 0x150D0D, 0x1D1212, 0x281919, 0x392323, 0x4A2D2D,
            0x4A2D2D, 0x4A2D2D, 0x4A2D2D, 0x4A2D2D, 0x392323, 0x281919, 0x1D1212, 0x150D0D, 0x0C0808};

        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        for (int i = 0; i < stripeColor.length; i++) {
            g.setColor(stripeColor[i]);
            g.fillRect(0, 17 + i * 5, 240, 5);
        }

        //vẽ vệt đánh dấu lựa chọn âm thanh
        drawButton(g, (240 >> 1) - 17, (Assets.soundState == 0) ? 131 : 167, 0x4A2D2D);

        //vẽ nội dung
        drawShadowedString(g, textTable[76][136], 240 >> 1, 47, 0xB88989, Graphics.TOP | Graphics.HCENTER);
        // Text rows sit 4 px below the marker positions 131 and 167 used for the two sound
        // options.
        drawShadowedString(g, textTable[76][137], 240 >> 1, 135, 0xB88989, Graphics.TOP | Graphics.HCENTER);
        drawShadowedString(g, textTable[76][138], 240 >> 1, 171, 0xB88989, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws a 34x20 block plus two 2 px lines. The top line runs from x 0 to x + 33. The bottom
     * line starts at x + 1 with width x + 33. For example, x = 103 spans 0..136 on top and
     * 104..240 below.
     */
    private void drawButton(Graphics g, int x, int y, int m_color) {
        g.setColor(m_color);
        g.fillRect(x, y, 34, 20);
        g.fillRect(0, y - 1, x + 33, 2);
        g.fillRect(x + 1, y + 19, x + 33, 2);
    }

    public void advanceStage() {
    }

    public void handleMenuKey(int key) {
        //sự kiện kiểm soát nút bật tắt âm thanh
        switch (key) {

            case 1:
            case 2:

                // Any nonzero soundState becomes 0, and 0 becomes 1.
                Assets.soundState = (Assets.soundState > 0) ? 0 : 1;
                break;

            // soundState 0 means sound on. applySound runs only when sound is being enabled.
            case 16:
            case 4096:
            case 8192:
                if (Assets.soundState == 0) {

                    Assets.soundOn = true;
                    Assets.applySound();
                } else {
                    Assets.soundOn = false;
                }
                //---
                ScreenEffects.initSnow();
                ScreenEffects.initRain();
                setScene(3);
                break;
        }
    }
    //=========================================================================================================================
    //                                          MENU PANEL FUNCTIONS
    //=========================================================================================================================

    static void resetBuffers() {
        cameraY = 0;
        blinkTimer2 = 0;
    }

    void drawMessageScreen(Graphics g) {

        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        //vẽ nội dung thông báo
        g.setColor(0xFF0000);
        // The two message lines are 20 px apart, centered horizontally.
        g.drawString(textTable[76][148], 240 >> 1, 140, Graphics.TOP | Graphics.HCENTER);
        g.drawString(textTable[76][149], 240 >> 1, 160, Graphics.TOP | Graphics.HCENTER);

    }

    //=========================================================================================================================
    //                                          TURN-BASED FIGHT SEGMENTS
    //=========================================================================================================================
    static void releaseIdleUnits() {
        // Living members that are done are reset to animation 0, 1 HP and action state 0.
        for (int i = 0; i < partyMembers.length; i++) {
            if (partyMembers[i].isAlive() && partyMembers[i].isDone()) {
                partyMembers[i].setAnim((byte) 0);
                partyMembers[i].curHp = 1;
                partyMembers[i].actionState = 0;
            }
        }
    }

    static boolean hasActiveUnits() {
        for (int i = 0; i < partyMembers.length; i++) {
            // When unitsInPlay is 2, this always returns false, whatever is selected.
            if (partyMembers[i].selected && unitsInPlay != 2) {
                return true;
            }
        }
        return false;
    }

    static boolean hasPendingActions() {
        // iconFlag bounds this loop, so it must not exceed allies.length (3).
        for (int i = 0; i < iconFlag; i++) {
            if (allies[i].isActive()) {
                if (allies[i].state != 0) {  //còn đang ở một trạng thái
                    return true;
                }
                if (!allies[i].anim.isDone()) { //còn trạng thái hoạt họa
                    return true;
                }
                if (!allies[i].move.isDone()) {//còn trạng thái di chuyển
                    return true;
                }
            }
        }
        //-------------------------
        for (int i = 0; i < barriers.length; i++) {
            if (!barriers[i].isDone()) {
                return true;
            }
        }
        //----------------------------
        for (int i = 0; i < partyMembers.length; i++) {
            if (partyMembers[i].isAlive() && !partyMembers[i].isDone()) {
                // States 0, 21 and 5 count as settled. Any other state of a living, unfinished
                // member keeps the turn waiting.
                if (partyMembers[i].state != 0 && partyMembers[i].state != 21 && partyMembers[i].state != 5) {
                    return true;
                }

                if (!partyMembers[i].move.isDone()) {
                    return true;
                }
                if (!partyMembers[i].anim.isDone()) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean containsUnit(int unit) {
        // Scans only the first iconFlag - Ally.count entries of unitIds. If that end is 0 or less,
        // the result is always false.
        int end = iconFlag - Ally.count;

        for (int i = 0; i < end; i++) {
            if (unit == Assets.unitIds[i]) {

                return true;
            }
        }
        return false;
    }

    static void issueOrders() {

        Ally.lastTime = Assets.frameTime;
        //kiểm soát các lệnh điều khiển
        switch (activeSlots[CartoonActor.currentIndex]) {
            case 0:

                partyMembers[0].startTime = Assets.frameTime;
                isClear = false;
                if (Ally.mode == 1) {
                    //chọn hoạt họa tấn công theo stage
                    switch (Assets.stageIndex) {
                        case 0:
                        case 5:
                            partyMembers[0].setAnim((byte) 15);

                            break;
                        case 2:
                            partyMembers[0].setAnim((byte) 1);

                            break;

                        case 4:
                            isClear = true;
                            partyMembers[0].setAnim((byte) 15);
                            break;
                    }

                } else {

                    partyMembers[0].setAnim((byte) 1);

                }

                break;
            case 1:
                //nhân vật 1 trong combat
                partyMembers[1].startTime = Assets.frameTime;
                isClear = false;
                if (Ally.mode == 1) {
                    switch (Assets.stageIndex) {

                        case 0:
                            partyMembers[1].setAnim((byte) 37);
                            break;

                        case 1:
                            partyMembers[1].setAnim((byte) 15);
                            break;
                        case 2:
                            partyMembers[1].setAnim((byte) 15);
                            break;
                        case 4:
                            isClear = true;
                            partyMembers[1].setAnim((byte) 15);
                            break;
                        case 5:
                            isClear = true;
                            break;
                    }


                } else {
                    partyMembers[1].setAnim((byte) 1);

                }

                break;
            case 2:
                //nhân vật 2 trong combat
                partyMembers[2].startTime = Assets.frameTime;
                isClear = false;
                if (Ally.mode == 1) {
                    switch (Assets.stageIndex) {
                        case 1:
                            partyMembers[2].setAnim((byte) 15);
                            break;
                        case 3:
                        case 5:
                            isClear = true;
                            partyMembers[2].setAnim((byte) 15);
                            break;
                    }

                } else {
                    partyMembers[2].setAnim((byte) 15);

                }


                break;

        }

        // Runs for every slot value, so the fight always moves to state 1 after an order, even
        // when no animation was set.
        eventHandler.changeState(1);
    }

    /**
     * Checks MP against costs[stageIndex + 6 * slot] and picks the fight state for this unit. For
     * example, slot 1 at stage 2 needs costs[8] = 60, and slot 2 at stage 3 needs costs[15] = 100.
     * stageIndex must stay within 0..5 so each slot reads its own row. MP is only compared here,
     * never deducted.
     */
    static void resolveAttack() {
        Assets.currentSlot = CartoonActor.currentIndex;
        hasMissile = false;
        switch (activeSlots[CartoonActor.currentIndex]) {
            case 0: //nếu nhân vật 0 tấn công
                if (partyMembers[0].curMp >= GameCanvas.costs[Assets.stageIndex]) {

                    if (Assets.stageIndex == 1 || Assets.stageIndex == 3) {
                        eventHandler.changeState(9);
                    } else {
                        if (Assets.stageIndex == 4) {
                            Assets.currentSlot = CartoonActor.currentIndex;
                            hasMissile = false;
                            isClear = true;
                            partyMembers[0].setAnim((byte) 15);
                            eventHandler.changeState(1);

                        } else {
                            eventHandler.changeState(4);
                        }
                    }



                } else { //không đủ mp
                    // With too little MP, only idleTimer is set. No fight state changes, so the
                    // turn stays with this unit.
                    idleTimer = 11;
                }
                break;
            case 1: //nếu nhân vật 1 tấn công
                if (partyMembers[1].curMp >= costs[Assets.stageIndex + 6]) {
                    switch (Assets.stageIndex) {
                        case 1:
                            eventHandler.changeState(9);
                            break;
                        case 3:
                            partyMembers[1].setAnim((byte) 52);
                            eventHandler.changeState(1);
                            break;
                        case 4:
                        case 5:
                            Assets.currentSlot = CartoonActor.currentIndex;
                            hasMissile = false;
                            isClear = true;
                            partyMembers[1].setAnim((byte) 15);
                            eventHandler.changeState(1);

                            break;

                        default:

                            eventHandler.changeState(4);

                    }


                } else { //không đủ mp
                    idleTimer = 11;
                }
                break;
            case 2: //nếu nhân vật 2 tấn công
                if (partyMembers[2].curMp >= GameCanvas.costs[Assets.stageIndex + 12]) {
                    switch (Assets.stageIndex) {
                        case 0:
                        case 2:
                            eventHandler.changeState(9);
                            break;
                        case 1:
                            eventHandler.changeState(4);
                            break;
                        case 3:
                        case 5:
                            Assets.currentSlot = CartoonActor.currentIndex;
                            hasMissile = false;
                            isClear = true;
                            partyMembers[2].setAnim((byte) 15);
                            eventHandler.changeState(1);
                            break;
                        case 4:
                            partyMembers[2].setAnim((byte) 43);
                            eventHandler.changeState(1);
                            break;
                        default:
                            eventHandler.changeState(9);
                            break;
                    }

                } else { //không đủ mp
                    idleTimer = 11;
                }
                break;
        }
    }

    //=========================================================================================================================
    //                                             thanh trạng thái các đồng đội
    //=========================================================================================================================
    static void drawPkStatusBars(Graphics g, int maxSize, boolean scaleIT, int y, int posY) {
        // Progress marker printed by the catch below, showing which drawing step threw.
        int lx = 0;
        try {
           
            int end = 0;
            int width = 0;
            int width2 = 0;
            int width3 = 0;
            int width4 = 0;
            int width5 = 0;
            int width6 = 0;
            int start = 0;
            int posX = 18, f1, f2, f3, barHeight;
            //đảo giá trị blinkToggle để thanh sp nhấp nháy
            blinkToggle = (blinkToggle > 0) ? 0 : 1;
            int width7 = 0;


            int width9 = 0;
            int width10 = 0;

            lx = 1;

            for (int i = 0; i < partyMembers.length; i++) {
                if (partyMembers[i].isAlive()) {

                    int width11 = 0;
                    width2 = 0;
                    width3 = 0;
                    width7 = 0;
                    // Bar length is maxSize * current / max with integer division. For example,
                    // maxSize 60, curHp 50 and maxHp 200 give 15. A max of 0 throws, and the catch
                    // logs it with the current lx.
                    width4 = (maxSize * partyMembers[i].curHp) / partyMembers[i].maxHp;
                    width6 = (maxSize * partyMembers[i].curMp) / partyMembers[i].maxMp;
                    width5 = (maxSize * partyMembers[i].curSp) / partyMembers[i].maxSp;

                    lx = 2;

                    //xóa clip
                    g.setClip(0, 0, 240, 320);

                    //tạo thông số cho từng chế độ màn hình
                    if (scaleIT) {
                        f1 = 45;
                        f2 = 80;
                        f3 = y;
                        width = 61;
                        end = 80;
                        barHeight = 2;
                    } else {
                        f1 = 25;
                        f2 = 80;
                        f3 = y;
                        width = 37;
                        end = 80;
                        barHeight = 5;
                    }

                    lx = 3;
                    //vẽ thanh hp
                    if (width4 > 0) {
                        g.setColor(0xFF2900);
                        g.fillRect(f1 + i * f2, f3 - 18, width4, barHeight);//thanh hp
                    }
                    //vẽ thanh mp
                    lx = 4;
                    if (width6 > 0) {
                        g.setColor(0x009EEA);
                        g.fillRect(f1 + i * f2, f3 - 10, width6, barHeight); //thanh mp
                    }
                    //vẽ thanh sp
                    lx = 5;
                    if (scaleIT && width5 > 0) {

                        // A full SP bar alternates green and white on every call because
                        // blinkToggle flips each call.
                        if (width5 == maxSize) {
                            if (blinkToggle == 0) {//nhấp nháy khi thanh sp đầy
                                g.setColor(0x58C10B);
                            } else {
                                g.setColor(0xFFFFFF);
                            }
                            g.fillRect(f1 + i * f2, f3, width5, 2);
                        } else {
                            g.setColor(0x58C10B);
                            g.fillRect(f1 + i * f2, f3, width5, 2);
                        }

                    }

                    //vẽ các con số
                    lx = 6;
                    g.setClip(0, 0, 240, 320);
                    // Right-aligns each number at x = width + 80 * i using 4 px wide digits. For
                    // example, curHp 150 in scaleIT mode starts at 61 - 12 = 49 for slot 0. Max
                    // values are shifted a further posX (18) to the right.
                    Assets.drawDigits(g, partyMembers[i].curHp, width - (String.valueOf(partyMembers[i].curHp).length() << 2) + end * i, posY - 18, 4, 5, Assets.fonts[19]);
                    lx = 7;
                    Assets.drawDigits(g, partyMembers[i].maxHp, width - (String.valueOf(partyMembers[i].maxHp).length() << 2) + posX + end * i, posY - 18, 4, 5, Assets.fonts[19]);
                    lx = 8;
                    Assets.drawDigits(g, partyMembers[i].curMp, width - (String.valueOf(partyMembers[i].curMp).length() << 2) + end * i, posY - 9, 4, 5, Assets.fonts[19]);
                    lx = 9;
                    Assets.drawDigits(g, partyMembers[i].maxMp, width - (String.valueOf(partyMembers[i].maxMp).length() << 2) + posX + end * i, posY - 9, 4, 5, Assets.fonts[19]);

                    lx = 10;
                    if (scaleIT) {
                        Assets.drawDigits(g, partyMembers[i].curSp, width - (String.valueOf(partyMembers[i].curSp).length() << 2) + end * i, posY, 4, 5, Assets.fonts[19]);
                        lx = 11;
                        Assets.drawDigits(g, partyMembers[i].maxSp, width - (String.valueOf(partyMembers[i].maxSp).length() << 2) + posX + end * i, posY, 4, 5, Assets.fonts[19]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" drawPkStatusBar er : ").append(e).append("  bug :").append(lx).toString());
        }
    }


}
