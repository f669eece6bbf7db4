package jdev;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The message box: lines paged with a key, a yes/no question and a choice, with the speaker's name and face. */
final class DialogManager {
    private static DialogManager instance;
    private static final String[] YES_NO = {"是", "否"};
    private Game game;
    // the portrait id and the speaker of the lines shown next
    byte portrait;
    String speakerName;
    // set by some missiles; nothing shows them
    byte active, mode;
    // the lines waiting: text, face animation, speaker, portrait id
    Vector lines = new Vector();
    // a question on show, its options and the cursor; answer -2 while none is given
    String question;
    String[] options;
    private int choice, answer;

    private DialogManager(Game game) {
        this.game = game;
    }

    static DialogManager getDialog(Game game) {
        if (instance == null || instance.game != game) {
            instance = new DialogManager(game);
        }
        return instance;
    }

    // a line to show; it stays until a key closes it
    final void show(String text, short[] face, int style) {
        lines.addElement(new Object[]{text, face, speakerName, new Byte(portrait)});
    }

    // pages through the lines, one key each
    final void start() {
        while (lines.size() > 0) {
            waitKey();
        }
    }

    final boolean confirm(String text, int style) {
        return ask(text, YES_NO) == 0;
    }

    // the option picked, or -1 when the right soft key refuses them all
    final int ask(String text, String[] opts) {
        start();
        question = text;
        options = opts;
        choice = 0;
        answer = -2;
        while (answer == -2) {
            waitKey();
        }
        options = null;
        return answer;
    }

    final void dismiss() {
        lines.removeAllElements();
        options = null;
        answer = -1;
        speakerName = null;
        game.textActive = false;
    }

    final boolean isOpen() {
        return lines.size() > 0 || options != null;
    }

    private void waitKey() {
        game.screen.step();
        ScreenUtil.sleep(50);
        int k = game.screen.readCommand();
        if (k != 0) {
            key(k);
        }
    }

    final void key(int k) {
        if (options != null) {
            choice = ScreenUtil.wrapIndex(choice, options.length, k, 6);
            if (k == -5 || k == -6 || k == '5') {
                answer = choice;
            } else if (k == -7) {
                answer = -1;
            }
        } else if (lines.size() > 0) {
            lines.removeElementAt(0);
            game.textActive = lines.size() > 0;
            if (!game.textActive) {
                // a talk's speaker lasts until its last line
                speakerName = null;
            }
        }
    }

    final void draw(Graphics g) {
        if (!isOpen()) {
            return;
        }
        int w = ScreenUtil.screenWidth, lh = ScreenUtil.lineHeight;
        String name = null;
        String[] text;
        short[] face = null;
        if (options != null) {
            text = ScreenUtil.wrapText(question, w - 16, false, 0, true);
        } else {
            Object[] line = (Object[]) lines.firstElement();
            text = ScreenUtil.wrapText((String) line[0], w - 16, false, 0, true);
            face = (short[]) line[1];
            name = (String) line[2];
        }
        int n = text.length + (options == null ? 0 : options.length) + (name == null ? 0 : 1);
        int h = n * lh + 12;
        int y = ScreenUtil.screenHeight - h - 2;
        if (face != null) {
            ScreenUtil.drawFrame(g, face, 4, y - 26, Game.frameCounter[0] / 4, -1, null, 0, 0);
        }
        ScreenUtil.drawPanel(g, 2, y, w - 4, h, 0xffe9bd, 16, 16, 0, 5, 3);
        y += 6;
        if (name != null) {
            ScreenUtil.drawText(name, 8, y, g, 0xffffff, 0x5a362c, Graphics.LEFT | Graphics.TOP);
            y += lh;
        }
        g.setColor(0);
        for (int i = 0; i < text.length; i++, y += lh) {
            g.drawString(text[i], 8, y, Graphics.LEFT | Graphics.TOP);
        }
        for (int i = 0; options != null && i < options.length; i++, y += lh) {
            ScreenUtil.drawText((i == choice ? "> " : "  ") + options[i], 16, y, g, i == choice ? 0xff0000 : 0x5a362c, 0xd09568, Graphics.LEFT | Graphics.TOP);
        }
    }
}
