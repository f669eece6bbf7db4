package jdev;

import javax.microedition.lcdui.Graphics;

public final class UpgradeScreen extends BaseScreen {
    // vertical scroll offset of the description text
    private static short x = 0;

    public UpgradeScreen(Game game) {
        super(game);
        this.engine = game.engine;
    }

    final void paint(Graphics graphics) {
        drawBackground(graphics, BaseScreen.layoutFrame, 0);
        short[] panelTopLeft = engine.getLayoutPoint(null, engine.layout, Util.screenWidth / 2, Util.screenHeight / 2, BaseScreen.layoutFrame, 2);
        short left = panelTopLeft[0];
        short top = panelTopLeft[1];
        short[] panelBottomRight = engine.getLayoutPoint(null, engine.layout, Util.screenWidth / 2, Util.screenHeight / 2, BaseScreen.layoutFrame, 3);
        short right = panelBottomRight[0];
        short bottom = panelBottomRight[1];
        engine.drawPanel(graphics, left, top, Util.screenWidth - (left << 1), bottom - top, 16771517, 16, 16, 0, 5, 3);
        short[] contentTopLeft = engine.getLayoutPoint(null, engine.layout, Util.screenWidth / 2, Util.screenHeight / 2, BaseScreen.layoutFrame, 4);
        short contentLeft = contentTopLeft[0];
        short contentTop = contentTopLeft[1];
        short[] contentBottomRight = engine.getLayoutPoint(null, engine.layout, Util.screenWidth / 2, Util.screenHeight / 2, BaseScreen.layoutFrame, 5);
        short contentRight = contentBottomRight[0];
        short contentBottom = contentBottomRight[1];
        engine.drawPanel(graphics, contentLeft, contentTop, Util.screenWidth - (contentLeft << 1), contentBottom - contentTop, 16771517, 16, 16, 0, 5, 3);
        String stats = game.upgrades[selected][0] == 0 ? game.getUpgradeName(selected) : new StringBuffer(String.valueOf(game.getUpgradeName(selected))).append("\uff1a").toString();
        String[] nameLines = Util.wrapText(stats, Util.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        int clipX = Util.screenWidth / 2 - (contentRight - contentLeft) / 2 + 5;
        int clipY = contentTop + 5;
        graphics.setClip(clipX, clipY, contentRight - contentLeft - 10, contentBottom - contentTop - 10);
        int visibleHeight = contentBottom - contentTop;
        int textTop = contentTop + 5;
        for (int i = 0; i < visibleHeight && i < nameLines.length; i++) {
            if (game.upgrades[selected][0] == 0) {
                Util.drawOutlinedText(nameLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - x, graphics, 5912108, 13669736, 20);
            } else {
                Util.drawOutlinedText(nameLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - x, graphics, 16711680, 13669736, 20);
            }
            textTop += Util.lineHeight;
        }
        stats = "";
        if (game.upgrades[selected][0] != 0) {
            stats = game.getCurrentEffect(selected);
        }
        String[] effectLines = Util.wrapText(stats, Util.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        for (int i = 0; i < visibleHeight && i < effectLines.length; i++) {
            Util.drawOutlinedText(effectLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - x, graphics, 5912108, 13669736, 20);
            textTop += Util.lineHeight;
        }
        stats = game.upgrades[selected][0] == 5 ? "\u5df2\u4e3a\u6700\u9ad8\u7ea7" : new StringBuffer("\u4e0b\u4e00\u7ea7\uff1a").append(game.getNextEffect(selected)).toString();
        String[] nextLines = Util.wrapText(stats, Util.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        graphics.setClip(clipX, clipY, contentRight - contentLeft - 10, contentBottom - contentTop - 10);
        for (int i = 0; i < visibleHeight && i < nextLines.length; i++) {
            Util.drawOutlinedText(nextLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - x, graphics, 16711680, 13669736, 20);
            textTop += Util.lineHeight;
        }
        stats = "";
        if (game.upgrades[selected][0] != 5) {
            stats = new StringBuffer("\u9700\u8981").append(game.getUpgradeCost(selected)).append("\n").append(game.getUpgradeHint(selected)).toString();
        }
        String[] costLines = Util.wrapText(stats, Util.screenWidth - ((contentLeft + 5) << 1), false, 0, true);
        for (int i = 0; i < visibleHeight && i < costLines.length; i++) {
            Util.drawOutlinedText(costLines[i], clipX + 1, textTop + (contentBottom - contentTop - 10) - x, graphics, 5912108, 13669736, 20);
            textTop += Util.lineHeight;
        }
        // scroll the text upward and restart once all of it has passed
        x = (short) (x + 2);
        if (x > (nameLines.length + nextLines.length + effectLines.length + costLines.length) * Util.lineHeight + contentBottom - contentTop - 10) {
            x = (short) 0;
        }
        short gridLeft = (short) (left + 5);
        short gridRight = (short) (right - 5);
        short gridTop = (short) (top + 5);
        short gridBottom = (short) (bottom - 5);
        // eight upgrade slots laid out as a 4x2 grid
        for (int i = 0; i < 8; i++) {
            short cellX = (short) ((gridRight - gridLeft) / 8 + gridLeft + (i > 3 ? i - 4 : i) * (gridRight - gridLeft) / 4);
            short cellY = (short) ((gridBottom - gridTop) / 4 + gridTop + (i > 3 ? 1 : 0) * (gridBottom - gridTop) / 2);
            if (game.upgrades[i][0] != 0) {
                engine.drawSprite(graphics, engine.icons, cellX, cellY, 10, i, null);
            } else {
                engine.drawSprite(graphics, engine.icons, cellX, cellY, 10, 8, null);
            }
            if (game.upgrades[i][1] != 0) {
                engine.drawSprite(graphics, engine.icons, cellX, cellY, 5, 3, null);
            }
        }
        short cursorX = (short) ((gridRight - gridLeft) / 8 + gridLeft + col * (gridRight - gridLeft) / 4);
        short cursorY = (short) ((gridBottom - gridTop) / 4 + gridTop + row * (gridBottom - gridTop) / 2);
        if (cursorX != -1 && cursorY != -1) {
            int frame = game.counters[0] / 2 % 3 + 1;
            engine.drawSprite(graphics, engine.icons, cursorX + frame, cursorY + frame, 5, 2, null);
        }
        short[] softKeyPoint = engine.getLayoutPoint(null, engine.layout, Util.screenWidth / 2, Util.screenHeight / 2, BaseScreen.layoutFrame, 1);
        drawSoftKey(graphics, Util.screenWidth - softKeyPoint[0], softKeyPoint[1], 3);
        game.dirtyFlags = 0;
    }

    final void handleKey(int keyCode) {
        switch (keyCode) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 54:
            case 56:
                col = (byte) Util.moveCursor(col, 4, keyCode, 5);
                row = (byte) Util.moveCursor(row, 2, keyCode, 6);
                selected = (byte) (row * 4 + col);
                x = (short) 0;
                engine.requestRepaint();
                break;
            case -7:
                col = 0;
                row = 0;
                selected = 0;
                x = (short) 0;
                game.changeState(0, 14, true);
                game.pendingItems.removeAllElements();
                game.pendingItems.trimToSize();
                game.stateChanged = true;
                engine.requestRepaint();
                break;
            case 53:
            case -6:
            case -5:
                if (game.upgrades[selected][0] != 0) {
                    if (game.upgrades[7][1] == 1) {
                        game.applyUpgradeBonus(game.upgrades[7][0], -1);
                        if (game.player.health[0] > game.player.health[1]) {
                            game.player.health[0] = game.player.health[1];
                        }
                    }
                    for (int i = 0; i < 8; i++) {
                        game.upgrades[i][1] = 0;
                    }
                    game.upgrades[selected][1] = 1;
                    if (game.upgrades[7][1] == 1) {
                        game.applyUpgradeBonus(game.upgrades[7][0], 1);
                    }
                }
                engine.requestRepaint();
                break;
            default:
                break;
        }
        BaseScreen.layoutFrame = 5;
        game.dirtyFlags |= 1;
    }
}
