package jdev;

import javax.microedition.lcdui.Graphics;

/** A screen over the world (shop, upgrades, quest): its layout from the interface sheet, its cursor, its soft keys. */
abstract class BaseScreen {
    // the layout frame of the screen on show
    static int screenId;
    protected Game engine;
    protected ScreenUtil actionHandler;
    byte selected, subMenu, subSelected, col, row;
    int itemCount;
    // [1] the rows on show, [2] the height of a row
    byte[] rowLayout = new byte[3];

    BaseScreen(Game engine) {
        this.engine = engine;
    }

    // the distance between two layout points, down or across
    final int measureLayout(int frame1, int point1, int frame2, int point2, boolean down) {
        short[] a = actionHandler.getAnchor(null, ScreenUtil.iconImage, 0, 0, frame1, point1);
        short[] b = actionHandler.getAnchor(null, ScreenUtil.iconImage, 0, 0, frame2, point2);
        return down ? b[1] - a[1] : b[0] - a[0];
    }

    // the screen's background
    final void drawHeader(Graphics g, int frame, int x) {
        g.setColor(0x2a1a10);
        g.fillRect(0, 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
    }

    // the soft keys: "确定" at the left edge, "返回" at x; they are not clipped
    final void drawFrame(Graphics g, int x, int y, int keys) {
        g.setClip(0, 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        drawSoftKeys(g, (keys & 1) != 0 ? "确定" : "", (keys & 2) != 0 ? "返回" : "", ScreenUtil.screenWidth - x, y, 0);
    }

    static void drawSoftKeys(Graphics g, String left, String right, int x, int y, int f) {
        ScreenUtil.drawText(left, x, y, g, 0xffffff, 0x5a362c, Graphics.LEFT | Graphics.TOP);
        ScreenUtil.drawText(right, ScreenUtil.screenWidth - x, y, g, 0xffffff, 0x5a362c, Graphics.RIGHT | Graphics.TOP);
    }
}
