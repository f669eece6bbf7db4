/*
 * Draws and drives an eight-slot upgrade menu. paint lays out an outer panel with the slot icons
 * in a four-by-two grid, an inner panel whose text about the selected slot scrolls upward, and a
 * pulsing cursor. handleKey moves the cursor, marks one slot as the single active one, or leaves
 * the screen. Both methods share the inherited col, row and selected fields and the static scroll
 * offset, and handleKey keeps selected equal to row * 4 + col so that paint can index
 * engine.upgrades with it.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public final class UpgradeScreen extends BaseScreen {
    // vertical scroll offset of the description text
    private static short scroll = 0;

    public UpgradeScreen(Game game) {
        super(game);
        this.actionHandler = game.screen;
    }

    final void paint(Graphics graphics) {
        drawHeader(graphics, screenId, 0);
        // The outer panel's width is screenWidth minus twice its left edge, so the panel stays
        // horizontally centred whatever the right anchor returns.
        short[] panelTopLeft = actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 2);
        short left = panelTopLeft[0];
        short top = panelTopLeft[1];
        short[] panelBottomRight = actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 3);
        short right = panelBottomRight[0];
        short bottom = panelBottomRight[1];
        actionHandler.drawPanel(graphics, left, top, ScreenUtil.screenWidth - (left << 1), bottom - top, 16771517, 16, 16, 0, 5, 3);
        short[] contentTopLeft = actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 4);
        short contentLeft = contentTopLeft[0];
        short contentTop = contentTopLeft[1];
        short[] contentBottomRight = actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 5);
        short contentRight = contentBottomRight[0];
        short contentBottom = contentBottomRight[1];
        actionHandler.drawPanel(graphics, contentLeft, contentTop, ScreenUtil.screenWidth - (contentLeft << 1), contentBottom - contentTop, 16771517, 16, 16, 0, 5, 3);
        // When the slot's first entry is non-zero, a suffix character is appended to the name and
        // the name is drawn in the second colour below; when it is zero the bare name is shown.
        String text = engine.upgrades[selected][0] == 0 ? engine.getUpgradeName(selected) : new StringBuffer(String.valueOf(engine.getUpgradeName(selected))).append("\uff1a").toString();
        String[] nameLines = ScreenUtil.wrapText(text, ScreenUtil.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        int clipX = ScreenUtil.screenWidth / 2 - (contentRight - contentLeft) / 2 + 5;
        int clipY = contentTop + 5;
        // The clip is the inner panel inset by 5 px on each side, so lines scrolling past its
        // edges are cut off.
        graphics.setClip(clipX, clipY, contentRight - contentLeft - 10, contentBottom - contentTop - 10);
        int visibleHeight = contentBottom - contentTop;
        int textTop = contentTop + 5;
        for (int i = 0; i < visibleHeight && i < nameLines.length; i++) {
            if (engine.upgrades[selected][0] == 0) {
                // y is textTop plus the clip height minus scroll. At scroll 0 the first line sits
                // just under the visible area, and it rises 2 px per paint.
                ScreenUtil.drawText(nameLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - scroll, graphics, 5912108, 13669736, 20);
            } else {
                ScreenUtil.drawText(nameLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - scroll, graphics, 16711680, 13669736, 20);
            }
            textTop += ScreenUtil.lineHeight;
        }
        text = "";
        // Effect text is empty for a slot whose first entry is zero, so wrapText yields nothing to
        // draw there.
        if (engine.upgrades[selected][0] != 0) {
            text = engine.getCurrentEffect(selected);
        }
        String[] effectLines = ScreenUtil.wrapText(text, ScreenUtil.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        for (int i = 0; i < visibleHeight && i < effectLines.length; i++) {
            ScreenUtil.drawText(effectLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - scroll, graphics, 5912108, 13669736, 20);
            textTop += ScreenUtil.lineHeight;
        }
        // A first entry of 5 gets a fixed string in place of the next-level text; any other value
        // gets a fixed prefix followed by getNextEffect.
        text = engine.upgrades[selected][0] == 5 ? "\u5df2\u4e3a\u6700\u9ad8\u7ea7" : new StringBuffer("\u4e0b\u4e00\u7ea7\uff1a").append(engine.getNextEffect(selected)).toString();
        String[] nextLines = ScreenUtil.wrapText(text, ScreenUtil.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        graphics.setClip(clipX, clipY, contentRight - contentLeft - 10, contentBottom - contentTop - 10);
        for (int i = 0; i < visibleHeight && i < nextLines.length; i++) {
            ScreenUtil.drawText(nextLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - scroll, graphics, 16711680, 13669736, 20);
            textTop += ScreenUtil.lineHeight;
        }
        text = "";
        // Cost and hint are separated by a newline and are left out entirely at value 5.
        if (engine.upgrades[selected][0] != 5) {
            text = new StringBuffer("\u9700\u8981").append(engine.getUpgradeCost(selected)).append("\n").append(engine.getUpgradeHint(selected)).toString();
        }
        String[] costLines = ScreenUtil.wrapText(text, ScreenUtil.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        for (int i = 0; i < visibleHeight && i < costLines.length; i++) {
            ScreenUtil.drawText(costLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - scroll, graphics, 5912108, 13669736, 20);
            textTop += ScreenUtil.lineHeight;
        }
        // scroll the text upward and restart once all of it has passed
        scroll = (short) (scroll + 2);
        // Reset point example: 5 wrapped lines at lineHeight 12 and an inner height of 70 give 60
        // + 60 = 120, so the text restarts after 61 paints.
        if (scroll > (nameLines.length + nextLines.length + effectLines.length + costLines.length) * ScreenUtil.lineHeight + contentBottom - contentTop - 10) {
            scroll = 0;
        }
        short gridLeft = (short) (left + 5);
        short gridRight = (short) (right - 5);
        short gridTop = (short) (top + 5);
        short gridBottom = (short) (bottom - 5);
        // eight upgrade slots laid out as a 4x2 grid
        for (int i = 0; i < 8; i++) {
            // Centre of each quarter column. For a grid width of 160 and gridLeft 10, columns 0, 1
            // and 3 land at x 30, 70 and 150. Slots 4 to 7 reuse those columns in the second row.
            short cellX = (short) ((gridRight - gridLeft) / 8 + gridLeft + (i > 3 ? i - 4 : i) * (gridRight - gridLeft) / 4);
            short cellY = (short) ((gridBottom - gridTop) / 4 + gridTop + (i > 3 ? 1 : 0) * (gridBottom - gridTop) / 2);
            // A non-zero first entry shows the slot's own icon frame i, otherwise frame 8; a
            // non-zero second entry adds overlay frame 3.
            if (engine.upgrades[i][0] != 0) {
                actionHandler.drawSprite(graphics, actionHandler.cursorImage, cellX, cellY, 10, i, null);
            } else {
                actionHandler.drawSprite(graphics, actionHandler.cursorImage, cellX, cellY, 10, 8, null);
            }
            if (engine.upgrades[i][1] != 0) {
                actionHandler.drawSprite(graphics, actionHandler.cursorImage, cellX, cellY, 5, 3, null);
            }
        }
        short cursorX = (short) ((gridRight - gridLeft) / 8 + gridLeft + col * (gridRight - gridLeft) / 4);
        short cursorY = (short) ((gridBottom - gridTop) / 4 + gridTop + row * (gridBottom - gridTop) / 2);
        if (cursorX != -1 && cursorY != -1) {
            // The offset runs 1 to 3 and changes every two ticks, so the cursor jitters. For
            // example, frameCounter 10 gives 5 % 3 + 1 = 3.
            int frame = engine.frameCounter[0] / 2 % 3 + 1;
            actionHandler.drawSprite(graphics, actionHandler.cursorImage, cursorX + frame, cursorY + frame, 5, 2, null);
        }
        short[] softKeyPoint = actionHandler.getAnchor(null, actionHandler.iconImage, ScreenUtil.screenWidth / 2, ScreenUtil.screenHeight / 2, screenId, 1);
        drawFrame(graphics, ScreenUtil.screenWidth - softKeyPoint[0], softKeyPoint[1], 3);
        // Clears the flags that handleKey sets, so the screen is repainted only after further
        // input.
        engine.dirtyFlags = 0;
    }

    final void handleKey(int keyCode) {
        switch (keyCode) {
            case -4:
            case -3:
            case -2:
            case -1:
            // 50, 52, 54 and 56 are the MIDP keypad codes for 2, 4, 6 and 8, and they are handled
            // together with the negative codes.
            case 50:
            case 52:
            case 54:
            case 56:
                col = (byte) ScreenUtil.wrapIndex(col, 4, keyCode, 5);
                row = (byte) ScreenUtil.wrapIndex(row, 2, keyCode, 6);
                // Maps the grid position to the slot index paint uses; row 1, column 2 is slot 6.
                selected = (byte) (row * 4 + col);
                // Restarting the scroll makes the new slot's text enter from the bottom.
                scroll = 0;
                actionHandler.refresh();
                break;
            case -7:
                col = 0;
                row = 0;
                selected = 0;
                scroll = 0;
                engine.gameVar(0, 14, true);
                // trimToSize after clearing also releases the vector's spare capacity.
                engine.events.removeAllElements();
                engine.events.trimToSize();
                engine.exitRequested = true;
                actionHandler.refresh();
                break;
            case 53:
            case -6:
            case -5:
                // Only a slot with a non-zero first entry can be made active; otherwise the key
                // just refreshes.
                if (engine.upgrades[selected][0] != 0) {
                    // Slot 7's bonus is removed before the flags are cleared, because afterwards
                    // the check could not see it was active. HP is clamped to hp[1] once the bonus
                    // is gone. If slot 7 is chosen again, the bonus is reapplied below, so the net
                    // change is zero.
                    if (engine.upgrades[7][1] == 1) {
                        engine.applyUpgradeBonus(engine.upgrades[7][0], -1);
                        if (engine.player.hp[0] > engine.player.hp[1]) {
                            engine.player.hp[0] = engine.player.hp[1];
                        }
                    }
                    // At most one slot keeps a second entry of 1 after this.
                    for (int i = 0; i < 8; i++) {
                        engine.upgrades[i][1] = 0;
                    }
                    engine.upgrades[selected][1] = 1;
                    if (engine.upgrades[7][1] == 1) {
                        engine.applyUpgradeBonus(engine.upgrades[7][0], 1);
                    }
                }
                actionHandler.refresh();
                break;
            default:
                break;
        }
        // Every key, handled or not, sets screenId to 5 and requests a repaint through bit 0.
        screenId = 5;
        engine.dirtyFlags |= 1;
    }
}
