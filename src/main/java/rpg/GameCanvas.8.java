/*
 * Routes each key press to a handler picked by the current screen state held in cameraY, and draws
 * a paged item list and a hero's gauges. cameraY is shared state: handlers move between screens by
 * assigning new values to it, and dispatchKey reads it on the next key. Most list handlers keep
 * two cursors in step, a visible row limited to six rows and an absolute index limited to the list
 * length. The system menu keeps a second level of state in cameraX, so a confirm prompt stays open
 * until the player accepts or backs out.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

// This file is one section of the GameCanvas class. It covers the key handling for the menus and the
// drawing of the item list and the gauges. Members declared in the other sections that this section uses:
//   public static void setScreen2(int)
//   public static void setMenuSelection(int)
//   public static void setCursorRow(int)
//   static void startTimer()
//   static void loadSave(int)
//   static void selectSlot(int)
//   static void drawTextLines(Graphics, String, int, int, int, int)
//   public static void drawShadowText(Graphics, String, int, int, int, int)
//   void handleKey4(int)
//   private void handleEquipKey(int)
//   private void handleEquipPageKey(int)
//   private void handleItemKey(int)
//   private void handleActionKey(int)
//   private void handleItemPageKey(int)
public class GameCanvas extends FullCanvas implements Runnable, GameFlags {
   /**
    * Screen state read by dispatchKey. Each handler below ends its screen by writing a new value
    * here, such as 0, 10, 12, 20, 21, 23 or 30.
    */
   static int cameraY = 0;
   static GameData assets;
   /**
    * Fixed three-entry party array, indexed directly by handleSellKey and through activePlayers
    * elsewhere.
    */
   static Hero[] heroes = new Hero[3];
   /**
    * Item slots. Enemy.ringSlots holds indexes into this array, with -1 marking an empty slot.
    */
   static EffectSlot[] equipment = new EffectSlot[15];
   static TrapTile mapLoader = null;
   static PatrolEnemy[] dialogs = null;
   static String[][] textTable = null;
   /**
    * Sixteen flag bytes. onSave sets one of them to 1, at the index returned by
    * mapLoader.nextSlot().
    */
   static byte[] flags = new byte[16];
   static int dialogPage;
   static int lastKey;
   /**
    * Two-option cursor for handleSubMenuKey. It only ever holds 0 or 1.
    */
   static int menuCursor;
   static int tabIndex;
   static int messageIndex;
   static int confirmIndex;
   /**
    * Tab or row selection that many handlers reuse. Each handler sets its own range, such as 0..1,
    * 0..2, or a position in activePlayers.
    */
   static int activeTab;
   /**
    * Visible row of the current list, kept at most 5 where the list is paged six rows at a time.
    */
   static int menuCol;
   /**
    * Absolute index into the current list. It is moved together with menuCol so the two stay in
    * step.
    */
   static int scrollIndex;
   static int equipCol;
   static int equipRow;
   static int itemRow;
   static int handIndex;
   static int bootIndex;
   static int helmCursor;
   static int bodyCursor;
   static int bodyIndex;
   static int gridRow;
   static int gridCol;
   static int armorCursor;
   static int accessoryCursor;
   /**
    * Sub-state of the system screen. 0 is browsing, 3 is a yes/no prompt, and 1 and 2 are result
    * states that any nonzero key clears back to 0.
    */
   static int cameraX;
   static int frameCounter;
   /**
    * Rows on the current page, sized by allocSlots.
    */
   static int[] itemRows;
   /**
    * Yes/no choice in the system prompt. 0 accepts and 1 cancels.
    */
   static int confirmFlag;
   static byte[] itemIndexes;
   static byte[] activePlayers;
   static ShopScreen inputHandler;

   /**
    * Draws nothing unless drawUnusedList__ is true. selected__ is the highlighted on-screen row
    * and nMenuSel__ is the absolute index of the selected entry. Each row shows a name looked up
    * through getOriginX() in the text table of the current shop mode, plus "* " and the slot's
    * state at x 153. Rows are 17 pixels apart, starting at y 74.
    */
   static void drawItemList(Graphics graphics_, boolean drawUnusedList__, int selected__, int nMenuSel__, EffectSlot[] list_, byte[] nitemRows_, int nitemRows__) {
      if (drawUnusedList__) {
         // Short lists, with fewer than six entries, are drawn from entry 0 with no scrolling.
         if (nitemRows__ < 6) {
            for(int i = 0; i < nitemRows__; ++i) {
               GameData assets = GameCanvas.assets;
               GameData assets2 = GameCanvas.assets;
               // The clip is reset before every row, because drawShadowText may change it.
               graphics_.setClip(0, 0, 240, 240);
               // The highlighted row gets a different colour value from the other rows.
               if (i == selected__) {
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[i]].getOriginX()], 48, i * 17 + 74, 16711680, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[i]].state, 153, i * 17 + 74, 16711680, 20);
               } else {
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[i]].getOriginX()], 48, i * 17 + 74, 16777215, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[i]].state, 153, i * 17 + 74, 16777215, 20);
               }
            }

            // Only shop mode 0 shows the selected entry's description, taken from text table 9 +
            // mode and wrapped from y 175.
            if (ShopScreen2.shopMode == 0) {
               drawTextLines(graphics_, textTable[9 + ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__]].getOriginX()], 40, 175, 11, 20);
            }
         } else {
            // Long lists show a six-row window that starts at nMenuSel__ - selected__. For
            // example, with nMenuSel__ 8 and selected__ 2, the rows show entries 6 through 11, and
            // row 2 is entry 8.
            for(int i = 0; i < 6; ++i) {
               GameData assets = GameCanvas.assets;
               GameData assets2 = GameCanvas.assets;
               graphics_.setClip(0, 0, 240, 240);
               if (i == selected__) {
                  // The selected row is drawn from nMenuSel__ directly. This gives the same entry
                  // as the window formula when i equals selected__.
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__]].getOriginX()], 48, i * 17 + 74, 16711680, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[nMenuSel__]].state, 153, i * 17 + 74, 16711680, 20);
               } else {
                  drawShadowText(graphics_, textTable[ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__ - selected__ + i]].getOriginX()], 48, i * 17 + 74, 16777215, 20);
                  drawShadowText(graphics_, "* " + list_[nitemRows_[nMenuSel__ - selected__ + i]].state, 153, i * 17 + 74, 16777215, 20);
               }
            }

            if (ShopScreen2.shopMode == 0) {
               drawTextLines(graphics_, textTable[9 + ShopScreen2.shopMode][list_[nitemRows_[nMenuSel__]].getOriginX()], 40, 175, 11, 20);
            }
         }
      }

   }

   // Paints the empty part of the HP, MP and SP gauges of one hero.
   void drawGauges(Graphics graphics_, int adjustmentX_, int adjustmentY_, int nHeroIndex_, int hpMaxWidth_) {
      // The filled width scales with current over maximum, using integer division. For example,
      // with hpMaxWidth_ 40, hp 30 and maxHp 120 the width is 10, so the empty part starts at x +
      // 10 and is 30 wide.
      int hpWidth = hpMaxWidth_ * heroes[nHeroIndex_].hp / heroes[nHeroIndex_].maxHp;
      graphics_.setClip(0, 0, 240, 240);
      graphics_.setColor(3215629);
      // Each bar is 4 pixels high. The HP, MP and SP bars sit at y offsets 0, 8 and 16.
      graphics_.fillRect(adjustmentX_ + hpWidth, adjustmentY_, hpMaxWidth_ - hpWidth, 4);
      int mpWidth = hpMaxWidth_ * heroes[nHeroIndex_].mp / heroes[nHeroIndex_].maxMp;
      graphics_.setColor(3215629);
      graphics_.fillRect(adjustmentX_ + mpWidth, adjustmentY_ + 8, hpMaxWidth_ - mpWidth, 4);
      graphics_.setColor(3215629);
      // The SP bar is skipped when maxSp is 0, so the division below never divides by zero.
      if (heroes[nHeroIndex_].maxSp != 0) {
         int spWidth = hpMaxWidth_ * heroes[nHeroIndex_].sp / heroes[nHeroIndex_].maxSp;
         graphics_.fillRect(adjustmentX_ + spWidth, adjustmentY_ + 16, hpMaxWidth_ - spWidth, 4);
      }

   }

   public void resetFrame() {
   }

   /**
    * Works out which page of pageSize_ rows holds cursor_ and allocates itemRows for that page.
    * The array gets a full page, or only the rows left on the last page. For example, with cursor
    * 13, page size 6 and 15 entries, the page is 2 and 15 - 12 = 3 rows are allocated. With cursor
    * 4 the page is 0 and 6 rows are allocated.
    */
   private static void allocSlots(int cursor_, int pageSize_, int total_) {
      dialogPage = 0;
      // The old array is dropped before a new one is made, so itemRows always matches the page
      // just computed.
      itemRows = null;
      if (cursor_ < pageSize_) {
         dialogPage = 0;
      } else {
         dialogPage = cursor_ / pageSize_;
      }

      if (total_ - pageSize_ * dialogPage > pageSize_) {
         itemRows = new int[pageSize_];
      } else {
         itemRows = new int[total_ - pageSize_ * dialogPage];
      }

   }

   /**
    * Only a nonzero player_ does anything. It runs the quest task chosen by messageIndex, marks
    * the flag at the next slot, and resets the menu selection to 0.
    */
   public void onSave(int player_) {
      if (player_ != 0) {
         QuestManager.executeTask(messageIndex);
         flags[mapLoader.nextSlot()] = 1;
         setMenuSelection(0);
      }

   }

   private void alignCameraY() {
      // Truncates to the start of the current group of ten. For example, 23 becomes 20. Java
      // integer division rounds toward zero, so any value from -9 to 9 becomes 0.
      cameraY = cameraY / 10 * 10;
   }

   /**
    * Passes the key to the handler for the current screen. Screens that are not listed with a
    * handler ignore keys.
    */
   public void dispatchKey(int key) {
      switch (cameraY) {
         case 0:
            // The two counts are refreshed from the slot arrays before the main-screen handler
            // runs. weaponCount is counted from ringSlots and ringCount from weaponSlots, and
            // handleOptionKey relies on this pairing.
            Enemy.ringCount = Enemy.countSlots(Enemy.weaponSlots);
            Enemy.weaponCount = Enemy.countSlots(Enemy.ringSlots);
            // After handleKey4, control falls through the empty cases to the shared break.
            handleKey4(key);
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
         case 78:
         case 79:
         default:
            break;
         case 10:
            handleEquipKey(key);
            break;
         case 11:
            handleEquipPageKey(key);
            break;
         case 12:
            handleItemKey(key);
            break;
         case 13:
            handleActionKey(key);
            break;
         case 20:
            handleOptionKey(key);
            break;
         case 21:
            handleSubMenuKey(key);
            break;
         case 22:
            handleItemPageKey(key);
            break;
         case 23:
            // Any nonzero key clears the message screen and returns to screen 30, from which
            // handleUseItemKey sent it here.
            if (key != 0) {
               cameraY = 30;
            }
            break;
         case 30:
            handleUseItemKey(key);
            break;
         case 40:
            handleSellKey(key);
            break;
         case 50:
            handleListKey(key);
            break;
         case 60:
            handleSystemKey(key);
            break;
         case 70:
            // The shop screen handles its own keys through the ShopScreen instance.
            inputHandler.handleShopKey(key);
      }

   }

   /**
    * Two-choice menu. Keys 4 and 8 both flip menuCursor between 0 and 1, so it never leaves that
    * range.
    */
   private void handleSubMenuKey(int key) {
      switch (key) {
         case 4:
            menuCursor = menuCursor != 0 ? --menuCursor : 1;
            break;
         case 8:
            menuCursor = menuCursor != 1 ? ++menuCursor : 0;
            break;
         case 16:
         case 4096:
            switch (menuCursor) {
               case 0:
                  // Choice 0 hands over to the row-setting routine with 30, the value of the
                  // use-item screen.
                  setCursorRow(30);
                  return;
               case 1:
                  // Choice 1 calls Enemy.useSlot on the ring slot at menuCol and returns to screen
                  // 20.
                  Enemy.useSlot(equipment, Enemy.ringSlots, menuCol, 1, 2);
                  cameraY = 20;
                  return;
               default:
                  return;
            }
         case 8192:
            cameraY = 0;
            break;
         default:
            return;
      }

   }

   /**
    * Keys 4 and 8 first move activeTab within 0..1. The same key is then passed to the tab switch,
    * which does not act on 4 or 8 itself.
    */
   private void handleListKey(int key) {
      switch (key) {
         case 4:
            activeTab = activeTab <= 0 ? 0 : --activeTab;
            break;
         case 8:
            activeTab = activeTab >= 1 ? 1 : ++activeTab;
      }

      switch (activeTab) {
         case 0:
            switch (key) {
               case 1:
                  scrollIndex = scrollIndex > 0 ? --scrollIndex : 0;
                  return;
               case 2:
                  // While QuestManager.getProgress() is 0, the index cannot move down. Otherwise
                  // it is capped at QuestManager.getStep().
                  if (QuestManager.getProgress() == 0) {
                     return;
                  } else {
                     scrollIndex = scrollIndex >= QuestManager.getStep() ? (int)QuestManager.getStep() : ++scrollIndex;
                     return;
                  }
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         case 1:
            switch (key) {
               case 1:
                  menuCol = menuCol > 0 ? --menuCol : 0;
                  return;
               case 2:
                  // With no active task list, the key leaves the switch unchanged. With exactly
                  // one task, the cursor stays at 0.
                  if (QuestManager.activeTasks != null) {
                     int _MENU_MAX = QuestManager.activeTasks.length - 1;
                     if (_MENU_MAX == 0) {
                        return;
                     }

                     menuCol = menuCol >= _MENU_MAX ? _MENU_MAX : ++menuCol;
                     return;
                  }
                  break;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
      }

   }

   /**
    * List handler with two cursors. The visible row stops at 5, or at MENU_MAX - 1 for lists
    * shorter than six, while the absolute index runs to MENU_MAX - 1. For example, with MENU_MAX 9
    * and key 2 pressed eight times, accessoryCursor stops at 5 and armorCursor reaches 8. Confirm
    * opens screen 12 only when Enemy.gloveCount is nonzero, and key 8192 resets both cursors and
    * returns to screen 10.
    */
   private void handleSlotKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            accessoryCursor = accessoryCursor != 0 ? --accessoryCursor : 0;
            armorCursor = armorCursor != 0 ? --armorCursor : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               accessoryCursor = accessoryCursor != MENU_MAX - 1 ? ++accessoryCursor : MENU_MAX - 1;
            } else {
               accessoryCursor = accessoryCursor != 5 ? ++accessoryCursor : 5;
            }

            armorCursor = armorCursor != MENU_MAX - 1 ? ++armorCursor : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.gloveCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            accessoryCursor = 0;
            armorCursor = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using gridCol as the visible row and gridRow as the absolute index.
    * Confirm requires a nonzero Enemy.armorCount.
    */
   private void handleBattleKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            gridCol = gridCol != 0 ? --gridCol : 0;
            gridRow = gridRow != 0 ? --gridRow : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               gridCol = gridCol != MENU_MAX - 1 ? ++gridCol : MENU_MAX - 1;
            } else {
               gridCol = gridCol != 5 ? ++gridCol : 5;
            }

            gridRow = gridRow != MENU_MAX - 1 ? ++gridRow : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.armorCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            gridCol = 0;
            gridRow = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using equipCol and equipRow. Confirm requires a nonzero
    * Enemy.bootCount.
    */
   private void handleBootListKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            equipCol = equipCol != 0 ? --equipCol : 0;
            equipRow = equipRow != 0 ? --equipRow : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               equipCol = equipCol != MENU_MAX - 1 ? ++equipCol : MENU_MAX - 1;
            } else {
               equipCol = equipCol != 5 ? ++equipCol : 5;
            }

            equipRow = equipRow != MENU_MAX - 1 ? ++equipRow : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.bootCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            equipCol = 0;
            equipRow = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using handIndex as the visible row and itemRow as the absolute index.
    * Confirm requires a nonzero Enemy.amuletCount.
    */
   private void handleAmuletListKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            handIndex = handIndex != 0 ? --handIndex : 0;
            itemRow = itemRow != 0 ? --itemRow : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               handIndex = handIndex != MENU_MAX - 1 ? ++handIndex : MENU_MAX - 1;
            } else {
               handIndex = handIndex != 5 ? ++handIndex : 5;
            }

            itemRow = itemRow != MENU_MAX - 1 ? ++itemRow : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.amuletCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            handIndex = 0;
            itemRow = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using helmCursor and bootIndex. Unlike the other list handlers,
    * confirm always opens screen 12 with no count check.
    */
   private void handleStatusKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            helmCursor = helmCursor != 0 ? --helmCursor : 0;
            bootIndex = bootIndex != 0 ? --bootIndex : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               helmCursor = helmCursor != MENU_MAX - 1 ? ++helmCursor : MENU_MAX - 1;
            } else {
               helmCursor = helmCursor != 5 ? ++helmCursor : 5;
            }

            bootIndex = bootIndex != MENU_MAX - 1 ? ++bootIndex : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            cameraY = 12;
            break;
         case 8192:
            helmCursor = 0;
            bootIndex = 0;
            cameraY = 10;
      }

   }

   /**
    * Same two-cursor scheme, using bodyIndex as the visible row and bodyCursor as the absolute
    * index. Confirm requires a nonzero Enemy.helmCount.
    */
   private void handleHelmListKey(int key, int MENU_MAX) {
      switch (key) {
         case 1:
            bodyIndex = bodyIndex != 0 ? --bodyIndex : 0;
            bodyCursor = bodyCursor != 0 ? --bodyCursor : 0;
            break;
         case 2:
            if (MENU_MAX < 6) {
               bodyIndex = bodyIndex != MENU_MAX - 1 ? ++bodyIndex : MENU_MAX - 1;
            } else {
               bodyIndex = bodyIndex != 5 ? ++bodyIndex : 5;
            }

            bodyCursor = bodyCursor != MENU_MAX - 1 ? ++bodyCursor : MENU_MAX - 1;
            break;
         case 16:
         case 4096:
            if (Enemy.helmCount != 0) {
               cameraY = 12;
            }
            break;
         case 8192:
            bodyIndex = 0;
            bodyCursor = 0;
            cameraY = 10;
      }

   }

   /**
    * Three tabs that wrap around. Key 4 on tab 0 goes to tab 2, and key 8 on tab 2 goes to tab 0.
    * Switching tabs resets both cursors, so a cursor from one tab's list never carries over to
    * another.
    */
   private void handleOptionKey(int layer_) {
      switch (layer_) {
         case 4:
            menuCol = 0;
            scrollIndex = 0;
            activeTab = activeTab > 0 ? --activeTab : 2;
            break;
         case 8:
            menuCol = 0;
            scrollIndex = 0;
            activeTab = activeTab >= 2 ? 0 : ++activeTab;
      }

      switch (activeTab) {
         case 0:
            switch (layer_) {
               case 1:
                  menuCol = menuCol != 0 ? --menuCol : 0;
                  scrollIndex = scrollIndex != 0 ? --scrollIndex : 0;
                  return;
               case 2:
                  // Tab 0 lists ringSlots, whose entry count is held in weaponCount. The visible
                  // row stops at five while scrollIndex runs to the last entry.
                  if (Enemy.weaponCount < 6) {
                     menuCol = menuCol != Enemy.weaponCount - 1 ? ++menuCol : Enemy.weaponCount - 1;
                  } else {
                     menuCol = menuCol != 5 ? ++menuCol : 5;
                  }

                  scrollIndex = scrollIndex != Enemy.weaponCount - 1 ? ++scrollIndex : Enemy.weaponCount - 1;
                  return;
               case 4096:
               case 16:
                  menuCol = 0;
                  // Confirm opens screen 21 only when the selected ring slot holds an item,
                  // meaning it is not -1.
                  if (activeTab == 0 && Enemy.ringSlots[scrollIndex] != -1) {
                     cameraY = 21;
                  }
                  return;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         case 1:
            switch (layer_) {
               case 1:
                  menuCol = menuCol > 0 ? --menuCol : 0;
                  // Tab 1 pages through itemIndexes six rows at a time. After each move,
                  // allocSlots resizes itemRows for the new page. A list of one entry or fewer
                  // does not move.
                  if (itemIndexes.length > 1) {
                     allocSlots(menuCol, 6, itemIndexes.length);
                  }

                  return;
               case 2:
                  if (itemIndexes.length > 1) {
                     menuCol = menuCol != itemIndexes.length - 1 ? ++menuCol : itemIndexes.length - 1;
                     allocSlots(menuCol, 6, itemIndexes.length);
                  }

                  return;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         case 2:
            switch (layer_) {
               case 1:
                  menuCol = menuCol != 0 ? --menuCol : 0;
                  scrollIndex = scrollIndex != 0 ? --scrollIndex : 0;
                  return;
               case 2:
                  // Tab 2 uses the same two-cursor rule as tab 0, bounded by ringCount.
                  if (Enemy.ringCount < 6) {
                     menuCol = menuCol != Enemy.ringCount - 1 ? ++menuCol : Enemy.ringCount - 1;
                  } else {
                     menuCol = menuCol != 5 ? ++menuCol : 5;
                  }

                  scrollIndex = scrollIndex != Enemy.ringCount - 1 ? ++scrollIndex : Enemy.ringCount - 1;
                  return;
               case 8192:
                  activeTab = 0;
                  menuCol = 0;
                  scrollIndex = 0;
                  cameraY = 0;
                  return;
               default:
                  return;
            }
         default:
            return;
      }
   }

   private void handleSystemKey(int key) {
      // While a yes/no prompt is open (cameraX 3), keys 4 and 8 toggle the answer instead of
      // changing the top tab. The top tab moves within 0..3 and does not wrap.
      if (cameraX != 3) {
         switch (key) {
            case 4:
               activeTab = 0;
               tabIndex = tabIndex != 0 ? --tabIndex : 0;
               break;
            case 8:
               activeTab = 0;
               tabIndex = tabIndex != 3 ? ++tabIndex : 3;
         }
      }

      switch (tabIndex) {
         case 0:
            if (cameraX == 0) {
               switch (key) {
                  case 1:
                     activeTab = activeTab != 0 ? --activeTab : 0;
                     break;
                  case 2:
                     activeTab = activeTab != 2 ? ++activeTab : 2;
                     break;
                  case 16:
                  case 4096:
                     // Opens the prompt with "yes" preselected.
                     cameraX = 3;
                     confirmFlag = 0;
                     break;
                  case 8192:
                     tabIndex = 0;
                     activeTab = 0;
                     cameraX = 0;
                     setCursorRow(0);
               }
            } else if (cameraX == 3) {
               switch (key) {
                  case 4:
                  case 8:
                     confirmFlag = confirmFlag == 0 ? 1 : 0;
                     break;
                  case 16:
                  case 4096:
                     if (confirmFlag == 0) {
                        // The timer starts and state 1 is set only if GameData allows slot
                        // activeTab on both checks. When dialogs exists, this requires dialogs[0]
                        // to be not done. When dialogs is null, this requires nothing more. Every
                        // other case sets state 2.
                        if (dialogs == null || dialogs[0].isDone()) {
                           if (dialogs == null) {
                              if (GameData.canEquip(activeTab) && GameData.hasRoomFor(activeTab)) {
                                 startTimer();
                                 activeTab = 0;
                                 cameraX = 1;
                              } else {
                                 activeTab = 0;
                                 cameraX = 2;
                              }
                           } else {
                              activeTab = 0;
                              cameraX = 2;
                           }
                        } else if (GameData.canEquip(activeTab) && GameData.hasRoomFor(activeTab)) {
                           startTimer();
                           activeTab = 0;
                           cameraX = 1;
                        } else {
                           activeTab = 0;
                           cameraX = 2;
                        }

                        // The index is cleared after either outcome, but only when the prompt was
                        // accepted.
                        confirmIndex = 0;
                     } else {
                        cameraX = 0;
                     }
                     break;
                  case 8192:
                     cameraX = 0;
               }
            } else if (key != 0) {
               cameraX = 0;
            }
            break;
         case 1:
            if (cameraX == 0) {
               switch (key) {
                  case 1:
                     activeTab = activeTab != 0 ? --activeTab : 0;
                     break;
                  case 2:
                     activeTab = activeTab != 2 ? ++activeTab : 2;
                     break;
                  case 16:
                  case 4096:
                     // The row is passed to selectSlot. The load prompt below runs only once
                     // cameraX becomes 3.
                     selectSlot(activeTab);
                     confirmFlag = 0;
                     break;
                  case 8192:
                     tabIndex = 0;
                     activeTab = 0;
                     cameraX = 0;
                     setCursorRow(0);
               }
            } else if (cameraX == 3) {
               switch (key) {
                  case 4:
                  case 8:
                     confirmFlag = confirmFlag == 0 ? 1 : 0;
                     break;
                  case 16:
                  case 4096:
                     if (confirmFlag == 0) {
                        // The chosen slot is loaded through loadSave. Here cameraX is not changed
                        // by this code.
                        loadSave(activeTab);
                        activeTab = 0;
                     } else {
                        cameraX = 0;
                     }
                     break;
                  case 8192:
                     cameraX = 0;
               }
            } else if (key != 0) {
               cameraX = 0;
            }
            break;
         case 2:
            switch (key) {
               case 4096:
               case 16: {
                  GameData assets = GameCanvas.assets;
                  // Confirm toggles GameData.paused. It calls refresh when clearing the pause and
                  // open when setting it.
                  if (GameData.paused) {
                     GameData assets2 = GameCanvas.assets;
                     GameData.paused = false;
                     GameData assets3 = GameCanvas.assets;
                     GameData.refresh();
                     return;
                  } else {
                     GameData assets2 = GameCanvas.assets;
                     GameData.paused = true;
                     GameData assets3 = GameCanvas.assets;
                     GameData.open();
                     return;
                  }
               }
               // Back resets the tabs and row, then falls into the default return.
               case 8192:
                  tabIndex = 0;
                  activeTab = 0;
                  setCursorRow(0);
               default:
                  return;
            }
         case 3:
            switch (key) {
               case 1:
                  activeTab = activeTab != 0 ? --activeTab : 0;
                  break;
               case 2:
                  activeTab = activeTab != 2 ? ++activeTab : 2;
                  break;
               case 16:
               case 4096:
                  // Three actions. 0 refreshes GameData and sets lastKey to -1. 1 returns to
                  // screen 0. 2 clears the shared counters and the pending index, then switches to
                  // screen 3 through setScreen2.
                  if (activeTab == 0) {
                     GameData.refresh();
                     lastKey = -1;
                  } else if (activeTab == 1) {
                     tabIndex = 0;
                     activeTab = 0;
                     cameraY = 0;
                  } else {
                     tabIndex = 0;
                     GameData.selected = 0;
                     confirmIndex = 0;
                     frameCounter = 0;
                     cameraY = 0;
                     GameData assets = GameCanvas.assets;
                     GameData.pendingIndex = 0;
                     setScreen2(3);
                  }
            }
      }

   }

   /**
    * On tab 0, keys 1 and 2 move through the skill list of the hero chosen by activeTab in
    * activePlayers. Key 2 wraps back to 0 after skillLevel - 1, while key 1 stops at 0.
    */
   private void handleSellKey(int key) {
      if (tabIndex == 0) {
         switch (key) {
            case 1:
               menuCol = menuCol != 0 ? --menuCol : 0;
               break;
            case 2:
               menuCol = menuCol != heroes[activePlayers[activeTab]].skillLevel - 1 ? ++menuCol : 0;
               break;
            case 4:
               menuCol = 0;
               activeTab = activeTab <= 0 ? 0 : --activeTab;
               break;
            case 8:
               menuCol = 0;
               activeTab = activeTab >= activePlayers.length - 1 ? activePlayers.length - 1 : ++activeTab;
               break;
            case 8192:
               activeTab = 0;
               menuCol = 0;
               cameraY = 0;
         }
      } else {
         // Here heroes is indexed by activeTab directly, not through activePlayers. The range
         // includes skillLevel itself, so with skillLevel 3 the cursor cycles 0, 1, 2, 3, 0 with
         // wrapping in both directions.
         int[] MENU_MAX = new int[]{heroes[0].skillLevel, heroes[1].skillLevel, heroes[2].skillLevel};
         switch (key) {
            case 1:
               confirmIndex = confirmIndex != 0 ? --confirmIndex : MENU_MAX[activeTab];
               break;
            case 2:
               confirmIndex = confirmIndex != MENU_MAX[activeTab] ? ++confirmIndex : 0;
               break;
            case 8192:
               tabIndex = 0;
               confirmIndex = 0;
         }
      }

   }

   /**
    * On tab 0, keys 1 and 2 pick the target hero from activePlayers. Confirm applies the item in
    * the selected ring slot, and the item's getLayer() value decides the effect.
    */
   private void handleUseItemKey(int key) {
      if (tabIndex == 0) {
         switch (key) {
            case 1:
               activeTab = activeTab <= 0 ? 0 : --activeTab;
               break;
            case 2:
               activeTab = activeTab >= activePlayers.length - 1 ? activePlayers.length - 1 : ++activeTab;
               break;
            case 16:
            case 4096:
               if (Enemy.ringSlots[scrollIndex] != -1) {
                  switch (equipment[Enemy.ringSlots[scrollIndex]].getLayer()) {
                     // Layers -1 and 2 only show the message screen 23, and no item is used.
                     case -1:
                     case 2:
                        cameraY = 23;
                        return;
                     case 0:
                        // A hero already at full HP gets screen 23 instead. Otherwise HP rises by
                        // getCellIndex() and is capped at maxHp. For example, 80 of 100 plus 50
                        // gives 130, which is capped to 100. Then useSlot takes the item from the
                        // slot.
                        if (heroes[activePlayers[activeTab]].hp < heroes[activePlayers[activeTab]].maxHp) {
                           heroes[activePlayers[activeTab]].hp += equipment[Enemy.ringSlots[scrollIndex]].getCellIndex();
                           if (heroes[activePlayers[activeTab]].hp > heroes[activePlayers[activeTab]].maxHp) {
                              heroes[activePlayers[activeTab]].hp = heroes[activePlayers[activeTab]].maxHp;
                           }

                           Enemy.useSlot(equipment, Enemy.ringSlots, scrollIndex, 1, 2);
                        } else {
                           cameraY = 23;
                        }
                        return;
                     case 1:
                        // Same rule as HP, applied to MP and maxMp.
                        if (heroes[activePlayers[activeTab]].mp < heroes[activePlayers[activeTab]].maxMp) {
                           heroes[activePlayers[activeTab]].mp += equipment[Enemy.ringSlots[scrollIndex]].getCellIndex();
                           if (heroes[activePlayers[activeTab]].mp > heroes[activePlayers[activeTab]].maxMp) {
                              heroes[activePlayers[activeTab]].mp = heroes[activePlayers[activeTab]].maxMp;
                           }

                           Enemy.useSlot(equipment, Enemy.ringSlots, scrollIndex, 1, 2);
                        } else {
                           cameraY = 23;
                        }
                        return;
                     case 3:
                        // Layer 3 restores both HP and MP to full. The item is refused only when
                        // both are already full.
                        if (heroes[activePlayers[activeTab]].hp >= heroes[activePlayers[activeTab]].maxHp && heroes[activePlayers[activeTab]].mp >= heroes[activePlayers[activeTab]].maxMp) {
                           cameraY = 23;
                           return;
                        }

                        heroes[activePlayers[activeTab]].hp = heroes[activePlayers[activeTab]].maxHp;
                        heroes[activePlayers[activeTab]].mp = heroes[activePlayers[activeTab]].maxMp;
                        Enemy.useSlot(equipment, Enemy.ringSlots, scrollIndex, 1, 2);
                        return;
                     default:
                        return;
                  }
               }
               break;
            // Back from tab 0 clears the cursors and returns to screen 20, not screen 0.
            case 8192:
               activeTab = 0;
               menuCol = 0;
               scrollIndex = 0;
               cameraY = 20;
         }
      } else {
         // On other tabs, keys 4 and 8 move the target hero, and back goes straight to screen 0.
         switch (key) {
            case 4:
               activeTab = activeTab <= 0 ? 0 : --activeTab;
               break;
            case 8:
               activeTab = activeTab >= activePlayers.length - 1 ? activePlayers.length - 1 : ++activeTab;
               break;
            case 8192:
               cameraY = 0;
         }
      }

   }

}
