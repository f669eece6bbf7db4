/*
 * Runs the game's bit-packed event scripts and the per-tick behaviour of non-player actors.
 * executeCommands matches each packed int against a trigger and variant, then dispatches on its
 * opcode to show dialog, warp, set variables, change stats or branch by calling itself with
 * triggers 9, 10 and 11. warpTo, scrollCamera and advanceFrame are blocking loops that draw frames
 * directly, so a cutscene runs to its end before control returns. updateActor drives each actor
 * through modes kept in state[29] and sets a target tile in state[27] and state[28]. It can also
 * queue steps in actor.events, which runNextAction consumes one per call; chooseTarget,
 * pickSpotNearHero, moveTowards and setPathTo do the movement.
 */
package jdev;

import java.util.Vector;

/**
 * Holds no per-actor data of its own: every decision reads and writes the shared Game, its screen
 * object and the byte slots of each Actor's state array.
 */
public final class AiController
{
    /**
     * The game's screen object, read once in the constructor; key state, purchase flags,
     * animations and the frame step all go through it.
     */
    private ScreenUtil state;
    private Game game;
    /**
     * Makes the locked-chest hint of sub-op 4/3 appear once for the life of this controller rather
     * than on every matching trigger.
     */
    private boolean lockHintShown = false;

    /**
     * Keeps a reference to the game and caches game.screen, so game.screen must already be set
     * when this constructor runs.
     */
    public AiController(Game game) {
        this.game = game;
        this.state = game.screen;
    }

    // Each command is bit-packed: trigger in bits 28-31, variant in bits 24-27, opcode in bits 20-23.
    final boolean executeCommands(int[] commands, int trigger, int variant, int selection, String[] texts, Actor actor) {
        // A null list or variant 7 runs nothing and returns false, so variant 7 acts as a switch
        // that mutes a whole command list.
        if (commands != null && variant != 7) {
            // Only becomes true when a trigger-4 command matched; opcodes that branch do not
            // change it, and opcode 1 returns true directly.
            boolean handled = false;
            for (int index = 0; index < commands.length; index++) {
                int condition;
                // A command fires when its top nibble equals trigger and its condition nibble is 0
                // (any variant) or equals variant. For example 0x41200000 has trigger 4, condition
                // 1 and opcode 2, so it fires only for trigger 4 with variant 1. The masks after
                // the arithmetic shift keep a top nibble of 8 to 15 from reading as negative.
                if ((commands[index] >> 28 & 0xf) == trigger && ((condition = commands[index] >> 24 & 0xf) == 0 || condition == variant)) {
                    if (trigger == 4) {
                        // Before a trigger-4 command runs, the player is put into a still action
                        // unless it is following a path or state[10] is 2. The still action is 12
                        // when ActionHandler.phase is set and 0 otherwise.
                        if (this.game.player.path.size() == 0 && this.game.player.state[10] != 2) {
                            if (ActionHandler.phase) {
                                this.game.player.setAction(this.game.player.state[9], this.game.player.state[11], 12);
                            } else {
                                this.game.player.setAction(this.game.player.state[9], this.game.player.state[11], 0);
                            }
                        }

                        // Clearing keys here stops a key held when the event began from acting
                        // again once the event hands control back.
                        this.state.clearKeys();
                        handled = true;
                    }

                    // The opcode sits in bits 20-23; every case below decodes its own operands
                    // from the low 20 bits, so the same bit positions mean different fields per
                    // opcode.
                    switch (commands[index] >> 20 & 0xf) {
                        case 0: {
                            // Opcode 0 shows text: bits 14-19 pick an entry of texts, which is
                            // split on newlines, and bits 10-13 pick the display style.
                            int textIndex = commands[index] >> 14 & 0x3f;
                            int style = commands[index] >> 10 & 0xf;
                            String[] lines = ScreenUtil.split(texts[textIndex], '\n');
                            switch (style) {
                                case 1:
                                case 2:
                                case 6:
                                    // Styles 1, 2 and 6 parse each line for prefixes. A style-1
                                    // list is skipped entirely while game.showAll is set, and
                                    // showAll is cleared after the loop either way.
                                    for (int line = 0; line < lines.length && (!this.game.showAll || style != 1); ++line) {
                                        short[] portraitData = null;
                                        // Each line must have at least one character. Only lines
                                        // that begin with '@' or '^' reach show; in these styles
                                        // any other line is parsed nowhere and shown nowhere.
                                        char prefix = lines[line].charAt(0);
                                        if (prefix == '@' || prefix == '^') {
                                            lines[line] = lines[line].substring(1);
                                            if (prefix == '@') {
                                                // After '@' come a two-digit portrait number and a
                                                // one-digit expression. For example "@031Ann:Hi"
                                                // sets portrait 3 and expression 1 and leaves
                                                // "Ann:Hi" for the steps below.
                                                int portrait = Integer.parseInt(lines[line].substring(0, 2));
                                                lines[line] = lines[line].substring(2);
                                                int expression = Integer.parseInt(lines[line].substring(0, 1));
                                                DialogManager.getDialog(this.game).portrait = (byte) portrait;
                                                lines[line] = lines[line].substring(1);
                                                // Expression 0 shows the line with no animation
                                                // data; a positive value selects a row of that
                                                // sprite's animations.
                                                if (expression > 0) {
                                                    int slot = 0;

                                                    // Looks for the first sprite of group 1 whose
                                                    // frameInfo bits 4-9 equal 51. If none matches, slot
                                                    // stays 0 and the first sprite of the group is used.
                                                    for (int i = 0; i < this.game.spriteGroups[1].length; ++i) {
                                                        short item = this.game.spriteGroups[1][i];
                                                        if ((this.state.frameInfo[item] >> 4 & 0x3f) == 51) {
                                                            slot = i;
                                                            break;
                                                        }
                                                    }

                                                    // Expression n reads animation row n - 1, so
                                                    // expression 1 maps to row 0.
                                                    portraitData = this.state.animations[this.game.spriteGroups[1][slot]][expression - 1];
                                                }
                                            }

                                            // An optional '$' then names an actor to pan to. Two
                                            // characters are tried as the id first and one if they
                                            // do not parse. For example "$5Bo:..." fails on "5B"
                                            // and falls back to id 5.
                                            if (lines[line].charAt(0) == '$') {
                                                lines[line] = lines[line].substring(1);
                                                String idText = lines[line].substring(0, 2);

                                                byte targetId;
                                                try {
                                                    targetId = (byte) Integer.parseInt(idText);
                                                    lines[line] = lines[line].substring(2);
                                                } catch (Exception e) {
                                                    targetId = (byte) Integer.parseInt(lines[line].substring(0, 1));
                                                    lines[line] = lines[line].substring(1);
                                                }

                                                // Id 1 pans to the player. Any other nonzero id pans
                                                // to the first actor whose state[13] equals it, and
                                                // id 0 pans nowhere because the test inside the loop
                                                // never passes.
                                                if (targetId != 1) {
                                                    for (int i = 0; i < this.game.actors.size(); ++i) {
                                                        Actor other = (Actor) this.game.actors.elementAt(i);
                                                        if (targetId != 0 && other.state[13] == targetId) {
                                                            this.scrollCamera(this.game.cursorX, this.game.cursorY, other.vars[0], other.vars[1], 8);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    this.scrollCamera(this.game.cursorX, this.game.cursorY, this.game.player.vars[0], this.game.player.vars[1], 8);
                                                }
                                            }

                                            // Text before the first ':' becomes the speaker name
                                            // and is cut from the line. A line with no colon keeps
                                            // whatever name the dialog already had.
                                            for (int i = 0; i < lines[line].length(); ++i) {
                                                if (lines[line].charAt(i) == ':') {
                                                    DialogManager.getDialog(this.game).speakerName = lines[line].substring(0, i);
                                                    lines[line] = lines[line].substring(i + 1);
                                                    break;
                                                }
                                            }

                                            // textActive is raised before each line is queued, so
                                            // game code checking it sees the dialog as active
                                            // while the lines build up.
                                            this.game.textActive = true;
                                            DialogManager.getDialog(this.game).show(lines[line], portraitData, style);
                                        }
                                    }

                                    this.game.showAll = false;
                                    break;
                                // Styles 3 and 4 skip all prefix parsing and queue every line as
                                // is, with dialog styles 4 and 7 respectively.
                                case 3:
                                    for (int line = 0; line < lines.length; ++line) {
                                        DialogManager.getDialog(this.game).show(lines[line], null, 4);
                                    }
                                    break;
                                case 4:
                                    for (int line = 0; line < lines.length; ++line) {
                                        DialogManager.getDialog(this.game).show(lines[line], null, 7);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // start runs once after every line is queued, even for an unknown
                            // style that queued nothing.
                            DialogManager.getDialog(this.game).start();
                            break;
                        }
                        case 1: {
                            // Opcode 1 warps: map in bits 14-19, tile x in bits 8-13, tile y in
                            // bits 2-7 and facing in bits 0-1. For example 9<<14 | 12<<8 | 5<<2 |
                            // 2 sends the player to map 9, tile (12,5), facing 2.
                            int mapId = commands[index] >> 14 & 0x3f;
                            int x = commands[index] >> 8 & 0x3f;
                            int y = commands[index] >> 2 & 0x3f;
                            int dir = commands[index] & 3;
                            boolean unlocked = false;
                            // Maps 7, 9, 17, 26, 33 and 38 are gated by purchased flags 8 to 13.
                            // When a flag is still 0, tryFlag with index 0 to 5 decides whether
                            // the warp happens. Every other map warps at once in the default case,
                            // and unlocked stays false there so it does not warp twice.
                            switch (mapId) {
                                case 7:
                                    if (this.state.purchased[8] == 0) {
                                        unlocked = this.game.tryFlag(0, 1, 8);
                                    } else {
                                        unlocked = true;
                                    }
                                    break;
                                case 9:
                                    if (this.state.purchased[9] == 0) {
                                        unlocked = this.game.tryFlag(1, 1, 9);
                                    } else {
                                        unlocked = true;
                                    }
                                    break;
                                case 17:
                                    if (this.state.purchased[10] == 0) {
                                        unlocked = this.game.tryFlag(2, 1, 10);
                                    } else {
                                        unlocked = true;
                                    }
                                    break;
                                case 26:
                                    if (this.state.purchased[11] == 0) {
                                        unlocked = this.game.tryFlag(3, 1, 11);
                                    } else {
                                        unlocked = true;
                                    }
                                    break;
                                case 33:
                                    if (this.state.purchased[12] == 0) {
                                        unlocked = this.game.tryFlag(4, 1, 12);
                                    } else {
                                        unlocked = true;
                                    }
                                    break;
                                case 38:
                                    if (this.state.purchased[13] == 0) {
                                        unlocked = this.game.tryFlag(5, 1, 13);
                                    } else {
                                        unlocked = true;
                                    }
                                    break;
                                default:
                                    this.warpTo(mapId, x, y, dir);
                                    break;
                            }

                            if (unlocked) {
                                this.warpTo(mapId, x, y, dir);
                            }

                            // A warp ends the whole list at once and reports true even when a
                            // gated map stayed locked; commands after it never run.
                            return true;
                        }
                        case 2: {
                            // Opcode 2 stores a 20-bit value. It goes into the actor's vars[2]
                            // when an actor is given, otherwise into game variable 5 for the list
                            // that is scripts[0] and game variable 4 for any other list. That test
                            // compares array identity, not contents. For example 0x20200064 stores
                            // 100 on trigger 2 for any variant.
                            int value = commands[index] & 0xfffff;
                            if (actor != null) {
                                actor.vars[2] = (short) value;
                            } else if (commands == this.game.scripts[0]) {
                                this.game.gameVar(5, value, true);
                            } else {
                                this.game.gameVar(4, value, true);
                            }
                            break;
                        }
                        case 3: {
                            // Opcode 3 places a unit: an 8-bit unit id, an 8-bit position and a
                            // 4-bit kind, with true always passed as the last argument.
                            int unit = commands[index] >> 12 & 0xff;
                            int position = commands[index] >> 4 & 0xff;
                            int kind = commands[index] & 0xf;
                            this.game.placeUnit(unit, position, kind, true);
                            break;
                        }
                        case 4: {
                            // Opcode 4 holds eight sub-ops in bits 17-19, a 5-bit arg and a 6-bit
                            // tile x and y; each sub-op reads only the fields it needs.
                            int op = commands[index] >> 17 & 7;
                            int arg = commands[index] >> 12 & 0x1f;
                            int x = commands[index] >> 6 & 0x3f;
                            int y = commands[index] & 0x3f;
                            switch (op) {
                                case 0: {
                                    // Sub-op 0 parses each line of the text as one byte into
                                    // actor.buffer and expects a non-null actor. Setting state[29]
                                    // to 1 makes updateActor treat the buffer as pairs of waypoint
                                    // tiles.
                                    String[] values = ScreenUtil.split(texts[arg], '\n');
                                    actor.buffer = new byte[values.length];

                                    for (int i = 0; i < actor.buffer.length; ++i) {
                                        actor.buffer[i] = (byte) Integer.parseInt(values[i]);
                                    }

                                    actor.state[29] = 1;
                                    break;
                                }
                                case 1:
                                    // Sub-op 1 records the story stage from x and the stage
                                    // argument from arg. It then drops every queued game event and
                                    // sets screen mode 4, leaving the next step to whoever handles
                                    // that mode.
                                    this.game.gameVar(0, 16, true);
                                    this.game.player.storyStage = x;
                                    this.game.stageArg = (byte) arg;
                                    this.game.events.removeAllElements();
                                    this.game.events.trimToSize();
                                    this.state.screenMode = 4;
                                    break;
                                case 2:
                                    // Fast text is on only when arg is exactly 1; any other arg
                                    // turns it off.
                                    if (arg == 1) {
                                        this.state.fastText = true;
                                    } else {
                                        this.state.fastText = false;
                                    }
                                    break;
                                case 3:
                                    // Sub-op 3 runs this same list's trigger-9 commands when
                                    // purchased flag 4 is 1. While the flag is 0 it shows a fixed
                                    // hint line, at most once per controller because of
                                    // lockHintShown.
                                    if (this.state.purchased[4] == 1) {
                                        this.executeCommands(commands, 9, variant, selection, texts, actor);
                                    }

                                    if (!this.lockHintShown && this.state.purchased[4] == 0) {
                                        DialogManager.getDialog(this.game).show("请到秘籍购买宝箱解锁", null, 2);
                                        this.lockHintShown = true;
                                    }
                                    break;
                                case 4:
                                    // Sub-op 4 by arg: 0 shows a fixed notice when player state[5]
                                    // is 99, 1 runs trigger 9, 6 to 8 set one player bound flag,
                                    // clear the event queue and switch to screen mode 4, and 10
                                    // sets bottomRight. Other args do nothing.
                                    if (arg == 0) {
                                        if (this.game.player.state[5] == 99) {
                                            DialogManager.getDialog(this.game).show("等级已经最高", null, 2);
                                        }
                                    } else if (arg == 1) {
                                        this.executeCommands(commands, 9, variant, selection, texts, actor);
                                    } else if (arg == 6) {
                                        this.game.player.leftBound = true;
                                        this.game.gameVar(0, 14, true);
                                        this.game.events.removeAllElements();
                                        this.game.events.trimToSize();
                                        this.state.screenMode = 4;
                                    } else if (arg == 7) {
                                        this.game.player.topBound = true;
                                        this.game.gameVar(0, 14, true);
                                        this.game.events.removeAllElements();
                                        this.game.events.trimToSize();
                                        this.state.screenMode = 4;
                                    } else if (arg == 8) {
                                        this.game.player.bottomBound = true;
                                        this.game.gameVar(0, 14, true);
                                        this.game.events.removeAllElements();
                                        this.game.events.trimToSize();
                                        this.state.screenMode = 4;
                                    } else if (arg == 10) {
                                        this.game.player.bottomRight = 1;
                                    }
                                    break;
                                case 5: {
                                    // Sub-op 5 pans to a tile. game.scripted is raised for the pan
                                    // so updateActor leaves every actor alone, and it is lowered
                                    // again afterwards.
                                    short[] target = new short[2];
                                    this.game.tileToPixel(x, y, target);
                                    this.game.scripted = true;
                                    this.scrollCamera(this.game.cursorX, this.game.cursorY, target[0], target[1], 8);
                                    this.game.scripted = false;
                                    break;
                                }
                                case 6:
                                    // Arg 2 waits x * 10 frames. Each advanceFrame sleeps 50 ms,
                                    // so x = 3 gives 30 frames and at least 1.5 seconds.
                                    if (arg == 2) {
                                        int frame = 0;
                                        while (frame < x * 10) {
                                            frame++;
                                            this.advanceFrame(true, true);
                                        }
                                    } else if (arg == 1) {
                                        // Arg 1 points the camera at the player and restarts its
                                        // progress. When x is nonzero it then draws frames until
                                        // progress reaches 40 or the camera reports done. Each
                                        // such loop ends only when game.camera updates those
                                        // fields.
                                        this.game.player.state[21] = this.game.player.state[31];
                                        this.game.player.anchorY = true;
                                        this.game.camera.active = true;
                                        this.game.camera.progress = 0;
                                        this.game.camera.done = false;
                                        if (x != 0) {
                                            while (this.game.camera.progress < 40 && !this.game.camera.done) {
                                                this.advanceFrame(true, true);
                                            }
                                        }
                                    } else {
                                        // Any other arg releases the camera. When x is nonzero it
                                        // draws frames until progress falls back to 0.
                                        this.game.player.anchorY = false;
                                        this.game.camera.active = false;
                                        if (x != 0) {
                                            while (this.game.camera.progress > 0) {
                                                this.advanceFrame(true, true);
                                            }
                                        }
                                    }
                                    break;
                                case 7:
                                    // Sub-op 7 restores hp[0] and vars[4] from their counterparts
                                    // hp[1] and vars[6] and sets state[48] to 5 before asking. On
                                    // a yes, a PurchaseAction runs to completion at once and the
                                    // transition slot is cleared again.
                                    this.game.player.hp[0] = this.game.player.hp[1];
                                    this.game.player.vars[4] = this.game.player.vars[6];
                                    this.game.player.state[48] = 5;
                                    if (DialogManager.getDialog(this.game).confirm(this.state.findAction(4, 9), 0)) {
                                        this.state.screenMode = 4;
                                        this.state.transition = new PurchaseAction(this.game);
                                        this.state.transition.run(true);
                                        this.state.transition = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 5:
                            // Opcode 5 reassigns the actor's group id (the value '$' lookups match
                            // in state[13]), level, row and facing. Without an actor it does
                            // nothing.
                            if (actor != null) {
                                int group = commands[index] >> 14 & 0x3f;
                                int level = commands[index] >> 8 & 0x3f;
                                int row = commands[index] >> 2 & 0x3f;
                                int dir = commands[index] & 3;
                                actor.state[13] = (byte) group;
                                actor.setLevel(level, row, false);
                                actor.setAction(dir, dir, 0);
                            }
                            break;
                        case 6: {
                            // Opcode 6 changes a stat. The 9-bit count field is biased by 255, so
                            // it covers -255 to 256; a field of 265 gives count 10. For kind 4 the
                            // amount becomes count * 10, so that example yields 100.
                            int amount = commands[index] >> 12 & 0xff;
                            int count = (commands[index] >> 3 & 0x1ff) - 255;
                            int kind = commands[index] & 7;
                            if (kind == 4) {
                                amount = count * 10;
                            }

                            // When changeStat refuses, the change is queued as a five-slot spawn
                            // record instead: amount, pixel x, pixel y, kind and count. Its tile
                            // is the player's tile offset by the first entry of the action
                            // handler's direction table.
                            if (!this.game.player.changeStat(amount, kind, count, true)) {
                                short[] drop = new short[5];
                                short[] screen = new short[2];
                                int tileX = this.game.player.state[0] + this.game.actionHandler.directions[0][0];
                                int tileY = this.game.player.state[1] + this.game.actionHandler.directions[0][1];
                                drop[0] = (short) amount;
                                drop[3] = (short) kind;
                                drop[4] = (short) count;
                                this.game.tileToPixel(tileX, tileY, screen);
                                drop[1] = screen[0];
                                drop[2] = screen[1];
                                this.game.actionHandler.pendingSpawns.addElement(drop);
                            }
                            break;
                        }
                        case 7: {
                            // Opcode 7 adds a delta biased by 8000 in its low 14 bits, so a field
                            // of 8150 gives +150 and 0 gives -8000. Kind 0 adds experience, kind 1
                            // adds gold, and other kinds are ignored.
                            int kind = commands[index] >> 14 & 0x3f;
                            int delta = (commands[index] & 0x3fff) - 8000;
                            if (kind == 0) {
                                this.game.player.addExp(delta, false);
                            } else if (kind == 1) {
                                this.game.player.gold += delta;
                            }
                            break;
                        }
                        case 8: {
                            // Opcode 8 sets one visibility cell. A value of 0 leaves the cell as
                            // it is but still runs the actor step below. A layer whose array is
                            // null skips both.
                            int currentLayer = this.game.gameVar(2, 0, false);
                            int layer = commands[index] >> 12 & 0xff;
                            int cell = commands[index] & 0xff;
                            int value = commands[index] >> 8 & 0xf;
                            if (this.game.visibility[layer] != null) {
                                if (value > 0) {
                                    this.game.visibility[layer][cell] = (byte) value;
                                }

                                // Only on the layer currently in use, every actor whose state[8]
                                // equals the cell gets state[7] = -1. That value makes updateActor
                                // skip the actor and keeps setPathTo from blocking its tile.
                                if (layer == currentLayer) {
                                    for (int i = 0; i < this.game.actors.size(); ++i) {
                                        Actor other;
                                        if ((other = (Actor) this.game.actors.elementAt(i)).state[8] == cell) {
                                            other.state[7] = -1;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 9: {
                            // Opcode 9 passes a 5-bit target, a 3-bit kind and a tile to the
                            // action handler; x and y fit a byte because each is only 6 bits.
                            int target = commands[index] >> 15 & 0x1f;
                            int kind = commands[index] >> 12 & 7;
                            int x = commands[index] >> 6 & 0x3f;
                            int y = commands[index] & 0x3f;
                            this.game.actionHandler.executeAction(target, kind, (byte) x, (byte) y);
                            break;
                        }
                        case 10: {
                            // Opcode 10 tests a slot and branches by running this list again with
                            // trigger 9 when the test passes and trigger 10 when it fails. Type
                            // sits in bits 16-19, slot in bits 11-15, value in bits 3-10 and extra
                            // in bits 0-2.
                            int type = commands[index] >> 16 & 0xf;
                            int slot = commands[index] >> 11 & 0x1f;
                            int value = commands[index] >> 3 & 0xff;
                            int extra = commands[index] & 7;
                            switch (type) {
                                case 2:
                                    // For type 2 with value 1, slot field 0 equal to 1 or 2 counts
                                    // as a pass. For any other value only an exact match passes.
                                    if (value == 1) {
                                        if (this.game.slots[slot][0] != value && this.game.slots[slot][0] != 2) {
                                            this.executeCommands(commands, 10, variant, selection, texts, actor);
                                        } else {
                                            this.game.aiController.executeCommands(commands, 9, variant, selection, texts, actor);
                                        }
                                    } else if (this.game.slots[slot][0] == value) {
                                        this.game.aiController.executeCommands(commands, 9, variant, selection, texts, actor);
                                    } else {
                                        this.executeCommands(commands, 10, variant, selection, texts, actor);
                                    }
                                    break;
                                case 4:
                                    // For type 4, when slot field 1 is neither 1 nor 3 the test is
                                    // field 4 >= field 3. Otherwise it asks whether the player
                                    // holds field 3 items of kind extra and id value. Types other
                                    // than 2 and 4 go to updateTargets without branching.
                                    if (this.game.slots[slot][1] != 1 && this.game.slots[slot][1] != 3) {
                                        if (this.game.slots[slot][4] >= this.game.slots[slot][3]) {
                                            this.executeCommands(commands, 9, variant, selection, texts, actor);
                                        } else {
                                            this.executeCommands(commands, 10, variant, selection, texts, actor);
                                        }
                                    } else if (this.game.player.hasItems(extra, value, this.game.slots[slot][3])) {
                                        this.executeCommands(commands, 9, variant, selection, texts, actor);
                                    } else {
                                        this.executeCommands(commands, 10, variant, selection, texts, actor);
                                    }
                                    break;
                                default:
                                    this.game.actionHandler.updateTargets(actor, type, slot, value, extra);
                                    break;
                            }
                            break;
                        }
                        case 11: {
                            // Opcode 11 is a yes/no gate. When needed is above 0 and the player
                            // lacks the items, the question is never shown and trigger 10 runs.
                            // Otherwise the confirm answer picks trigger 9 or 10.
                            int textIndex = commands[index] >> 15 & 0x1f;
                            int kind = commands[index] >> 12 & 7;
                            int item = commands[index] >> 5 & 0x7f;
                            int needed;
                            if ((needed = commands[index] & 0x1f) > 0 && !this.game.player.hasItems(kind, item, needed) || !DialogManager.getDialog(this.game).confirm(texts[textIndex], 0)) {
                                this.executeCommands(commands, 10, variant, selection, texts, actor);
                            } else {
                                this.executeCommands(commands, 9, variant, selection, texts, actor);
                            }
                            break;
                        }
                        case 12: {
                            // Opcode 12 is a menu. A nonzero cost must first be paid through
                            // changeStat, and the text needs a question line plus at least one
                            // option. Failing either, nothing happens and no branch runs.
                            int textIndex = commands[index] >> 14 & 0x3f;
                            int item = commands[index] >> 8 & 0x3f;
                            int cost;
                            String[] parts;
                            if ((cost = commands[index] & 0xff) > 0 && !this.game.player.changeStat(item, 0, cost, true)
                                    || (parts = ScreenUtil.split(texts[textIndex], '\n')).length <= 1) {
                                break;
                            }

                            String question = parts[0];
                            String[] options = new String[parts.length - 1];

                            for (int i = 0; i < options.length; ++i) {
                                options[i] = parts[i + 1];
                            }

                            int choice;
                            // A pick runs trigger 11 with variant choice + 2, so commands with
                            // condition 2 answer the first option and condition 3 the second.
                            // Condition 0 commands run for every option. A negative result from
                            // ask runs nothing.
                            if ((choice = DialogManager.getDialog(this.game).ask(question, options)) >= 0) {
                                this.executeCommands(commands, 11, choice + 2, choice, texts, actor);
                            }
                            break;
                        }
                        case 13: {
                            // Opcode 13 forwards a 6-bit target, a 2-bit kind and a tile to the
                            // action handler's handleCommand.
                            int target = commands[index] >> 14 & 0x3f;
                            int kind = commands[index] >> 12 & 3;
                            int x = commands[index] >> 6 & 0x3f;
                            int y = commands[index] & 0x3f;
                            this.game.actionHandler.handleCommand(target, kind, (byte) x, (byte) y);
                            break;
                        }
                        case 14: {
                            // Opcode 14 kind 7 deactivates the actor through state[7]. Any other
                            // kind turns the player toward the actor and starts action 2, with
                            // effectKind set to 3 plus game.random(kind + 1) and charges set to
                            // the 12-bit delay. Both paths read actor, so an actor must be given.
                            int kind = commands[index] >> 17 & 7;
                            int delay = commands[index] >> 5 & 0xfff;
                            if (kind == 7) {
                                actor.state[7] = -1;
                            } else {
                                byte[] dir = new byte[5];
                                this.game.player.chooseDirection(dir, actor.vars[0], actor.vars[1]);
                                this.game.player.effectKind = (byte) (this.game.random(kind + 1) + 3);
                                this.game.player.charges = (short) delay;
                                this.game.player.setAction(dir[0], dir[0], 2);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            // The result reports only whether a trigger-4 command ran; results of the nested calls
            // made for branches are not combined into it.
            return handled;
        }
        return false;
    }

    /**
     * Reads game variable 1 as the current variant, used as the selection for both lists. Script
     * events run scripts[0] against scriptValue(-1, 0, 0, false) as the variant with scriptVars[0]
     * as texts and do nothing when no scripts are loaded. Other events run the screen's default
     * commands against the current variant itself.
     */
    public final void triggerEvent(int trigger, boolean fromScript) {
        int current = this.game.gameVar(1, 0, false);
        if (fromScript) {
            if (this.game.scripts != null) {
                this.executeCommands(this.game.scripts[0], trigger, this.game.scriptValue(-1, 0, 0, false), current, this.game.scriptVars[0], null);
            }
        } else {
            this.executeCommands(this.state.defaultCommands, trigger, current, current, this.state.defaultStrings, null);
        }
    }

    /**
     * Runs trigger 3 on the script list first, before select changes the map, so those commands
     * see the old map. It then changes state and sets movePending ahead of select.
     */
    final void warpTo(int mapId, int x, int y, int dir) {
        this.triggerEvent(3, true);
        this.game.setState(3, 0);
        this.game.movePending = true;
        this.game.select(mapId, x, y, dir, false);
        short[] screen = new short[2];
        // DIRECTIONS is read after select, so the facing set by the warp applies. The cursor lands
        // on the pixel of the tile one step past the arrival tile in that direction, and the view
        // is centred there.
        this.game.tileToPixel(x + Game.DIRECTIONS[this.game.player.state[9]][0], y + Game.DIRECTIONS[this.game.player.state[9]][1], screen);
        this.game.cursorX = screen[0];
        this.game.cursorY = screen[1];
        this.game.centerOn(this.game.cursorX, this.game.cursorY, false, false);
        // The draw list is rebuilt from the player alone, and delay 127 is set as the last step of
        // the warp.
        this.game.drawList.removeAllElements();
        this.game.refresh(this.game.player);
        this.game.delay = 127;
    }

    /**
     * Draws one frame inside a blocking loop. It clears the player's hit count and boss bar timer,
     * stops its motion and marks the game not busy so that state cannot build up while the script
     * waits. Every call in this class passes true for both flags, so game.update never runs here.
     */
    final void advanceFrame(boolean followCursor, boolean skipUpdate) {
        this.game.player.hitCount = 0;
        this.game.player.bossBarTimer = 0;
        this.game.busy = false;
        this.game.player.setMotion(-1, 0);
        if (!skipUpdate) {
            this.game.setState(-1, 0);
            this.game.update();
        }

        // followCursor centres on the script-driven cursor; without it the camera follows the
        // player unless the game is paused.
        if (followCursor) {
            this.game.centerOn(this.game.cursorX, this.game.cursorY, false, false);
        } else if (!this.game.paused) {
            this.game.camera.follow(this.game.player);
        }

        // The draw list is cleared and refilled with the player first and then each actor in list
        // order, so later actors are added after earlier ones.
        this.game.drawList.removeAllElements();
        this.game.refresh(this.game.player);

        for (int i = 0; i < this.game.actors.size(); ++i) {
            this.game.refresh((Actor) this.game.actors.elementAt(i));
        }

        // frameCounter[0] counts these scripted frames, and step plus the 50 ms sleep pace each
        // one.
        this.game.frameCounter[0]++;
        this.state.step();
        ScreenUtil.sleep(50);
    }

    // Moves the cursor towards the target in steps of 8, redrawing after each step.
    private void scrollCamera(short fromX, short fromY, short toX, short toY, int speed) {
        // Each axis moves by its sign shifted left 3, so every step is 8 pixels; an axis already
        // at its target gets step 0. The speed argument does not change the step. For example from
        // (100,40) to (124,40) the cursor visits 108, 116 and 124, drawing three frames.
        int stepX = 0;
        if (Math.abs(toX - fromX) > 0) {
            stepX = (toX - fromX) / Math.abs(toX - fromX) << 3;
        }

        int stepY = 0;
        if (Math.abs(toY - fromY) > 0) {
            stepY = (toY - fromY) / Math.abs(toY - fromY) << 3;
        }

        int x = fromX;
        int y = fromY;

        // The loop runs while either moving axis is still at least one step away. When one axis is
        // within a step while the other still moves, it jumps straight to its target.
        while (Math.abs(x - toX) >= Math.abs(stepX) && stepX != 0 || Math.abs(y - toY) >= Math.abs(stepY) && stepY != 0) {
            if (Math.abs(x - toX) >= Math.abs(stepX)) {
                x += stepX;
            } else {
                x = toX;
            }

            if (Math.abs(y - toY) >= Math.abs(stepY)) {
                y += stepY;
            } else {
                y = toY;
            }

            this.game.cursorX = (short) x;
            this.game.cursorY = (short) y;
            this.advanceFrame(true, true);
        }

        // A final step and a 200 ms pause let the arrival view settle before the script goes on.
        this.state.step();
        ScreenUtil.sleep(200);
    }

    /**
     * Runs only for actors with frames, an action other than 48, 49 or 50, and state[7] not
     * negative. Action 0 just puts the actor back into its still action.
     */
    public final void updateActor(Actor actor, int event, int flags, int action) {
        if (actor.frames != null && action != 50 && action != 49 && action != 48 && actor.state[7] >= 0) {
            byte[] dir = new byte[5];
            switch (action) {
                case 0:
                    actor.setAction(actor.state[9], actor.state[11], 0);
                    return;
                default:
                    // While a script pans the camera the actor is frozen. Flags bit 0 additionally
                    // clears its target tile and path and stops it.
                    if (this.game.scripted) {
                        if ((flags & 1) != 0) {
                            actor.state[27] = -1;
                            actor.state[28] = -1;
                            actor.path.removeAllElements();
                            actor.setAction(actor.state[9], actor.state[11], 0);
                        }

                        return;
                    }

                    // Nothing further happens unless the actor is marked dirty and both timers 9
                    // and 11 have run out.
                    if (!actor.dirty || actor.timers[9] > 0 || actor.timers[11] > 0) {
                        return;
                    }

                    // Distance is Manhattan distance in tiles. An actor at (5,7) and a player at
                    // (8,3) are 3 + 4 = 7 apart. While the player's state[10] is 11 or 12, or it
                    // is stunned, distance is set to 50 so no range test below passes.
                    int distance = Math.abs(Math.abs(actor.state[0] - this.game.player.state[0]) + Math.abs(actor.state[1] - this.game.player.state[1]));
                    if (this.game.player.state[10] == 11 || this.game.player.state[10] == 12 || this.game.player.stunTimer > 0) {
                        distance = 50;
                    }

                    // state[38] is the hold count that runNextAction copies from a queued step.
                    // While it is positive it falls by one per call and the actor only plays a
                    // pattern for actions 30 to 32, turns in place when game.random(10) is at
                    // least 6, or else retargets when close.
                    if (actor.state[38] > 0) {
                        --actor.state[38];
                        if (action >= 30 && action <= 32) {
                            actor.selectPattern(action, 0);
                        } else if (this.game.random(10) >= 6) {
                            actor.setAction(actor.state[11], actor.state[11], 0);
                        } else if (distance < actor.state[20] + 1) {
                            this.chooseTarget(actor, distance, 0);
                        }

                        return;
                    }

                    // state[29] picks the mode. Modes 0 and 1 roam (1 uses buffer waypoints), mode
                    // 2 counts down before engaging and mode 3 runs skill steps. state[20] is the
                    // engage range in tiles and state[39] must be at least 2 to leave modes 0 or
                    // 1.
                    switch (actor.state[29]) {
                        case 0:
                            // Closer than state[20] switches straight to mode 3. At exactly
                            // state[20] the actor enters mode 2 with state[4] loaded from
                            // state[30] and faces the player with action 4. Both clear the old
                            // path.
                            if (distance < actor.state[20] && actor.state[39] >= 2) {
                                actor.state[29] = 3;
                                clearPath(actor);
                            } else if (distance < actor.state[20] + 1 && actor.state[39] >= 2 && (action < 30 || action > 32)) {
                                actor.state[29] = 2;
                                actor.state[4] = actor.state[30];
                                actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                                actor.setAction(dir[4], dir[4], 4);
                                clearPath(actor);
                            } else if (action >= 30 && action <= 32) {
                                actor.selectPattern(action, 0);
                            } else if (actor.state[4] <= 0 && (event == 0 || event == 7)) {
                                if (actor.state[23] != 3) {
                                    actor.state[21] = (byte) (actor.state[31] + 1);
                                    actor.state[22] = (byte) (actor.state[32] - 1);
                                }

                                actor.state[27] = (byte) (this.game.random(actor.state[20] << 1) + actor.state[2] - actor.state[20]);
                                actor.state[28] = (byte) (this.game.random(actor.state[20] << 1) + actor.state[3] - actor.state[20]);
                                // A target outside the map, where the last row and column also
                                // count as outside, makes the actor wait 5 plus game.random(5)
                                // calls. Otherwise the target is cut to its longer axis so the
                                // walk is straight. From (10,10) a target of (13,11) becomes
                                // (13,10).
                                if (actor.state[27] >= 0 && actor.state[27] < this.game.map[0].length - 1 && actor.state[28] >= 0 && actor.state[28] < this.game.map.length - 1) {
                                    if (Math.abs(actor.state[27] - actor.state[0]) > Math.abs(actor.state[28] - actor.state[1])) {
                                        actor.state[28] = actor.state[1];
                                    } else {
                                        actor.state[27] = actor.state[0];
                                    }

                                    this.moveTowards(actor, actor.state[27], actor.state[28]);
                                } else {
                                    actor.state[4] = (byte) (this.game.random(5) + 5);
                                    actor.setAction(actor.state[9], actor.state[11], 0);
                                }
                            } else if (event == 0) {
                                // Turning adds 1 to the facing in state[11] and sometimes
                                // subtracts 2, giving -1 overall. A result of -1 wraps to 3, and
                                // the stored value is reduced modulo 4 only when passed to
                                // setAction: 3 becomes 4, shown as 0, and 0 can become 3.
                                if (this.game.random(10) <= 2 && actor.state[23] != 3) {
                                    ++actor.state[11];
                                    if (this.game.random(10) >= 5) {
                                        actor.state[11] -= 2;
                                        if (actor.state[11] == -1) {
                                            actor.state[11] = 3;
                                        }
                                    }

                                    actor.setAction(actor.state[11] % 4, actor.state[11] % 4, 7);
                                }
                            } else if (event == 1 && (flags & 3) != 0) {
                                actor.state[27] = -1;
                                actor.state[28] = -1;
                                actor.state[4] = (byte) (this.game.random(10) + 5);
                                actor.setAction(actor.state[11], actor.state[11], 0);
                            }
                            break;
                        case 1:
                            if (distance < actor.state[20] && actor.state[39] >= 2) {
                                actor.state[29] = 3;
                                clearPath(actor);
                            } else if (distance < actor.state[20] + 1 && actor.state[39] >= 2) {
                                actor.state[29] = 2;
                                actor.state[4] = actor.state[30];
                                actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                                actor.setAction(dir[4], dir[4], 4);
                                clearPath(actor);
                            } else if (actor.state[4] <= 0 && (event == 0 || event == 7)) {
                                // Mode 1 picks a random waypoint pair from buffer, laid out as x
                                // then y. With buffer {4,6,10,6}, index 1 leads to tile (10,6).
                                // Actors sharing a nonzero state[36] are given the same index, so
                                // a group heads to the same point.
                                if (actor.buffer != null) {
                                    actor.state[37] = (byte) this.game.random(actor.buffer.length / 2);
                                    if (actor.state[36] != 0) {
                                        for (int i = 0; i < this.game.actors.size(); ++i) {
                                            Actor other;
                                            if ((other = (Actor) this.game.actors.elementAt(i)).state[36] == actor.state[36]) {
                                                other.state[37] = actor.state[37];
                                            }
                                        }
                                    }

                                    this.setPathTo(actor, actor.buffer[actor.state[37] << 1], actor.buffer[(actor.state[37] << 1) + 1]);
                                }
                            } else if (event == 0) {
                                if (this.game.random(10) <= 2 && actor.state[23] != 3) {
                                    ++actor.state[11];
                                    if (this.game.random(10) >= 5) {
                                        actor.state[11] -= 2;
                                        if (actor.state[11] == -1) {
                                            actor.state[11] = 3;
                                        }
                                    }

                                    actor.setAction(actor.state[11] % 4, actor.state[11] % 4, 7);
                                }
                            } else if (event == 1 && (flags & 3) != 0) {
                                actor.path.removeAllElements();
                                actor.state[4] = (byte) (this.game.random(10) + 5);
                                actor.setAction(actor.state[9], actor.state[11], 0);
                            }
                            break;
                        case 2:
                            // Mode 2 restores state[21] and state[22] from state[31] and
                            // state[32]. Inside range it engages at once, at exactly range
                            // state[4] counts down and engages once below 0, and beyond range
                            // resetBehaviour returns the actor to roaming.
                            actor.state[21] = actor.state[31];
                            actor.state[22] = actor.state[32];
                            if (distance < actor.state[20]) {
                                actor.state[29] = 3;
                                clearPath(actor);
                            } else if (distance < actor.state[20] + 1) {
                                --actor.state[4];
                                if (actor.state[4] < 0) {
                                    actor.state[29] = 3;
                                    clearPath(actor);
                                }
                            } else {
                                resetBehaviour(actor);
                            }
                            break;
                        case 3:
                            // Mode 3 first runs the next queued step, which may set a hold in
                            // state[38], and then decides only while the player is within
                            // state[20] + 1.
                            this.runNextAction(actor);
                            if (distance < actor.state[20] + 1) {
                                if ((flags & 3) != 0) {
                                    actor.state[40] = 0;
                                }

                                // A new skill is picked only once the queue is empty; state[40]
                                // equal to 1 skips the pick and goes straight to chooseTarget.
                                if (actor.events != null && actor.events.size() == 0) {
                                    short[] heroBox = new short[]{(short) (this.game.player.vars[0] + this.game.player.rangeBox[0]), (short) (this.game.player.vars[1] + this.game.player.rangeBox[1]), (short) (this.game.player.vars[0] + this.game.player.rangeBox[2]), (short) (this.game.player.vars[1] + this.game.player.rangeBox[3])};
                                    int bestScore = 0;
                                    int bestSkill = -1;
                                    int roll = this.game.random(10);
                                    if (actor.state[40] != 1) {
                                        if (actor.state[38] <= 0) {
                                            // Pick the highest scoring skill whose range and chance fit.
                                            for (int skill = 0; skill < actor.extraDrops.length; ++skill) {
                                                int score;
                                                // Each extraDrops row starts with a chance
                                                // threshold, and entry 1 is both the kind tested
                                                // here and the first queued step type. Score is the
                                                // kind's base plus the row length, so longer combos
                                                // win ties of base. Row {6,3,4,1,2} needs distance
                                                // at most 3 and roll at most 6, scores 3 + 5 = 8 and
                                                // queues steps (3,4) and (1,2).
                                                switch (actor.extraDrops[skill][1]) {
                                                    case 1:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 1 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 2:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 3:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 3 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 4:
                                                        if (distance <= 4 && roll <= actor.extraDrops[skill][0] && (score = 4 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 5:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 3 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 6:
                                                        if (distance <= 4 && roll <= actor.extraDrops[skill][0] && (score = 4 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 7:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 5 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 8:
                                                        if (distance >= 3 && distance <= 6 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 9:
                                                        if (distance <= 2 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 10:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 11:
                                                        // Kind 11 reaches up to 8 tiles but only while the
                                                        // player's storyStage is below 10.
                                                        if (distance <= 8 && this.game.player.storyStage < 10 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 12:
                                                        if (distance >= 2 && distance <= 6 && roll <= actor.extraDrops[skill][0] && (score = 5 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 13:
                                                        if (distance <= 4 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 14:
                                                        if (distance <= 4 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 15:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 1 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 16:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 17:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 3 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 18:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 4 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 25:
                                                        if (distance <= 3 && roll <= actor.extraDrops[skill][0] && (score = 6 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 27:
                                                        // Kind 27 needs the actor within 20 pixels of the
                                                        // player on either axis, so roughly in line, and at
                                                        // least 3 tiles away.
                                                        if ((Math.abs(actor.vars[0] - this.game.player.vars[0]) <= 20 || Math.abs(actor.vars[1] - this.game.player.vars[1]) <= 20) && distance >= 3 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 28:
                                                        if (distance > 0 && distance <= 10 && roll <= actor.extraDrops[skill][0] && (score = 3 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 29:
                                                        if (distance > 0 && distance <= 4 && roll <= actor.extraDrops[skill][0] && (score = 4 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    case 30:
                                                        if (distance > 0 && distance <= 5 && roll <= actor.extraDrops[skill][0] && (score = 2 + actor.extraDrops[skill].length) > bestScore) {
                                                            bestSkill = skill;
                                                            bestScore = score;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }

                                        // chance is the highest game.random(10) value that still
                                        // uses the chosen skill. Event 8 also clears state[40].
                                        // When state[25] is 2 the value depends on state[26] and
                                        // distance: with event 8, state[26] 0 and distance 1,
                                        // chance is 1, so only 0 or 1 pass.
                                        int chance;
                                        switch (event) {
                                            case 8:
                                                chance = 9;
                                                actor.state[40] = 0;
                                                if (actor.state[25] == 2) {
                                                    if (actor.state[26] == 1) {
                                                        chance = 5;
                                                    } else if (distance <= 2) {
                                                        chance = distance;
                                                    } else {
                                                        chance = 7;
                                                    }
                                                }
                                                break;
                                            default:
                                                chance = 9;
                                                if (actor.state[25] == 2) {
                                                    if (actor.state[26] == 1) {
                                                        chance = 9;
                                                    } else if (distance <= 1) {
                                                        chance = 3;
                                                    } else {
                                                        chance = 8;
                                                    }
                                                }
                                                break;
                                        }

                                        // With a skill chosen, a passing roll queues every step
                                        // pair of its row and runs the first at once. A failing
                                        // roll moves the actor with chooseTarget in mode 1, which
                                        // skips the random sidestep choices.
                                        if (bestSkill >= 0) {
                                            if (this.game.random(10) <= chance) {
                                                for (int i = 0; i < actor.extraDrops[bestSkill].length / 2; ++i) {
                                                    byte[] step = new byte[2];
                                                    step[0] = actor.extraDrops[bestSkill][(i << 1) + 1];
                                                    step[1] = actor.extraDrops[bestSkill][(i << 1) + 1 + 1];
                                                    actor.events.addElement(step);
                                                }

                                                this.runNextAction(actor);
                                                return;
                                            }

                                            this.chooseTarget(actor, distance, 1);
                                            return;
                                        }
                                    }

                                    // Reached when no skill qualified or state[40] blocked the
                                    // pick; mode 0 lets chooseTarget also try a random sidestep.
                                    this.chooseTarget(actor, distance, 0);
                                    return;
                                }
                            } else {
                                // Leaving state[20] + 1 while in mode 3 drops the queue and hold
                                // and returns the actor to roaming.
                                resetBehaviour(actor);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
            }
        }
    }

    /**
     * Drops the path and sets both target coordinates to -1, the value used here for no target
     * tile.
     */
    private static void clearPath(Actor actor) {
        actor.path.removeAllElements();
        actor.state[27] = -1;
        actor.state[28] = -1;
    }

    /**
     * Pattern bits 4-9 of actor.flags equal to 30 to 32 play that pattern instead of moving, and
     * state[23] equal to 4 never moves. The last two steps run only for actors that pass both
     * checks.
     */
    private void chooseTarget(Actor actor, int distance, int mode) {
        byte[] dir = new byte[5];
        int pattern;
        if ((pattern = actor.flags >> 4 & 0x3f) >= 30 && pattern <= 32) {
            actor.selectPattern(pattern, 0);
            return;
        }

        if (actor.state[23] == 4) {
            return;
        }

        // state[25] equal to 2 takes the cautious branch; any other value always chases the
        // player's tile.
        if (actor.state[25] == 2) {
            if (actor.state[26] == 2) {
                // With state[26] at 2 and no sidestep pending in state[40], a player within 2
                // tiles usually makes the actor back off; the branch runs when game.random(10) is
                // at most 8.
                if (actor.state[40] == 0) {
                    if (distance <= 2 && this.game.random(10) <= 8) {
                        actor.state[40] = 1;
                        byte[] heroDir = new byte[5];
                        actor.chooseDirection(heroDir, this.game.player.vars[0], this.game.player.vars[1]);
                        // Step away from the hero in the opposite direction.
                        byte away = heroDir[0] % 4 + 2 > 3 ? (byte) (heroDir[0] % 4 - 2) : (byte) (heroDir[0] % 4 + 2);
                        // away maps direction d to (d + 2) mod 4, so 3 becomes 1 and 0 becomes 2.
                        // Each axis is scaled by its own game.random(2) + 1, and the tile is then
                        // clamped to the map.
                        actor.state[27] = (byte) (actor.state[0] + Game.DIRECTIONS[away][0] * (this.game.random(2) + 1));
                        actor.state[28] = (byte) (actor.state[1] + Game.DIRECTIONS[away][1] * (this.game.random(2) + 1));
                        if (actor.state[27] < 0) {
                            actor.state[27] = 0;
                        } else if (actor.state[27] > this.game.map[0].length - 1) {
                            actor.state[27] = (byte) (this.game.map[0].length - 1);
                        }

                        if (actor.state[28] < 0) {
                            actor.state[28] = 0;
                        } else if (actor.state[28] > this.game.map.length - 1) {
                            actor.state[28] = (byte) (this.game.map.length - 1);
                        }

                        if (actor.state[10] != 1) {
                            actor.setAction(away, away, 1);
                        }
                    } else if (mode == 0 && this.game.random(10) < 3) {
                        actor.state[40] = 1;
                        this.pickSpotNearHero(actor, 2, true);
                    } else if (distance >= 2 && this.game.random(10) < 7) {
                        actor.state[27] = this.game.player.state[0];
                        actor.state[28] = this.game.player.state[1];
                        if (actor.state[10] != 1) {
                            actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                            actor.setAction(dir[0], dir[4], 1);
                            actor.state[7] = (byte) (dir[4] + 4);
                        }
                    }
                }
            } else if (actor.path.size() == 0 && actor.state[40] == 0) {
                if (mode == 0 && this.game.random(10) < 2) {
                    actor.state[40] = 1;
                    this.pickSpotNearHero(actor, 1, true);
                } else if (this.game.random(10) < 7) {
                    actor.state[27] = this.game.player.state[0];
                    actor.state[28] = this.game.player.state[1];
                    if (actor.state[10] != 1) {
                        actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                        actor.setAction(dir[0], dir[4], 1);
                        actor.state[7] = (byte) (dir[4] + 4);
                    }
                }
            }
        } else {
            // A state[25] of 3 turns into 2 once state[3] falls below a third of state[5]; the
            // chase below still runs on this call.
            if (actor.state[25] == 3 && actor.state[3] < actor.state[5] / 3) {
                actor.state[25] = 2;
            }

            actor.state[27] = this.game.player.state[0];
            actor.state[28] = this.game.player.state[1];
            if (actor.state[10] != 1) {
                actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                actor.setAction(dir[0], dir[4], 1);
                actor.state[7] = (byte) (dir[4] + 4);
            }
        }

        // Cuts the target to the axis with the larger gap; a tie keeps the y move. From (4,4) a
        // target of (6,9) becomes (4,9).
        if (Math.abs(actor.state[27] - actor.state[0]) > Math.abs(actor.state[28] - actor.state[1])) {
            actor.state[28] = actor.state[1];
        } else {
            actor.state[27] = actor.state[0];
        }

        // Reached only past the two early returns, so state[10] ends as 1 whenever this method
        // goes on to the target step.
        if (actor.state[10] != 1) {
            actor.state[10] = 1;
        }
    }

    /**
     * Builds an offset from the player's tile: a base of game.random(3) - 1 per axis, pushed the
     * same way on both axes by game.random(2) + 1. The retreat flag is not read here.
     */
    private void pickSpotNearHero(Actor actor, int range, boolean retreat) {
        byte offsetX = (byte) (this.game.random(3) - 1);
        byte offsetY = (byte) (this.game.random(3) - 1);
        byte targetX;
        byte targetY;
        if (this.game.random(2) == 1) {
            targetX = (byte) (offsetX + (this.game.random(2) + 1));
            targetY = (byte) (offsetY + (this.game.random(2) + 1));
        } else {
            targetX = (byte) (offsetX - (this.game.random(2) + 1));
            targetY = (byte) (offsetY - (this.game.random(2) + 1));
        }

        byte[] dir = new byte[5];
        actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
        // dir[0] is the direction from actor to player. On that direction's axis the offset is
        // forced to a sign: negative y for 0, negative x for 1, positive y for 2 and positive x
        // for 3, with size range plus game.random(2). With range 2 and dir[0] 2, a targetY of -1
        // becomes 2 or more.
        if (dir[0] == 0) {
            if (targetY >= 0) {
                targetY = (byte) -(this.game.random(2) + range);
            }
        } else if (dir[0] == 1) {
            if (targetX >= 0) {
                targetX = (byte) -(this.game.random(2) + range);
            }
        } else if (dir[0] == 2) {
            if (targetY <= 0) {
                targetY = (byte) (this.game.random(2) + range);
            }
        } else if (targetX <= 0) {
            targetX = (byte) (this.game.random(2) + range);
        }

        // Offsets are added to the player's tile, clamped to the map, and become the actor's
        // target with state[10] set to 1.
        byte tileX = (byte) (targetX + this.game.player.state[0]);
        byte tileY = (byte) (targetY + this.game.player.state[1]);
        if (tileX < 0) {
            tileX = 0;
        } else if (tileX > this.game.map[0].length - 1) {
            tileX = (byte) (this.game.map[0].length - 1);
        }

        if (tileY < 0) {
            tileY = 0;
        } else if (tileY > this.game.map.length - 1) {
            tileY = (byte) (this.game.map.length - 1);
        }

        actor.state[27] = tileX;
        actor.state[28] = tileY;
        if (actor.state[10] != 1) {
            actor.state[10] = 1;
        }
    }

    /**
     * Handles only the head of actor.events. step[0] picks the action, and step[1] becomes the
     * hold in state[38] that updateActor counts down. Nearly every type turns the actor toward the
     * player through dir[4] first.
     */
    private void runNextAction(Actor actor) {
        if (actor.events != null && actor.events.size() > 0) {
            byte[] dir = new byte[5];
            byte[] step;
            switch ((step = (byte[]) actor.events.firstElement())[0]) {
                case 0:
                    actor.setAction(actor.state[9], actor.state[11], 0);
                    actor.state[38] = step[1];
                    break;
                case 1:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.state[12] = 0;
                    actor.setAction(dir[4], dir[4], 3);
                    actor.state[38] = step[1];
                    break;
                case 2:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 19);
                    actor.state[38] = step[1];
                    break;
                case 3:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 21);
                    actor.state[38] = step[1];
                    break;
                case 4:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 25);
                    actor.state[38] = step[1];
                    break;
                case 5:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 20);
                    actor.state[38] = step[1];
                    break;
                case 6:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 22);
                    actor.state[38] = step[1];
                    break;
                case 7:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 69);
                    actor.state[38] = step[1];
                    break;
                case 8:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 58);
                    actor.state[38] = step[1];
                    break;
                case 9:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 63);
                    actor.state[38] = step[1];
                    break;
                case 10:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 45);
                    actor.state[38] = step[1];
                    break;
                case 11:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 61);
                    actor.state[38] = step[1];
                    break;
                case 12:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    // Type 12 casts the skill stored at dropTable[23]. Only when the cast succeeds
                    // are state[44] and the hold set, so a failed cast costs no hold.
                    if (this.game.actionHandler.castSkill(actor, actor.dropTable[23], dir[0])) {
                        actor.state[44] = 23;
                        actor.state[38] = step[1];
                    }
                    break;
                case 13:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 55);
                    actor.state[38] = step[1];
                    break;
                case 14:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 73);
                    actor.state[38] = step[1];
                    break;
                case 15:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    // Types 15 and 18 also set a bonus on the player, experience 80 and gold 200
                    // respectively, before starting the action.
                    this.game.player.expBonus = 80;
                    actor.setAction(dir[4], dir[4], 53);
                    actor.state[38] = step[1];
                    break;
                case 16:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 47);
                    actor.state[38] = step[1];
                    break;
                case 17:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 49);
                    actor.state[38] = step[1];
                    break;
                case 18:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    this.game.player.goldBonus = 200;
                    actor.setAction(dir[4], dir[4], 51);
                    actor.state[38] = step[1];
                    break;
                case 25:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 67);
                    actor.state[38] = step[1];
                    break;
                case 27:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 34);
                    actor.state[38] = step[1];
                    break;
                case 28:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 37);
                    actor.state[38] = step[1];
                    break;
                case 29:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 74);
                    actor.state[38] = step[1];
                    break;
                case 30:
                    actor.chooseDirection(dir, this.game.player.vars[0], this.game.player.vars[1]);
                    actor.setAction(dir[4], dir[4], 75);
                    actor.state[38] = step[1];
                    break;
                default:
                    break;
            }

            // The head step is removed for every type, including failed casts and unknown types,
            // so the queue always shrinks by one per call.
            actor.events.removeElementAt(0);
        }
    }

    /**
     * Returns an actor to roaming. It clears the hold, queue, path, target and sidestep flag and
     * restores state[39] from state[24]. It expects actor.events to be non-null.
     */
    private static void resetBehaviour(Actor actor) {
        actor.state[38] = 0;
        actor.events.removeAllElements();
        actor.path.removeAllElements();
        actor.state[27] = -1;
        actor.state[28] = -1;
        actor.state[39] = actor.state[24];
        actor.state[40] = 0;
        // With waypoints the actor goes to mode 1 and uses state[31] and state[32] as they are.
        // Without, it goes to mode 0 and, unless state[23] is 3, offsets them by +1 and -1 the
        // same way updateActor does.
        if (actor.buffer != null) {
            actor.state[29] = 1;
            actor.state[21] = actor.state[31];
            actor.state[22] = actor.state[32];
        } else {
            actor.state[29] = 0;
            if (actor.state[23] != 3) {
                actor.state[21] = (byte) (actor.state[31] + 1);
                actor.state[22] = (byte) (actor.state[32] - 1);
            }
        }

        actor.setAction(actor.state[11], actor.state[11], 0);
    }

    // Resets the behaviour of an actor that has not moved for 10 checks.
    final void trackStuck(Actor actor) {
        // state[34] and state[35] hold the tile seen on the previous call, and state[33] counts
        // calls in a row with no change. Ten such calls, for example an actor blocked at (7,3),
        // reset its behaviour and clear the counter.
        if (actor.state[34] == actor.state[0] && actor.state[35] == actor.state[1]) {
            ++actor.state[33];
        } else {
            actor.state[33] = 0;
        }

        if (actor.state[33] >= 10) {
            resetBehaviour(actor);
            actor.state[40] = 0;
            actor.state[33] = 0;
        }

        // The current tile is stored after the check so the next call compares against it.
        actor.state[34] = actor.state[0];
        actor.state[35] = actor.state[1];
    }

    /**
     * Points the actor at a tile's pixel position and starts action 1. state[7] is set to dir[4] +
     * 4, which keeps it non-negative so updateActor still runs the actor. state[23] equal to 4
     * never moves.
     */
    private void moveTowards(Actor actor, byte tileX, byte tileY) {
        if (actor.state[23] == 4) {
            return;
        }

        byte[] dir = new byte[5];
        short[] screen = new short[2];
        this.game.tileToPixel(tileX, tileY, screen);
        actor.chooseDirection(dir, screen[0], screen[1]);
        actor.setAction(dir[0], dir[4], 1);
        actor.state[7] = (byte) (dir[4] + 4);
    }

    final void setPathTo(Actor actor, byte tileX, byte tileY) {
        // Paths are searched only when a path buffer exists; otherwise the actor keeps its old
        // path and action.
        if (this.game.pathBuffer != null) {
            // The player routes around every active actor with frames, while any other actor
            // routes around the player only. The same tiles are unblocked after the search, and
            // nothing moves in between, so the two sets match.
            if (actor == this.game.player) {
                for (int i = 0; i < this.game.actors.size(); ++i) {
                    Actor other;
                    if ((other = (Actor) this.game.actors.elementAt(i)).frames != null && other.state[7] != -1) {
                        this.game.pathBuffer.block(other.state[0], other.state[1]);
                    }
                }
            } else {
                this.game.pathBuffer.block(this.game.player.state[0], this.game.player.state[1]);
            }

            // The result is copied into a new Vector because the buffer's result list is cleared
            // below, and the actor must own its path.
            this.game.pathBuffer.search(actor.state[0], actor.state[1], tileX, tileY, Game.DIRECTIONS);
            actor.path = new Vector();

            for (int i = 0; i < this.game.pathBuffer.result.size(); ++i) {
                actor.path.addElement(this.game.pathBuffer.result.elementAt(i));
            }

            // Clearing and trimming the open, closed and result lists resets the buffer for the
            // next search and releases their backing arrays.
            PathBuffer pb = this.game.pathBuffer;
            pb.open.removeAllElements();
            pb.open.trimToSize();
            pb.closed.removeAllElements();
            pb.closed.trimToSize();
            pb.result.removeAllElements();
            pb.result.trimToSize();
            if (actor == this.game.player) {
                for (int i = 0; i < this.game.actors.size(); ++i) {
                    Actor other;
                    if ((other = (Actor) this.game.actors.elementAt(i)).frames != null && other.state[7] != -1) {
                        this.game.pathBuffer.unblock(other.state[0], other.state[1]);
                    }
                }
            } else {
                this.game.pathBuffer.unblock(this.game.player.state[0], this.game.player.state[1]);
            }

            // A found path starts the walk toward its first tile, read as x then y from a byte
            // pair; an empty result leaves the actor standing.
            if (actor.path.size() != 0) {
                this.moveTowards(actor, ((byte[]) actor.path.firstElement())[0], ((byte[]) actor.path.firstElement())[1]);
            } else {
                actor.setAction(actor.state[9], actor.state[11], 0);
            }
        }
    }
}
