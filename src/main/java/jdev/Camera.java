package jdev;

import javax.microedition.lcdui.Graphics;

/** The view on the world: it follows an actor, shakes, shows the letterbox of the flight form, and draws the map. */
final class Camera {
    private Game game;
    // a shake asked for by the actors: 1 strong, 0 light, for duration ticks
    int mode, duration;
    // the camera stays where it is
    boolean frozen;
    // the letterbox: active makes it grow to 40, done once it is there
    boolean active, done;
    int progress;
    // the shake under way; the order screen asks for an effect (effectTimer, tryDrawEffect): none is ever set
    int offsetX, offsetY, shakeTime, effectTimer;

    Camera(Game game) {
        this.game = game;
    }

    final void follow(Actor actor) {
        if (!frozen) {
            game.cursorX = actor.vars[0];
            game.cursorY = actor.vars[1];
            game.centerOn(game.cursorX, game.cursorY, false, false);
        }
    }

    // one tick of the shake
    final void update() {
        if (duration > 0) {
            shakeTime = duration--;
            int r = mode == 1 ? 3 : 1;
            offsetX = game.random(2 * r + 1) - r;
            offsetY = game.random(2 * r + 1) - r;
        } else {
            shakeTime = offsetX = offsetY = 0;
        }
    }

    // the letterbox moves with the view
    final void ease() {
        if (active) {
            progress = Math.min(40, progress + 4);
            done = progress == 40;
        } else {
            progress = Math.max(0, progress - 4);
        }
    }

    final void prepare(Graphics g) {
        if (shakeTime > 0) {
            g.translate(offsetX, offsetY);
        }
    }

    // a warp under way hides the map
    final boolean tryDrawEvent(Graphics g) {
        return game.warpState == 3;
    }

    final boolean tryDrawEffect(Graphics g) {
        return false;
    }

    final void drawMap(Graphics g) {
        game.drawTiles(g);
    }

    // the ground drops: gold, items and materials, by their icons
    final void drawDrops(Graphics g) {
        for (int i = 0; i < game.actionHandler.pendingSpawns.size(); i++) {
            short[] d = (short[]) game.actionHandler.pendingSpawns.elementAt(i);
            int icon = d[3] == 4 ? 20 : d[3] == 5 ? ScreenUtil.lookup(ScreenUtil.specialMarkerTable, d[0], 2, 0, null, false) - 1
                    : ScreenUtil.lookup(ScreenUtil.markerTable, d[0], 1, 0, null, false) - 1;
            ScreenUtil.drawSprite(g, ScreenUtil.iconImage, d[1] + game.viewport[6], d[2] + game.viewport[7], 9, icon, game.clipRect);
        }
    }

    // the actors on screen with their markers and emotes, the hero's aura, and the missiles
    final void drawObjects(Graphics g) {
        for (int i = 0; i < game.drawList.size(); i++) {
            Actor a = (Actor) game.drawList.elementAt(i);
            a.drawBody(g, game.clipRect);
            a.drawShadow(g, game.clipRect);
            a.drawEffect(g);
        }
        game.player.drawSkill(g);
        game.player.drawCarry(g);
        for (int i = 0; i < game.actionHandler.activeSprites.size(); i++) {
            ((Missile) game.actionHandler.activeSprites.elementAt(i)).render(g, game.clipRect);
        }
    }

    // the letterbox bars
    final void drawForeground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ScreenUtil.screenWidth, progress);
        g.fillRect(0, ScreenUtil.screenHeight - progress, ScreenUtil.screenWidth, progress);
    }
}
