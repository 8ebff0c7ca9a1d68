/*
 * Draws and drives a shop on a 240-by-240 canvas, where shopMode picks the goods category and
 * GameCanvas.nextScreen picks the sub-screen: selector, category menu, buy list, sell list,
 * confirmation popups or result messages. paint and handleKey both branch on these two shared
 * statics, so a handler that changes either one changes what the next frame draws and which
 * handler gets the next key. Buy lists read rows of GameData.itemTable from
 * itemRanges[shopMode][0], check gold against column 3, and open screen 3 to confirm, where
 * handleSellKey adds the item and spends the gold. Sell lists walk Enemy slot arrays and open
 * screen 6, where handleBuyKey credits gold and frees the slot. getListSize depends on level,
 * which only setShopMode sets.
 */
package rpg;

import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so the drawing methods of any instance and the static key handlers share
 * one set of cursors, modes and counts.
 */
public class ShopScreen2 implements GameFlags
{
	static int confirmChoice; // 购买/出售确认选择
	static int menuIndex; // 主菜单选项索引
	/**
	 * Set only by setShopMode to the quest step capped at 7, matching the eight-entry size tables
	 * in getListSize.
	 */
	static int level; // 商店等级
	static int tabIndex; // 标签页索引
	/**
	 * In handleMaterialKey, weaponCursor is the item's index in the list (0 to size - 1) and
	 * weaponScroll is the highlighted screen row (0 to 5); the other Cursor/Scroll pairs split the
	 * same way unless noted.
	 */
	static int weaponCursor; // 武器列表光标
	static int weaponScroll; // 武器列表滚动
	/**
	 * Values used are 0 and 8 for the single-list shops and 2 to 7 for the categorised shop; it
	 * indexes itemRanges, the textTable rows and the mode switches below.
	 */
	static int shopMode; // 当前商店模式
	/**
	 * setShopMode resets this to 0; it is the second index into itemRanges rows, most of which
	 * hold one entry.
	 */
	static int itemPage; // 物品页索引
	static int armorCursor; // 护甲列表光标
	static int armorScroll; // 护甲列表滚动
	static int accessoryCursor; // 饰品列表光标
	static int accessoryScroll; // 饰品列表滚动
	static int bodyCursor; // 身体列表光标
	static int bodyScroll; // 身体列表滚动
	static int shieldCursor; // 盾牌列表光标
	static int shieldScroll; // 盾牌列表滚动
	static int spellScroll; // 魔法列表滚动
	static int spellCursor; // 魔法列表光标
	static int potionCursor; // 药水列表光标
	static int potionScroll; // 药水列表滚动
	static int ringCursor; // 戒指列表光标
	static int ringScroll; // 戒指列表滚动
	static int bootsCursor; // 靴子列表光标
	static int bootsScroll; // 靴子列表滚动
	static int charmCursor; // 护符列表光标
	static int charmScroll; // 护符列表滚动
	static int gemCursor; // 宝石列表光标
	static int gemScroll; // 宝石列表滚动
	static int crystalCursor; // 水晶列表光标
	static int crystalScroll; // 水晶列表滚动
	static int herbCursor; // 草药列表光标
	static int herbScroll; // 草药列表滚动
	static int scrollCursor; // 卷轴列表光标
	static int scrollPage; // 卷轴页索引
	static int mapCursor; // 地图列表光标
	static int mapScroll; // 地图列表滚动
	/**
	 * Here the split is reversed: ingredientCursor is the row (0 to 5) and ingredientIndex the
	 * item index.
	 */
	static int ingredientCursor; // 材料列表光标
	static int ingredientIndex; // 材料列表索引
	static int materialCursor; // 通用材料光标
	static int materialScroll; // 通用材料滚动
	static byte[][] itemRanges; // 每种商店在物品表中的起始索引

	static
	{
		// Row n is indexed by shopMode, and its first entry is where that mode's items start in
		// GameData.itemTable. Each start plus getListSize's largest size for that mode equals the
		// next start: mode 2 starts at 17 and lists up to 45 items, ending just before mode 3's
		// 62, and mode 7 starts at 98 with up to 9 items, ending at mode 8's 107. So a list at
		// full level never reaches into another category's rows.
		itemRanges = new byte[][]
		{
			{ 0,8},
			{ 9},
			{ 17},
			{ 62},
			{ 71},
			{ 80},
			{ 89},
			{ 98},
			{ 107,117} };
	}

	/**
	 * Chooses by shopMode first: mode 0 has its own panel, mode 8 draws nothing here, and every
	 * other mode picks a drawer by nextScreen. Screens with no case, such as 1, 4, 8 and 11, draw
	 * nothing in that branch.
	 */
	public void paint(Graphics g)
	{
		// Any exception while drawing is printed and swallowed, so a bad index in one frame does
		// not escape paint.
		try
		{

			switch (shopMode)
			{

				case 0:
					this.drawShopPanel(g);
					break;

				case 8:
					break;

				default:
					switch (GameCanvas.nextScreen)
					{

						// The list's cursor field (item index) goes into drawItemRows' scroll
						// parameter, and its scroll field (row) into cursor; the three cases below
						// pass their pairs in the same order.
						case 10:
							this.drawItemRows(g, getListSize(), weaponCursor, weaponScroll);
							break;

						case 13:
							this.drawItemRows(g, getListSize(), bodyCursor, bodyScroll);
							break;

						case 14:
							this.drawItemRows(g, getListSize(), ringCursor, ringScroll);
							break;

						case 15:
							this.drawItemRows(g, getListSize(), crystalCursor, crystalScroll);
							break;

						// Screen 16 is set by handleSellKey after a purchase succeeds.
						case 16:
							this.drawSoldOut(g);
							break;

						// Screen 2 is the sell list, 3 the purchase confirmation, 5 the
						// not-enough-gold popup, 6 the sell confirmation, 7 the buy/sell/leave
						// selector and 9 the category menu.
						case 2:
							this.drawItemList(g);
							break;

						case 3:
							this.drawDialog(g);
							break;

						case 5:
							this.drawNoFunds(g);
							break;

						case 6:
							this.drawItemPanel(g);
							break;

						case 7:
							this.drawBuySellBar(g);
							break;

						case 9:
							this.drawMainMenu(g);
							break;

					}
					break;

			}

		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("draw shop er : ").append(e).toString());
		}

	}

	/**
	 * Draws the four-entry category menu used on screen 9, with the entry at menuIndex highlighted
	 * and the current gold near the top.
	 */
	void drawMainMenu(Graphics g)
	{
		// The background image is drawn once at the left and drawTiled carries it on from its
		// right edge; anchor 20 is TOP|LEFT.
		g.drawImage(GameData.images[0], 0, 0, 20);
		GameData.drawTiled(g, GameData.images[0].getWidth(), 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 0, GameData.images[0]);
		g.setClip(0, 0, 240, 240);
		g.setColor(16772794);
		g.drawString(GameCanvas.textTable[76][197], 240 / 2, 7, 1 | 16);

		int i;
		// Each button is two halves meeting at x = 120: the image ends at the centre and drawTiled
		// draws from the centre on. Rows are 44 pixels apart from y = 60, so menuIndex 2 sits at y
		// = 148. The selected entry uses image 2, the others image 3.
		for (i = 0; i < 4; ++i)
		{ // 这里4表示只绘制四个区域
			if (i == menuIndex)
			{ // 如果当前索引等于菜单选中索引
				g.drawImage(GameData.images[2], 240 / 2 - GameData.images[2].getWidth(), 60 + 44 * menuIndex, 4 | 16);
				GameData.drawTiled(g, 240 / 2, 60 + 44 * menuIndex, GameData.images[2].getWidth(), GameData.images[2].getHeight(), 0, GameData.images[2]);
			}
			else
			{
				g.drawImage(GameData.images[3], 240 / 2 - GameData.images[3].getWidth(), 60 + 44 * i, 4 | 16);
				GameData.drawTiled(g, 240 / 2, 60 + 44 * i, GameData.images[3].getWidth(), GameData.images[3].getHeight(), 0, GameData.images[3]);
			}
		}

		// Labels come from textTable[76][19] to [22] and sit 6 pixels below their button tops, for
		// example y = 66 for the first; the selected label uses the brighter colour.
		for (i = 0; i < 4; ++i)
		{
			if (i == menuIndex)
			{
				g.setColor(16777215);
				g.drawString(GameCanvas.textTable[76][19 + menuIndex], 240 / 2, 66 + 44 * menuIndex, 1 | 16);
			}
			else
			{
				g.setColor(14665884);
				g.drawString(GameCanvas.textTable[76][19 + i], 240 / 2, 66 + 44 * i, 1 | 16);
			}
		}

		g.drawImage(GameData.images[1], 80, 43, 4 | 16);
		g.setClip(0, 0, 240, 240);
		g.setColor(16776960);
		// Appending the int to an empty StringBuffer turns the gold amount into its decimal text.
		g.drawString(new StringBuffer().append("").append(GameData.gold).toString(), 105, 40, 4 | 16);
		GameCanvas.drawButtons(g, 2);
	}

	/**
	 * Draws the three-choice bar for screen 7; the option whose index equals GameData.selection is
	 * drawn in the highlight colour and the others dimmed, and handleSelectKey acts on that same
	 * selection.
	 */
	void drawBuySellBar(Graphics g)
	{
		GameCanvas.drawDialogFrame(g);
		g.setColor(16773120); // 金
		g.drawString(GameCanvas.textTable[76][191], 120, 185, 1 | 16);
		GameCanvas.drawShadowText(g, GameCanvas.textTable[76][192], 30, 215, GameData.selection == 0 ? 16777215 : 7709935, 1 | 16);
		GameCanvas.drawShadowText(g, GameCanvas.textTable[76][193], 100, 215, GameData.selection == 1 ? 16777215 : 7709935, 1 | 16);
		GameCanvas.drawShadowText(g, GameCanvas.textTable[76][194], 170, 215, GameData.selection == 2 ? 16777215 : 7709935, 1 | 16);
	}

	/**
	 * Popup for screen 16, centred on x = 120 with the same half-image-plus-tiled method as the
	 * menu buttons, and message 195 at y = 135.
	 */
	void drawSoldOut(Graphics g)
	{
		g.setClip(0, 0, 240, 240);
		g.drawImage(GameData.images[12], 120 - GameData.images[12].getWidth(), 120, 4 | 16);
		GameData.drawTiled(g, 120, 120, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 0, GameData.images[12]);
		g.setColor(16711680);
		g.drawString(GameCanvas.textTable[76][195], 120, 135, 1 | 16);
	}

	/**
	 * Draws the sell list for modes 2 to 7, with the selected item's description at y = 180. Both
	 * calls are skipped when the slot count is 0, because an empty list has no valid cursor entry
	 * to look up.
	 */
	void drawItemList(Graphics g)
	{
		this.drawShopFrame(g);
		// Each case pairs one mode with one Enemy slot array, its count and one cursor/scroll
		// pair. The description line comes from textTable[9 + shopMode], indexed by getOriginX()
		// of the unit in the selected slot, so mode 2 reads textTable[11].
		switch (shopMode)
		{

			case 2:
				if (Enemy.gloveCount > 0)
				{
					GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][GameCanvas.units[Enemy.gloveSlots[herbCursor]].getOriginX()], 22, 180, 11, 4 | 16);
					GameCanvas.drawPartyList(g, true, herbScroll, herbCursor, GameCanvas.units, Enemy.gloveSlots, Enemy.gloveCount);
				}
				break;

			case 3:
				if (Enemy.armorCount > 0)
				{
					GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][GameCanvas.units[Enemy.armorSlots[bootsCursor]].getOriginX()], 22, 180, 11, 4 | 16);
					GameCanvas.drawPartyList(g, true, bootsScroll, bootsCursor, GameCanvas.units, Enemy.armorSlots, Enemy.armorCount);
				}
				break;

			case 4:
				if (Enemy.helmCount > 0)
				{
					GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][GameCanvas.units[Enemy.helmSlots[shieldCursor]].getOriginX()], 22, 180, 11, 4 | 16);
					GameCanvas.drawPartyList(g, true, shieldScroll, shieldCursor, GameCanvas.units, Enemy.helmSlots, Enemy.helmCount);
				}
				break;

			case 5:
				if (Enemy.bootCount > 0)
				{
					GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][GameCanvas.units[Enemy.bootSlots[gemCursor]].getOriginX()], 22, 180, 11, 4 | 16);
					GameCanvas.drawPartyList(g, true, gemScroll, gemCursor, GameCanvas.units, Enemy.bootSlots, Enemy.bootCount);
				}
				break;

			case 6:
				if (Enemy.amuletCount > 0)
				{
					GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][GameCanvas.units[Enemy.amuletSlots[mapCursor]].getOriginX()], 22, 180, 11, 4 | 16);
					GameCanvas.drawPartyList(g, true, mapScroll, mapCursor, GameCanvas.units, Enemy.amuletSlots, Enemy.amuletCount);
				}
				break;

			case 7:
				if (Enemy.shieldCount > 0)
				{
					GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][GameCanvas.units[Enemy.shieldSlots[accessoryCursor]].getOriginX()], 22, 180, 11, 4 | 16);
					GameCanvas.drawPartyList(g, true, accessoryScroll, accessoryCursor, GameCanvas.units, Enemy.shieldSlots, Enemy.shieldCount);
				}
				break;
		}

	}

	/**
	 * Redraws only the sell list for screen 6, without frame or description, and then lets
	 * drawFooter place the sell confirmation over it. Each mode uses the same slot array and
	 * cursor pair as drawItemList, so the highlighted row is the one handleBuyKey will sell.
	 */
	void drawItemPanel(Graphics g)
	{
		switch (shopMode)
		{

			case 2:
				if (Enemy.gloveCount > 0)
				{
					GameCanvas.drawPartyList(g, true, herbScroll, herbCursor, GameCanvas.units, Enemy.gloveSlots, Enemy.gloveCount);
				}
				break;

			case 3:
				if (Enemy.armorCount > 0)
				{
					GameCanvas.drawPartyList(g, true, bootsScroll, bootsCursor, GameCanvas.units, Enemy.armorSlots, Enemy.armorCount);
				}
				break;

			case 4:
				if (Enemy.helmCount > 0)
				{
					GameCanvas.drawPartyList(g, true, shieldScroll, shieldCursor, GameCanvas.units, Enemy.helmSlots, Enemy.helmCount);
				}
				break;

			case 5:
				if (Enemy.bootCount > 0)
				{
					GameCanvas.drawPartyList(g, true, gemScroll, gemCursor, GameCanvas.units, Enemy.bootSlots, Enemy.bootCount);
				}
				break;

			case 6:
				if (Enemy.amuletCount > 0)
				{
					GameCanvas.drawPartyList(g, true, mapScroll, mapCursor, GameCanvas.units, Enemy.amuletSlots, Enemy.amuletCount);
				}
				break;

			case 7:
				if (Enemy.shieldCount > 0)
				{
					GameCanvas.drawPartyList(g, true, accessoryScroll, accessoryCursor, GameCanvas.units, Enemy.shieldSlots, Enemy.shieldCount);
				}
		}

		// drawFooter draws only when nextScreen is 6 or 8; paint calls this method on screen 6,
		// giving the confirmation popup.
		this.drawFooter(g);
	}

	/**
	 * Popup for screen 5, which the buy-list handlers open when GameData.gold is below the
	 * selected item's price in column 3.
	 */
	void drawNoFunds(Graphics g)
	{
		g.drawImage(GameData.images[12], 120 - GameData.images[12].getWidth(), 120, 4 | 16);
		GameData.drawTiled(g, 120, 120, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 0, GameData.images[12]);
		g.setColor(16711680);
		g.drawString(GameCanvas.textTable[76][196], 120, 135, 1 | 16);
	}

	/**
	 * Shared frame for the categorised lists: background, a header that depends on shopMode,
	 * column titles, the gold amount and the soft-key buttons.
	 */
	void drawShopFrame(Graphics g)
	{
		g.setClip(0, 0, 240, 240);
		GameCanvas.drawMenuBackground(g);
		// Outside modes 5 to 7 a single title is drawn: text 20 for mode 4, 21 for mode 3 and 22
		// for any other mode. Modes 5 to 7 draw one tab per entry of GameCanvas.activePlayers
		// instead.
		if (shopMode != 5 && shopMode != 6 && shopMode != 7)
		{

			if (shopMode == 4)
			{
				g.setColor(16094493);
				g.drawString(GameCanvas.textTable[76][20], 240 / 2, 8, 1 | 16);
			}
			else if (shopMode == 3)
			{
				g.setColor(16094493);
				g.drawString(GameCanvas.textTable[76][21], 120, 8, 1 | 16);
			}
			else
			{
				g.setColor(16094493);
				g.drawString(GameCanvas.textTable[76][22], 120, 8, 1 | 16);
			}
		}
		else
		{

			// Tabs are 65 pixels apart by player id. Labels that are not selected go at x = 30 +
			// 65 × id, so id 2 gives x = 160; the tabIndex label is drawn 2 pixels further right
			// in the highlight colour.
			for (int i = 0; i < GameCanvas.activePlayers.length; ++i)
			{
				GameData.drawRegion(g, 0, 0, GameData.images[4].getWidth() / 2, GameData.images[4].getHeight(), 25 + 65 * GameCanvas.activePlayers[tabIndex], 10, GameData.images[4]);
				GameData.drawRegion(g, GameData.images[4].getWidth() / 2, 0, GameData.images[4].getWidth() / 2, GameData.images[4].getHeight(), 92 + 65 * GameCanvas.activePlayers[tabIndex], 10, GameData.images[4]);
				if (i == tabIndex)
				{
					g.setColor(16777215);
					g.setClip(0, 0, 240, 240);
					g.drawString(GameCanvas.textTable[76][16 + GameCanvas.activePlayers[tabIndex]], 32 + 65 * GameCanvas.activePlayers[tabIndex], 8, 4 | 16);
				}
				else
				{
					g.setColor(7300441);
					g.setClip(0, 0, 240, 240);
					g.drawString(GameCanvas.textTable[76][16 + GameCanvas.activePlayers[i]], 30 + 65 * GameCanvas.activePlayers[i], 8, 4 | 16);
				}
			}
		}

		// Mode 2 has two column titles, 77 and 80 at x = 35 and 182. Other modes have three: 77
		// and 79 from i * 2 at x = 22 and 102, plus 80 at x = 182.
		if (shopMode != 2)
		{
			for (int i = 0; i < 2; ++i)
			{
				g.setColor(16094493);
				g.drawString(GameCanvas.textTable[76][77 + i * 2], 22 + 80 * i, 49, 4 | 16);
			}

			g.drawString(GameCanvas.textTable[76][80], 182, 49, 4 | 16);
		}
		else
		{
			for (int i = 0; i < 2; ++i)
			{
				g.setColor(16094493);
				g.drawString(GameCanvas.textTable[76][77 + i * 3], 35 + 147 * i, 49, 4 | 16);
			}
		}

		// Gold is drawn beside image 1 along the bottom edge at y = 217.
		g.drawImage(GameData.images[1], 80, 219, 4 | 16);
		g.setClip(0, 0, 240, 240);
		g.setColor(16366402);
		g.drawString(new StringBuffer().append("").append(GameData.gold).toString(), 105, 217, 4 | 16);
		GameCanvas.drawButtons(g, 2);
	}

	/**
	 * Draws a buy list. Here scroll is the selected item's index within the mode's range and
	 * cursor is the highlighted row (0 to 5), so row i shows item itemRanges[shopMode][0] + scroll
	 * - cursor + i. Example: scroll 8 and cursor 5 in mode 2 (start 17) show items 20 to 25 and
	 * highlight 25. Rows are 17 pixels apart from y = 75, with the name at x = 31, a mode-specific
	 * stat at x = 100 and the price from column 3 at x = 185.
	 */
	void drawItemRows(Graphics g, int listSize, int scroll, int cursor)
	{
		this.drawShopFrame(g);
		// With more than five items, six rows are drawn and the window follows scroll; otherwise
		// all listSize rows are drawn from the top.
		if (listSize > 5)
		{
			for (int i = 0; i < 6; ++i)
			{
				if (i == cursor)
				{
					// The highlighted name is looked up with scroll directly, which is what the
					// row formula gives when i equals cursor.
					GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][0] + scroll][0]], 31, cursor * 17 + 75, 16777215, 4 | 16);
					g.setClip(0, 0, 240, 240);
					g.setColor(16777215);
					g.drawString(new StringBuffer().append("").append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][3]).toString(), 185, i * 17 + 75, 4 | 16);
				}
				else
				{
					GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][itemPage] + (scroll - cursor + i)][0]], 31, i * 17 + 75, 14665884, 4 | 16);
					g.setClip(0, 0, 240, 240);
					g.setColor(14665884);
					g.drawString(new StringBuffer().append("").append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][3]).toString(), 185, i * 17 + 75, 4 | 16);
				}

				// Stat column: mode 3 shows column 8 after label 173 with a percent sign, mode 4
				// shows column 6 after label 172, modes 5 to 7 show column 6 after label 171, and
				// mode 2 shows none.
				switch (shopMode)
				{

					case 3:
						if (i == cursor)
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(16777215);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][173]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][8]).append("%").toString(), 100, i * 17 + 75, 4 | 16);
						}
						else
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(14665884);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][173]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][8]).append("%").toString(), 100, i * 17 + 75, 4 | 16);
						}
						break;

					case 4:
						if (i == cursor)
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(16777215);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][172]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
						else
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(14665884);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][172]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
						break;

					case 5:
					case 6:
					case 7:
						if (i == cursor)
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(16777215);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][171]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
						else
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(14665884);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][171]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
				}

				g.setClip(0, 0, 240, 240);
				g.setColor(65535);
				// The description comes from textTable[9 + shopMode] at index scroll, the selected
				// item's position in the range, and is redrawn at the same place on each pass of
				// the loop.
				GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][scroll], 240 / 2, 185, 14, 1 | 16);
			}
		}
		else
		{
			// Five or fewer items fit on screen, so names are looked up by i from the start of the
			// range without a moving window.
			for (int i = 0; i < listSize; ++i)
			{
				if (i == cursor)
				{
					GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][itemPage] + scroll][0]], 31, cursor * 17 + 75, 16777215, 4 | 16);
					g.setClip(0, 0, 240, 240);
					g.setColor(16777215);
					g.drawString(new StringBuffer().append("").append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][3]).toString(), 185, i * 17 + 75, 4 | 16);
				}
				else
				{
					GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][itemPage] + i][0]], 31, i * 17 + 75, 14665884, 4 | 16);
					g.setClip(0, 0, 240, 240);
					g.setColor(14665884);
					g.drawString(new StringBuffer().append("").append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][3]).toString(), 185, i * 17 + 75, 4 | 16);
				}

				switch (shopMode)
				{

					case 3:
						if (i == cursor)
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(16777215);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][173]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][8]).append("%").toString(), 100, i * 17 + 75, 4 | 16);
						}
						else
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(14665884);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][173]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][8]).append("%").toString(), 100, i * 17 + 75, 4 | 16);
						}
						break;

					case 4:
						if (i == cursor)
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(16777215);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][172]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
						else
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(14665884);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][172]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
						break;

					case 5:
					case 6:
					case 7:
						if (i == cursor)
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(16777215);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][171]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
						else
						{
							g.setClip(0, 0, 240, 240);
							g.setColor(14665884);
							g.drawString(new StringBuffer().append(GameCanvas.textTable[76][171]).append(GameData.itemTable[itemRanges[shopMode][0] + scroll - cursor + i][6]).toString(), 100, i * 17 + 75, 4 | 16);
						}
				}

				g.setClip(0, 0, 240, 240);
				g.setColor(65535);
				GameCanvas.drawTextLines(g, GameCanvas.textTable[9 + shopMode][scroll], 240 / 2, 185, 14, 1 | 16);
			}
		}

	}

	/**
	 * Frame for the mode 0 shop: the caller's title centred at the top, column titles 77 and 80
	 * from i * 3 at x = 42 and 162, then gold and buttons at the bottom as in drawShopFrame.
	 */
	void drawTitledFrame(Graphics g, String title)
	{
		g.setClip(0, 0, 240, 240);
		GameCanvas.drawMenuBackground(g);
		g.setColor(16094493); // 金
		g.drawString(title, 120, 8, 1 | 16);

		for (int i = 0; i < 2; ++i)
		{
			g.setColor(16094493);
			g.drawString(GameCanvas.textTable[76][77 + i * 3], 42 + i * 120, 51, 4 | 16);
		}

		g.drawImage(GameData.images[1], 80, 219, 4 | 16);
		g.setClip(0, 0, 240, 240);
		g.setColor(16366402);
		g.drawString(new StringBuffer().append("").append(GameData.gold).toString(), 105, 217, 4 | 16);
		GameCanvas.drawButtons(g, 2);
	}

	/**
	 * Draws everything for shopMode 0, chosen by nextScreen.
	 */
	void drawShopPanel(Graphics g)
	{
		switch (GameCanvas.nextScreen)
		{

			// The sell list (2), its confirmation (6) and message (8) share one list of
			// GameCanvas.equipment through Enemy.ringSlots; drawPartyList's flag is true only when
			// weaponCount shows at least one filled slot, and drawFooter adds the popup or message
			// for 6 and 8.
			case 2:
			case 6:
			case 8:
				this.drawTitledFrame(g, "道具店");
				if (Enemy.weaponCount > 0)
				{
					GameCanvas.drawPartyList(g, true, potionScroll, potionCursor, GameCanvas.equipment, Enemy.ringSlots, Enemy.weaponCount);
				}
				else
				{
					GameCanvas.drawPartyList(g, false, potionScroll, potionCursor, GameCanvas.equipment, Enemy.ringSlots, Enemy.weaponCount);
				}

				this.drawFooter(g);
				break;

			// Same popup as drawNoFunds.
			case 5:
				g.drawImage(GameData.images[12], 120 - GameData.images[12].getWidth(), 120, 4 | 16);
				GameData.drawTiled(g, 120, 120, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 0, GameData.images[12]);
				g.setColor(16711680);
				g.drawString(GameCanvas.textTable[76][196], 120, 135, 1 | 16);
				break;

			// Same selector bar as drawBuySellBar.
			case 7:
				GameCanvas.drawDialogFrame(g);
				g.setColor(16773120); // 金
				g.drawString(GameCanvas.textTable[76][191], 120, 185, 1 | 16);
				GameCanvas.drawShadowText(g, GameCanvas.textTable[76][192], 30, 215, GameData.selection == 0 ? 16777215 : 7709935, 1 | 16);
				GameCanvas.drawShadowText(g, GameCanvas.textTable[76][193], 100, 215, GameData.selection == 1 ? 16777215 : 7709935, 1 | 16);
				GameCanvas.drawShadowText(g, GameCanvas.textTable[76][194], 170, 215, GameData.selection == 2 ? 16777215 : 7709935, 1 | 16);
				break;

			// Same popup as drawSoldOut.
			case 16:
				g.setClip(0, 0, 240, 240);
				g.drawImage(GameData.images[12], 120 - GameData.images[12].getWidth(), 120, 4 | 16);
				GameData.drawTiled(g, 120, 120, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 0, GameData.images[12]);
				g.setColor(16711680);
				g.drawString(GameCanvas.textTable[76][195], 120, 135, 1 | 16);
				break;

			// Other screens first paint a filled box and the gold amount, then branch again:
			// screens 1 and 3 draw the buy list and screen 4 draws a message line at the bottom.
			default:
				g.setClip(0, 0, 240, 240);
				g.setColor(569520);
				g.fillRect(17, 142, 143, 15);
				GameCanvas.drawShadowText(g, new StringBuffer().append("").append(GameData.gold).toString(), 128, 126, 16776960, 1 | 16);
				switch (GameCanvas.nextScreen)
				{

					// The buy list always gets six rows from drawTrainList; drawDialog then adds
					// the purchase confirmation only when nextScreen is 3.
					case 1:
					case 3:
					case 5:
						this.drawTitledFrame(g, "道具店");
						this.drawTrainList(g, 6);
						g.setClip(0, 0, 240, 240);
						this.drawDialog(g);
						return;

					case 4:
						g.setClip(0, 0, 240, 240);
						GameCanvas.drawShadowText(g, GameCanvas.textTable[76][182], 120, 220, 16314520, 1 | 16);
						return;
				}

		}

	}

	/**
	 * Draws the purchase confirmation on screen 3, highlighting the choice equal to confirmChoice;
	 * handleSellKey treats choice 0 as accept and 1 as cancel.
	 */
	void drawDialog(Graphics g)
	{
		g.setClip(0, 0, 240, 240);
		if (GameCanvas.nextScreen == 3)
		{
			g.setClip(0, 0, 240, 240);
			g.drawImage(GameData.images[12], 120 - GameData.images[12].getWidth(), 120, 4 | 16);
			GameData.drawTiled(g, 120, 120, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 0, GameData.images[12]);
			g.setColor(16711680); // 红
			GameCanvas.drawShadowText(g, GameCanvas.textTable[76][192], 70, 135, confirmChoice == 0 ? 16777215 : 7709935, 4 | 16);
			GameCanvas.drawShadowText(g, GameCanvas.textTable[76][152], 120, 135, confirmChoice == 1 ? 16777215 : 7709935, 4 | 16);
		}

	}

	/**
	 * Overlay for the sell list: a confirmation popup on screen 6, where confirmChoice 0 means
	 * sell in handleBuyKey, or a single message line on screen 8.
	 */
	void drawFooter(Graphics g)
	{
		if (GameCanvas.nextScreen == 6)
		{
			g.setClip(0, 0, 240, 240);
			g.drawImage(GameData.images[12], 120 - GameData.images[12].getWidth(), 120, 4 | 16);
			GameData.drawTiled(g, 120, 120, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 0, GameData.images[12]);
			g.setColor(16711680);
			GameCanvas.drawShadowText(g, GameCanvas.textTable[76][193], 70, 135, confirmChoice == 0 ? 16777215 : 7709935, 4 | 16);
			GameCanvas.drawShadowText(g, GameCanvas.textTable[76][152], 110, 135, confirmChoice == 1 ? 16777215 : 7709935, 4 | 16);
		}
		else if (GameCanvas.nextScreen == 8)
		{
			g.setClip(0, 0, 240, 240);
			GameCanvas.drawShadowText(g, GameCanvas.textTable[76][198], 240 / 2, 220, 16777215, 1 | 16);
		}

	}

	/**
	 * Modes 0 and 8 use a single buy list (screen 1) and sell list (screen 2) reached from the
	 * selector on screen 7; every other mode goes through the category menu on screen 9. The
	 * back-key handlers use this test to choose which of the two to return to.
	 */
	static boolean isListMode(int optionIndex)
	{
		switch (optionIndex)
		{
			case 8:
			case 0:
				return true;
		}
		return false;
	}

	/**
	 * Draws listSize rows 25 pixels apart from y = 72, with ingredientIndex as the selected item
	 * and ingredientCursor as its row, so row i shows item ingredientIndex - ingredientCursor + i.
	 */
	void drawSpellList(Graphics g, int listSize)
	{

		for (int i = 0; i < listSize; ++i)
		{
			if (i == ingredientCursor)
			{
				GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][itemPage] + ingredientIndex][0]], 31, ingredientCursor * 25 + 72, 7709935, 4 | 16);
			}
			else
			{
				GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][itemPage] + (ingredientIndex - ingredientCursor + i)][0]], 31, i * 25 + 72, 16777215, 4 | 16);
			}
		}

	}

	/**
	 * Draws the mode 0 buy list: spellCursor is the selected item's index and spellScroll its row,
	 * so row i shows item spellCursor - spellScroll + i, with the price from column 3 at x = 170.
	 * Example: spellCursor 7 and spellScroll 5 show items 2 to 7.
	 */
	void drawTrainList(Graphics g, int listSize)
	{
		for (int i = 0; i < listSize; ++i)
		{
			if (i == spellScroll)
			{
				GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][itemPage] + spellCursor][0]], 31, spellScroll * 17 + 76, 7709935, 4 | 16);
				g.setClip(0, 0, 240, 240);
				g.setColor(7709935);
				g.drawString(new StringBuffer().append("").append(GameData.itemTable[itemRanges[shopMode][0] + spellCursor - spellScroll + i][3]).toString(), 170, i * 17 + 76, 4 | 16);
			}
			else
			{
				GameCanvas.drawShadowText(g, GameCanvas.textTable[shopMode][GameData.itemTable[itemRanges[shopMode][itemPage] + (spellCursor - spellScroll + i)][0]], 31, i * 17 + 76, 16777215, 4 | 16);
				g.setClip(0, 0, 240, 240);
				g.setColor(16777215);
				g.drawString(new StringBuffer().append("").append(GameData.itemTable[itemRanges[shopMode][0] + spellCursor - spellScroll + i][3]).toString(), 170, i * 17 + 76, 4 | 16);
			}

			g.setClip(0, 0, 240, 240);
			g.setColor(7709935);
			// The selected item's description is drawn at y = 190 on every pass of the loop.
			g.drawString(GameCanvas.textTable[9 + shopMode][spellCursor], 120, 190, 1 | 16);
		}

	}

	/**
	 * Maps a tab or menu index to a shop mode (0→5, 1→6, 2→7, 3→3, 4→4, 5→2) and resets itemPage
	 * to 0; any other index leaves shopMode unchanged. Every call also refreshes level, which
	 * getListSize reads.
	 */
	static void setShopMode(int mode)
	{
		// level is the quest step capped at 7, so step 10 gives 7 and the size tables in
		// getListSize are never read past their eighth entry.
		if (QuestManager.getStep() <= 7)
		{
			level = QuestManager.getStep();
		}
		else
		{
			level = 7;
		}

		switch (mode)
		{

			case 0:
				shopMode = 5;
				itemPage = 0;
				break;

			case 1:
				shopMode = 6;
				itemPage = 0;
				break;

			case 2:
				shopMode = 7;
				itemPage = 0;
				break;

			case 3:
				shopMode = 3;
				itemPage = 0;
				break;

			case 4:
				shopMode = 4;
				itemPage = 0;
				break;

			case 5:
				shopMode = 2;
				itemPage = 0;
		}

	}

	/**
	 * Returns how many items the current mode offers at the current level: mode 0 always 9, mode 2
	 * grows by 5 per level from 10, modes 3 to 7 grow by 1 from 2, and any other mode gets 0.
	 * Example: level 3 gives 25 for mode 2 and 5 for mode 4.
	 */
	static int getListSize()
	{

		switch (shopMode)
		{

			case 0:
				return 9;

			case 2:
				return (new byte[]
				{ 10,15,20,25,30,35,40,45 })[level];

			case 3:
				return (new byte[]
				{ 2,3,4,5,6,7,8,9 })[level];

			case 4:
				return (new byte[]
				{ 2,3,4,5,6,7,8,9 })[level];

			case 5:
				return (new byte[]
				{ 2,3,4,5,6,7,8,9 })[level];

			case 6:
				return (new byte[]
				{ 2,3,4,5,6,7,8,9 })[level];

			case 7:
				return (new byte[]
				{ 2,3,4,5,6,7,8,9 })[level];
		}

		return 0;
	}

	/**
	 * Routes a key to the handler for the current sub-screen; screens 4, 5 and 16 are messages
	 * that share handleMessageKey, and screens without a case ignore the key. In the handlers, 16
	 * and 4096 both confirm and 8192 backs out.
	 */
	static void handleKey(int keyCode)
	{
		switch (GameCanvas.nextScreen)
		{
			case 1:
				handleInputKey(keyCode);
				break;

			case 2:
				handleInventoryKey(keyCode);
				break;

			case 3:
				handleSellKey(keyCode);
				break;

			case 4:
				handleMessageKey(keyCode);
				break;

			case 5:
				handleMessageKey(keyCode);
				break;

			case 6:
				handleBuyKey(keyCode);
				break;

			case 7:// 购买或者出售
				handleSelectKey(keyCode);
				break;

			case 8:
				handleConfirmKey(keyCode);
				break;

			case 9:// 武器防具或者饰品盔甲护符
				handleCategoryKey(keyCode);
				break;

			case 10:// 武器
				handleMaterialKey(keyCode);
				break;

			case 11:
				handleIngredientKey(keyCode);
				break;

			case 13:
				handleBodyKey(keyCode);
				break;

			case 14:
				handleRingKey(keyCode);
				break;

			case 15:
				handleCrystalKey(keyCode);
				break;

			case 16:
				handleMessageKey(keyCode);
				break;
		}

	}

	/**
	 * Handles the buy/sell/leave selector on screen 7.
	 */
	static void handleSelectKey(int keyCode)
	{
		switch (keyCode)
		{

			case 4: // 左
				GameData.setBackMode(0);
				break;

			case 8: // 右
				GameData.setForwardMode(2);
				break;

			// Before leaving the selector, the filled-slot count for the current mode is
			// recomputed, so the sell list and its cursor bounds match the inventory.
			case 16:
			case 4096:
				switch (shopMode)
				{

					case 0:
						Enemy.weaponCount = Enemy.countSlots(Enemy.ringSlots);
						break;

					case 2:
						Enemy.gloveCount = Enemy.countSlots(Enemy.gloveSlots);
						break;

					case 3:
						Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
						break;

					case 4:
						Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
						break;

					case 5:
						Enemy.bootCount = Enemy.countSlots(Enemy.bootSlots);
						break;

					case 6:
						Enemy.amuletCount = Enemy.countSlots(Enemy.amuletSlots);
						break;

					case 7:
						Enemy.shieldCount = Enemy.countSlots(Enemy.shieldSlots);
						break;

					case 8:
						Enemy.ringCount = Enemy.countSlots(Enemy.weaponSlots);
				}

				// Selection 0 opens the buy side and selection 1 the sell side: screen 1 or 2 for
				// modes 0 and 8, the category menu (9) for the rest. Any other selection resets
				// the selection and the menu state instead.
				if (GameData.selection == 0)
				{
					if (isListMode(shopMode))
					{
						GameCanvas.nextScreen = 1;
					}
					else
					{
						GameCanvas.nextScreen = 9;
					}
				}
				else if (GameData.selection == 1)
				{
					if (isListMode(shopMode))
					{
						GameCanvas.nextScreen = 2;
					}
					else
					{
						GameCanvas.nextScreen = 9;
					}
				}
				else
				{
					GameData.selection = 0;
					GameCanvas.setMenuSelection(0);
				}

				GameCanvas.keyState[3] = 0;
				break;

			// Back resets the menu selection, menuIndex and GameData.selection to 0 without
			// changing nextScreen.
			case 8192:
				GameCanvas.setMenuSelection(0);
				menuIndex = 0;
				GameData.selection = 0;
				break;
		}

	}

	/**
	 * Refreshes a single slot count: up recounts helmSlots and down recounts armorSlots; other
	 * keys do nothing.
	 */
	static void handleHerbKey(int keyCode)
	{
		switch (keyCode)
		{

			case 1:
				Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
				break;

			case 2:
				Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
		}

	}

	/**
	 * Key handling for a list kept in ingredientCursor (row, 0 to 5) and ingredientIndex (item
	 * index, 0 to size - 1).
	 */
	static void handleSpellKey(int keyCode)
	{

		int listSize = getListSize();
		switch (keyCode)
		{

			case 1:// 上
				ingredientCursor = ingredientCursor != 0 ? --ingredientCursor : 0;
				ingredientIndex = ingredientIndex != 0 ? --ingredientIndex : 0;
				break;

			case 2:// 下
				ingredientCursor = ingredientCursor != 5 ? ++ingredientCursor : 5;
				ingredientIndex = ingredientIndex != listSize - 1 ? ++ingredientIndex : listSize - 1;
				break;

			// Confirm compares GameData.selection, not a cursor, with the list size, then checks
			// gold against the price of item ingredientIndex before opening screen 3 for selection
			// 0 or screen 2 for selection 1.
			case 16:
			case 4096:
				if (GameData.selection < getListSize())
				{
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + ingredientIndex][3])
					{

						switch (GameData.selection)
						{

							case 0: // 购买
								confirmChoice = 0;
								GameCanvas.nextScreen = 3;
								break;

							case 1:// 出售
								confirmChoice = 0;
								GameCanvas.nextScreen = 2;
						}
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			// Back clears both positions and returns to the selector (7) for modes 0 and 8,
			// otherwise to screen 0.
			case 8192:
				ingredientCursor = 0;
				ingredientIndex = 0;
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 0;
				}
		}

	}

	/**
	 * Sell list for mode 8, bounded by Enemy.ringCount and confirmed against Enemy.weaponSlots,
	 * with materialCursor as item index and materialScroll as row.
	 */
	static void handleMaterialListKey(int keyCode)
	{
		int maxIndex;
		switch (keyCode)
		{
			case 1:
				materialScroll = materialScroll != 0 ? --materialScroll : 0;
				materialCursor = materialCursor != 0 ? --materialCursor : 0;
				break;

			// Down does nothing on an empty list. The row stops at count - 1 when there are fewer
			// than six items, else at 5, and the index stops at count - 1; with 4 items three
			// presses put both at 3 and further presses keep them there.
			case 2:
				if (Enemy.ringCount == 0)
				{
					break;
				}
				if (Enemy.ringCount < 6)
				{
					materialScroll = materialScroll != Enemy.ringCount - 1 ? ++materialScroll : Enemy.ringCount - 1;
				}
				else
				{
					materialScroll = materialScroll != 5 ? ++materialScroll : 5;
				}
				materialCursor = materialCursor != Enemy.ringCount - 1 ? ++materialCursor : Enemy.ringCount - 1;
				break;

			// Left and right move GameData.selection within 0 to maxChoice - 1; a maxChoice of 0
			// holds it at 0.
			case 4:
				GameData.selection = GameData.selection <= 0 ? 0 : --GameData.selection;
				break;

			case 8:
				maxIndex = GameCanvas.maxChoice == 0 ? 0 : GameCanvas.maxChoice - 1;
				GameData.selection = GameData.selection >= maxIndex ? maxIndex : (++GameData.selection);
				break;

			// A slot holding -1 is empty, so confirm opens the sell confirmation (6) only for a
			// filled slot.
			case 16:
			case 4096:
				if (Enemy.weaponSlots[materialCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;

			// Back clears the selection, index and row and returns to the selector.
			case 8192:
				GameData.selection = 0;
				materialCursor = 0;
				materialScroll = 0;
				GameCanvas.nextScreen = 7;
		}

	}

	/**
	 * Screen 11 routes by mode: 5 to handleCharmKey, 6 to handleScrollKey and 7 to handleArmorKey;
	 * other modes ignore the key.
	 */
	static void handleIngredientKey(int keyCode)
	{
		switch (shopMode)
		{
			case 5:
				handleCharmKey(keyCode);
				break;

			case 6:
				handleScrollKey(keyCode);
				break;

			case 7:
				handleArmorKey(keyCode);
				break;
		}

	}

	/**
	 * Buy list on screen 10 for modes 5 to 7, with one tab per active player; weaponCursor is the
	 * item index and weaponScroll the row.
	 */
	static void handleMaterialKey(int keyCode)
	{
		// listSize is read before setShopMode runs, so up and down use the size for the mode that
		// was active when the key arrived; setShopMode then makes shopMode follow the selected
		// tab.
		int listSize = getListSize();
		setShopMode(GameCanvas.activePlayers[tabIndex]);
		switch (keyCode)
		{

			case 1:// 上
				weaponCursor = weaponCursor != 0 ? --weaponCursor : 0;
				weaponScroll = weaponScroll != 0 ? --weaponScroll : 0;
				break;

			// The row stops at 5 for lists longer than six, else at size - 1. Example: with size
			// 9, eight presses give index 8 and row 5, showing items 3 to 8.
			case 2:// 下
				weaponCursor = weaponCursor != listSize - 1 ? ++weaponCursor : listSize - 1;
				if (listSize > 6)
				{
					weaponScroll = weaponScroll != 5 ? ++weaponScroll : 5;
				}
				else
				{
					weaponScroll = weaponScroll != listSize - 1 ? ++weaponScroll : listSize - 1;
				}
				break;

			// Switching tabs changes the mode and starts the new list at its top.
			case 4:// 左
				tabIndex = tabIndex != 0 ? --tabIndex : 0;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				weaponCursor = 0;
				weaponScroll = 0;
				break;

			case 8:// 右
				tabIndex = tabIndex != GameCanvas.activePlayers.length - 1 ? ++tabIndex : GameCanvas.activePlayers.length - 1;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				weaponCursor = 0;
				weaponScroll = 0;
				break;

			case 16:
			case 4096:
				if (weaponCursor < getListSize())
				{
					// The price is column 3 of the row at the mode's start plus weaponCursor;
					// enough gold opens the purchase confirmation (3), too little the popup (5).
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][0] + weaponCursor][3])
					{
						GameCanvas.nextScreen = 3;
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			// Back returns to the category menu with the first tab selected.
			case 8192:
				tabIndex = 0;
				GameCanvas.nextScreen = 9;
		}

	}

	/**
	 * Screen 8 closes on confirm or back and returns to the sell list with confirmChoice reset;
	 * other keys are ignored.
	 */
	static void handleConfirmKey(int keyCode)
	{
		if (keyCode == 16 || keyCode == 8192 || keyCode == 4096)
		{
			confirmChoice = 0;
			GameCanvas.nextScreen = 2;
		}
	}

	/**
	 * Sell confirmation on screen 6: confirmChoice 0 sells the selected slot and 1 cancels.
	 */
	static void handleBuyKey(int keyCode)
	{

		switch (keyCode)
		{

			// confirmChoice stays within 0 to 1 for both arrow keys.
			case 4:// 左
				confirmChoice = confirmChoice != 0 ? --confirmChoice : 0;
				break;

			case 8:// 右
				confirmChoice = confirmChoice != 1 ? ++confirmChoice : 1;
				break;

			case 16:
			case 4096:
				// Each case reads the slot array and cursor that its sell list used, so the slot
				// sold is the highlighted one.
				if (confirmChoice == 0)
				{
					switch (shopMode)
					{

						case 0:
							// Selling pays half of getLimit(), rounded down by the shift, for
							// example 75 → 37. The gold is added before useSlot runs, so the
							// credit stands even when useSlot returns false and the screen stays
							// on 6.
							Monster
									.addGold(GameCanvas.equipment[Enemy.ringSlots[potionCursor]].getLimit() >> 1);
							if (Enemy.useSlot(GameCanvas.equipment, Enemy.ringSlots, potionCursor, 1, 2))
							{
								GameCanvas.nextScreen = 2;
							}
							break;

						case 2:
							Monster.addGold(GameCanvas.units[Enemy.gloveSlots[herbCursor]].getLimit() >> 1);
							if (Enemy.useSlot(GameCanvas.units, Enemy.gloveSlots, herbCursor, 7, 14))
							{
								GameCanvas.nextScreen = 2;
							}
							break;

						case 3:
							Monster.addGold(GameCanvas.units[Enemy.armorSlots[bootsCursor]].getLimit() >> 1);
							if (Enemy.useSlot(GameCanvas.units, Enemy.armorSlots, bootsCursor, 6, 12))
							{
								GameCanvas.nextScreen = 2;
							}
							break;

						case 4:
							Monster.addGold(GameCanvas.units[Enemy.helmSlots[shieldCursor]].getLimit() >> 1);
							if (Enemy.useSlot(GameCanvas.units, Enemy.helmSlots, shieldCursor, 5, 10))
							{
								GameCanvas.nextScreen = 2;
							}
							break;

						// Modes 5 to 7 pay half the limit once and once more per tick: limit 40
						// with 2 ticks gives 20 + 2 × 20 = 60.
						case 5:
							Monster.addGold(
									(GameCanvas.units[Enemy.bootSlots[gemCursor]].getLimit() >> 1) + GameCanvas.units[Enemy.bootSlots[gemCursor]].getTicks() * (GameCanvas.units[Enemy.bootSlots[gemCursor]].getLimit() >> 1));
							if (Enemy.useSlot(GameCanvas.units, Enemy.bootSlots, gemCursor, 2, 4))
							{
								GameCanvas.nextScreen = 2;
							}
							break;

						case 6:
							Monster.addGold(
									(GameCanvas.units[Enemy.amuletSlots[mapCursor]].getLimit() >> 1) + GameCanvas.units[Enemy.amuletSlots[mapCursor]].getTicks() * (GameCanvas.units[Enemy.amuletSlots[mapCursor]].getLimit() >> 1));
							if (Enemy.useSlot(GameCanvas.units, Enemy.amuletSlots, mapCursor, 3, 6))
							{
								GameCanvas.nextScreen = 2;
							}
							break;

						case 7:
							Monster.addGold((GameCanvas.units[Enemy.shieldSlots[accessoryCursor]].getLimit() >> 1) + GameCanvas.units[Enemy.shieldSlots[accessoryCursor]].getTicks() * (GameCanvas.units[Enemy.shieldSlots[accessoryCursor]].getLimit() >> 1));
							if (Enemy.useSlot(GameCanvas.units, Enemy.shieldSlots, accessoryCursor, 4, 8))
							{
								GameCanvas.nextScreen = 2;
							}
							break;

						case 8:
							Monster.addGold(GameCanvas.effects2[Enemy.weaponSlots[materialCursor]].getLimit() >> 1);
							if (Enemy.useSlot(GameCanvas.effects2, Enemy.weaponSlots, materialCursor, 0, 0))
							{
								GameCanvas.nextScreen = 2;
							}
					}
				}
				else
				{
					// Choosing 1 here, or pressing back below, returns to the sell list with the
					// choice reset.
					confirmChoice = 0;
					GameCanvas.nextScreen = 2;
				}
				break;

			case 8192:
				confirmChoice = 0;
				GameCanvas.nextScreen = 2;
		}

	}

	/**
	 * Purchase confirmation on screen 3: choice 0 buys the selected item, and choice 1 or back
	 * returns to that mode's buy list. The item row is picked with the same cursor its buy list
	 * used, such as crystalCursor for mode 2 and weaponCursor for modes 5 to 7.
	 */
	static void handleSellKey(int key)
	{
		switch (key)
		{
			case 16:
			case 4096:// 确认
				if (confirmChoice == 0)
				{
					switch (shopMode)
					{
						case 0:
							if (spellCursor < getListSize() && shopMode != -1)
							{
								// id is the item's row in itemTable; column 3 is its price, the
								// same column the list screens check against gold.
								short[] id = GameData.itemTable[itemRanges[shopMode][itemPage] + spellCursor];
								// Gold is spent only after the item is added: a failed add opens
								// message screen 4 with gold untouched, a successful one opens
								// screen 16.
								if (Enemy.addConsumable(id))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
							break;

						case 2:
							if (crystalCursor < getListSize() && shopMode != -1)
							{
								short[] id = GameData.itemTable[itemRanges[shopMode][itemPage] + crystalCursor];
								if (Enemy.addEffect(id, Enemy.gloveSlots))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
							break;

						case 3:
							if (ringCursor < getListSize() && shopMode != -1)
							{
								short[] id = GameData.itemTable[itemRanges[shopMode][itemPage] + ringCursor];
								if (Enemy.addEffect(id, Enemy.armorSlots))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
							break;

						case 4:
							if (bodyCursor < getListSize() && shopMode != -1)
							{
								short[] id = GameData.itemTable[itemRanges[shopMode][itemPage] + bodyCursor];
								if (Enemy.addEffect(id, Enemy.helmSlots))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
							break;

						case 5:
							if (weaponCursor < getListSize() && shopMode != -1)
							{
								short[] id = GameData.itemTable[itemRanges[shopMode][0] + weaponCursor];
								if (Enemy.addEffect(id, Enemy.bootSlots))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
							break;

						case 6:
							if (weaponCursor < getListSize() && shopMode != -1)
							{
								short[] id = GameData.itemTable[itemRanges[shopMode][0] + weaponCursor];
								if (Enemy.addEffect(id, Enemy.amuletSlots))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
							break;

						case 7:
							if (weaponCursor < getListSize() && shopMode != -1)
							{
								short[] id = GameData.itemTable[itemRanges[shopMode][0] + weaponCursor];
								if (Enemy.addEffect(id, Enemy.shieldSlots))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
							break;

						// Mode 8 picks its row with ingredientIndex and adds it through
						// Enemy.addItem.
						case 8:
							if (ingredientIndex < getListSize() && shopMode != -1)
							{
								short[] id = GameData.itemTable[itemRanges[shopMode][itemPage] + ingredientIndex];
								if (Enemy.addItem(id))
								{
									GameCanvas.nextScreen = 16;
									Monster.spendGold(id[3]);
								}
								else
								{
									GameCanvas.nextScreen = 4;
								}
							}
					}

				}
				else
				{
					// Each mode returns to its own buy list: 1 for modes 0 and 8, 15 for 2, 14 for
					// 3, 13 for 4 and 10 for 5 to 7.
					confirmChoice = 0;
					switch (shopMode)
					{
						case 0:
						case 8:
							GameCanvas.nextScreen = 1;
							break;
						case 2:
							GameCanvas.nextScreen = 15;
							break;
						case 3:
							GameCanvas.nextScreen = 14;
							break;
						case 4:
							GameCanvas.nextScreen = 13;
							break;
						case 5:
							GameCanvas.nextScreen = 10;
							break;
						case 6:
							GameCanvas.nextScreen = 10;
							break;
						case 7:
							GameCanvas.nextScreen = 10;
					}
				}

				break;

			case 4:// 左
				confirmChoice = confirmChoice != 0 ? --confirmChoice : 0;
				break;

			case 8:// 右
				confirmChoice = confirmChoice != 1 ? ++confirmChoice : 1;
				break;

			// Back uses the same return mapping as cancel.
			case 8192:
				confirmChoice = 0;
				switch (shopMode)
				{
					case 0:
					case 8:
						GameCanvas.nextScreen = 1;
						break;
					case 2:
						GameCanvas.nextScreen = 15;
						break;
					case 3:
						GameCanvas.nextScreen = 14;
						break;
					case 4:
						GameCanvas.nextScreen = 13;
						break;
					case 5:
						GameCanvas.nextScreen = 10;
						break;
					case 6:
						GameCanvas.nextScreen = 10;
						break;
					case 7:
						GameCanvas.nextScreen = 10;
				}
				break;
		}
	}

	static void handleMessageKey(int keyCode)
	{
		// 任意按键关闭提示并返回对应的列表
		confirmChoice = 0;
		// A key code of 0 only resets confirmChoice and leaves the message showing; the return
		// screens match handleSellKey's cancel mapping.
		if (keyCode != 0)
		{
			switch (shopMode)
			{
				case 0:
				case 8:
					GameCanvas.nextScreen = 1;
					break;
				case 2:
					GameCanvas.nextScreen = 15;
					break;
				case 3:
					GameCanvas.nextScreen = 14;
					break;
				case 4:
					GameCanvas.nextScreen = 13;
					break;
				case 5:
					GameCanvas.nextScreen = 10;
					break;
				case 6:
					GameCanvas.nextScreen = 10;
					break;
				case 7:
					GameCanvas.nextScreen = 10;
			}
		}
	}

	/**
	 * Screen 2 routes to the sell-list handler that owns the current mode's slot array and cursor
	 * pair; modes without a case ignore the key.
	 */
	static void handleInventoryKey(int keyCode)
	{
		switch (shopMode)
		{
			case 0:
				handlePotionKey(keyCode);
				break;

			case 2:
				handleSubKey(keyCode);
				break;

			case 3:
				handleBootsKey(keyCode);
				break;

			case 4:
				handleShieldKey(keyCode);
				break;

			case 5:
				handleGemKey(keyCode);
				break;

			case 6:
				handleMapKey(keyCode);
				break;

			case 7:
				handleAccessoryKey(keyCode);
				break;

			case 8:
				handleMaterialListKey(keyCode);
				break;
		}
	}

	/**
	 * Sell list for mode 5, bounded by Enemy.bootCount and confirmed against Enemy.bootSlots.
	 */
	static void handleGemKey(int keyCode)
	{
		switch (keyCode)
		{

			case 1:// 上
				gemCursor = gemCursor != 0 ? --gemCursor : 0;
				gemScroll = gemScroll != 0 ? --gemScroll : 0;
				break;

			// Down does nothing on an empty list. Otherwise the index stops at count - 1, and the
			// row stops at 5 when there are more than six items, else at count - 1.
			case 2:// 下
				if (Enemy.bootCount == 0)
				{
					break;
				}
				gemCursor = gemCursor != Enemy.bootCount - 1 ? ++gemCursor : Enemy.bootCount - 1;
				if (Enemy.bootCount > 6)
				{
					gemScroll = gemScroll != 5 ? ++gemScroll : 5;
				}
				else
				{
					gemScroll = gemScroll != Enemy.bootCount - 1 ? ++gemScroll : Enemy.bootCount - 1;
				}
				break;

			// Left and right move tabIndex and call setShopMode, so the next key may go to another
			// mode's handler; gemCursor and gemScroll are kept.
			case 4:// 左
				tabIndex = tabIndex != 0 ? --tabIndex : 0;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				break;

			case 8:// 右
				tabIndex = tabIndex != GameCanvas.activePlayers.length - 1 ? ++tabIndex : GameCanvas.activePlayers.length - 1;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				break;

			case 16:
			case 4096:
				if (Enemy.bootSlots[gemCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;

			// Back returns to the selector for modes 0 and 8, else to the category menu, and
			// clears the tab and both positions.
			case 8192:
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
				tabIndex = 0;
				gemCursor = 0;
				gemScroll = 0;
		}

	}

	/**
	 * Sell list for mode 6, handled like handleGemKey but over Enemy.amuletSlots and amuletCount
	 * with mapCursor and mapScroll.
	 */
	static void handleMapKey(int keyCode)
	{
		switch (keyCode)
		{

			case 1:// 上
				mapCursor = mapCursor != 0 ? --mapCursor : 0;
				mapScroll = mapScroll != 0 ? --mapScroll : 0;
				break;

			case 2:// 下
				if (Enemy.amuletCount == 0)
				{
					break;
				}
				mapCursor = mapCursor != Enemy.amuletCount - 1 ? ++mapCursor : Enemy.amuletCount - 1;
				if (Enemy.amuletCount > 6)
				{
					mapScroll = mapScroll != 5 ? ++mapScroll : 5;
				}
				else
				{
					mapScroll = mapScroll != Enemy.amuletCount - 1 ? ++mapScroll : Enemy.amuletCount - 1;
				}
				break;

			case 4:// 左
				tabIndex = tabIndex != 0 ? --tabIndex : 0;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				break;

			case 8:// 右
				tabIndex = tabIndex != GameCanvas.activePlayers.length - 1 ? ++tabIndex : GameCanvas.activePlayers.length - 1;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				break;

			case 16:
			case 4096:
				if (Enemy.amuletSlots[mapCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;

			case 8192:
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
				tabIndex = 0;
				mapCursor = 0;
				mapScroll = 0;
		}

	}

	/**
	 * Category menu on screen 9, using menuIndex 0 to 3 and the buy or sell choice held in
	 * GameData.selection.
	 */
	static void handleCategoryKey(int keyCode)
	{
		switch (keyCode)
		{

			// Moving also calls setShopMode(menuIndex), which refreshes level for the lists.
			case 1:// 上
				menuIndex = menuIndex != 0 ? --menuIndex : 0;
				setShopMode(menuIndex);
				break;

			case 2:// 下
				menuIndex = menuIndex != 3 ? ++menuIndex : 3;
				setShopMode(menuIndex);
				break;

			// Confirm sets the mode directly (0→5, 1→4, 2→3, 3→2), then opens that mode's buy list
			// for selection 0 or, for selection 1, recounts filled slots and opens the sell list
			// (2).
			case 16:
			case 4096:
				switch (menuIndex)
				{

					case 0:
						shopMode = 5;
						switch (GameData.selection)
						{

							case 0:
								GameCanvas.nextScreen = 10;
								break;

							// The counts for modes 5, 6 and 7 are all refreshed, because the tab
							// keys on those sell lists call setShopMode, which maps indexes 0 to 2
							// to modes 5 to 7.
							case 1:
								Enemy.bootCount = Enemy.countSlots(Enemy.bootSlots);
								Enemy.amuletCount = Enemy.countSlots(Enemy.amuletSlots);
								Enemy.shieldCount = Enemy.countSlots(Enemy.shieldSlots);
								GameCanvas.nextScreen = 2;
						}
						break;

					case 1:
						shopMode = 4;
						switch (GameData.selection)
						{

							case 0:
								GameCanvas.nextScreen = 13;
								break;

							case 1:
								Enemy.helmCount = Enemy.countSlots(Enemy.helmSlots);
								GameCanvas.nextScreen = 2;
						}
						break;

					case 2:
						shopMode = 3;
						switch (GameData.selection)
						{

							case 0:
								GameCanvas.nextScreen = 14;
								break;

							case 1:
								Enemy.armorCount = Enemy.countSlots(Enemy.armorSlots);
								GameCanvas.nextScreen = 2;
						}
						break;

					case 3:
						shopMode = 2;
						switch (GameData.selection)
						{

							case 0:// 购买
								GameCanvas.nextScreen = 15;
								break;

							case 1:// 出售
								Enemy.gloveCount = Enemy.countSlots(Enemy.gloveSlots);
								GameCanvas.nextScreen = 2;
						}
				}
				break;

			// Back resets the menu selection and menuIndex but leaves nextScreen as it is.
			case 8192:
				GameCanvas.setMenuSelection(0);
				menuIndex = 0;
		}

	}

	/**
	 * Buy list for mode 4 on screen 13; bodyCursor is the item index and bodyScroll the row, and
	 * the price check uses bodyCursor.
	 */
	static void handleBodyKey(int keyCode)
	{
		int listSize = getListSize();
		switch (keyCode)
		{

			case 1:// 上
				bodyCursor = bodyCursor != 0 ? --bodyCursor : 0;
				bodyScroll = bodyScroll != 0 ? --bodyScroll : 0;
				break;

			// The row clamp matches the other buy lists: 5 when the list is longer than six, else
			// size - 1.
			case 2:// 下
				bodyCursor = bodyCursor != listSize - 1 ? ++bodyCursor : listSize - 1;
				if (listSize > 6)
				{
					bodyScroll = bodyScroll != 5 ? ++bodyScroll : 5;
				}
				else
				{
					bodyScroll = bodyScroll != listSize - 1 ? ++bodyScroll : listSize - 1;
				}
				break;

			case 16:
			case 4096:
				if (bodyCursor < getListSize())
				{
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + bodyCursor][3])
					{
						GameCanvas.nextScreen = 3;
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			// Back clears both positions before leaving, so reopening the list starts at the top.
			case 8192:
				bodyScroll = 0;
				bodyCursor = 0;
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
		}

	}

	/**
	 * Buy list for mode 5 reached through screen 11, with charmCursor as item index and
	 * charmScroll as row; back goes to the selector for modes 0 and 8, otherwise to screen 10.
	 */
	static void handleCharmKey(int keyCode)
	{

		int listSize = getListSize();
		switch (keyCode)
		{

			case 1:
				charmCursor = charmCursor != 0 ? --charmCursor : 0;
				charmScroll = charmScroll != 0 ? --charmScroll : 0;
				break;

			case 2:
				charmCursor = charmCursor != listSize - 1 ? ++charmCursor : listSize - 1;
				if (listSize > 6)
				{
					charmScroll = charmScroll != 5 ? ++charmScroll : 5;
				}
				else
				{
					charmScroll = charmScroll != listSize - 1 ? ++charmScroll : listSize - 1;
				}
				break;

			case 16:
			case 4096:
				if (charmCursor < getListSize())
				{
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + charmScroll][3])
					{
						GameCanvas.nextScreen = 3;
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			case 8192:
				charmScroll = 0;
				charmCursor = 0;
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 10;
				}
		}

	}

	/**
	 * Buy list for mode 2 on screen 15; crystalCursor selects the item that handleSellKey later
	 * buys.
	 */
	static void handleCrystalKey(int keyCode)
	{
		int listSize = getListSize();
		switch (keyCode)
		{
			case 1:// 上
				crystalCursor = crystalCursor != 0 ? --crystalCursor : 0;
				crystalScroll = crystalScroll != 0 ? --crystalScroll : 0;
				break;

			case 2:// 下
				crystalCursor = crystalCursor != listSize - 1 ? ++crystalCursor : listSize - 1;
				if (listSize > 6)
				{
					crystalScroll = crystalScroll != 5 ? ++crystalScroll : 5;
				}
				else
				{
					crystalScroll = crystalScroll != listSize - 1 ? ++crystalScroll : listSize - 1;
				}
				break;

			case 16:
			case 4096:// 确认
				if (crystalCursor < getListSize())
				{
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + crystalCursor][3])
					{
						GameCanvas.nextScreen = 3;
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			case 8192:
				crystalScroll = 0;
				crystalCursor = 0;
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
		}

	}

	/**
	 * Buy list for mode 3 on screen 14; ringCursor selects the item that handleSellKey later buys.
	 */
	static void handleRingKey(int keyCode)
	{

		int listSize = getListSize();
		switch (keyCode)
		{
			case 1:// 上
				ringCursor = ringCursor != 0 ? --ringCursor : 0;
				ringScroll = ringScroll != 0 ? --ringScroll : 0;
				break;

			case 2:// 下
				ringCursor = ringCursor != listSize - 1 ? ++ringCursor : listSize - 1;
				if (listSize > 6)
				{
					ringScroll = ringScroll != 5 ? ++ringScroll : 5;
				}
				else
				{
					ringScroll = ringScroll != listSize - 1 ? ++ringScroll : listSize - 1;
				}
				break;

			case 16:
			case 4096:// 确认
				if (ringCursor < getListSize())
				{
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + ringCursor][3])
					{
						GameCanvas.nextScreen = 3;
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			case 8192:
				ringScroll = 0;
				ringCursor = 0;
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
		}

	}

	/**
	 * Buy list on screen 1 for modes 0 and 8, with spellCursor as item index and spellScroll as
	 * row, matching drawTrainList.
	 */
	static void handleInputKey(int keyCode)
	{
		try
		{
			int listSize = getListSize();
			switch (keyCode)
			{
				case 1:// 上
					spellCursor = spellCursor != 0 ? --spellCursor : 0;
					spellScroll = spellScroll != 0 ? --spellScroll : 0;
					break;

				case 2:// 下
					spellCursor = spellCursor != listSize - 1 ? ++spellCursor : listSize - 1;
					// The row's upper bound here is fixed at 5, with no check against the list
					// size.
					spellScroll = spellScroll != 5 ? ++spellScroll : 5;
					break;

				// Confirm with enough gold resets confirmChoice and opens screen 3 for selection 0
				// or screen 2 for selection 1; too little gold opens screen 5.
				case 16:
				case 4096:
					if (spellCursor < getListSize())
					{

						if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + spellCursor][3])
						{
							switch (GameData.selection)
							{

								case 0: // 购买
									confirmChoice = 0;
									GameCanvas.nextScreen = 3;
									break;

								case 1:// 出售
									confirmChoice = 0;
									GameCanvas.nextScreen = 2;
							}
						}
						else
						{
							GameCanvas.nextScreen = 5;
						}
					}
					break;

				// Back clears both positions; modes 0 and 8 reset the menu selection, other modes
				// go to screen 0.
				case 8192:
					spellCursor = 0;
					spellScroll = 0;
					if (isListMode(shopMode))
					{
						GameCanvas.setMenuSelection(0);
					}
					else
					{
						GameCanvas.nextScreen = 0;
					}
			}

		}
		catch (Exception e)
		{
			// Errors are printed and dropped so they do not leave the key handler.
			System.out.println(new StringBuffer().append(" inputGoodShop er: ").append(e).toString());
		}

	}

	/**
	 * Sell list for mode 0, bounded by Enemy.weaponCount and confirmed against Enemy.ringSlots,
	 * the pair that drawShopPanel draws.
	 */
	static void handlePotionKey(int key)
	{
		switch (key)
		{
			case 1:// 上
				potionScroll = potionScroll != 0 ? --potionScroll : 0;
				potionCursor = potionCursor != 0 ? --potionCursor : 0;
				break;

			// Down does nothing on an empty list; with fewer than six items the row stops at count
			// - 1, else at 5, and the index stops at count - 1.
			case 2:// 下
				if (Enemy.weaponCount == 0)
				{
					break;
				}
				if (Enemy.weaponCount < 6)
				{
					potionScroll = potionScroll != Enemy.weaponCount - 1 ? ++potionScroll : Enemy.weaponCount - 1;
				}
				else
				{
					potionScroll = potionScroll != 5 ? ++potionScroll : 5;
				}
				potionCursor = potionCursor != Enemy.weaponCount - 1 ? ++potionCursor : Enemy.weaponCount - 1;
				break;

			// Left and right move GameData.selection within 0 to maxChoice - 1.
			case 4:// 左
				GameData.selection = GameData.selection <= 0 ? 0 : --GameData.selection;
				break;

			case 8:// 右
				int maxIndex = GameCanvas.maxChoice == 0 ? 0 : GameCanvas.maxChoice - 1;
				GameData.selection = GameData.selection >= maxIndex ? maxIndex : (++GameData.selection);
				break;

			case 16:
			case 4096:
				if (Enemy.ringSlots[potionCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;

			// Back clears the selection and positions and resets the menu selection.
			case 8192:
				GameData.selection = 0;
				potionCursor = 0;
				potionScroll = 0;
				GameCanvas.setMenuSelection(0);
		}

	}

	/**
	 * Buy list for mode 6 reached through screen 11, with scrollCursor as item index and
	 * scrollPage as row; back goes to the selector or to screen 10.
	 */
	static void handleScrollKey(int keyCode)
	{

		int listSize = getListSize();
		switch (keyCode)
		{

			case 1:
				scrollCursor = scrollCursor != 0 ? --scrollCursor : 0;
				scrollPage = scrollPage != 0 ? --scrollPage : 0;
				break;

			case 2:
				scrollCursor = scrollCursor != listSize - 1 ? ++scrollCursor : listSize - 1;
				if (listSize > 6)
				{
					scrollPage = scrollPage != 5 ? ++scrollPage : 5;
				}
				else
				{
					scrollPage = scrollPage != listSize - 1 ? ++scrollPage : listSize - 1;
				}
				break;

			case 16:
			case 4096:
				if (scrollCursor < getListSize())
				{
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + scrollPage][3])
					{
						GameCanvas.nextScreen = 3;
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			case 8192:
				scrollPage = 0;
				scrollCursor = 0;
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 10;
				}
		}

	}

	/**
	 * Buy list for mode 7 reached through screen 11, with armorCursor as item index and
	 * armorScroll as row; back goes to the selector or to screen 10.
	 */
	static void handleArmorKey(int keyCode)
	{

		int listSize = getListSize();
		switch (keyCode)
		{

			case 1:
				armorCursor = armorCursor != 0 ? --armorCursor : 0;
				armorScroll = armorScroll != 0 ? --armorScroll : 0;
				break;

			case 2:
				armorCursor = armorCursor != listSize - 1 ? ++armorCursor : listSize - 1;
				if (listSize > 6)
				{
					armorScroll = armorScroll != 5 ? ++armorScroll : 5;
				}
				else
				{
					armorScroll = armorScroll != listSize - 1 ? ++armorScroll : listSize - 1;
				}
				break;

			case 16:
			case 4096:
				if (armorCursor < getListSize())
				{
					if (GameData.gold >= GameData.itemTable[itemRanges[shopMode][itemPage] + armorScroll][3])
					{
						GameCanvas.nextScreen = 3;
					}
					else
					{
						GameCanvas.nextScreen = 5;
					}
				}
				break;

			case 8192:
				armorScroll = 0;
				armorCursor = 0;
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 10;
				}
				break;
		}

	}

	/**
	 * Sell list for mode 7 over Enemy.shieldSlots and shieldCount, the pair drawItemList draws for
	 * that mode.
	 */
	static void handleAccessoryKey(int keyCode)
	{
		switch (keyCode)
		{
			case 1:// 上
				accessoryCursor = accessoryCursor != 0 ? --accessoryCursor : 0;
				accessoryScroll = accessoryScroll != 0 ? --accessoryScroll : 0;
				break;

			case 2:
				if (Enemy.shieldCount == 0)
				{
					break;
				}
				accessoryCursor = accessoryCursor != Enemy.shieldCount - 1 ? ++accessoryCursor : Enemy.shieldCount - 1;
				if (Enemy.shieldCount > 6)
				{
					accessoryScroll = accessoryScroll != 5 ? ++accessoryScroll : 5;
				}
				else
				{
					accessoryScroll = accessoryScroll != Enemy.shieldCount - 1 ? ++accessoryScroll : Enemy.shieldCount - 1;
				}
				break;

			// Tab keys call setShopMode, so the next key may go to another mode's handler; the
			// positions are kept.
			case 4:// 左
				tabIndex = tabIndex != 0 ? --tabIndex : 0;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				break;

			case 8:// 右
				tabIndex = tabIndex != GameCanvas.activePlayers.length - 1 ? ++tabIndex : GameCanvas.activePlayers.length - 1;
				setShopMode(GameCanvas.activePlayers[tabIndex]);
				break;

			case 16:
			case 4096:
				if (Enemy.shieldSlots[accessoryCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;

			case 8192:
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
				tabIndex = 0;
				accessoryCursor = 0;
				accessoryScroll = 0;
		}

	}

	/**
	 * Sell list for mode 4 over Enemy.helmSlots and helmCount.
	 */
	static void handleShieldKey(int keyCode)
	{
		switch (keyCode)
		{

			case 1:// 上
				shieldCursor = shieldCursor != 0 ? --shieldCursor : 0;
				shieldScroll = shieldScroll != 0 ? --shieldScroll : 0;
				break;

			case 2:
				if (Enemy.helmCount == 0)
				{
					break;
				}
				shieldCursor = shieldCursor != Enemy.helmCount - 1 ? ++shieldCursor : Enemy.helmCount - 1;
				if (Enemy.helmCount > 6)
				{
					shieldScroll = shieldScroll != 5 ? ++shieldScroll : 5;
				}
				else
				{
					shieldScroll = shieldScroll != Enemy.helmCount - 1 ? ++shieldScroll : Enemy.helmCount - 1;
				}
				break;

			// Tab keys here only move tabIndex within 0 to 2; setShopMode is not called, so the
			// mode stays 4.
			case 4:// 左
				tabIndex = tabIndex != 0 ? --tabIndex : 0;
				break;

			case 8:// 右
				tabIndex = tabIndex != 2 ? ++tabIndex : 2;
				break;

			case 16:
			case 4096:// 确认
				if (Enemy.helmSlots[shieldCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;

			case 8192:
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
				shieldCursor = 0;
				shieldScroll = 0;
		}

	}

	/**
	 * Sell list for mode 3 over Enemy.armorSlots and armorCount; tab keys keep tabIndex within 0
	 * to 2 without changing the mode.
	 */
	static void handleBootsKey(int keyCode)
	{
		switch (keyCode)
		{
			case 1:// 上
				bootsCursor = bootsCursor != 0 ? --bootsCursor : 0;
				bootsScroll = bootsScroll != 0 ? --bootsScroll : 0;
				break;

			case 2:
				if (Enemy.armorCount == 0)
				{
					break;
				}
				bootsCursor = bootsCursor != Enemy.armorCount - 1 ? ++bootsCursor : Enemy.armorCount - 1;
				if (Enemy.armorCount > 6)
				{
					bootsScroll = bootsScroll != 5 ? ++bootsScroll : 5;
				}
				else
				{
					bootsScroll = bootsScroll != Enemy.armorCount - 1 ? ++bootsScroll : Enemy.armorCount - 1;
				}
				break;

			case 4:// 左
				tabIndex = tabIndex != 0 ? --tabIndex : 0;
				break;

			case 8:// 右
				tabIndex = tabIndex != 2 ? ++tabIndex : 2;
				break;

			case 16:
			case 4096:
				if (Enemy.armorSlots[bootsCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;

			case 8192:
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
				bootsCursor = 0;
				bootsScroll = 0;
		}

	}

	/**
	 * Sell list for mode 2, bounded by gloveCount.
	 */
	static void handleSubKey(int keyCode)
	{
		switch (keyCode)
		{
			case 1:// 上
				herbCursor = herbCursor != 0 ? --herbCursor : 0;
				herbScroll = herbScroll != 0 ? --herbScroll : 0;
				break;
			// Row and index bounds follow handleGemKey: nothing on an empty list, index up to
			// count - 1, row up to 5 only when there are more than six items.
			case 2:// 下
				if (Enemy.gloveCount == 0)
				{
					break;
				}
				herbCursor = herbCursor != Enemy.gloveCount - 1 ? ++herbCursor : Enemy.gloveCount - 1;
				if (Enemy.gloveCount > 6)
				{
					herbScroll = herbScroll != 5 ? ++herbScroll : 5;
				}
				else
				{
					herbScroll = herbScroll != Enemy.gloveCount - 1 ? ++herbScroll : Enemy.gloveCount - 1;
				}
				break;
			// Tab keys keep tabIndex within 0 to 2 without changing the mode.
			case 4:// 左
				tabIndex = tabIndex != 0 ? --tabIndex : 0;
				break;
			case 8:// 右
				tabIndex = tabIndex != 2 ? ++tabIndex : 2;
				break;
			// Confirm opens the sell confirmation only when gloveSlots[herbCursor] is not -1.
			case 16:
			case 4096:
				if (Enemy.gloveSlots[herbCursor] != -1)
				{
					GameCanvas.nextScreen = 6;
				}
				break;
			case 8192:
				if (isListMode(shopMode))
				{
					GameCanvas.nextScreen = 7;
				}
				else
				{
					GameCanvas.nextScreen = 9;
				}
				herbCursor = 0;
				herbScroll = 0;
				break;
		}

	}

	static void clampCursorUp(int cursor, int size)
	{
		int newScroll = cursor != size ? cursor - 1 : size;
		newScroll = newScroll;
	}

	static void clampCursorDown(int cursor, int size)
	{
		int newScroll = cursor != size ? cursor + 1 : size;
		newScroll = newScroll;
	}

}
