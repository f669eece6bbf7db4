/*
 * Drives in-game actions for a tile-based game: spawning and recycling missiles, queuing loot
 * drops and collecting them, toggling the player between two action phases, applying skill
 * effects, and running scripted commands against actors, overlays and counter slots. Most methods
 * find an actor either as the player (id 1) or by scanning the game's actor list for a drawable
 * actor whose state[13] or state[8] matches. Missiles live in activeSprites, kept sorted so they
 * can be reused in place, and loot waits in pendingSpawns until toggleMode finds the player close
 * enough. Several script commands block, advancing frames and redrawing until movement, animations
 * or scripts finish.
 */
package jdev;

import java.util.Vector;

public final class ActionHandler {
    /**
     * The game's screen object, cached at construction; it supplies the sprite tables frameInfo
     * and animations and does redraws.
     */
    private ScreenUtil data;
    private Game game;
    /**
     * Missiles in ascending order of stats[1], as kept by insertSorted; finished ones (state[3] <
     * 0) stay in the list until addSprite reuses them.
     */
    protected Vector activeSprites;
    /**
     * Loot waiting to be picked up, each a short[5]: [0] value or item id, [1] and [2] pixel
     * position, [3] loot kind, [4] amount (always 1 here).
     */
    protected Vector pendingSpawns;
    // (x, y) offsets: the cell itself, then its four neighbours
    protected byte[][] directions;
    /**
     * Shared by every handler: false means the next toggleMode starts an attack (action 12), true
     * means it ends one and tries to move on. executeAction command 4 can force it to true.
     */
    static boolean phase;

    public ActionHandler(Game game) {
        this.pendingSpawns = new Vector();
        this.activeSprites = new Vector();
        this.directions = new byte[][]{{0, 0}, {0, 1}, {1, 0}, {0, -1}, {-1, 0}};
        this.game = game;
        this.data = game.screen;
    }

    /**
     * Finds the first sprite group entry whose frameInfo bits 4 to 9 equal type, falling back to
     * entry 0 if none match. It then recycles a finished missile if one exists, otherwise creates
     * one, and files it into activeSprites by sort key.
     */
    protected final void addSprite(int x, int y, int mode, int type, int duration, Actor owner) {
        int typeIndex = 0;

        int index;
        for (index = 0; index < this.game.spriteGroups[1].length; ++index) {
            short unit = this.game.spriteGroups[1][index];
            // Bits 4 to 9 of frameInfo hold a 6-bit type code (0 to 63); the same decoding is used
            // throughout this class.
            if ((this.data.frameInfo[unit] >> 4 & 63) == type) {
                typeIndex = index;
                break;
            }
        }

        boolean reused = false;

        Missile missile;
        // reuse a finished missile slot if there is one
        for (index = 0; index < this.activeSprites.size(); ++index) {
            if ((missile = (Missile) this.activeSprites.elementAt(index)).state[3] < 0) {
                // The missile is taken out before setup because its sort key may change, and
                // insertSorted puts it back at the right position.
                this.activeSprites.removeElementAt(index);
                reused = true;
                short unit = this.game.spriteGroups[1][typeIndex];
                missile.setup(x, y, this.data.animations[unit], this.data.frameInfo[unit], type, mode, duration, owner, index);
                // If setup leaves state[3] negative, insertSorted declines it, and the recycled
                // missile simply leaves the list.
                this.insertSorted(missile, true);
                break;
            }
        }

        if (!reused) {
            missile = new Missile(this.game);
            final short unit = this.game.spriteGroups[1][typeIndex];
            // A new missile is given size() + 1 as its index, one past the last existing position.
            missile.setup(x, y, this.data.animations[unit], this.data.frameInfo[unit], type, mode, duration, owner, this.activeSprites.size() + 1);
            this.insertSorted(missile, true);
        }

    }

    /**
     * Each call flips phase: the first call starts an attack animation, the second checks the cell
     * ahead and, if it is free, ends the attack, steps in the given direction and picks up nearby
     * loot.
     */
    public final void toggleMode(byte direction) {
        // This gameVar call runs on every invocation, even when the screen check below returns
        // early.
        this.game.gameVar(2, 0, false);
        // On these screens a new attack cannot begin; only an attack already started (phase true)
        // may be finished.
        if ((this.game.screenId == 2 || this.game.screenId == 3 || this.game.screenId == 4 || this.game.screenId == 5 || this.game.screenId == 6 || this.game.screenId == 7 || this.game.screenId == 8 || this.game.screenId == 15 || this.game.screenId == 16 || this.game.screenId == 17 || this.game.screenId == 23 || this.game.screenId == 24 || this.game.screenId == 25 || this.game.screenId == 26 || this.game.screenId == 27 || this.game.screenId == 28 || this.game.screenId == 29 || this.game.screenId == 30 || this.game.screenId == 31 || this.game.screenId == 32 || this.game.screenId == 33 || this.game.screenId == 38 || this.game.screenId == 39 || this.game.screenId == 40 || this.game.screenId == 41 || this.game.screenId == 42 || this.game.screenId == 43 || this.game.screenId == 44 || this.game.screenId == 45 || this.game.screenId == 46 || this.game.screenId == 47 || this.game.screenId == 48) && !phase) {
            return;
        } else if (this.game.player.state[10] != 6 && this.game.player.state[10] != 9) {
            this.game.player.state[6] = 0;
            if (phase) {
                short[] coords;
                // stepFrom gives the cell one step from the player's pixel position along
                // state[22] and state[9].
                final short cellX = (coords = this.game.stepFrom(this.game.player.vars[0], this.game.player.vars[1], this.game.player.state[22], this.game.player.state[9]))[0];
                final short cellY = coords[1];
                // resolving is set only around the actorAt probe so the lookup can tell it is a
                // movement check.
                this.game.resolving = true;
                if (this.game.actorAt(cellX, cellY, this.game.player, true, null, 3) != null) {
                    this.game.resolving = false;
                    // Blocked: phase stays true, so the next call tries the move again instead of
                    // starting a new attack.
                    return;
                } else {
                    this.game.player.attacking = false;
                    this.game.resolving = false;
                    // Restores the facing saved in state[32] before the move action is set.
                    this.game.player.state[22] = this.game.player.state[32];
                    this.game.player.setAction(direction, direction, 0);

                    for (int index = 0; index < this.pendingSpawns.size(); ++index) {
                        short[] spawn = (short[]) this.pendingSpawns.elementAt(index);
                        // A box 7 pixels each way around the loot: loot at (100, 60) gives (93,
                        // 53, 107, 67).
                        final short[] area = new short[]{(short) (spawn[1] - 7), (short) (spawn[2] - 7), (short) (spawn[1] + 7), (short) (spawn[2] + 7)};
                        // changeStat is only tried when the box is reachable, and a false result
                        // leaves the loot in the queue for a later pass.
                        if (this.game.player.canReach(area) && this.game.player.changeStat(spawn[0], spawn[3], spawn[4], true)) {
                            this.pendingSpawns.removeElementAt(index);
                            // the next entry has moved into this index
                            --index;
                        }
                    }

                }
            } else {
                this.game.player.attacking = true;
                this.game.player.setAction(direction, direction, 12);
            }

            phase = !phase;
        }
    }

    /**
     * Needs a live player and a target whose action code is 0, 1, 4 or 7. skill[3] picks the
     * action the target plays, e.g. 13 plays action 15 and 21 plays 69. A skill code not listed
     * still returns true, with no action set.
     */
    public final boolean castSkill(Actor target, byte[] skill, byte direction) {
        if (!this.game.player.isAlive()) {
            return false;
        } else if (target.state[10] == 0 || target.state[10] == 1 || target.state[10] == 4 || target.state[10] == 7) {
            switch (skill[3]) {
                case 9:
                    target.setAction(direction, direction, 31);
                    break;
                case 10:
                    target.setAction(direction, direction, 26);
                    break;
                case 11:
                    target.setAction(direction, direction, 19);
                    break;
                case 12:
                    target.setAction(direction, direction, 20);
                    break;
                case 13:
                    target.setAction(direction, direction, 15);
                    break;
                case 14:
                    target.setAction(direction, direction, 16);
                    break;
                case 15:
                    target.setAction(direction, direction, 18);
                    break;
                case 16:
                    target.setAction(direction, direction, 22);
                    break;
                case 17:
                    target.setAction(direction, direction, 21);
                    break;
                case 18:
                    target.setAction(direction, direction, 23);
                    break;
                case 19:
                    target.setAction(direction, direction, 27);
                    break;
                case 20:
                    target.setAction(direction, direction, 24);
                    break;
                case 21:
                    target.setAction(direction, direction, 69);
                    break;
                case 22:
                    target.setAction(direction, direction, 6);
                    break;
                case 28:
                    target.setAction(direction, direction, 25);
            }

            return true;
        } else {
            return false;
        }
    }

    // keeps activeSprites ordered by stats[1], using a binary search for the position
    private boolean insertSorted(Missile missile, boolean sorted) {
        // A finished missile is never filed in the list and is reported with false.
        if (missile.state[3] < 0) {
            return false;
        } else {
            if (this.activeSprites.size() == 0) {
                this.activeSprites.addElement(missile);
            } else {
                // Ascending key order; a key no larger than the first goes at the front, and a key
                // no smaller than the last goes at the end.
                final short key = missile.stats[1];
                int low = 0;
                int high = this.activeSprites.size() - 1;
                int middle = high / 2;
                if (key > ((Missile) this.activeSprites.elementAt(0)).stats[1]) {
                    if (key < ((Missile) this.activeSprites.elementAt(high)).stats[1]) {
                        // Keeps element[low] <= key < element[high] while narrowing. For keys [2,
                        // 5, 9] and key 7: middle 1 holds 5, so low becomes 1, the gap closes, and
                        // 7 goes in at index 2, giving [2, 5, 7, 9].
                        while (high - low > 1) {
                            if (key == ((Missile) this.activeSprites.elementAt(middle)).stats[1]) {
                                // A missile with an equal key goes right after the first equal
                                // element that the search hits.
                                low = middle;
                                break;
                            }

                            if (key > ((Missile) this.activeSprites.elementAt(middle)).stats[1]) {
                                low = middle;
                            } else {
                                high = middle;
                            }

                            middle = (low + high) / 2;
                        }

                        this.activeSprites.insertElementAt(missile, low + 1);
                    } else {
                        this.activeSprites.insertElementAt(missile, high + 1);
                    }
                } else {
                    this.activeSprites.insertElementAt(missile, 0);
                }
            }

            return true;
        }
    }

    /**
     * Maps the values 0, 3 and 10 to 1 and every other value to 0.
     */
    static byte toFlag(byte value) {
        switch (value) {
            case 0:
            case 3:
            case 10:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Picks a free cell next to the actor using the directions table, rolls a loot category and
     * queues a pending spawn there for toggleMode to collect. placed both counts drops and selects
     * which offset is tried, so drops fan out from the actor's own cell to its neighbours.
     */
    final void dropLoot(Actor actor) {
        byte placed = 0;
        short[] position = new short[2];
        if (actor.state[24] != 3) {
            this.game.random(50);
        }

        for (int attempt = 0; attempt <= 0 && placed < 5; ++attempt) {
            int roll = this.game.random(100);
            // state[0] and state[1] are the actor's tile coordinates, and the map is indexed
            // [row][column].
            int cellX = (short) actor.state[0] + this.directions[placed][0];
            int cellY = (short) actor.state[1] + this.directions[placed][1];
            if (cellX >= 0 && cellX < this.game.map[0].length && cellY >= 0 && cellY < this.game.map.length) {
                // The terrain index is doubled, so any non-empty terrain yields 2 or more and
                // cellFlags is then read at terrain - 1.
                int terrain = (this.game.map[cellY][cellX] >> this.game.shifts[1] & this.game.masks[0]) << 1;
                int object = this.game.map[cellY][cellX] >> this.game.shifts[2] & this.game.masks[1];
                // Cells holding an object whose sprite type is 10 are skipped.
                if (object <= 0 || (this.data.frameInfo[this.game.spriteGroups[0][object - 1]] >> 4 & 63) != 10) {
                    if (terrain >= 2) {
                        // Only terrain whose low four flag bits are all clear takes a drop.
                        if ((this.game.cellFlags[terrain - 1] & 15) == 0) {
                            short[] spawn = new short[5];
                            // Roll bands: up to 25 is money from state[14], 26 to 40 and 41 to 45
                            // are equipment from state[15] and state[16], 46 to 85, 86 to 95 and
                            // above 95 are items from state[17] to state[19]. A zero or negative
                            // field means the actor has nothing of that kind, and nothing is
                            // queued.
                            if (roll <= 25) {
                                if (actor.state[14] <= 0) {
                                    continue;
                                }

                                spawn[3] = 4;
                                // Money scales with the roll: state[14] = 3 and roll 20 give (3 +
                                // 20) * 10 = 230.
                                spawn[0] = (short) ((actor.state[14] + roll) * 10);
                            } else if (roll <= 40) {
                                if (actor.state[15] <= 0) {
                                    continue;
                                }

                                // Equipment ids are stored plus one so zero can mean none. Ids
                                // below the player's firstEquipment threshold become kind 0, ids
                                // under 128 kind 6, and the rest kind 7.
                                if (actor.state[15] < this.game.player.firstEquipment + 1) {
                                    this.game.random(100);
                                    spawn[3] = 0;
                                } else if (actor.state[15] < 128) {
                                    spawn[3] = 6;
                                } else {
                                    spawn[3] = 7;
                                }

                                spawn[0] = (short) (actor.state[15] - 1);
                            } else if (roll <= 45) {
                                if (actor.state[16] <= 0) {
                                    continue;
                                }

                                if (actor.state[16] < this.game.player.firstEquipment + 1) {
                                    this.game.random(100);
                                    spawn[3] = 0;
                                } else if (actor.state[16] < 128) {
                                    spawn[3] = 6;
                                } else {
                                    spawn[3] = 7;
                                }

                                spawn[0] = (short) (actor.state[16] - 1);
                            } else if (roll <= 85) {
                                if (actor.state[17] <= 0) {
                                    continue;
                                }

                                spawn[3] = 5;
                                spawn[0] = (short) (actor.state[17] - 1);
                            } else if (roll <= 95) {
                                if (actor.state[18] <= 0) {
                                    continue;
                                }

                                spawn[3] = 5;
                                spawn[0] = (short) (actor.state[18] - 1);
                            } else {
                                if (actor.state[19] <= 0) {
                                    continue;
                                }

                                spawn[3] = 5;
                                spawn[0] = (short) (actor.state[19] - 1);
                            }

                            ++placed;
                            // The tile is turned into pixel coordinates so that toggleMode can
                            // compare it with the player's reach box.
                            this.game.tileToPixel(cellX, cellY, position);
                            spawn[1] = position[0];
                            spawn[2] = position[1];
                            spawn[4] = 1;
                            this.pendingSpawns.addElement(spawn);
                        }
                    }
                }
            }
        }

    }

    /**
     * Tracks how many bag places the player uses. Kinds above 7 stack, so they take a place only
     * when a slot goes from empty to filled and free it when it drops to zero, while lower kinds
     * count one place per change. Returns false and caps carried at bagSize when an unforced
     * change would overflow the bag.
     */
    final boolean adjustCounter(int slot, int kind, int delta, boolean force) {
        boolean accepted;
        if (kind > 7) {
            if (delta > 0) {
                if (this.game.player.inventory[slot][2] <= 0) {
                    ++this.game.player.carried;
                }
            } else if (delta < 0 && this.game.player.inventory[slot][2] + delta <= 0) {
                --this.game.player.carried;
            }
        } else if (delta > 0) {
            ++this.game.player.carried;
        } else {
            --this.game.player.carried;
        }

        // With force set, carried may stay above bagSize and the change is accepted.
        if (this.game.player.carried > this.game.player.bagSize && !force) {
            this.game.player.carried = this.game.player.bagSize;
            accepted = false;
        } else {
            accepted = true;
        }

        return accepted;
    }

    /**
     * Only event 2 triggers anything: two lookups into skillData, with 8 and then 2 as the third
     * argument.
     */
    final void loadSkill(int event) {
        if (event == 2) {
            ScreenUtil.lookup(this.game.screen.skillData, event,
                    8, 0, null, false);
            ScreenUtil.lookup(this.game.screen.skillData, event,
                    2, 0, null, false);
        }
    }

    /**
     * Script commands that place or change actors. actorId 1 means the player, higher ids are
     * looked up among drawable actors by state[13], and 0 leaves no target, which only commands 0
     * and 1 can work with.
     */
    final void handleCommand(int actorId, int command, byte first, byte second) {
        Actor target = null;
        if (actorId > 1) {
            for (int index = 0; index < this.game.actors.size(); ++index) {
                if (((Actor) this.game.actors.elementAt(index)).frames != null && ((Actor) this.game.actors.elementAt(index)).state[13] == actorId) {
                    target = (Actor) this.game.actors.elementAt(index);
                    break;
                }
            }
        } else if (actorId == 1) {
            target = this.game.player;
        }

        final Actor spawned;
        switch (command) {
            case 0:
                // Command 0 moves the player to tile (first, second) and sets its pixel position
                // to match.
                this.game.player.state[0] = first;
                this.game.player.state[1] = second;
                this.game.tileToPixel(first, second, this.game.player.vars);
                break;
            case 1: // 凭空生成一个NPC
                spawned = new Actor(this.game);
                // Here actorId is used directly as an index into sprite group 1, not as an id to
                // search for.
                final short unit = this.game.spriteGroups[1][actorId];
                final int unitType = this.data.frameInfo[unit];
                short[][] frames;
                // The NPC gets init(true) only when it has animation frames and its sprite type is
                // not 50.
                if ((frames = this.data.animations[unit]) != null && (unitType >> 4 & 63) != 50) {
                    spawned.init(true);
                } else {
                    spawned.init(false);
                }

                spawned.spawn(0, 0, frames, unitType, 0, unit);
                this.game.actors.addElement(spawned);
                // second becomes the tag that updateTargets matches on, and first the id that
                // commands match through state[13].
                spawned.state[8] = second;
                spawned.state[13] = first;
                break;
            case 2:
                // Both the current tile (state[0], state[1]) and state[2], state[3] are set, so
                // the actor starts with no leftover movement.
                target.state[2] = target.state[0] = first;
                target.state[3] = target.state[1] = second;
                this.game.tileToPixel(first, second, target.vars);
                int kind;
                // Actors whose flag type is 30 to 32 start wandering from the new spot.
                if ((kind = target.flags >> 4 & 63) >= 30 && kind <= 32) {
                    target.wander(kind);
                }
                break;
            case 3:
                target.setLevel(first, second, false);
                target.setAction(0, 0, 0);
        }

    }

    /**
     * Runs one script action. The target is found the same way as in handleCommand; commands 0, 1
     * and 3 to 7 can work without one, while 2 and 4 check for null.
     */
    final void executeAction(int actorId, int command, byte first, byte second) {
        Actor target = null;
        if (actorId > 1) {
            for (int index = 0; index < this.game.actors.size(); ++index) {
                if (((Actor) this.game.actors.elementAt(index)).frames != null && ((Actor) this.game.actors.elementAt(index)).state[13] == actorId) {
                    target = (Actor) this.game.actors.elementAt(index);
                    break;
                }
            }
        } else if (actorId == 1) {
            target = this.game.player;
        }

        switch (command) {
            case 0:
                // Pathing the player (id 1) while its action code is 12 marks it as enraged;
                // command 1 clears this when movement ends.
                if (target.state[13] == 1 && target.state[10] == 12) {
                    this.game.player.enraged = true;
                }

                // busy stays set after a path is given; command 1 clears it once all movement is
                // done.
                this.game.busy = true;
                this.game.aiController.setPathTo(target, first, second);
                break;
            case 1:
                this.game.busy = true;
                // For a non-player target, skipping is set and the target is marked as moving
                // until the loop below ends.
                if (actorId > 1) {
                    this.game.skipping = true;
                    target.moving = true;
                }

                // run turns until no actor is moving any more
                while (true) {
                    ++this.game.frameCounter[0];
                    byte stillMoving = 0;

                    int index;
                    Actor other;
                    for (index = 0; index < this.game.actors.size(); ++index) {
                        // An actor still moving has steps left in its path or action code 1.
                        if ((other = (Actor) this.game.actors.elementAt(index)).frames != null && (other.path.size() != 0 || other.state[10] == 1)) {
                            stillMoving = 1;
                            break;
                        }
                    }

                    if (this.game.player.path.size() == 0) {
                        if (this.game.player.state[10] == 1) {
                            stillMoving = 1;
                        }
                    } else {
                        stillMoving = 1;
                    }

                    if (stillMoving == 0) {
                        for (index = 0; index < this.game.actors.size(); ++index) {
                            if ((other = (Actor) this.game.actors.elementAt(index)).frames != null) {
                                other.moving = false;
                            }
                        }

                        this.game.player.moving = false;
                        this.game.player.enraged = false;
                        // Bit 2 of dirtyFlags requests a redraw before the short pause and screen
                        // step.
                        game.dirtyFlags |= 2;
                        ScreenUtil.sleep(50);
                        this.data.step();
                        this.game.skipping = false;
                        this.game.busy = false;
                        return;
                    }

                    // Each pass advances every actor by one frame; the loop only ends through the
                    // return above.
                    this.game.aiController.advanceFrame(false, false);
                }

            case 2:
                if (target != null) {
                    this.game.busy = true;
                    this.game.paused = true;
                    target.finished = false;
                    target.setAction(first, first, second);
                    boolean idle;

                    // Repeats while the target still plays action second and has not finished, or
                    // while any missile is still flying. idle starts false, so at least one frame
                    // is always advanced.
                    for (idle = false; target.state[10] == second && !target.finished || !idle; this.game.aiController.advanceFrame(true, false)) {
                        idle = true;

                        for (int index = 0; index < this.activeSprites.size(); ++index) {
                            // A missile counts as done when state[3] is -1 or its state[4] is 28.
                            if (((Missile) this.activeSprites.elementAt(index)).state[3] != -1 && ((Missile) this.activeSprites.elementAt(index)).state[4] != 28) {
                                idle = false;
                                break;
                            }
                        }
                    }

                    this.game.paused = false;
                    this.game.busy = false;
                    target.finished = false;
                    ScreenUtil.sleep(20);
                    this.data.step();
                }
                break;
            case 3:
                short[] position = new short[2];
                this.game.tileToPixel(first, second, position);
                // Command 3 fires a missile at a tile with actorId as its type, duration 80 and no
                // owner.
                this.addSprite(position[0], position[1], 0, actorId, 80, null);
                break;
            case 4:
                if (target != null) {
                    target.setAction(first, first, second);
                    if (second == 11) {
                        // Action 11 puts the shared phase in the state where the next toggleMode
                        // ends an attack.
                        phase = true;
                    }

                    target.finished = false;
                    if (target.state[10] == 5) {
                        // Action code 5 also sets state[46] to 4 right away.
                        target.state[46] = 4;
                    }
                }
                break;
            case 5:
                if (actorId == 0) {
                    if (first == 1) {
                        // With first = 1 the mood is held with a delay of 30000, otherwise with no
                        // delay.
                        this.game.overlay.delay = 30000;
                        this.game.overlay.mood = second;
                    } else {
                        this.game.overlay.delay = 0;
                        this.game.overlay.mood = second;
                    }
                }

                if (actorId == 1) {
                    if (first == 1) {
                        this.game.overlay.darkened = true;
                    } else {
                        this.game.overlay.darkened = false;
                    }
                }

                if (actorId == 2 && first == 1) {
                    this.game.overlay.brightness = 0;

                    // Fades in over ten redraws, with brightness 0, 10, ..., 90; overlayMode is
                    // set only while the fade runs.
                    for (int level = 0; level < 100; level += 10) {
                        this.game.overlay.brightness = level;
                        Game.overlayMode = true;
                        game.dirtyFlags |= 1;
                        this.data.step();
                    }

                    Game.overlayMode = false;
                    break;
                }
                break;
            case 6:
                if (actorId == 0) {
                    if (first == 1) {
                        this.game.player.anchorX = true;
                    } else {
                        this.game.player.anchorX = false;
                    }

                    if (second == 1) {
                        this.game.player.anchorY = true;
                    } else {
                        this.game.player.anchorY = false;
                    }
                }

                if (actorId == 1) {
                    if (first == 1) {
                        this.game.lock = true;
                    } else {
                        this.game.lock = false;
                    }
                }

                if (actorId == 2) {
                    // Preset player changes chosen by first: 0 clears stats 76 to 79 and their
                    // targetX entries, 1 and 3 set equipment or keys and grant a stat, and 2, 3
                    // and 4 load different key layouts, with 4 also resetting the drop table to
                    // only entries 16 and 25.
                    if (first == 0) {
                        this.game.player.changeStat(76, 0, -1, false);
                        this.game.player.changeStat(77, 0, -1, false);
                        this.game.player.changeStat(78, 0, -1, false);
                        this.game.player.changeStat(79, 0, -1, false);
                        this.game.player.targetX[76] = 0;
                        this.game.player.targetX[77] = 0;
                        this.game.player.targetX[78] = 0;
                        this.game.player.targetX[79] = 0;
                    } else if (first == 1) {
                        this.game.player.equipment[0][4] = 8;
                        this.game.player.changeStat(129, 6, -1, false);
                    } else if (first == 2) {
                        this.game.player.keys[0] = 5;
                        this.game.player.keys[1] = 13;
                        this.game.player.keys[2] = 9;
                        this.game.player.keys[3] = 14;
                    } else if (first == 3) {
                        this.game.player.keys[0] = 16;
                        this.game.player.keys[1] = -1;
                        this.game.player.keys[2] = -1;
                        this.game.player.keys[3] = -1;
                        this.game.player.changeStat(131, 6, 1, false);
                    } else if (first == 4) {
                        this.game.player.keys[0] = -1;
                        this.game.player.keys[1] = -1;
                        this.game.player.keys[2] = -1;
                        this.game.player.keys[3] = -1;

                        for (int index = 0; index < this.game.player.dropTable.length; ++index) {
                            this.game.player.dropTable[index][1] = 0;
                        }

                        this.game.player.dropTable[16][1] = 1;
                        this.game.player.dropTable[25][1] = 1;
                        this.game.player.equipment[0][4] = 0;
                    }
                }

                if (actorId == 3) {
                    // actorId 3 tears down the running game and returns to the main menu: it
                    // releases the screen, drops the overlay, dialog and player, marks every
                    // missile as finished, then switches screens and resets the scene.
                    this.data.paused = false;
                    this.data.release(this.game);
                    if (this.game.overlay != null) {
                        this.game.overlay = null;
                    }

                    DialogManager.getDialog(this.game).dismiss();
                    this.game.player = null;

                    for (int index = 0; index < this.game.actionHandler.activeSprites.size(); ++index) {
                        ((Missile) this.game.actionHandler.activeSprites.elementAt(index)).state[3] = -1;
                    }

                    this.data.cleanup();
                    System.gc();
                    BaseScreen.screenId = -1;
                    this.game.screenId = -1;
                    this.data.switchScreen(4, this.data.mainMenu, false);
                    this.data.switchScreen(1, this.data.gameScreen, true);
                    ScreenUtil.delay = 100;
                    this.data.changeScene(0, -1);
                }
                break;
            case 7:
                // Script scene numbers are one-based and changeScene takes them zero-based.
                this.data.changeScene(first - 1, second - 1);
        }

    }

    /**
     * Script updates to actor markers and counter slots, chosen by action. A slot row holds [0]
     * state, [1] kind, [2] item, [3] a count that hasItems checks against, and [4] the shown
     * count. Actions 1, 3, 5 and 6 index slots by id, so id must be a valid slot.
     */
    final void updateTargets(Actor actor, int action, int id, int value, int extra) {
        switch (action) {
            case 0:
                for (int index = 0; index < this.game.actors.size(); ++index) {
                    Actor other;
                    // Every drawable actor tagged id (state[8]) gets the same marker.
                    if ((other = (Actor) this.game.actors.elementAt(index)).frames != null && other.state[8] == id) {
                        if (value < 5) {
                            int typeIndex = 0;

                            for (int entry = 0; entry < this.game.spriteGroups[1].length; ++entry) {
                                short unit = this.game.spriteGroups[1][entry];
                                // Markers come from the first sprite group entry of type 53, or
                                // entry 0 if none has that type.
                                if ((game.screen.frameInfo[unit] >> 4 & 63) == 53) {
                                    typeIndex = entry;
                                    break;
                                }
                            }

                            // value picks the frame of the marker animation; 5 or more removes the
                            // marker.
                            other.shadowSprite = game.screen.animations[this.game.spriteGroups[1][typeIndex]][value];
                        } else {
                            other.shadowSprite = null;
                        }
                    }
                }
                break;
            case 1:
                if (value == 1) {
                    // value 1 runs script id to the end before returning: it reads input, runs one
                    // script step and redraws every 50 ms until pendingScript is -1, then does the
                    // same until pendingScriptArg is -1.
                    this.game.pendingScript = (byte) id;
                    this.game.pendingScriptArg = -1;
                    this.data.screenMode = 4;
                    // A ScriptStep is only added when no event is queued; the loops always run the
                    // first queued event.
                    if (this.game.events.size() == 0) {
                        BaseScreen.screenId = 3;
                        ScriptStep script = new ScriptStep(this.game);
                        this.game.events.addElement(script);
                    }

                    while (this.game.pendingScript != -1) {
                        ++this.game.frameCounter[0];
                        int command = this.data.readCommand();
                        ((ScriptStep) this.game.events.elementAt(0)).run(command);
                        this.data.step();
                        ScreenUtil.sleep(50);
                    }

                    while (this.game.pendingScriptArg != -1) {
                        ++this.game.frameCounter[0];
                        int command = this.data.readCommand();
                        ((ScriptStep) this.game.events.elementAt(0)).run(command);
                        this.data.step();
                        ScreenUtil.sleep(50);
                    }

                    // After the script, an active slot (state 1) recounts its items: kind 1
                    // offsets the item by the player's extended value, kind 3 counts with both
                    // flags set, and other kinds reset to zero.
                    if (this.game.slots[id][0] == 1) {
                        if (this.game.slots[id][1] == 1) {
                            this.game.slots[id][4] = this.game.countItems(this.game.slots[id][2] + this.game.player.extended, false, false);
                            this.game.refreshSlot(id);
                        } else if (this.game.slots[id][1] == 3) {
                            this.game.slots[id][4] = this.game.countItems(this.game.slots[id][2], true, true);
                            this.game.refreshSlot(id);
                        } else {
                            this.game.slots[id][4] = 0;
                        }
                    }
                } else if (value == 6) {
                    // State 6 also clears the count; every other value just sets the state.
                    this.game.slots[id][0] = (byte) value;
                    this.game.slots[id][4] = 0;
                } else {
                    this.game.slots[id][0] = (byte) value;
                }

                return;
            case 3:
                if (this.game.slots[id][0] == 1 || this.game.slots[id][0] == 2) {
                    // Counts change only for slots in state 1 or 2, and the slot is then
                    // refreshed.
                    this.game.slots[id][4] += value;
                    this.game.refreshSlot(id);
                }
                break;
            case 4:
            default:
                break;
            case 5:
                if (this.game.slots[id][0] == 1 || this.game.slots[id][0] == 2) {
                    int typeIndex = 0;

                    for (int entry = 0; entry < this.game.spriteGroups[1].length; ++entry) {
                        short unit = this.game.spriteGroups[1][entry];
                        if ((game.screen.frameInfo[unit] >> 4 & 63) == 53) {
                            typeIndex = entry;
                            break;
                        }
                    }

                    byte slotState = this.game.slots[id][0];
                    // Item slots (kind 1 or 3) show frame 4 when the player holds enough items and
                    // frame 3 when not. Other kinds show frame state + 2, so state 1 gives frame 3
                    // and state 2 gives frame 4.
                    if (this.game.slots[id][1] == 1 || this.game.slots[id][1] == 3) {
                        if (this.game.player.hasItems(extra, value, this.game.slots[id][3])) {
                            actor.shadowSprite = game.screen.animations[this.game.spriteGroups[1][typeIndex]][4];
                        } else {
                            actor.shadowSprite = game.screen.animations[this.game.spriteGroups[1][typeIndex]][3];
                        }
                    } else {
                        actor.shadowSprite = game.screen.animations[this.game.spriteGroups[1][typeIndex]][slotState + 2];
                    }
                }
                break;
            case 6:
                if (value == 1) {
                    this.game.slots[id][0] = 1;
                } else {
                    this.game.slots[id][0] = (byte) value;
                }
                break;
            case 7:
                // id 1 sets the player's animation step; any other id affects only the first
                // drawable actor tagged id. animStep is stored as value + 1, and looping is on
                // only when extra is 1.
                if (id == 1) {
                    this.game.player.animStep = (byte) (value + 1);
                    if (extra == 1) {
                        this.game.player.looping = true;
                    } else {
                        this.game.player.looping = false;
                    }
                } else {
                    for (int index = 0; index < this.game.actors.size(); ++index) {
                        Actor other;
                        if ((other = (Actor) this.game.actors.elementAt(index)).frames != null && other.state[8] == id) {
                            other.animStep = (byte) (value + 1);
                            if (extra == 1) {
                                other.looping = true;
                            } else {
                                other.looping = false;
                            }
                            break;
                        }
                    }
                }
        }

    }

    /**
     * Creates an actor from the first sprite group entry of the given type (entry 0 if none match)
     * and places it two pixels below y. It is tagged and numbered for later script lookups, given
     * level 1 with itemArg, and starts action 62 facing its own state[11].
     */
    final void spawnUnit(int type, int tag, int actorId, int x, int y, int itemArg, boolean flag) {
        Actor spawned = new Actor(this.game);
        int typeIndex = 0;

        for (int index = 0; index < this.game.spriteGroups[1].length; ++index) {
            short unit = this.game.spriteGroups[1][index];
            if ((this.game.screen.frameInfo[unit] >> 4 & 63) == type) {
                typeIndex = index;
                break;
            }
        }

        final short unit = this.game.spriteGroups[1][typeIndex];
        final int unitType = this.data.frameInfo[unit];
        short[][] frames;
        if ((frames = this.data.animations[unit]) == null) {
            // Without animation frames the actor is initialised with false, the same way
            // handleCommand treats frameless units.
            spawned.init(false);
        } else {
            spawned.init(true);
        }

        spawned.spawn(x, y + 2, frames, unitType, 0, unit);
        this.game.actors.addElement(spawned);
        spawned.state[8] = (byte) tag;
        spawned.state[13] = (byte) actorId;
        spawned.setLevel(1, itemArg, false);
        spawned.setAction(spawned.state[11], spawned.state[11], 62);
        // Sets dirty bits 1 and 2 (value 3) so the next redraw includes the new actor.
        game.dirtyFlags |= 1 | 2;
    }
}
