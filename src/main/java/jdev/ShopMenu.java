/*
 * Draws a ten-entry shop list and routes key presses to purchases. The constructor sizes rows from
 * the layout height. drawMenu scrolls the list so the selected entry stays visible and overlays a
 * two-option panel while subMenu is non-zero. handleKeyAction moves the selection, backs out or
 * buys the selected entry. Purchases write into actionHandler.purchased and cooldowns, which
 * drawMenu and later checks read back.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public final class ShopMenu extends BaseScreen {
	private static int sequence = 0;
	private PurchaseAction activeAction;
	public ShopMenu(Game game) {
		super(game);
		this.actionHandler = game.screen;
		// The usable height is the measured span minus 8, which matches the 8-pixel top inset
		// drawMenu adds before the first row.
		int height = measureLayout(screenId, 2, screenId, 3, true) - 8;
		this.itemCount = 10;
		// rowLayout[2] is the row height, rowLayout[1] the number of visible rows
		this.rowLayout[2] = (byte) (height / this.itemCount);
		// Rows never shrink below 26 pixels, so a short screen shows fewer rows instead of
		// squeezed ones; for example, a height of 200 gives 20, which is raised to 26.
		if (this.rowLayout[2] < 26) {
			this.rowLayout[2] = 26;
		}
		// With that 26-pixel row, 200 / 26 gives 7 visible rows; the cap below keeps a tall screen
		// from showing more rows than the 10 items.
		this.rowLayout[1] = (byte) (height / this.rowLayout[2]);
		if (this.rowLayout[1] > this.itemCount) {
			this.rowLayout[1] = (byte) this.itemCount;
		}
	}

	final void drawMenu(Graphics graphics) {
		drawHeader(graphics, screenId, 0);
		int cursorX = -1;
		int cursorY = -1;
		short[] layout = this.actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 2);
		short leftX = layout[0];
		short topY = layout[1];
		layout = this.actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 3);
		this.actionHandler.drawPanel(graphics, leftX, topY, ScreenUtil.screenWidth - (leftX << 1), layout[1] - topY, 0xffe9bd, 0x10, 0x10, 0, 5, 3);
		byte visibleRows = this.rowLayout[1];
		int firstRow;
		// The window starts so that the selected item sits on the last visible row once it passes
		// the first page; with selected 8 and 7 rows, firstRow is 2 and items 2 to 8 are drawn.
		if ((firstRow = selected - visibleRows + 1) < 0) {
			firstRow = 0;
		}
		int rowY = topY + 8;
		byte rowHeight = this.rowLayout[2];
		for (int row = 0; row < visibleRows; row++) {
			// The modulo keeps the item index below itemCount, the size the text list is indexed
			// by.
			int item = (row + firstRow) % this.itemCount;
			this.actionHandler.drawSprite(graphics, actionHandler.iconImage, ScreenUtil.screenWidth / 2, rowY, 9, -1, null);
			String[] split = ScreenUtil.split(this.actionHandler.menuTexts[2], '\n');
			String text = split[item];
			ScreenUtil.drawText(text, ScreenUtil.screenWidth / 2 - ScreenUtil.font.stringWidth(text) / 2, rowY + 3, graphics, 0x5a362c, 0xd09568, 20);
			// The cursor position is only recorded here and drawn after the loop, so it lands on
			// top of every row.
			if (item == this.selected) {
				cursorX = ScreenUtil.screenWidth / 2 + 30 + 10;
				cursorY = rowY + 10 + 2;
			}
			rowY += rowHeight;
		}
		if (cursorX != -1 && cursorY != -1) {
			// The offset cycles 1, 2, 3, stepping every two frames, which makes the pointer bob;
			// frame 7 gives 7 / 2 % 3 + 1 = 1.
			int cursorOffset = Game.frameCounter[0] / 2 % 3 + 1;
			// While a sub-menu is open the list cursor stays still, so only the panel cursor
			// moves.
			if (this.subMenu != 0) {
				cursorOffset = 0;
			}
			this.actionHandler.drawSprite(graphics, actionHandler.cursorImage, cursorX + cursorOffset, cursorY + cursorOffset, 5, 2, null);
		}

		if (this.subMenu > 0) {
			// The 150 by 96 panel starts 75 pixels left of centre and 48 above it, so it is
			// centred on the screen.
			this.actionHandler.drawPanel(graphics, ScreenUtil.screenWidth / 2 - 70 - 5, ScreenUtil.screenHeight / 2 - 48, 150, 96, 0xffe9bd, 16, 16, 0, 5, 3);

			for (int option = 0; option < 2; option++) {
				this.actionHandler.drawSprite(graphics, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2 - 48 + option * 30 + 15, 9, -1, null);
				// Each sub-menu has its own newline-separated text pair, starting at menuTexts[13]
				// for subMenu 1.
				String optionText = ScreenUtil.split(this.actionHandler.menuTexts[13 + this.subMenu - 1], '\n')[option];
				ScreenUtil.drawText(optionText, ScreenUtil.screenWidth / 2 - ScreenUtil.font.stringWidth(optionText) / 2, ScreenUtil.screenHeight / 2 - 48 + option * 30 + 15 + 3, graphics, 0x5a362c, 0xd09568, 20);
				if (option == this.subSelected) {
					cursorX = ScreenUtil.screenWidth / 2 + 30 + 10;
					cursorY = ScreenUtil.screenHeight / 2 - 48 + option * 30 + 15 + 10 + 2;
				}
			}

			// cursorX and cursorY still hold the list position unless an option matched
			// subSelected, so this pointer may be drawn at the list row instead.
			if (cursorX != -1 && cursorY != -1) {
				int cursorOffset = Game.frameCounter[0] / 2 % 3 + 1;
				this.actionHandler.drawSprite(graphics, actionHandler.cursorImage, cursorX + cursorOffset, cursorY + cursorOffset, 5, 2, null);
			}

			drawFrame(graphics, ScreenUtil.screenWidth / 2 - 70, ScreenUtil.screenHeight / 2 + 48, 3);
		}

		this.actionHandler.drawSprite(graphics, actionHandler.arrowImage, ScreenUtil.screenWidth / 2 - 4, topY - 2, 4, 2, null);
		this.actionHandler.drawSprite(graphics, actionHandler.arrowImage, ScreenUtil.screenWidth / 2 - 4, layout[1] - 10, 4, 3, null);
		layout = this.actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 1);
		drawFrame(graphics, ScreenUtil.screenWidth - layout[0], layout[1], 3);
		// Clearing Game.dirtyFlags after painting pairs with handleKeyAction setting bit 1 of
		// engine.dirtyFlags after each key.
		Game.dirtyFlags = 0;
	}

	final void handleKeyAction(int keyCode) {
		switch (keyCode) {
			case -7:
				// With no sub-menu open, this key leaves the shop: it sets game variable 14,
				// empties and shrinks the event queue, then raises exitRequested; otherwise it
				// only closes the sub-menu.
				if (this.subMenu == 0) {
					this.engine.gameVar(0, 14, true);
					this.engine.events.removeAllElements();
					this.engine.events.trimToSize();
					this.engine.exitRequested = true;
				} else {
					this.subSelected = 0;
					this.subMenu = 0;
				}
				this.actionHandler.refresh();
				break;
			case -6:
			case -5:
			case '5':
				if (this.subMenu == 0) {
					switch (this.selected) {
						case 0:
							// tryFlag is evaluated last, so it is reached only once the slot is
							// unbought and its cooldown has run out. The PurchaseAction is run at
							// once and the field is cleared afterwards.
							if (this.actionHandler.purchased[0] != 2 && this.actionHandler.cooldowns[2] <= 0 && this.engine.tryFlag(0, 1, -1)) {
								this.actionHandler.purchased[0] = 2;
								this.activeAction = new PurchaseAction(this.engine);
								this.activeAction.execute();
								this.activeAction = null;
							} else if (this.actionHandler.purchased[0] == 2) {
								DialogManager.getDialog(this.engine).show("已经购买超级灵气", null, 2);
							}
							break;
						case 1:
							if (this.actionHandler.purchased[1] != 4 && this.actionHandler.cooldowns[0] <= 0 && this.engine.tryFlag(2, 1, -1)) {
								this.actionHandler.purchased[1] = 4;
								this.activeAction = new PurchaseAction(this.engine);
								this.activeAction.execute();
								this.activeAction = null;
							} else if (this.actionHandler.purchased[1] == 4) {
								DialogManager.getDialog(this.engine).show("目前经验倍数已为5倍", null, 2);
							}
							break;
						case 2:
							if (this.actionHandler.cooldowns[1] <= 0 && this.engine.tryFlag(8, 1, -1)) {
								this.actionHandler.cooldowns[1] = 0;
								this.activeAction = new PurchaseAction(this.engine);
								this.activeAction.execute();
								this.activeAction = null;
								// updateProgress runs before the clamp, so it sees the unclamped
								// total; 970000 becomes 1020000 and is then cut to 999999.
								this.engine.player.gold += 50000;
								this.engine.updateProgress( 3, true);
								if (this.engine.player.gold > 999999) {
									this.engine.player.gold = 999999;
								}
							}
							break;
						case 3:
							if (this.engine.player.state[5] < 99 && this.actionHandler.cooldowns[7] <= 0 && this.engine.tryFlag(7, 1, 7)) {
								this.actionHandler.cooldowns[7] = 0;

								// Uses the count bought so far before the increment: the first
								// purchase grants two full level spans of experience, the second
								// four and the third six.
								for (int x = 0; x < 2 * (this.actionHandler.purchased[2] + 1); x++) {
									this.engine.player.addExp(this.engine.player.expRange[1] - this.engine.player.expRange[0], true);
								}
								this.actionHandler.purchased[2]++;
								this.activeAction = new PurchaseAction(this.engine);
								this.activeAction.execute();
								this.activeAction = null;
							} else if (this.engine.player.state[5] == 99) {
								DialogManager.getDialog(this.engine).show("等级已经最高", null, 2);
							}
							break;
						case 4:
							if (this.actionHandler.purchased[3] == 0 && this.actionHandler.cooldowns[10] <= 0 && this.engine.tryFlag(15, 1, 10)) {
								this.actionHandler.purchased[3] = 1;
								this.activeAction = new PurchaseAction(this.engine);
								this.activeAction.execute();
								this.activeAction = null;
							} else if (this.actionHandler.purchased[3] == 1) {
								DialogManager.getDialog(this.engine).show("已经购买", null, 2);
							}
							break;
						case 5:
							// The bag extension has no purchased slot or cooldown, so it can be
							// bought again for each 15000 paid.
							if (DialogManager.getDialog(this.engine).confirm("是否需要花费15000银两购买扩充14格背包", 0)) {
								if (this.engine.player.gold >= 15000) {
									this.engine.player.gold -= 15000;
									this.engine.player.bagSize += 14;
									DialogManager.getDialog(this.engine).show("购买成功！", null, 2);
								} else {
									DialogManager.getDialog(this.engine).show("银两不足！", null, 2);

								}
							}
							break;
						case 6:
							if (this.engine.player.storyStage > 1) {
								if (this.actionHandler.cooldowns[8] <= 0 && this.engine.tryFlag(11, 1, 8)) {
									this.actionHandler.purchased[7] = 1;
									this.activeAction = new PurchaseAction(this.engine);
									this.activeAction.execute();
									this.activeAction = null;
									DialogManager.getDialog(this.engine).show(this.engine.texts[104], null, 2);
								} else if (this.actionHandler.purchased[7] == 1) {
									DialogManager.getDialog(this.engine).show("已购买轻功形态", null, 2);
								}
								// This break means the unlock-pending message below appears only
								// at storyStage 1 or lower, and only while purchased[7] is not 1.
								break;

							}
							if (this.actionHandler.purchased[7] != 1) {
								DialogManager.getDialog(this.engine).show("此功能会在剧情开启后开放", null, 2);

							}
							break;

						case 7:
							if (this.engine.player.storyStage > 1) {
								break;

							}
							DialogManager.getDialog(this.engine).show("此功能会在剧情开启后开放", null, 2);
							break;
						case 8:
							// The purchased check comes first, so the confirm dialog is skipped
							// once the unlock is owned.
							if (this.actionHandler.purchased[4] != 1 && DialogManager.getDialog(this.engine).confirm("是否需要花费15000银两购买宝箱解锁", 0)) {
								if (this.engine.player.gold >= 15000) {
									this.engine.player.gold -= 15000;
									this.actionHandler.purchased[4] = 1;
									this.activeAction = new PurchaseAction(this.engine);
									this.activeAction.execute();
									this.activeAction = null;
									DialogManager.getDialog(this.engine).show("购买成功！", null, 2);
								} else {
									DialogManager.getDialog(this.engine).show("银两不足！", null, 2);
								}
							} else if (this.actionHandler.purchased[4] == 1) {
								DialogManager.getDialog(this.engine).show("已购买宝箱解锁", null, 2);
							}
							break;
						case 9:
							break;
						default:
							break;
					}
				}
				this.actionHandler.refresh();
				break;
			case -4:
			case -3:
			case -2:
			case -1:
			case '2':
			case '4':
			case '6':
			case '8':
				if (this.subMenu == 0) {
					// The selection wraps across all 10 entries, while the sub-menu wraps across
					// its 2 options.
					this.selected = (byte) ScreenUtil.wrapIndex(this.selected, 10, keyCode, 6);
				} else {
					this.subSelected = (byte) ScreenUtil.wrapIndex(this.subSelected, 2, keyCode, 6);
				}

				this.actionHandler.refresh();
				break;
			default:
				break;
		}

		// screenId is reset to 7 after every key, handled or not, and a redraw is flagged.
		screenId = 7;
		this.engine.dirtyFlags |= 1;
	}
}
