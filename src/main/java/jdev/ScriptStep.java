/*
 * Shows one quest as a screen in the world's event list. The constructor takes the quest id from
 * the world's pending script. paint draws the quest's name, text and progress from its slot. Any
 * key in run marks the pending slot taken and removes the screen from the events.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

/** The quest screen that ActionHandler opens: the quest of a slot, taken on when a key closes it. */
final class ScriptStep extends BaseScreen {
    private int quest;

    ScriptStep(Game game) {
        super(game);
        this.actionHandler = game.screen;
        // The id is kept here, so paint can still read its slot after run has reset pendingScript
        // to -1.
        quest = game.pendingScript;
    }

    final void run(int key) {
        if (key != 0) {
            if (engine.pendingScript >= 0) {
                engine.slots[engine.pendingScript][0] = 1;
                engine.pendingScript = -1;
            }
            engine.events.removeElement(this);
        }
    }

    final void paint(Graphics g) {
        drawHeader(g, screenId, 0);
        int w = ScreenUtil.screenWidth;
        ScreenUtil.drawPanel(g, 8, 20, w - 16, ScreenUtil.screenHeight - 48, 0xffe9bd, 16, 16, 0, 5, 3);
        String[] name = {""};
        String[] text = {""};
        ScreenUtil.lookup(actionHandler.quests, quest, 4, 0, name, false);
        ScreenUtil.lookup(actionHandler.quests, quest, 5, 0, text, false);
        ScreenUtil.drawText("任务：" + name[0], w / 2, 28, g, 0xff0000, 0xd09568, Graphics.HCENTER | Graphics.TOP);
        // Progress is column 4 over column 3 of the slot, drawn as, say, 2/5.
        String[] lines = ScreenUtil.wrapText(text[0] + "\n目标：" + engine.slots[quest][4] + "/" + engine.slots[quest][3], w - 32, false, 0, true);
        g.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 16, 32 + (i + 1) * ScreenUtil.lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        drawFrame(g, w - 4, ScreenUtil.screenHeight - 20, 1);
    }
}
