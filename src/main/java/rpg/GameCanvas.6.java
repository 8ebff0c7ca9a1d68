/*
 * Renders the in-game menu screens on a 240-pixel-square canvas: a quest and task log, a party
 * overview, a per-hero status sheet, a three-tab goods menu, a hero equipment sheet and a
 * two-choice confirm box. Every screen reads the same static cursor fields and the shared tables
 * heroes, units, effects2, equipment and textTable. Whatever input code moves those cursors
 * therefore decides what the next repaint shows. Backgrounds are built by drawing an image, then
 * drawing it again mirrored (transform 2) right next to it. Most labels come from row 76 of
 * textTable.
 */
package rpg;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Static state shared by every draw method; the methods here only read it, except
 * drawGameMenuGoods, which also sets ShopScreen2.shopMode.
 */
public class GameCanvas extends FullCanvas implements Runnable, GameFlags {
	static int activeTab;  // UI 当前活动 Tab
	static int menuCol;     // tab 内偏移量
	static int scrollIndex;   // 滚动偏移量
	static int tabIndex;
	static int menuCursor;
	/**
	 * When non-null, drawGameMenuGoods pages the goods tab by dialogPage and draws one row per
	 * entry of this array.
	 */
	static int[] itemRows;
	/**
	 * Position in activePlayers of the hero shown on the equipment sheet, so the hero id is
	 * activePlayers[selectedBaseIndex].
	 */
	static int selectedBaseIndex;
	/**
	 * On the equipment sheet this is the highlighted equipment slot row, 0 to 3, and not a hero.
	 */
	static int selectedPlayer;
	/**
	 * Hero ids in display order; each id indexes heroes and Enemy.equipGrid, picks the name label
	 * textTable[76][16 + id], and fixes that hero's on-screen position.
	 */
	static byte[] activePlayers;
	static GameData assets; // 游戏资源加载器
	static Monster[] heroes = new Monster[3];
	/**
	 * Item table, addressed through itemIndexes and through the values stored in Enemy.equipGrid.
	 */
	static EffectSlot[] units = new EffectSlot[30];
	static EffectSlot[] effects2 = new EffectSlot[20];
	static EffectSlot[] equipment = new EffectSlot[15];
	/**
	 * Indexed as textTable[table][entry]; for an item at origin (x, y), textTable[y][x] is its
	 * name and textTable[9 + y][x] its description.
	 */
	static String[][] textTable = (String[][])null; // 所有文本
	/**
	 * Maps a list position in the goods tab to an index into units.
	 */
	static byte[] itemIndexes;
	/**
	 * Page of six goods rows; row i of the page shows itemIndexes[i + 6 * dialogPage].
	 */
	static int dialogPage;


	/**
	 * Draws the quest log (tab 0) or the task list (tab 1) over the shared frame; when
	 * GameData.screenCode is 73 only headers and buttons appear.
	 */
	private void drawTwoTabMenu(Graphics graphics) {
		graphics.setClip(0, 0, 240, 240);
		drawMenuBackground(graphics);
		graphics.setClip(0, 0, 240, 240);

		//tabString
		for (int j = 0; j < 2; j++) {
			// The active label is drawn in the highlight colour and the other in the plain one;
			// labels are textTable[76][23] and [24], 110 pixels apart.
			if (activeTab == j) {
				GameData.drawText(graphics, textTable[76][23 + activeTab], 35 + activeTab * 110, 8, 20, 9109479, 0);
			} else {
				GameData.drawText(graphics, textTable[76][23 + j], 35 + j * 110, 8, 20, 16739179, 0);
			}
		}
		//tab
		GameData.drawRegionAt(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 27 + 110 * activeTab, 12, GameData.images[4]);
		// The tab marker is drawn as two halves, left at 27 + 110 * activeTab and right at 110 +
		// 110 * activeTab, so it frames the active label.
		GameData.drawRegionAt(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 110 + 110 * activeTab, 12, GameData.images[4]);

		graphics.setClip(0, 0, 240, 240);
		graphics.setColor(16160285);
		//OtherString
		GameData.drawText(graphics, textTable[76][77], 45, 50, 20, 16160285, 0);
		GameData.drawText(graphics, textTable[76][150], 165, 50, 20, 16160285, 0);

		if (GameData.screenCode != 73) {
			switch (activeTab) {
				case 0:
					{
						// Rows run from the page start up to the current step, so quests beyond
						// the player's progress are not listed.
						byte temp = QuestManager.getStep();
						int row;
						// Six rows per page: cursor 0-5 shows rows 0 up to at most 5, 6-11 shows 6
						// up to at most 11, higher shows 12 up to the step. For example,
						// scrollIndex 8 with step 14 draws rows 6 to 11, with row 8 at y = 81 + 17
						// * (8 % 6) = 115.
						if (scrollIndex <= 5) {
							row = 0;
							if (temp > 5) {
								temp = 5;
							}
						} else if (scrollIndex <= 11 && scrollIndex >= 6) {
							row = 6;
							if (QuestManager.getStep() > 11) {
								temp = 11;
							}
						} else {
							row = 12;
						}
						for (int i = row; i <= temp; i++) {
							if (i == scrollIndex) {
								graphics.setColor(14474201);//选择条目颜色
							} else {
								graphics.setColor(7431259); //条目颜色
							}
							graphics.setClip(33, 77, 177, 150);
							graphics.drawString(textTable[76][81 + i], 33, 81 + 17 * (i % 6), 20);
							// The status column is textTable[76][3 + progress[i]], so each quest's
							// progress value directly picks its label.
							graphics.drawString(textTable[76][3 + QuestManager.progress[i]], 156, 81 + 17 * (i % 6), 20);
							if (i == scrollIndex) {
								// Only the highlighted quest gets its description,
								// textTable[76][94 + i], at y 180.
								this.drawTextLines(graphics, textTable[76][94 + i], 22, 180, 11, 20);
							}
						}
						graphics.setColor(65535);
						// A kill counter appears only while the step is 0 or 3: the summed count
						// of enemy type 0 out of 5, or of type 1 out of 10.
						switch (QuestManager.getStep()) {
							case 0:
								graphics.drawString(Enemy.sumCountByType(0) + "/5", 100, 220, 20);
								break;
							case 3:
								graphics.drawString(Enemy.sumCountByType(1) + "/10", 156, 220, 20);
								break;
							default:
								break;
						}
					}
					break;
				case 1:
					if (QuestManager.activeTasks != null) {
						int line;
						int temp = QuestManager.activeTasks.length;
						// Five tasks per page keyed on menuCol: 0-4 start at 0, 5-10 at 5, higher
						// at 10; rows sit at 81 + 17 * (i % 5).
						if (menuCol <= 4) {
							line = 0;
							if (temp > 5) {
								temp = 5;
							}
						} else if (menuCol <= 10 && menuCol >= 5) {
							line = 5;
							if (temp > 10) {
								temp = 11;
							}
						} else {
							line = 10;
						}
						for (int i = line; i < temp; i++) {
							if (i == menuCol) {
								graphics.setColor(14474201);//选择条目颜色
							} else {
								graphics.setColor(7431259); //条目颜色
							}
							graphics.setClip(33, 77, 177, 144);
							// Each task id owns text table 63 + id, whose entry 0 is its name and
							// entry 1 its description.
							graphics.drawString(textTable[63 + QuestManager.activeTasks[i]][0], 33, 81 + 17 * (i % 5), 20);
							// The status label is textTable[76][4 + state / 3] with integer
							// division, so states 0-2 share one label; for example, state 4 gives
							// entry 5.
							graphics.drawString(textTable[76][4 + QuestManager.taskStates[QuestManager.activeTasks[i]] / 3], 156, 81 + 17 * (i % 5), 20);
							if (i == menuCol) {
								this.drawTextLines(graphics, textTable[63 + QuestManager.activeTasks[i]][1], 22, 200, 11, 20);
							}
							// For tasks in state 1, task ids 0, 1, 4, 7 and 12 get a progress line
							// built from textTable[76][167] and counter slots 0 to 4 of
							// BattleUnit.itemUseCounts, drawn centred (anchor 17) at (120, 180).
							if (QuestManager.taskStates[QuestManager.activeTasks[i]] == 1) {
								switch (QuestManager.activeTasks[menuCol]) {
									case 0:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[0] + "个 " + "\u5431\u7259\u72d7", 120, 180, 11, 17);
										break;
									case 1:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[1] + "个 " + "\u5f3a\u76d7", 120, 180, 11, 17);
										break;
									case 4:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[2] + "个 " + "\u5c71 \u8d3c", 120, 180, 11, 17);
										break;
									case 7:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[3] + "个 " + "\u7099\u9762\u9b3c\u5a03", 120, 180, 11, 17);
										break;
									case 12:
										this.drawTextLines(graphics, textTable[76][167] + BattleUnit.itemUseCounts[4] + "个 " + "\u6c8c\u571f\u9f9f", 120, 180, 11, 17);
										break;
									default:
										break;
								}
							}
						}
					}
			}
		}
		// Button bar style 1 is drawn on both tabs, including when the list body is skipped.
		drawButtons(graphics, 1);
	}


	/**
	 * tabIndex 0 shows the party overview; any other value shows the status sheet of one hero.
	 */
	private void drawMainPanel(Graphics graphics) {
		if (tabIndex == 0) {
			this.drawPartyScreen(graphics);
		} else {
			this.drawStatusScreen(graphics);
		}
	}


	/**
	 * Draws the stat sheet of hero activePlayers[activeTab]: hero tabs, two headers and eight stat
	 * rows.
	 */
	public void drawStatusScreen(Graphics graphics) {
		graphics.drawImage(GameData.images[0], 0, 0, 20);
		// The mirrored copy is placed at x = image width, so one half-screen asset covers the full
		// width.
		graphics.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, 20);
		graphics.setClip(0, 0, 240, 240);

		// (240 - 2 * w) >> 1 shifts after subtracting, which equals 120 - w. The plain half
		// therefore ends at the centre where the mirrored copy starts; for example, w = 100 places
		// the halves at 20 and 120.
		graphics.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 40, 20);
		graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 40, 20);

		graphics.drawImage(GameData.images[10], 240 - 2 * GameData.images[7].getWidth() >> 1, 31 + GameData.images[7].getHeight(), 20);
		graphics.drawImage(GameData.images[6], 120, 43, 17);

		byte player = activePlayers[activeTab];
		// Entries 5, 6 and 7 add a getter result to stored fields; the other entries are raw hero
		// fields.
		int[] col1Values = new int[]{heroes[player].level2, heroes[player].sceneId, heroes[player].hp, heroes[player].defense,
			heroes[player].skillId, (heroes[player].targetIndex + heroes[player].shield + heroes[player].getFacing()),
			(heroes[player].armor + heroes[player].spawnDelay + heroes[player].getMoveState()),
			heroes[player].baseDamage + heroes[player].getActionPhase(), heroes[player].chargeRate};
		// Maximums for rows 1 to 4: row i prints col1Values[i] / col2Values[i - 1].
		int[] col2Values = new int[]{heroes[player].attackPower, heroes[player].maxHp, heroes[player].speed2, heroes[player].cooldown};
		//tab
		int space = 72;
		graphics.setClip(0, 0, 240, 240);
		// Each tab is placed by hero id, not by j, so a hero keeps x = 24 + id * 72 whatever the
		// party size.
		for (int j = 0; j < activePlayers.length; j++) {
			if (activeTab == j) {
				GameData.drawText(graphics, textTable[76][16 + activePlayers[activeTab]], 24 + activePlayers[activeTab] * space, 8, 20, 9109479, 0);
			} else {
				GameData.drawText(graphics, textTable[76][16 + activePlayers[j]], 24 + activePlayers[j] * space, 8, 20, 16739179, 0);
			}
		}
		GameData.drawRegionAt(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + space * activePlayers[activeTab], 12, GameData.images[4]);
		GameData.drawRegionAt(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 80 + space * activePlayers[activeTab], 12, GameData.images[4]);

		graphics.setClip(0, 0, 240, 240);
		graphics.setColor(16160285);
		GameData.drawText(graphics, textTable[76][168], 45, 45, 20, 16160285, 0);
		GameData.drawText(graphics, textTable[76][169], 150, 45, 20, 16160285, 0);
		graphics.setColor(14075852);

		// Rows 1 to 4 show current / maximum and rows 0, 5, 6 and 7 show a single number; labels
		// are textTable[76][56 + i], spaced 17 pixels apart from y 80.
		for (int i = 0; i < 8; ++i) {
			if (i > 0 && i <= 4) {
				this.drawTextLines(graphics, new StringBuffer().append(col1Values[i]).append(" / ").append(col2Values[i - 1]).toString(), 150, 80 + i * 17, 11, 20);
			} else {
				this.drawTextLines(graphics, new StringBuffer().append(col1Values[i]).append("").toString(), 150, 80 + i * 17, 11, 20);
			}
			GameData.drawText(graphics, textTable[76][56 + i], 45, 80 + 17 * i, 20, 16772794, 0);
		}
		this.drawButtons(graphics, 1);
	}


	/**
	 * Draws the party overview: a framed row per hero, the selected name in a changing colour, the
	 * gold total and button bar style 2.
	 */
	void drawPartyScreen(Graphics graphics) {
		graphics.drawImage(GameData.images[0], 0, 0, 20);
		graphics.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, 20);
		graphics.setClip(0, 0, 240, 240);

		graphics.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
		graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);

		graphics.drawImage(GameData.images[11], 240 - 2 * GameData.images[7].getWidth() >> 1, 36 + GameData.images[7].getHeight(), 20);

		graphics.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 240, 20);
		graphics.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 240, 20);

		// Positions come from the hero id (frame at y 55 + id * 50, name at y 70 + id * 48), so
		// each hero has a fixed row.
		for (int i = 0; i < activePlayers.length; i++) {
			if (i != 3) {
				GameData.drawRegionAt(graphics, 0, 0, GameData.images[9].getWidth(), GameData.images[9].getHeight(), 105, 55 + activePlayers[i] * 50, GameData.images[9]);
			}
			if (activeTab == i) {
				// A new random colour is chosen on every repaint, so the selected name keeps
				// changing colour while the screen redraws.
				graphics.setColor(GameData.randomInRange(0, 100), GameData.randomInRange(50, 150), GameData.randomInRange(100, 200));
			} else {
				graphics.setColor(9731168);
			}
			graphics.setClip(0, 0, 240, 240);
			graphics.drawString(textTable[76][16 + activePlayers[i]], 22, 70 + activePlayers[i] * 48, 20);
			drawPkStatusBar(graphics, 91, 76);
		}
		graphics.setClip(0, 0, 240, 240);
		graphics.drawString(textTable[76][76], 24, 8, 20);
		GameData.drawRegionAt(graphics, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16, 14, GameData.images[4]);
		GameData.drawRegionAt(graphics, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 60, 14, GameData.images[4]);
		graphics.setClip(0, 0, 240, 240);
		graphics.setColor(16160285);
		graphics.drawImage(GameData.images[1], 100, 219, 20);
		graphics.setColor(16432959);
		// Gold is turned into text through an empty StringBuffer and drawn next to the icon
		// images[1].
		graphics.drawString(new StringBuffer().append(GameData.gold).append("").toString(), 125, 214, 20);
		drawButtons(graphics, 2);
	}


	/**
	 * Draws a two-choice box centred on the screen; images[12] and its mirror meet at x 120.
	 */
	private void drawConfirmButtons(Graphics graphics) {
		graphics.drawImage(GameData.images[12], (240 >> 1) - GameData.images[12].getWidth(), 120, 20);
		graphics.drawRegion(GameData.images[12], 0, 0, GameData.images[12].getWidth(), GameData.images[12].getHeight(), 2, 240 >> 1, 120, 20);

		graphics.setClip(0, 0, 240, 240);
		// Choice i shows textTable[76][76 - 2 * i], i.e. entries 76 and 74, spaced 50 pixels
		// apart; menuCursor picks the highlighted one.
		for (int i = 0; i < 2; ++i) {
			if (i == menuCursor) {
				GameData.drawText(graphics, textTable[76][76 - menuCursor * 2], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * menuCursor, 135, 20, 16777215, 0);
			} else {
				GameData.drawText(graphics, textTable[76][76 - i * 2], (240 >> 1) - GameData.images[12].getWidth() + 30 + 50 * i, 135, 20, 9730398, 0);
			}
		}
	}

	/**
	 * Draws count horizontal rules, each two pixels thick, spacing pixels apart.
	 */
	static void drawHorizontalLines(Graphics graphics, int x, int y, int length, int spacing, int count) {
		for (int i = 0; i < count; i++) {
			graphics.setColor(7885148);
			// For example, y 80, spacing 17 and count 3 fill pixel rows 79-80, 96-97 and 113-114.
			graphics.drawLine(x, y + i * spacing - 1, x + length, y + i * spacing - 1);
			graphics.drawLine(x, y + i * spacing, x + length, y + i * spacing);
		}
	}

	/**
	 * Draws the three-tab goods menu; any exception is printed and the rest of that frame's menu
	 * is skipped.
	 */
	private void drawGameMenuGoods(Graphics g) {
		try {
			g.setClip(0, 0, 240, 240);
			drawMenuBackground(g);
			g.setClip(0, 0, 240, 240);
			for (int i = 0; i < 3; ++i) {
				if (activeTab == i) {
					GameData.drawText(g, textTable[76][71 + activeTab], 24 + activeTab * 72, 9, 20, 9109479, 0);
				} else {
					GameData.drawText(g, textTable[76][71 + i], 24 + i * 72, 9, 20, 16739179, 0);
				}
			}
			//tab
			GameData.drawRegionAt(g, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + 72 * activeTab, 14, GameData.images[4]);
			GameData.drawRegionAt(g, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 65 + 72 * activeTab, 14, GameData.images[4]);
			g.setClip(0, 0, 240, 240);
			g.setColor(16160285);
			for (int i = 0; i < 2; ++i) {
				GameData.drawText(g, textTable[76][77 + i], 50 + 100 * i, 50, 20, 16160285, 0);
			}
			switch (activeTab) {
				case 0:
					// Tab 0 sets shop mode 0 and lists the equipment table against Enemy.ringSlots
					// and Enemy.weaponCount; the boolean passed depends on whether weaponCount is
					// above zero.
					ShopScreen2.shopMode = 0;
					if (Enemy.weaponCount > 0) {
						for (int i = 0; i < 6; ++i) {
							if (i == menuCol % 6) {
								g.setColor(0xffffff);
							} else {
								g.setColor(4162576);
							}
							drawItemList(g, true, menuCol, scrollIndex, equipment, Enemy.ringSlots, Enemy.weaponCount);
						}
					} else {
						drawItemList(g, false, menuCol, scrollIndex, equipment, Enemy.ringSlots, Enemy.weaponCount);
					}
					GameData.drawText(g, textTable[76][139], 17, 217, 20, 16772794, 0);
					GameData.drawText(g, textTable[76][140], 195, 217, 20, 16772794, 0);
					g.setClip(0, 0, 240, 240);
					g.setColor(16160285);
					break;
				case 1:
					// With itemRows set, the highlighted row is menuCol % 6 and reads its item
					// through menuCol, while other rows read itemIndexes[i + 6 * dialogPage]. For
					// example, dialogPage 1 and menuCol 8 highlight row 2 with item
					// itemIndexes[8].
					if (itemRows != null) {
						for (int i = 0; i < itemRows.length; ++i) {
							int nameY = menuCol % 6;
							if (i == nameY) {
								g.setColor(0xffffff);
								//游戏物品名
								g.drawString(textTable[units[itemIndexes[menuCol]].getOriginY()][units[itemIndexes[menuCol]].getOriginX()], 48, nameY * 17 + 74, 20);
								g.drawString(new StringBuffer().append("*       ").append(units[itemIndexes[menuCol]].state).toString(), 138, nameY * 17 + 74, 20);
								//游戏物品简介
								this.drawTextLines(g, textTable[9 + units[itemIndexes[menuCol]].getOriginY()][units[itemIndexes[menuCol]].getOriginX()], 30, 175, 11, 20);
							} else {
								g.setColor(9600354);
								g.drawString(textTable[units[itemIndexes[i + 6 * dialogPage]].getOriginY()][units[itemIndexes[i + 6 * dialogPage]].getOriginX()], 48, i * 17 + 74, 20);
								g.drawString(new StringBuffer().append("*       ").append(units[itemIndexes[i + 6 * dialogPage]].state).toString(), 138, i * 17 + 74, 20);
							}
						}
					} else {
						// Without itemRows only the first page is drawn, at most six rows, and the
						// cursor is compared to i directly.
						int stringCESL;
						if (itemIndexes.length > 6) {
							stringCESL = 6;
						} else {
							stringCESL = itemIndexes.length;
						}
						for (int i = 0; i < stringCESL; ++i) {
							if (i == menuCol) {
								g.setColor(0xffffff);
							} else {
								g.setColor(9600354);
							}
							g.drawString(textTable[units[itemIndexes[i]].getOriginY()][units[itemIndexes[i]].getOriginX()], 48, i * 17 + 74, 20);
							g.drawString(new StringBuffer().append("*       ").append(units[itemIndexes[i]].state).toString(), 138, i * 17 + 74, 20);
							// The description is always that of itemIndexes[0], redrawn at the
							// same spot on each row.
							this.drawTextLines(g, textTable[9 + units[itemIndexes[0]].getOriginY()][units[itemIndexes[0]].getOriginX()], 30, 175, 11, 20);
						}
					}
					drawButtons(g, 1);
					break;
				case 2:
					// Tab 2 sets shop mode 8 and lists effects2 against Enemy.weaponSlots and
					// Enemy.ringCount.
					ShopScreen2.shopMode = 8;
					drawItemList(g, true, menuCol, scrollIndex, effects2, Enemy.weaponSlots, Enemy.ringCount);
					drawButtons(g, 1);
					break;
			}
		} catch (Exception e) {
			System.out.println(" drawGameMenuGoods er: " + e);
		}
	}

	/**
	 * Draws the shared frame: the mirrored background, the mirrored panel images[7] at y 45,
	 * images[11] below it, the mirrored strip images[8] at y 240, and images[6] at (120, 48) with
	 * anchor 17. Callers set the clip themselves.
	 */
	static void drawMenuBackground(Graphics graphics) {
		graphics.drawImage(GameData.images[0], 0, 0, 20);
		graphics.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, Graphics.TOP | Graphics.LEFT);

		graphics.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
		graphics.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
		graphics.drawImage(GameData.images[11], 240 - 2 * GameData.images[7].getWidth() >> 1, 36 + GameData.images[7].getHeight(), 20);
		graphics.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 240, 20);
		graphics.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 240, 20);

		graphics.drawImage(GameData.images[6], 120, 48, 17);
	}

	/**
	 * Draws the equipment sheet of hero activePlayers[selectedBaseIndex]: hero tabs, four slot
	 * rows with their items, and the description of the highlighted slot's item.
	 */
	void drawHeroEquipment(Graphics g) {
		g.drawImage(GameData.images[0], 0, 0, 20);
		g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 240);

		g.drawImage(GameData.images[7], 240 - 2 * GameData.images[7].getWidth() >> 1, 45, 20);
		g.drawRegion(GameData.images[7], 0, 0, GameData.images[7].getWidth(), GameData.images[7].getHeight(), 2, 120, 45, 20);
		g.drawImage(GameData.images[11], 240 - 2 * GameData.images[7].getWidth() >> 1, 36 + GameData.images[7].getHeight(), 20);
		g.drawImage(GameData.images[8], 240 - 2 * GameData.images[8].getWidth() >> 1, 240, 20);
		g.drawRegion(GameData.images[8], 0, 0, GameData.images[8].getWidth(), GameData.images[8].getHeight(), 2, 120, 240, 20);
		GameData.drawText(g, textTable[76][139], 17, 217, 20, 16772794, 0);
		GameData.drawText(g, textTable[76][140], 195, 217, 20, 16772794, 0);
		for (int i = 0; i < activePlayers.length; i++) {
			// Tabs are placed by hero id at 24 + id * 72, with marker halves at 16 + 72 * id and
			// 80 + 72 * id.
			if (selectedBaseIndex == i) {
				GameData.drawText(g, textTable[76][16 + activePlayers[selectedBaseIndex]], 24 + activePlayers[selectedBaseIndex] * 72, 10, 20, 9109479, 0);
			} else {
				GameData.drawText(g, textTable[76][16 + activePlayers[i]], 24 + activePlayers[i] * 72, 10, 20, 16739179, 0);
			}
		}
		GameData.drawRegionAt(g, 0, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 16 + 72 * activePlayers[selectedBaseIndex], 13, GameData.images[4]);
		GameData.drawRegionAt(g, GameData.images[4].getWidth() >> 1, 0, GameData.images[4].getWidth() >> 1, GameData.images[4].getHeight(), 80 + 72 * activePlayers[selectedBaseIndex], 13, GameData.images[4]);
		g.setClip(0, 0, 240, 240);
		// Slot labels are textTable[76][19 + i], centred on x 49 and spaced 20 pixels apart from y
		// 77.
		for (int i = 0; i < 4; i++) {
			if (i == selectedPlayer) {
				GameData.drawText(g, textTable[76][19 + selectedPlayer], 49, 77 + 20 * selectedPlayer, 17, 9109479, 0);
			} else {
				GameData.drawText(g, textTable[76][19 + i], 49, 77 + 20 * i, 17, 16739179, 0);
			}
			// Enemy.equipGrid[hero][slot] holds an index into units, or -1 for an empty slot. A
			// description appears only for the highlighted slot, and only when that slot holds an
			// item.
			if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][selectedPlayer] != -1 && selectedPlayer == i) {
				int equipIdx = Enemy.equipGrid[activePlayers[selectedBaseIndex]][selectedPlayer];
				EffectSlot item = units[equipIdx];
				this.drawTextLines(g, textTable[9 + item.getOriginY()][item.getOriginX()], 22, 180, 11, 20);
			}
		}
		// An empty slot shows textTable[76][170]; a filled one shows its item name through
		// drawShadowText at the same x 140.
		for (int i = 0; i < Enemy.equipGrid[activePlayers[selectedBaseIndex]].length; ++i) {
			if (Enemy.equipGrid[activePlayers[selectedBaseIndex]][i] == -1) {
				// The clip is widened to 240 by 320 for the empty-slot label and restored to 240
				// square after the loop.
				g.setClip(0, 0, 240, 320);
				g.setColor(16711680);
				g.drawString(textTable[76][170], 140, 77 + 20 * i, 20);
			} else {
				int equipIdx = Enemy.equipGrid[activePlayers[selectedBaseIndex]][i];
				EffectSlot item = units[equipIdx];
				this.drawShadowText(g, textTable[item.getOriginY()][item.getOriginX()], 140, 77 + 20 * i, 16711680, 20);
			}
		}
		g.setClip(0, 0, 240, 240);
		g.setColor(9730398);
	}


}
