/*
 * Handles menu input and part of the menu drawing for a full-screen canvas game. One static code,
 * gameMenuState, decides which handler dispatchKey sends each key to. The handlers move shared
 * static cursors (frameCounter4, itemCursor, heroIndex, iconX and others) and change that code to
 * switch screens. They also call PlayerData, GameData and Resources to use items, save, load and
 * toggle music. Each list screen keeps two cursors: a visible row capped at six and an absolute
 * index, which drawItemList turns into a scrolling window. All state is static, so the handlers
 * and the drawing code read the same values between key presses.
 */
package minenor;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Constants {
	/**
	 * Menu state code: the tens digit names a screen group and the units digit a step within it,
	 * as clampState shows by rounding down to the group; dispatchKey handles 0, 10–13, 20–23, 30,
	 * 40, 50 and 60.
	 */
	static int gameMenuState = 0;

	static int attackCooldown;
	static int lastScene;
	static int introTimer;
	static int frameCounter4;
	static int itemCursor; // Cursor position in item/party lists
	static int heroIndex;
	static int iconX;
	static int optionMax;
	static int frameCounter;
	static int selectedButton;
	/**
	 * Buffer that clampValue reallocates to hold only the rows on the current page, e.g. four
	 * entries for the last page of a ten-entry list at six per page.
	 */
	static int[] enemyPositions;
	static int choiceIndex;
	/**
	 * Indices into partyMembers for the members the cursor can pick; the party and item-use
	 * handlers keep frameCounter4 within its length.
	 */
	static byte[] activeSlots;
	static int pageIndex;
	static int charIndex;
	static int cursorA;
	static int cursor6;
	static int counter;
	static int cursor7;
	static int cursorE;
	static int cursor4;
	static int cursorG;
	static int ammoCount;
	static int cursorI;
	static int combo;
	static int bonusScore;
	static Resources assets;
	/**
	 * Fixed at three members; handlePartyKey reads all three, so each must be non-null when it
	 * runs.
	 */
	static CartoonActor[] partyMembers = new CartoonActor[3];
	/**
	 * Indexed by the values stored in PlayerData.slots; the item-use handler reads getKind and
	 * getAmount from the entry.
	 */
	static Item[] actorsC = new Item[15];
	static ToggleTrap boss = null;
	static Monster[] bgItems = null;
	/**
	 * Indexed as [screen mode][name index]; drawItemList reads names from row screenMode and
	 * descriptions from row 9 + screenMode.
	 */
	static String[][] textTable = (String[][]) null;
	/**
	 * Indexed by boss.getId() and set to 1 by saveToSlot.
	 */
	static byte[] flagBytes = new byte[16];
	/**
	 * Its length bounds the cursor on tab 1 of the item menu, so it must be non-null while that
	 * tab is in use.
	 */
	static byte[] goodsIndices;

	/**
	 * Draws the panel, then, when visible, rows of item name and "* quantity", 24 pixels apart
	 * from y 82, with the selected row in red and the rest in white. items[order[i]] is the i-th
	 * listed item. With fewer than six entries every row is drawn; otherwise six rows starting at
	 * selectedIndex - selectedRow are drawn. selectedRow is thus the screen row and selectedIndex
	 * the absolute index, matching the cursor pairs kept by the row handlers.
	 */
	static void drawItemList(final Graphics g, final boolean visible, final int selectedRow, final int selectedIndex,
			final Item[] items, final byte[] order, final int count) {
		// The panel is drawn even when visible is false.
		drawClippedSprite(g, 33, 103, 170, 25, 5);
		if (visible) {
			if (count < 6) {
				for (int row = 0; row < count; ++row) {
					Resources assets = minenor.GameCanvas.assets;
					Resources assets2 = minenor.GameCanvas.assets;
					g.setClip(0, 0, 240, 320);
					if (row == selectedRow) {
						drawShadowedString(g, minenor.GameCanvas.textTable[minenor.ShopScreen.screenMode][items[order[row]]
								.getNameIndex()], 48, row * 24 + 82, 16711680, 20);
						drawShadowedString(g, new StringBuffer().append("* ").append(items[order[row]].quantity).toString(), 153,
								row * 24 + 82, 16711680, 20);
					} else {
						drawShadowedString(g, minenor.GameCanvas.textTable[minenor.ShopScreen.screenMode][items[order[row]]
								.getNameIndex()], 48, row * 24 + 82, 16777215, 20);
						drawShadowedString(g,
								new StringBuffer().append("* ").append(items[order[row]].quantity).toString(), 153, row * 24 + 82, 16777215,
								20);
					}
				}
				// Only screen mode 0 shows a description line for the selected entry, taken from
				// text row 9.
				if (minenor.ShopScreen.screenMode == 0) {
					drawCenteredText(g, minenor.GameCanvas.textTable[9 + minenor.ShopScreen.screenMode][items[order[selectedIndex]]
							.getNameIndex()], 30, 250, 11, 20);
				}
			} else {
				// The top half of image 4 is drawn as a marker when the window does not start at
				// entry 0, i.e. entries lie above it.
				if (selectedIndex > selectedRow) {
					Resources.drawImagePart(g, 0, 0, Resources.images[4].getWidth(), Resources.images[4].getHeight() >> 1, 116, 75,
							Resources.images[4]);
				}
				// The bottom half is drawn unless the last entry is selected.
				if (selectedIndex != count - 1) {
					Resources.drawImagePart(g, 0, Resources.images[4].getHeight() >> 1, Resources.images[4].getWidth(),
							Resources.images[4].getHeight() >> 1, 116, 225, Resources.images[4]);
				}
				// Example: count 10, selectedIndex 7, selectedRow 3 gives window start 4, so rows
				// 0–5 show order[4] to order[9] and row 3 shows order[7]. Callers must keep
				// selectedIndex - selectedRow + 5 below count.
				for (int row = 0; row < 6; ++row) {
					Resources assets3 = minenor.GameCanvas.assets;
					Resources assets4 = minenor.GameCanvas.assets;
					g.setClip(0, 0, 240, 320);
					// The selected row reads order[selectedIndex] directly, which equals the
					// window formula when row equals selectedRow.
					if (row == selectedRow) {
						drawShadowedString(g, minenor.GameCanvas.textTable[minenor.ShopScreen.screenMode][items[order[selectedIndex]]
								.getNameIndex()], 48, row * 24 + 82, 16711680, 20);
						drawShadowedString(g,
								new StringBuffer().append("* ").append(items[order[selectedIndex]].quantity).toString(), 153, row * 24 + 82, 16711680,
								20);
					} else {
						drawShadowedString(g, minenor.GameCanvas.textTable[minenor.ShopScreen.screenMode][items[order[selectedIndex - selectedRow
								+ row]].getNameIndex()], 48, row * 24 + 82, 16777215, 20);
						drawShadowedString(g,
								new StringBuffer().append("* ").append(items[order[selectedIndex - selectedRow + row]].quantity).toString(), 153,
								row * 24 + 82, 16777215, 20);
					}
				}
				if (minenor.ShopScreen.screenMode == 0) {
					drawCenteredText(g, minenor.GameCanvas.textTable[9 + minenor.ShopScreen.screenMode][items[order[selectedIndex]]
							.getNameIndex()], 30, 250, 11, 20);
				}
			}
		}
	}

	/**
	 * Fills only the depleted right-hand part of three 4-pixel bars for partyMembers[i]: HP at y,
	 * MP at y+8, experience at y+16. The filled part is left undrawn. Example: width 40, currentHp
	 * 30, maxHp 60 gives hpWidth 20, so the dark fill covers x+20 to x+40. Multiplying before
	 * dividing keeps integer precision; maxHp and maxMp must be non-zero.
	 */
	void drawGaugeBars(final Graphics g, final int x, final int y, final int i, final int width){
		final int hpWidth = width*partyMembers[i].currentHp/partyMembers[i].maxHp;
		g.setClip(0, 0, 240, 320);
		g.setColor(3215629);
		g.fillRect(x + hpWidth, y, width-hpWidth, 4);
		final int mpWidth = width*partyMembers[i].currentMp/partyMembers[i].maxMp;
		g.setColor(3215629);
		g.fillRect(x + mpWidth, y + 8, width - mpWidth, 4);
		// A member without an experience cap has no experience bar
		final int expWidth = partyMembers[i].maxExp != 0 ? width*partyMembers[i].currentExp/partyMembers[i].maxExp : 0;
		g.setColor(3215629);
		if(partyMembers[i].maxExp != 0){
			g.fillRect(x + expWidth, y + 16, width - expWidth, 4);
		}
	}

	public void onHide() {
	}

	// Works out the page holding the given index and allocates a buffer for that page's rows
	private static void clampValue(final int index, final int pageSize, final int total) {
		pageIndex = 0;
		enemyPositions = null;
		// This branch gives the same result as index / pageSize would, since that is 0 for any
		// index below pageSize.
		if (index < pageSize) {
			pageIndex = 0;
		} else {
			pageIndex = index / pageSize;
		}
		// Example: index 7, pageSize 6, total 10 gives page 1 with 10 - 6 = 4 rows left, so the
		// buffer holds 4; index 3 with the same total gives page 0 and a full buffer of 6.
		if (total - pageSize * pageIndex > pageSize) {
			enemyPositions = new int[pageSize];
		} else {
			enemyPositions = new int[total - pageSize * pageIndex];
		}
	}

	/**
	 * Any non-zero key saves with optionMax as the argument, sets the current boss's flag and
	 * resets the menu selection to 0; a zero key does nothing. boss must be set, since getId is
	 * called on it.
	 */
	public void saveToSlot(final int keyCode) {
		if (keyCode != 0) {
			GameData.saveGame(optionMax);
			flagBytes[boss.getId()] = 1;
			setMenuSelect(0);
		}
	}

	/**
	 * Rounds gameMenuState down to its group, e.g. 23 becomes 20 and 12 becomes 10.
	 */
	private void clampState() {
		gameMenuState /= 10;
		gameMenuState *= 10;
	}

	/**
	 * Routes the key to the handler for the current state; states not listed ignore keys.
	 */
	public void dispatchKey(final int keyCode) {
		switch (gameMenuState) {
		case 0:
			// Recounts filled roster and slot entries on the top-level screen, so the list
			// handlers bound their cursors by current totals.
			PlayerData.rosterCount = PlayerData.countFilled(PlayerData.roster);
			PlayerData.slotCount = PlayerData.countFilled(PlayerData.slots);
			this.handleSceneKey(keyCode);
			break;
		case 10:
			this.handleSlotKey(keyCode);
			break;
		case 11:
			this.handleRowKey(keyCode);
			break;
		case 12:
			this.handleAssignKey(keyCode);
			break;
		case 13:
			this.handleFocusKey(keyCode);
			break;
		case 20:
			this.handleItemMenuKey(keyCode);
			break;
		case 21:
			this.handleConfirmKey(keyCode);
			break;
		case 22:
			this.handleSelectKey(keyCode);
			break;
		case 23:
			// State 23 waits for any key, then moves to item-use state 30; the item-use handler
			// sets 23 when an item cannot be applied.
			if (keyCode != 0) {
				gameMenuState = 30;
			}
			break;
		case 30:
			this.handleItemUseKey(keyCode);
			break;
		case 40:
			this.handlePartyKey(keyCode);
			break;
		case 50:
			this.handleTabKey(keyCode);
			break;
		case 60:
			this.handleSystemMenuKey(keyCode);
			break;
		}
	}

	/**
	 * Keys 4 and 8 step selectedButton between 0 and 1, wrapping at both ends; 16 or 4096 acts on
	 * the chosen button; 8192 returns to state 0.
	 */
	private void handleConfirmKey(final int keyCode) {
		switch (keyCode) {
		case 4:
			selectedButton = ((selectedButton == 0) ? 1 : (--selectedButton));
			break;
		case 8:
			selectedButton = ((selectedButton == 1) ? 0 : (++selectedButton));
			break;
		case 16:
		case 4096:
			switch (selectedButton) {
			case 0:
				// Button 0 moves on to state 30 through setLastSelection.
				this.setLastSelection(30);
				return;
			case 1:
				// Button 1 adjusts the stack at heroIndex and returns to the item menu without
				// choosing a target.
				PlayerData.adjustStack(actorsC, PlayerData.slots, heroIndex, 1, 2);
				gameMenuState = 20;
				return;
			}
			break;
		case 8192:
			gameMenuState = 0;
			break;
		}
	}

	/**
	 * Two tabs in frameCounter4, clamped to 0 and 1 by keys 4 and 8. The tab key is applied first,
	 * so the second switch already sees the new tab.
	 */
	private void handleTabKey(final int keyCode) {
		switch (keyCode) {
		case 4:
			frameCounter4 = ((frameCounter4 <= 0) ? 0 : (--frameCounter4));
			break;
		case 8:
			frameCounter4 = ((frameCounter4 >= 1) ? 1 : (++frameCounter4));
			break;
		}
		switch (frameCounter4) {
		case 0:
			switch (keyCode) {
			case 1:
				heroIndex = ((heroIndex > 0) ? (--heroIndex) : 0);
				break;
			case 2:
				if (GameData.getSlotCount() != 0) {
					// heroIndex can reach getSlotLimit itself, so its range is 0 to the limit
					// inclusive; it only advances while getSlotCount is non-zero.
					heroIndex = ((heroIndex >= GameData.getSlotLimit()) ? (int) GameData.getSlotLimit() : (++heroIndex));
				}
				break;
			// Back clears all three cursors, so the next visit starts at the top.
			case 8192:
				frameCounter4 = 0;
				itemCursor = 0;
				heroIndex = 0;
				gameMenuState = 0;
				break;
			}
			break;
		case 1:
			switch (keyCode) {
			case 1:
				itemCursor = ((itemCursor > 0) ? (--itemCursor) : 0);
				break;
			case 2:
				// itemCursor walks the indices of GameData.pages; with one page, or none, it stays
				// put.
				if (GameData.pages != null) {
					final int lastPage = GameData.pages.length - 1;
					if (lastPage != 0) {
						itemCursor = ((itemCursor >= lastPage) ? lastPage : (++itemCursor));
					}
				}
				break;
			case 8192:
				frameCounter4 = 0;
				itemCursor = 0;
				heroIndex = 0;
				gameMenuState = 0;
				break;
			}
			break;
		}
	}

	/**
	 * Moves a cursor pair over count entries, both floored at 0. bonusScore is the screen row,
	 * capped at 5, or at count - 1 below six entries; combo is the absolute index, capped at count
	 * - 1. Example: count 10 and eight presses of key 2 give row 5, index 8; key 1 then gives row
	 * 4, index 7. Once the row reaches 0, further presses lower only the index, scrolling the
	 * window. Confirm enters state 12 only when rowEnabledA is non-zero; back clears both and
	 * returns to 10.
	 */
	private void handleRowKeyA(final int keyCode, final int count) {
		switch (keyCode) {
		case 1:
			bonusScore = ((bonusScore != 0) ? (--bonusScore) : 0);
			combo = ((combo != 0) ? (--combo) : 0);
			break;
		case 2:
			if (count < 6) {
				bonusScore = ((bonusScore != count - 1) ? (++bonusScore) : (count - 1));
			} else {
				bonusScore = ((bonusScore != 5) ? (++bonusScore) : 5);
			}
			combo = ((combo != count - 1) ? (++combo) : (count - 1));
			break;
		case 16:
		case 4096:
			if (PlayerData.rowEnabledA != 0) {
				gameMenuState = 12;
			}
			break;
		case 8192:
			bonusScore = 0;
			combo = 0;
			gameMenuState = 10;
			break;
		}
	}

	/**
	 * Same pair logic as handleRowKeyA, with cursorI as the row and ammoCount as the index, gated
	 * by rowEnabledB.
	 */
	private void handleRowKeyB(final int keyCode, final int count) {
		switch (keyCode) {
		case 1:
			cursorI = ((cursorI != 0) ? (--cursorI) : 0);
			ammoCount = ((ammoCount != 0) ? (--ammoCount) : 0);
			break;
		case 2:
			if (count < 6) {
				cursorI = ((cursorI != count - 1) ? (++cursorI) : (count - 1));
			} else {
				cursorI = ((cursorI != 5) ? (++cursorI) : 5);
			}
			ammoCount = ((ammoCount != count - 1) ? (++ammoCount) : (count - 1));
			break;
		case 16:
		case 4096:
			if (PlayerData.rowEnabledB != 0) {
				gameMenuState = 12;
			}
			break;
		case 8192:
			cursorI = 0;
			ammoCount = 0;
			gameMenuState = 10;
			break;
		}
	}

	/**
	 * Same pair logic, with cursorA as the row and charIndex as the index, gated by rowEnabledC.
	 */
	private void handleRowKeyC(final int keyCode, final int count) {
		switch (keyCode) {
		case 1:
			cursorA = ((cursorA != 0) ? (--cursorA) : 0);
			charIndex = ((charIndex != 0) ? (--charIndex) : 0);
			break;
		case 2:
			if (count < 6) {
				cursorA = ((cursorA != count - 1) ? (++cursorA) : (count - 1));
			} else {
				cursorA = ((cursorA != 5) ? (++cursorA) : 5);
			}
			charIndex = ((charIndex != count - 1) ? (++charIndex) : (count - 1));
			break;
		case 16:
		case 4096:
			if (PlayerData.rowEnabledC != 0) {
				gameMenuState = 12;
			}
			break;
		case 8192:
			cursorA = 0;
			charIndex = 0;
			gameMenuState = 10;
			break;
		}
	}

	/**
	 * Same pair logic, with counter as the row and cursor6 as the index, gated by rowEnabledD.
	 */
	private void handleRowKeyD(final int keyCode, final int count) {
		switch (keyCode) {
		case 1:
			counter = ((counter != 0) ? (--counter) : 0);
			cursor6 = ((cursor6 != 0) ? (--cursor6) : 0);
			break;
		case 2:
			if (count < 6) {
				counter = ((counter != count - 1) ? (++counter) : (count - 1));
			} else {
				counter = ((counter != 5) ? (++counter) : 5);
			}
			cursor6 = ((cursor6 != count - 1) ? (++cursor6) : (count - 1));
			break;
		case 16:
		case 4096:
			if (PlayerData.rowEnabledD != 0) {
				gameMenuState = 12;
			}
			break;
		case 8192:
			counter = 0;
			cursor6 = 0;
			gameMenuState = 10;
			break;
		}
	}

	/**
	 * Same pair logic, with cursorE as the row and cursor7 as the index; here confirm always
	 * enters state 12, with no enabled flag.
	 */
	private void handleRowKeyE(final int keyCode, final int count) {
		switch (keyCode) {
		case 1:
			cursorE = ((cursorE != 0) ? (--cursorE) : 0);
			cursor7 = ((cursor7 != 0) ? (--cursor7) : 0);
			break;
		case 2:
			if (count < 6) {
				cursorE = ((cursorE != count - 1) ? (++cursorE) : (count - 1));
			} else {
				cursorE = ((cursorE != 5) ? (++cursorE) : 5);
			}
			cursor7 = ((cursor7 != count - 1) ? (++cursor7) : (count - 1));
			break;
		case 16:
		case 4096:
			gameMenuState = 12;
			break;
		case 8192:
			cursorE = 0;
			cursor7 = 0;
			gameMenuState = 10;
			break;
		}
	}

	/**
	 * Same pair logic, with cursorG as the row and cursor4 as the index, gated by rowEnabledF.
	 */
	private void handleRowKeyF(final int keyCode, final int count) {
		switch (keyCode) {
		case 1:
			cursorG = ((cursorG != 0) ? (--cursorG) : 0);
			cursor4 = ((cursor4 != 0) ? (--cursor4) : 0);
			break;
		case 2:
			if (count < 6) {
				cursorG = ((cursorG != count - 1) ? (++cursorG) : (count - 1));
			} else {
				cursorG = ((cursorG != 5) ? (++cursorG) : 5);
			}
			cursor4 = ((cursor4 != count - 1) ? (++cursor4) : (count - 1));
			break;
		case 16:
		case 4096:
			if (PlayerData.rowEnabledF != 0) {
				gameMenuState = 12;
			}
			break;
		case 8192:
			cursorG = 0;
			cursor4 = 0;
			gameMenuState = 10;
			break;
		}
	}

	/**
	 * Keys 4 and 8 cycle three tabs in frameCounter4 with wraparound (0 back to 2, 2 on to 0),
	 * each switch clearing itemCursor and heroIndex. Tabs 0 and 2 list slots and roster entries,
	 * with itemCursor as the screen row (capped at 5) and heroIndex as the absolute index. Tab 1
	 * moves itemCursor over goodsIndices and recomputes its page.
	 */
	private void handleItemMenuKey(final int keyCode) {
		switch (keyCode) {
		case 4:
			itemCursor = 0;
			heroIndex = 0;
			frameCounter4 = ((frameCounter4 > 0) ? (--frameCounter4) : 2);
			break;
		case 8:
			itemCursor = 0;
			heroIndex = 0;
			frameCounter4 = ((frameCounter4 >= 2) ? 0 : (++frameCounter4));
			break;
		}
		switch (frameCounter4) {
		case 0:
			switch (keyCode) {
			case 1:
				itemCursor = ((itemCursor != 0) ? (--itemCursor) : 0);
				heroIndex = ((heroIndex != 0) ? (--heroIndex) : 0);
				break;
			case 2:
				if (PlayerData.slotCount < 6) {
					itemCursor = ((itemCursor != PlayerData.slotCount - 1) ? (++itemCursor)
							: (PlayerData.slotCount - 1));
				} else {
					itemCursor = ((itemCursor != 5) ? (++itemCursor) : 5);
				}
				heroIndex = ((heroIndex != PlayerData.slotCount - 1) ? (++heroIndex)
						: (PlayerData.slotCount - 1));
				break;
			case 16:
			case 4096:
				itemCursor = 0;
				// A slot value of -1 marks an empty entry, so confirming it stays here; otherwise
				// state 21 offers the two buttons for slots[heroIndex].
				if (frameCounter4 == 0 && PlayerData.slots[heroIndex] != -1) {
					gameMenuState = 21;
				}
				break;
			case 8192:
				frameCounter4 = 0;
				itemCursor = 0;
				heroIndex = 0;
				gameMenuState = 0;
				break;
			}
			break;
		case 1:
			switch (keyCode) {
			case 1:
				itemCursor = ((itemCursor > 0) ? (--itemCursor) : 0);
				// The page is recomputed only for more than one entry; at six per page, cursor 6
				// lands on page 1 with its rows in enemyPositions.
				if (goodsIndices.length > 1) {
					clampValue(itemCursor, 6, goodsIndices.length);
				}
				break;
			case 2:
				if (goodsIndices.length > 1) {
					itemCursor = ((itemCursor != goodsIndices.length - 1) ? (++itemCursor)
							: (goodsIndices.length - 1));
					clampValue(itemCursor, 6, goodsIndices.length);
				}
				break;
			case 8192:
				frameCounter4 = 0;
				itemCursor = 0;
				heroIndex = 0;
				gameMenuState = 0;
				break;
			}
			break;
		case 2:
			switch (keyCode) {
			case 1:
				itemCursor = ((itemCursor != 0) ? (--itemCursor) : 0);
				heroIndex = ((heroIndex != 0) ? (--heroIndex) : 0);
				break;
			case 2:
				// The same row/index pair as tab 0, bounded by rosterCount instead of slotCount.
				if (PlayerData.rosterCount < 6) {
					itemCursor = ((itemCursor != PlayerData.rosterCount - 1) ? (++itemCursor)
							: (PlayerData.rosterCount - 1));
				} else {
					itemCursor = ((itemCursor != 5) ? (++itemCursor) : 5);
				}
				heroIndex = ((heroIndex != PlayerData.rosterCount - 1) ? (++heroIndex)
						: (PlayerData.rosterCount - 1));
				break;
			case 8192:
				frameCounter4 = 0;
				itemCursor = 0;
				heroIndex = 0;
				gameMenuState = 0;
				break;
			}
			break;
		}
	}

	/**
	 * iconX picks one of four icons (0 to 3) with keys 4 and 8, but not while introTimer is 3, the
	 * yes/no prompt, so a prompt can't be left open on another icon. Icons 0 and 1 use introTimer
	 * as a sub-state. At 0, keys 1 and 2 pick one of three entries in frameCounter4; at 3,
	 * choiceIndex holds the yes/no choice. Any other value is a result that the next non-zero key
	 * clears to 0.
	 */
	private void handleSystemMenuKey(final int keyCode) {
		if (introTimer != 3) {
			switch (keyCode) {
			case 4:
				frameCounter4 = 0;
				iconX = ((iconX != 0) ? (--iconX) : 0);
				break;
			case 8:
				frameCounter4 = 0;
				iconX = ((iconX != 3) ? (++iconX) : 3);
				break;
			}
		}
		switch (iconX) {
		case 0:
			if (introTimer == 0) {
				switch (keyCode) {
				case 1:
					frameCounter4 = ((frameCounter4 != 0) ? (--frameCounter4) : 0);
					break;
				case 2:
					frameCounter4 = ((frameCounter4 != 2) ? (++frameCounter4) : 2);
					break;
				case 16:
				case 4096:
					introTimer = 3;
					choiceIndex = 0;
					break;
				case 8192:
					iconX = 0;
					frameCounter4 = 0;
					introTimer = 0;
					this.setLastSelection(0);
					break;
				}
				break;
			}
			if (introTimer == 3) {
				switch (keyCode) {
				case 4:
				case 8:
					choiceIndex = ((choiceIndex == 0) ? 1 : 0);
					break;
				case 16:
				case 4096:
					if (choiceIndex == 0) {
						// The action goes ahead only if bgItems is null or its first entry is not
						// dead, and Resources reports both hasSpace and canAfford for the chosen
						// entry. Success calls recordStartTime and sets introTimer 1; any failure
						// sets 2.
						if (bgItems != null && !bgItems[0].isDead()) {
							if (Resources.hasSpace(frameCounter4) && Resources.canAfford(frameCounter4)) {
								recordStartTime();
								frameCounter4 = 0;
								introTimer = 1;
							} else {
								frameCounter4 = 0;
								introTimer = 2;
							}
						} else if (bgItems == null) {
							if (Resources.hasSpace(frameCounter4) && Resources.canAfford(frameCounter4)) {
								recordStartTime();
								frameCounter4 = 0;
								introTimer = 1;
							} else {
								frameCounter4 = 0;
								introTimer = 2;
							}
						} else {
							frameCounter4 = 0;
							introTimer = 2;
						}
						// frameCounter is reset after either outcome.
						frameCounter = 0;
						break;
					}
					// choiceIndex 1 cancels back to the entry list.
					introTimer = 0;
					break;
				case 8192:
					introTimer = 0;
					break;
				}
				break;
			}
			if (keyCode != 0) {
				introTimer = 0;
				break;
			}
			break;
		case 1:
			if (introTimer == 0) {
				switch (keyCode) {
				case 1:
					frameCounter4 = ((frameCounter4 != 0) ? (--frameCounter4) : 0);
					break;
				case 2:
					frameCounter4 = ((frameCounter4 != 2) ? (++frameCounter4) : 2);
					break;
				case 16:
				case 4096:
					// Icon 1 passes the chosen entry to selectSlot instead of opening the prompt
					// itself; the prompt branch below only runs once introTimer is 3.
					this.selectSlot(frameCounter4);
					choiceIndex = 0;
					break;
				case 8192:
					iconX = 0;
					frameCounter4 = 0;
					introTimer = 0;
					this.setLastSelection(0);
					break;
				}
				break;
			}
			if (introTimer == 3) {
				switch (keyCode) {
				case 4:
				case 8:
					choiceIndex = ((choiceIndex == 0) ? 1 : 0);
					break;
				case 16:
				case 4096:
					if (choiceIndex == 0) {
						// loadSlot receives the entry before frameCounter4 is cleared; introTimer
						// is left unchanged on this path.
						this.loadSlot(frameCounter4);
						frameCounter4 = 0;
						break;
					}
					introTimer = 0;
					break;
				case 8192:
					introTimer = 0;
					break;
				}
				break;
			}
			if (keyCode != 0) {
				introTimer = 0;
				break;
			}
			break;
		case 2:
			switch (keyCode) {
			case 16:
			case 4096:
				// Confirm flips musicOn and starts or stops playback to match.
				if (assets.musicOn) {
					assets.musicOn = false;
					assets.stopMusic();
				} else {
					assets.musicOn = true;
					assets.startMusic();
				}
				break;
			case 8192:
				iconX = 0;
				frameCounter4 = 0;
				this.setLastSelection(0);
				break;
			}
			break;
		case 3:
			// Icon 3 offers three options in frameCounter4 and has no back key. Option 0 stops
			// music and sets attackCooldown to -1; option 1 returns to state 0; option 2 clears
			// the pending counters and scene values, then calls setScene(3).
			switch (keyCode) {
			case 1:
				frameCounter4 = ((frameCounter4 != 0) ? (--frameCounter4) : 0);
				break;
			case 2:
				frameCounter4 = ((frameCounter4 != 2) ? (++frameCounter4) : 2);
				break;
			case 16:
			case 4096:
				if (frameCounter4 == 0) {
					Resources.stopMusic();
					attackCooldown = -1;
					break;
				}
				if (frameCounter4 == 1) {
					iconX = 0;
					frameCounter4 = 0;
					gameMenuState = 0;
					break;
				}
				iconX = 0;
				Resources.pendingCount = 0;
				frameCounter = 0;
				lastScene = 0;
				gameMenuState = 0;
				Resources.pendingIndex = 0;
				this.setScene(3);
				break;
			}
		}
	}

	/**
	 * With iconX 0, keys 4 and 8 pick a member through activeSlots (clamped at both ends). Keys 1
	 * and 2 move itemCursor over that member's abilities, wrapping from the last back to 0 but
	 * stopping at 0 going up. With iconX non-zero, frameCounter cycles through abilityCount + 1
	 * positions, wrapping both ways: with abilityCount 3, key 2 takes 3 to 0 and key 1 takes 0 to
	 * 3.
	 */
	private void handlePartyKey(final int keyCode) {
		if (iconX == 0) {
			switch (keyCode) {
			case 1:
				itemCursor = ((itemCursor != 0) ? (--itemCursor) : 0);
				break;
			case 2:
				itemCursor = ((itemCursor != partyMembers[activeSlots[frameCounter4]].abilityCount - 1) ? (++itemCursor)
						: 0);
				break;
			case 4:
				itemCursor = 0;
				frameCounter4 = ((frameCounter4 <= 0) ? 0 : (--frameCounter4));
				break;
			case 8:
				itemCursor = 0;
				frameCounter4 = ((frameCounter4 >= activeSlots.length - 1) ? (activeSlots.length - 1)
						: (++frameCounter4));
				break;
			case 8192:
				frameCounter4 = 0;
				itemCursor = 0;
				gameMenuState = 0;
				break;
			}
		} else {
			// Here frameCounter4 indexes partyMembers directly rather than through activeSlots.
			final int[] abilityCounts = { partyMembers[0].abilityCount, partyMembers[1].abilityCount, partyMembers[2].abilityCount };
			switch (keyCode) {
			case 1:
				frameCounter = ((frameCounter != 0) ? (--frameCounter) : abilityCounts[frameCounter4]);
				break;
			case 2:
				frameCounter = ((frameCounter != abilityCounts[frameCounter4]) ? (++frameCounter) : 0);
				break;
			case 8192:
				iconX = 0;
				frameCounter = 0;
				break;
			}
		}
	}

	/**
	 * Applies the item in PlayerData.slots[heroIndex] to member activeSlots[frameCounter4].
	 * getKind decides the effect: 0 restores HP by getAmount, 1 restores MP, 3 fills both. Kinds
	 * -1 and 2, or a member who would gain nothing, lead to state 23. adjustStack runs only when
	 * an effect was applied.
	 */
	private void handleItemUseKey(final int keyCode) {
		if (iconX == 0) {
			switch (keyCode) {
			case 1:
				frameCounter4 = ((frameCounter4 <= 0) ? 0 : (--frameCounter4));
				break;
			case 2:
				frameCounter4 = ((frameCounter4 >= activeSlots.length - 1) ? (activeSlots.length - 1)
						: (++frameCounter4));
				break;
			case 16:
			case 4096:
				if (PlayerData.slots[heroIndex] != -1) {
					switch (actorsC[PlayerData.slots[heroIndex]].getKind()) {
					case -1:
					case 2:
						gameMenuState = 23;
						break;
					case 0:
						if (partyMembers[activeSlots[frameCounter4]].currentHp < partyMembers[activeSlots[frameCounter4]].maxHp) {
							partyMembers[activeSlots[frameCounter4]].currentHp += actorsC[PlayerData.slots[heroIndex]].getAmount();
							// Capped at the maximum: 80/100 HP plus an amount of 50 gives 130,
							// clamped to 100.
							if (partyMembers[activeSlots[frameCounter4]].currentHp > partyMembers[activeSlots[frameCounter4]].maxHp) {
								partyMembers[activeSlots[frameCounter4]].currentHp = partyMembers[activeSlots[frameCounter4]].maxHp;
							}
							PlayerData.adjustStack(actorsC, PlayerData.slots, heroIndex, 1, 2);
							break;
						}
						gameMenuState = 23;
						break;
					case 1:
						if (partyMembers[activeSlots[frameCounter4]].currentMp < partyMembers[activeSlots[frameCounter4]].maxMp) {
							partyMembers[activeSlots[frameCounter4]].currentMp += actorsC[PlayerData.slots[heroIndex]].getAmount();
							if (partyMembers[activeSlots[frameCounter4]].currentMp > partyMembers[activeSlots[frameCounter4]].maxMp) {
								partyMembers[activeSlots[frameCounter4]].currentMp = partyMembers[activeSlots[frameCounter4]].maxMp;
							}
							PlayerData.adjustStack(actorsC, PlayerData.slots, heroIndex, 1, 2);
							break;
						}
						gameMenuState = 23;
						break;
					case 3:
						// Kind 3 is used when either stat is below its maximum, and then sets both
						// to full.
						if (partyMembers[activeSlots[frameCounter4]].currentHp < partyMembers[activeSlots[frameCounter4]].maxHp
								|| partyMembers[activeSlots[frameCounter4]].currentMp < partyMembers[activeSlots[frameCounter4]].maxMp) {
							partyMembers[activeSlots[frameCounter4]].currentHp = partyMembers[activeSlots[frameCounter4]].maxHp;
							partyMembers[activeSlots[frameCounter4]].currentMp = partyMembers[activeSlots[frameCounter4]].maxMp;
							PlayerData.adjustStack(actorsC, PlayerData.slots, heroIndex, 1, 2);
							break;
						}
						gameMenuState = 23;
						break;
					}
				}
				break;
			// Back returns to item-menu state 20 with the cursors cleared.
			case 8192:
				frameCounter4 = 0;
				itemCursor = 0;
				heroIndex = 0;
				gameMenuState = 20;
				break;
			}
		} else {
			// With iconX non-zero, only keys 4 and 8 move the target, and back goes straight to
			// state 0.
			switch (keyCode) {
			case 4:
				frameCounter4 = ((frameCounter4 <= 0) ? 0 : (--frameCounter4));
				break;
			case 8:
				frameCounter4 = ((frameCounter4 >= activeSlots.length - 1) ? (activeSlots.length - 1)
						: (++frameCounter4));
				break;
			case 8192:
				gameMenuState = 0;
				break;
			}
		}
	}

}
