/*
 * Models one animated unit on a tile map, both the player and other units, keeping position,
 * stats, animation and combat status in small arrays indexed by fixed slots (state, vars, timers,
 * hp). A unit is built with the Game, sized by init, placed by spawn and filled from table rows by
 * setLevel; after that update is called each tick. With a negative event type, update advances the
 * animation and runs one step of the action machine selected by state[10]. setAction switches the
 * action and picks the animation index in state[7]. Attack frames yield hit boxes through
 * applyTarget, and attackTargets writes the damage into each target's vars[13], subtracts it from
 * hp and queues the floating numbers that drawBody paints. save and load write and read the same
 * fields in the same order.
 */
package jdev;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * onTick, canAct, onSpawn and reset are not final, so a subclass can replace them; update calls
 * them at fixed points in each tick.
 */
public class Actor {

	/**
	 * Command table that update hands to executeCommands when the actor has no script of its own
	 * (state[8] is zero); it is filled once by the static block.
	 */
	private static int[] keys;
	
	/**
	 * Two entries: [0] is current hit points and [1] the maximum. Level-up, reset and setLevel
	 * copy the maximum into the current value. Only the full init layout allocates it.
	 */
	protected int[] hp;
	/**
	 * Slots 0 and 1 hold the pixel position, slot 13 the damage of the last hit taken, slot 14 the
	 * experience given on death and slot 20 the energy gauge. The full layout has 24 slots and the
	 * small one only 3.
	 */
	protected short[] vars;
	/**
	 * Slots 0/1 hold the current tile, 2/3 the spawn tile, 6 the frame, 7 the animation (negative
	 * means none), 9 the direction, 10 the action and 11 the animation variant. A value of 1 in
	 * slot 13 selects the player branches, and values above 1 raise the boss bar. The array has 49
	 * bytes in the full layout and 14 in the small one, and `state.length > 14` is the test used
	 * throughout.
	 */
	protected byte[] state;
	/**
	 * Counts how many times action 17 has restarted; it ends after reaching 3.
	 */
	private byte combo = 0;
	/**
	 * Knockback queued on a target by attackTargets and consumed once in the hurt action 8. Value
	 * 1 gives five steps of 10 and value 2 gives five steps of 8 plus the aura mark.
	 */
	private byte pendingEffect = 0;
	/**
	 * Direction code for the queued knockback, taken from the attacker's animation index.
	 */
	private byte effectArg = 0;
	/**
	 * Set by skills 15, 16 and 23. While it is set, attackTargets skips targets whose state[41]
	 * already equals this actor's state[13]. For full actors setAction clears it.
	 */
	private boolean shielded = false;
	/**
	 * Marks a target hit by skill 23. Action 23 then places a follow-up sprite on it and clears
	 * the mark.
	 */
	private boolean hasAura = false;
	protected boolean dead = false;
	/**
	 * Tick counter kept modulo 126; frame advances and damage checks happen when it divides the
	 * current frame delay.
	 */
	private byte tick;
	protected Game game;
	private AiController combat;
	private ActionHandler effects;
	protected boolean dirty;
	/**
	 * Animation table indexed by state[7]; each entry lists frame ids. A null table marks an actor
	 * without visuals, and canReach, isInRegion, setAction and setLevel take separate paths for
	 * it.
	 */
	protected short[][] frames;
	/**
	 * Optional second frame list. It is drawn below the body, and when it is longer than the body
	 * animation it sets the loop length.
	 */
	protected short[] shadowSprite;
	/**
	 * The low 4 bits give the base frame delay. Bits 4 to 9 hold the kind code that `(flags >> 4)
	 * & 0x3f` extracts throughout the class.
	 */
	protected int flags;

	/**
	 * One 6-byte row per skill id: [0] a flag from toFlag, [1] the level, [2] and [4] the computed
	 * value, [3] the sprite id passed to addSprite and [5] a growth percent.
	 */
	protected byte[][] dropTable;
	/**
	 * One row per entry of column 20. Each row holds a first byte from the list after '%',
	 * followed by pairs read from columns 0 and 1 of dropData.
	 */
	protected byte[][] extraDrops;
	protected short sourceId;
	protected Vector events;
	protected Vector floats;
	protected byte[] buffer;
	/**
	 * Queue of byte[] tile waypoints. Action 1 walks toward the first element and removes it once
	 * it is within one step.
	 */
	protected Vector path;
	private byte speed;
	/**
	 * Attack box relative to the pixel position. applyTarget mode 1 fills it, and applyTarget
	 * resets it to zeros on every call.
	 */
	private byte[] hitOffsets;
	/**
	 * Body box relative to the tile position. applyTarget mode 2 fills it from the first frame at
	 * spawn, and canReach tests against it.
	 */
	protected byte[] rangeBox;
	protected short height;
	protected short width;
	/**
	 * Fourteen status bytes. Slots 0 to 7 collect equipment bonuses in setLevel. Slots 8 to 13 are
	 * countdowns that update lowers every other global frame; drawBody paints overlays for 9, 11,
	 * 12 and 13.
	 */
	protected byte[] timers;
	protected byte tier;
	protected boolean finished;
	protected boolean moving;
	protected boolean blocked;
	/**
	 * Index passed to spawn together with the frames; it stays -1 for actors without frames.
	 */
	protected int spawnIndex;
	/**
	 * Records which init layout was used. save writes it first so that load can allocate arrays of
	 * the right sizes before reading into them.
	 */
	private boolean extended;
	/**
	 * Index plus one of the overlay animation that drawEffect plays; 0 means no overlay.
	 */
	protected byte animStep = 0;
	private byte animFrame = 0;
	protected boolean looping = false;
	protected byte counter = 0;
	protected byte cooldown = 0;
	protected short goldBonus = 0;
	protected short expBonus = 0;
	protected short fury = 0;
	protected short guard = 0;

	/**
	 * Persisted by save and load, and cleared when action 71 ends.
	 */
	private boolean triggered = false;

	/**
	 * Persisted with the full layout. For the player it counts summoned units: action 61 raises it
	 * and the death of kinds 11 to 13 lowers it.
	 */
	byte lives = 0;

	protected byte charge = 0;
	private byte ammo = 0;
	/**
	 * Current position of the carried projectile drawn by drawCarry; -1 when idle. moveToward
	 * eases it toward destX and destY.
	 */
	private short targetX = -1;
	private short targetY = -1;
	private short destX;
	private short destY;
	/**
	 * True while a projectile is in flight, from action 38, 65 or 75 until moveToward lands it.
	 */
	private boolean moveToTarget = false;

	/**
	 * Static, so it is shared by every actor. Action 29 sets it, and while it is set attackTargets
	 * lets targets with ammo dodge.
	 */
	private static boolean slowMode;
	protected boolean attacking = false;
	protected boolean enraged = false;
	/**
	 * Set in onSpawn on map 2 for every actor of kind 3, 17 or 19. reset checks it before
	 * respawning a partner unit.
	 */
	private boolean ready = false;
	/**
	 * Per-axis step of the random walk in wander, refreshed at the start of each burst.
	 */
	private int dirX;
	private int dirY;
	/**
	 * Ticks left in the current wander burst.
	 */
	private int moveTimer;
	private boolean wandering = false;
	/**
	 * Point that wander and actions 35 and 36 build waypoints toward.
	 */
	private short anchorX;
	private short anchorY;
	/**
	 * Horizontal lower limit of the wander area. Below it, wander turns dirX positive; bottomRight
	 * is the matching upper limit.
	 */
	private short rightBound;
	private short topBound;
	private short bottomRight;
	private short bottomBound;

	static {
		// Builds the default command table used by update when an actor has no script.
		int[] tmp = new int[3];
		tmp[0] = 273678753;
		tmp[1] = 689963808;
		tmp[2] = -1991245422;
		keys = tmp;
	}

	/**
	 * Number of waypoints each path rebuild produces; it also divides the distance in
	 * computeDistance.
	 */
	static short pathSteps = 6;

	/**
	 * Points built by stepPath toward the anchor in wander and actions 35 and 36; action 5 clears
	 * it for kinds 30 to 32.
	 */
	public int[][] waypoints;
	
	/**
	 * Stores the Game and caches its AI and action handlers. The index arrays stay null here, so
	 * init has to run before spawn, setLevel or update.
	 */
	public Actor(Game g) {
		game = g;
		combat = g.aiController;
		effects = g.actionHandler;
		path = new Vector();
		hitOffsets = new byte[4];
		rangeBox = new byte[4];
		speed = 1;
	}
	
	/**
	 * The full layout allocates everything a fighting unit needs. The small layout gives only
	 * enough state and vars for a plain map object, so code that touches hp, timers or floats
	 * guards on `state.length > 14`.
	 */
	final void init(boolean full) {
		
		if (full) {
			hp = new int[2];
			dropTable = new byte[26][6];
			vars = new short[24];
			state = new byte[49];
			events = new Vector();
			floats = new Vector();
			timers = new byte[14];
		} else {
			vars = new short[3];
			state = new byte[14];
		}
		
		// Starting with no animation makes isInactive report true and the draw methods skip the
		// actor until setAction picks an animation.
		state[7] = -1;
	}

	/**
	 * Reports true when the actor shows no animation or is in action 5, which ends in loot and
	 * experience. With flag set it also reports true for kind codes of 40 or more, which
	 * attackTargets uses to exclude them.
	 */
	final boolean isInactive(boolean flag) {
		if (state[7] < 0) {
			return true;
		}

		if (state[10] == 5) {
			return true;
		}

		if (flag && ((flags >> 4) & 0x3f) >= 40) {
			return true;
		}

		return false;
	}
	
	/**
	 * Tests whether the area box overlaps this actor's body box, placed around its tile position.
	 * Actors without frames use a box from config[10] and config[11]: for example, config[10] = 16
	 * gives left -10 and right 10, since 16 >> 1 is 8 and 2 is added.
	 */
	final boolean canReach(short area[]) {
		int left = rangeBox[0];
		int top = rangeBox[1];
		int right = rangeBox[2];
		int bottom = rangeBox[3];

		if (frames == null) {
			left = -((game.config[10] >> 1) + 2);
			top = -((game.config[11] >> 1) + 2);
			right = (game.config[10] >> 1) + 2;
			bottom = (game.config[11] >> 1) + 2;
		} else if (isInactive(false)) {
			return false;
		}

		// The box is built in tile units, so area has to be in tile units too.
		short[] xy = game.toTile(vars[0], vars[1], null, false);
		short[] tot = new short[4];
		tot[0] = (short) (xy[0] + left);
		tot[1] = (short) (xy[1] + top);
		tot[2] = (short) (xy[0] + right);
		tot[3] = (short) (xy[1] + bottom);

		return ScreenUtil.intersects(area, tot);

	}
	
	/**
	 * Stores direction, variant and action, then maps the action to an animation index. Most
	 * actions add a fixed base to the variant; player actions (state[13] == 1) often use another
	 * base, and a few use fixed indices. For example, action 3 for a non-player with state[12] = 2
	 * and variant 1 gives 1 + 12 + 8 = 21.
	 */
	final void setAction(int dirIndex, int animVariant, int actionId) {
		state[9] = (byte) dirIndex;
		state[10] = (byte) actionId;
		state[11] = (byte) animVariant;
		// Only full actors have slot 41. Clearing it and the shield lets the next hit land again.
		if (state.length > 14) {
			state[41] = -1;
			shielded = false;
		}

		// Resets the frame-delay multiplier; applyTarget mode 0 reloads it from frame data as
		// frames advance.
		speed = 1;

		// Actors without frames have nothing to show, so only the stored action changes.
		if (frames == null) {
			state[7] = -1;
			return;
		}

		switch (state[10]) {
		case 0:
		case 7:
			// State[12] is the combo step used by action 3. Idle and action 7 restart it at zero.
			state[12] = 0;
			state[6] = 0;
			state[7] = (byte) animVariant;
			return;
		case 1:
			state[6] = 0;
			// Walk animations sit four above the idle ones, so variant 2 becomes 6.
			state[7] = (byte) (animVariant + (state[10] << 2));
			return;
		case 2:
			state[6] = 0;
			state[7] = (byte) (animVariant + 60);
			return;
		case 3:
			state[6] = 0;
			// Starting a player attack also sets the player's chainAttack, which action 3 checks
			// at the end of the loop.
			if (state[13] == 1) {
				game.player.chainAttack = true;
				state[7] = (byte) (animVariant + 16 + (state[12] << 2));
				return;
			}
			state[7] = (byte) (animVariant + 12 + (state[12] << 2));
			return;
		case 5:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 12);
				return;
			}
			state[7] = (byte) (animVariant + 8);
			return;
		case 6:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 16);
				return;
			}
			state[7] = (byte) (animVariant + 20);
			return;
		case 8:
			state[6] = 0;
			state[7] = (byte) (animVariant + 8);
			return;
		case 9:
			state[6] = 0;
			state[7] = (byte) (animVariant + 12);
			return;
		case 10:
			state[6] = 0;
			state[7] = (byte) (animVariant + 101);
			return;
		// Actions 11, 12, 29 and 70 keep the current frame in state[6] instead of restarting at 0.
		case 11:
			state[7] = (byte) (animVariant + 40);
			return;
		case 12:
			state[7] = (byte) (animVariant + 36);
			return;
		case 15:
			state[6] = 0;
			state[7] = (byte) (animVariant + 48);
			return;
		case 16:
			state[6] = 0;
			state[7] = (byte) (animVariant + 52);
			return;
		case 17:
			state[6] = 0;
			state[7] = (byte) (animVariant + 56);
			return;
		case 18:
			state[6] = 0;
			state[7] = (byte) (animVariant + 64);
			return;
		case 19:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 68);
				return;
			}
			state[7] = (byte) (animVariant + 16);
			return;
		case 20:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 72);
				return;
			}
			state[7] = (byte) (animVariant + 20);
			return;
		case 21:
		case 23:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 76);
				return;
			}
			state[7] = (byte) (animVariant + 24);
			return;
		case 22:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 80);
				return;
			}
			state[7] = (byte) (animVariant + 24);
			return;
		case 24:
		case 69:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 92);
				return;
			}
			state[7] = (byte) (animVariant + 32);
			return;
		case 25:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 84);
				return;
			}
			state[7] = (byte) (animVariant + 28);
			return;
		case 26:
			state[6] = 0;
			state[7] = (byte) (animVariant + 88);
			return;
		case 27:
			state[6] = 0;
			state[7] = 100;
			return;
		case 28:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 44);
				return;
			}
			state[7] = (byte) (animVariant + 20);
			return;
		case 29:
			state[7] = (byte) (animVariant + 32);
			return;
		case 30:
			state[6] = 0;
			if (state[13] == 1) {
				state[7] = (byte) (animVariant + 36);
				return;
			}
			state[7] = (byte) (animVariant + 16);
			return;
		case 31:
			state[6] = 0;
			state[7] = (byte) (animVariant + 96);
			return;
		case 34:
			state[6] = 0;
			state[7] = 12;
			return;
		case 35:
			state[6] = 0;
			state[7] = 13;
			return;
		case 36:
			state[6] = 0;
			state[7] = 14;
			return;
		case 37:
			state[6] = 0;
			state[7] = 15;
			return;
		case 38:
			state[6] = 0;
			state[7] = 16;
			return;
		case 45:
			state[6] = 0;
			state[7] = (byte) (animVariant + 24);
			return;
		case 46:
			state[6] = 0;
			state[7] = (byte) (animVariant + 16);
			return;
		case 47:
			state[6] = 0;
			state[7] = 13;
			return;
		case 48:
			state[6] = 0;
			state[7] = 14;
			return;
		case 49:
			state[6] = 0;
			state[7] = 15;
			return;
		case 50:
		case 53:
			state[6] = 0;
			state[7] = 16;
			return;
		case 51:
			state[6] = 0;
			state[7] = 17;
			return;
		case 55:
			state[6] = 0;
			state[7] = (byte) (animVariant + 16);
			return;
		case 57:
			state[6] = 0;
			state[7] = (byte) (animVariant + 102);
			return;
		case 58:
			state[6] = 0;
			state[7] = (byte) (animVariant + 20);
			return;
		case 61:
			state[6] = 0;
			state[7] = 12;
			return;
		case 62:
			state[6] = 0;
			state[7] = 16;
			return;
		case 63:
			state[6] = 0;
			state[7] = (byte) (animVariant + 12);
			return;
		case 65:
			state[6] = 0;
			state[7] = (byte) (animVariant + 12);
			return;
		case 67:
			state[6] = 0;
			state[7] = (byte) (animVariant + 20);
			return;
		case 70:
			state[7] = (byte) (animVariant + 28);
			return;
		case 71:
			state[6] = 0;
			state[7] = 28;
			return;
		case 73:
			state[6] = 0;
			state[7] = (byte) (animVariant + 16);
			return;
		case 74:
			state[6] = 0;
			state[7] = 24;
			return;
		case 75:
			state[6] = 0;
			state[7] = (byte) (animVariant + 16);
			return;
		// Unknown actions fall back to the idle form, showing the variant and restarting the
		// combo.
		default:
			state[12] = 0;
			state[6] = 0;
			state[7] = (byte) animVariant;
			return;
		}
	}

	/**
	 * Loads stats for level `level` from actorData row `row`, or, with levelUp, applies one level
	 * gain. Frameless actors and kind 50 are left unchanged.
	 */
	final void setLevel(int level, int row, boolean levelUp) {
		if (frames == null) {
			return;
		}

		if (((flags >> 4) & 0x3f) == 50) {
			return;
		}

		state[5] = (byte) level;
		// Level-up path: above 99 the level is clamped and no bonus is given. Otherwise max hit
		// points rise by 10 and are refilled, vars[4] is refilled from vars[6], and the player
		// gains 10 skill points.
		if (levelUp) {
			if (state[5] > 99) {
				state[5] = 99;
				return;
			}
			game.updateProgress(6, true);
			if (state[5] <= 99)
				hp[1] += 10;
			hp[0] = hp[1];
			vars[4] = vars[6];
			game.player.skillPoints += 10;
			return;
		}
		
		// A non-positive level is taken from the player's level plus `game.random(5) - 1`, then
		// clamped to the range 1 to 99.
		if (state[5] <= 0) {
			state[5] = game.player.state[5];
			state[5] += game.random(5) - 1;
			if (state[5] <= 0)
				state[5] = 1;
			else if (state[5] > 99)
				state[5] = 99;
		}
		sourceId = (short) row;
		// Slots 21 and 22 are the frame delay and the walk step. Slots 31 and 32 keep base copies,
		// so timed effects can change 21 and 22 and later restore them.
		state[20] = (byte) ScreenUtil.lookup(game.screen.actorData, row, 10, 0, null, false);
		state[21] = (byte) ScreenUtil.lookup(game.screen.actorData, row, 11, 0, null, false);
		state[31] = state[21];
		state[22] = (byte) ScreenUtil.lookup(game.screen.actorData, row, 12, 0, null, false);
		state[32] = state[22];
		state[30] = (byte) ScreenUtil.lookup(game.screen.actorData, row, 21, 0, null, false);

		// Columns 13 to 18 go into state[14] to state[19]. In the player branch these are
		// equipment ids, and equipData is indexed by id minus one.
		for (int i = 0; i < 6; i++)
			state[i + 14] = (byte) ScreenUtil.lookup(game.screen.actorData, row, i + 13, 0, null, false);

		// the code value is stored as four decimal digits
		short code = (short) ScreenUtil.lookup(game.screen.actorData, row, 1, 0, null, false);
		// For example, code 1234 gives 1234 / 1000 = 1 with remainder 234, then 2, 3 and 4, stored
		// in state[23] to state[26].
		int divisor = 1000;
		for (int i = 0; i < 4; i++) {
			state[i + 23] = (byte) (code / divisor);
			code -= state[i + 23] * divisor;
			divisor /= 10;
		}
		// Slot 39 keeps the second digit; attackTargets moves it from 1 to 2 on the first hit.
		state[39] = state[24];
		String[] s = { "" };
		ScreenUtil.lookup(game.screen.actorData, row, 20, 0, s, false);
		// Column 20 has the form "ids%values", each list separated by '/'. For "3/5%40/60" two
		// rows are built: row 0 starts with 40 and holds the pairs from dropData row 3.
		if (!s[0].equals("")) {
			s = ScreenUtil.split(s[0], '%');
			String[] s1 = ScreenUtil.split(s[0], '/');
			String[] s2 = ScreenUtil.split(s[1], '/');

			String[] s8 = {
				""
			};
			String[] s9 = {
				""
			};
			extraDrops = new byte[s1.length][];
			for (int i = 0; i < s1.length; i++) {
				ScreenUtil.lookup(game.screen.dropData, Integer.parseInt(s1[i]), 0, 0, s8, false);
				ScreenUtil.lookup(game.screen.dropData, Integer.parseInt(s1[i]), 1, 0, s9, false);
				s8 = ScreenUtil.split(s8[0], '/');
				s9 = ScreenUtil.split(s9[0], '/');
				// Each row has one leading byte plus two bytes for each entry of the dropData
				// lists.
				extraDrops[i] = new byte[1 + (s8.length << 1)];
				extraDrops[i][0] = (byte) Integer.parseInt(s2[i]);
				for (int j = 0; j < s8.length; j++){
					extraDrops[i][1 + (j << 1)] = (byte) Integer.parseInt(s8[j]);
					extraDrops[i][1 + (j << 1) + 1] = (byte) Integer.parseInt(s9[j]);
				}
			}
		}
		s[0] = "";
		ScreenUtil.lookup(game.screen.actorData, row, 22, 0, s, false);
		// Column 22 lists skill ids and levels as "ids%levels". Each id is also a row index in
		// dropTable, so it must be below 26.
		if (!s[0].equals("")) {
			String[] parts = ScreenUtil.split(s[0], '%');
			String[] s3 = ScreenUtil.split(parts[0], '/');
			String[] s6 = ScreenUtil.split(parts[1], '/');

			for (int i = 0; i < s3.length; i++) {
				byte id = (byte) Integer.parseInt(s3[i]);
				dropTable[id][0] = ActionHandler.toFlag(id);
				dropTable[id][1] = (byte) Integer.parseInt(s6[i]);
				dropTable[id][3] = (byte) ScreenUtil.lookup(game.screen.skillData, id, 1, 0, null, false);
				dropTable[id][5] = (byte) ScreenUtil.lookup(game.screen.skillData, id, 8, 0, null, false);
				byte base = (byte) ScreenUtil.lookup(game.screen.skillData, id, 4, 0, null, false);
				// The value grows with level: base + base × (level − 1) × growth / 200. With base
				// 20, level 3 and growth 10, 20 × 2 × 10 / 2 / 100 adds 2, giving 22.
				dropTable[id][4] = dropTable[id][2] = (byte) (base + base * (dropTable[id][1] - 1) * dropTable[id][5] / 2 / 100);
				effects.loadSkill((int) id);
			}

		}
		if ((byte) ScreenUtil.lookup(game.screen.actorData, row, 23, 0, null, false) == 1) {
			attacking = true;
		}
		// Column 2 sets max hit points; columns 3 to 6 go into vars[6] to vars[9].
		for (int i = 0; i < 5; i++) {
			if (i == 0) {
				hp[1] = ScreenUtil.lookup(game.screen.actorData, row, i + 2, 0, null, false);
			} else {
				vars[i + 5] = (short) ScreenUtil.lookup(game.screen.actorData, row, i + 2, 0, null, false);
			}
		}
		vars[10] = (short) ScreenUtil.lookup(game.screen.actorData, row, 7, 0, null, false);
		vars[12] = (short) ScreenUtil.lookup(game.screen.actorData, row, 9, 0, null, false);
		// Player branch: rebuilds the player's equipment rows from the ids in state[14..19] and
		// marks each id in range as owned before adding the gear bonuses.
		if (state[13] == 1) {
			for (int i = 0; i < game.player.equipment.length; i++) {
				game.player.equipment[i][0] = game.player.state[i + 14];
				game.player.equipment[i][1] = 0;
				game.player.equipment[i][2] = 1;
				game.player.equipment[i][3] = (byte) ScreenUtil.lookup(game.screen.equipData, game.player.state[i
						+ 14] - 1, 1, 0, null, false);
				game.player.equipment[i][4] = 0;
				game.player.equipment[i][5] = 0;
				game.player.equipment[i][6] = 0;
				game.player.equipment[i][7] = 0;
				game.player.equipment[i][8] = 0;
				if (game.player.state[i + 14] > 0
						&& game.player.state[i + 14] - 1 < game.player.ownedItems.length) {
					game.player.ownedItems[game.player.state[i + 14] - 1] = 1;
				}
			}
			int setBonus = 0;
			// A set bonus applies when slots 15 to 18 all belong to the same positive equipSet.
			// The value 25 serves only as a flag that lets every slot add its effect bits.
			if (state[15] != 0 && game.equipSet(state[15]) > 0
					&& game.equipSet(state[15]) == game.equipSet(state[16]) && game.equipSet(state[15]) == game.equipSet(state[17])
					&& game.equipSet(state[15]) == game.equipSet(state[18])) {
				setBonus = 25;
			}
			for (int i = 0; i < 6; i++) {
				if (state[i + 14] != 0) {
					byte statMask = (byte) ScreenUtil.lookup(game.screen.equipData, state[i + 14] - 1, 2, 0, null, false);
					byte defense = (byte) ScreenUtil.lookup(game.screen.equipData, state[i + 14] - 1, 7, 0, null, false);
					// Each piece adds its defense to vars[12], and the first slot also adds attack
					// to vars[21].
					vars[12] += defense;
					if (i == 0) {
						short attack = (short) ScreenUtil.lookup(game.screen.equipData, state[i + 14] - 1, 6, 0, null, false);
						vars[21] += attack;
					}
					byte idx = 0;
					// Each set bit j of the mask reads the next column, starting at 3, into vars[5
					// + j]. For example, mask 5 (bits 0 and 2) adds column 3 to vars[5] and hp[1],
					// and column 4 to vars[7].
					if (statMask > 0) {
						for (int j = 0; j < 5; j++) {
							if ((statMask >> j & 1) == 1) {
								byte bonus = (byte) ScreenUtil.lookup(game.screen.equipData, state[i + 14] - 1, idx + 3, 0, null, false);
								vars[j + 5] += bonus;
								if (j == 0) {
									hp[1] += bonus;
								}
								idx++;
							}
						}
					}
					byte effectMask;
					// Effect bits add columns from 9 onward into timers[0..7], but only for slots
					// 0 and 5 or when the full set is worn.
					if ((effectMask = (byte) ScreenUtil.lookup(game.screen.equipData, state[i + 14] - 1, 8, 0, null, false)) > 0
							&& (i == 0 || i == 5 || setBonus > 0)) {
						byte effectIdx = 0;
						for (int j = 0; j < 8; j++) {
							if ((effectMask >> j & 1) == 1) {
								byte bonus = (byte) ScreenUtil.lookup(game.screen.equipData, state[i + 14] - 1, effectIdx + 9, 0, null, false);
								timers[j] += bonus;
								effectIdx++;
							}
						}
					}
				}
			}
		} else {
			// Non-player units take their damage ceiling directly from column 8; for the player,
			// attackTargets recomputes vars[10] and vars[11] on every hit.
			vars[11] = (short) ScreenUtil.lookup(game.screen.actorData, row, 8, 0, null, false);
		}
		vars[14] = (short) ScreenUtil.lookup(game.screen.actorData, row, 19, 0, null, false);
		tier = (byte) ScreenUtil.lookup(game.screen.actorData, row, 24, 0, null, false);
		// After all bonuses are in, the unit starts at full hit points with vars[4] full and no
		// energy.
		hp[0] = hp[1];
		vars[4] = vars[6];
		vars[20] = 0;
	}

	/**
	 * Places the actor on a tile, both current and spawn, and derives pixel coordinates. When
	 * frames are given, it also loads the body box and measures the first frame. Slots 27 and 28
	 * hold the move target tile, and -1 means none.
	 */
	final void spawn(int tileX, int tileY, short anim[][], int flagBits, int script, int index) {
		state[0] = state[2] = (byte) tileX;
		state[1] = state[3] = (byte) tileY;
		if (state.length > 14) {
			state[27] = -1;
			state[28] = -1;
			extended = true;
		} else {
			extended = false;
		}
		dirty = false;
		game.tileToPixel(state[2], state[3], vars);
		state[8] = (byte) script;
		state[7] = -1;
		spawnIndex = -1;
		if (anim != null) {
			flags = flagBits;
			frames = anim;
			spawnIndex = index;
			// Mode 2 copies the body box of frame 0 of animation 0 into rangeBox.
			applyTarget(0, 0, 2);
			short[] tot = new short[4];
			short[] first = frames[0];
			game.screen.frameBounds(tileX, tileY, first[0], tot, -1);
			width = (short) (tot[2] - tot[0]);
			height = (short) (tot[3] - tot[1]);
		}
		// vars[2] is a countdown; update calls reset when it runs out. Zero leaves it off.
		vars[2] = 0;
		dead = false;
		moving = false;
		blocked = false;

	}

	/**
	 * Sort key. Modes below 2 use the pixel y. Otherwise the key is row × 100 + 100 − column: tile
	 * (3, 5) gives 597, so later rows sort higher and, within a row, smaller columns sort higher.
	 */
	final int priority(int i) {
		if (i < 2) {
			return vars[1];
		}
		return state[1] * 100 + 100 - state[0];
	}
	
	final boolean isInRegion(short[] region) {
		boolean flag;

		// An actor with frames but no animation counts as outside. A frameless actor counts as
		// inside when its tile is within the viewport tile range widened by one on each side.
		if (flag = state[7] >= 0 || frames == null) {
			if (frames == null) {
				flag = state[0] >= game.viewport[2] - 1 && state[0] < game.viewport[4] + 1
						&& state[1] >= game.viewport[3] - 1 && state[1] < game.viewport[5] + 1;
			} else {
				short[] bounds = new short[4];
				int x = vars[0] + game.viewport[6];
				int y = vars[1] + game.viewport[7];
				short[] anim = frames[state[7]];
				// The frame index is clamped so a stale state[6] past the end still gives bounds.
				int frame = ScreenUtil.clamp(state[6], anim.length - 1);
				game.screen.frameBounds(x, y, anim[frame], bounds, -1);
				flag = ScreenUtil.intersects(region, bounds);
			}
		}
		// Bit 2 of dirtyFlags is raised only when visibility changes, not on every call.
		if (dirty != flag) {
			game.dirtyFlags |= 2;
			dirty = flag;
		}
		return flag;
	}

	final void drawBody(Graphics g, short[] aShort) {
		if (state[7] < 0) {
			return;
		}

		int i = vars[0] + game.viewport[6];
		int j = vars[1] + game.viewport[7];

		// In action 5 the body is hidden except for the player. Kinds 4 and 5 are drawn with
		// game.highlight set, and it is cleared right after.
		if (state[10] != 5 || state[13] == 1) {
			if (((flags >> 4) & 0x3f) == 4 || ((flags >> 4) & 0x3f) == 5) {
				game.highlight = true;
			}
			game.screen.drawFrame(g, frames[state[7]], i, j, ScreenUtil.clamp(state[6], frames[state[7]].length - 1), -1, aShort,
					ScreenUtil.anchorMode, ScreenUtil.transformMode);
			game.highlight = false;
		}
		if (state.length > 14) {

			// Slot 43 counts down from 5 or 6 after a hit, so `length - state[43]` plays the spark
			// forward. Slot 45 picks the style, with 4 and 5 using sprite group 1.
			if (state[43] > 0) {
				int group = 0;
				int anim = 0;
				if (state[45] == 4) {
					group = 1;
					anim = 0;
				} else if (state[45] == 5) {
					group = 1;
					anim = 1;
				}
				game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[0][group]][anim], i, j - 5,
						game.screen.animations[game.spriteGroups[0][group]][anim].length - state[43], -1, aShort,
						ScreenUtil.anchorMode, ScreenUtil.transformMode);
				// The crit spark on a non-player also sets the player's hitFlash when the
				// countdown reads 5.
				if (group == 1 && this != game.player && state[43] == 5) {
					game.player.hitFlash = 10;
				}
			}
			if (floats != null) {
				// Each entry is [damage, remaining life, multiplier]. A multiplier of 20 marks a
				// critical hit drawn with critDigits; others use damageDigits. Kinds 30 to 32 draw
				// at the feet instead of above the head.
				for (int j1 = 0; j1 < floats.size(); j1++) {
					short[] ashort1 = (short[]) floats.elementAt(j1);
					if (ashort1[2] == 20) {
						game.screen.drawNumber(g, game.screen.critDigits, i, j - height, 8 - ashort1[1], new StringBuffer(String.valueOf(ashort1[0])) + "", aShort);
						continue;
					}
					if (((flags >> 4) & 0x3f) >= 30 && ((flags >> 4) & 0x3f) <= 32) {
						game.screen.drawNumber(g, game.screen.damageDigits, i, j, 12 - ashort1[1], new StringBuffer(String.valueOf(ashort1[0])) + "", aShort);
					} else {
						game.screen.drawNumber(g, game.screen.damageDigits, i, j - height, 12 - ashort1[1], new StringBuffer(String.valueOf(ashort1[0])) + "", aShort);
					}
				}

			}
			// Looks up the first group-1 sprite whose kind code is 27; index 0 is used if none
			// matches. It plays as slot 46 counts down from 4, except on the player.
			if (state[46] > 0) {
				int k = 0;
				for (int l = 0; l < game.spriteGroups[1].length; l++) {
					short j2 = game.spriteGroups[1][l];
					if ((game.screen.frameInfo[j2] >> 4 & 0x3f) == 27) {
						k = l;
						break;
					}
				}

				if (state[13] != 1) {
					game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][k]][0], i, j, 4 - state[46], -1, aShort,
							ScreenUtil.anchorMode, ScreenUtil.transformMode);
				}
			}
			if (state[47] > 0) {
				game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[0][1]][1], i, j, 17 - state[47], -1, aShort,
						ScreenUtil.anchorMode, ScreenUtil.transformMode);
			}
			// Timers 9, 11, 12 and 13 each show a looping sprite, found by kind codes 54, 59, 60
			// and 61 and driven by the global frame counter.
			if (timers != null && timers[9] > 0) {
				int l0 = 0;
				for (int i1 = 0; i1 < game.spriteGroups[1].length; i1++) {
					short k1 = game.spriteGroups[1][i1];
					if ((game.screen.frameInfo[k1] >> 4 & 0x3f) == 54) {
						l0 = i1;
						break;
					}
				}

				game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][l0]][0], i, j - height, game.frameCounter[0], -1, aShort,
						ScreenUtil.anchorMode, ScreenUtil.transformMode);
			}
			if (timers != null && timers[11] > 0) {
				int i1 = 0;
				for (int j1 = 0; j1 < game.spriteGroups[1].length; j1++) {
					short l1 = game.spriteGroups[1][j1];
					if ((game.screen.frameInfo[l1] >> 4 & 0x3f) == 59) {
						i1 = j1;
						break;
					}
				}

				game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][i1]][0], i, j, game.frameCounter[0], -1, aShort,
						ScreenUtil.anchorMode, ScreenUtil.transformMode);
			}
			if (timers != null && timers[12] > 0) {
				int j1 = 0;
				for (int k1 = 0; k1 < game.spriteGroups[1].length; k1++) {
					short i2 = game.spriteGroups[1][k1];
					if ((game.screen.frameInfo[i2] >> 4 & 0x3f) == 60) {
						j1 = k1;
						break;
					}
				}

				game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][j1]][0], i, j - height, game.frameCounter[0], -1, aShort,
						ScreenUtil.anchorMode, ScreenUtil.transformMode);
			}
			if (timers != null && timers[13] > 0) {
				int k1 = 0;
				for (int l1 = 0; l1 < game.spriteGroups[1].length; l1++) {
					short j2 = game.spriteGroups[1][l1];
					if ((game.screen.frameInfo[j2] >> 4 & 0x3f) == 61) {
						k1 = l1;
						break;
					}
				}
				game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][k1]][0], i, j, game.frameCounter[0], -1, aShort,
						ScreenUtil.anchorMode, ScreenUtil.transformMode);
			}
		}
	}

	final void drawShadow(Graphics g, short[] clip) {
		
		if (shadowSprite != null) {
			// The shadow is shifted up by the actor's height and down by half the screen height.
			game.screen.drawFrame(g, shadowSprite, vars[0] + game.viewport[6], (vars[1] + game.viewport[7])
							- height + game.screenSize[1] / 2,
					ScreenUtil.clamp(state[6], shadowSprite.length - 1), -1, clip, ScreenUtil.anchorMode, ScreenUtil.transformMode);
		}
	}

	/**
	 * Plays overlay animation animStep − 1 from the group-1 sprite of kind 52, one frame per draw
	 * call. A non-looping overlay clears animStep at its end, and a looping one restarts at frame
	 * 0.
	 */
	final void drawEffect(Graphics g) {
		
		if (animStep > 0) {
			int i = 0;
			for (int j = 0; j < game.spriteGroups[1].length; j++) {
				short k = game.spriteGroups[1][j];
				if ((game.screen.frameInfo[k] >> 4 & 0x3f) == 52) {
					i = j;
					break;
				}
			}
			
			game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][i]][animStep - 1], vars[0] + game.viewport[6],
					vars[1] + game.viewport[7] - height, animFrame, -1, null, ScreenUtil.anchorMode, ScreenUtil.transformMode);
			
			animFrame++;
			if (!looping && animFrame > game.screen.animations[game.spriteGroups[1][i]][animStep - 1].length - 1) {
				animFrame = 0;
				animStep = 0;
			} else if (looping && animFrame > game.screen.animations[game.spriteGroups[1][i]][animStep - 1].length - 1) {
				animFrame = 0;
			}
		}
	}

	/**
	 * Draws the weapon enchant effect on the player during actions 0, 1, 8, 11 and 12. The enchant
	 * value modulo 3, with 0 read as 3, picks sprite kind 55 to 57: a value of 6 gives 0, then 3,
	 * so kind 57.
	 */
	final void drawSkill(Graphics g) {
		if (game.player.equipment[0][4] > 0 && state[13] == 1) {
			
			if (state[10] == 0 || state[10] == 1 || state[10] == 8
					|| state[10] == 11 || state[10] == 12) {
				int i = game.player.equipment[0][4] % 3;
				if (i == 0) {
					i = 3;
				}
				int j = 0;
				for (int k = 0; k < game.spriteGroups[1].length; k++) {
					short l = game.spriteGroups[1][k];
					if ((game.screen.frameInfo[l] >> 4 & 0x3f) == 55 + i - 1) {
						j = k;
						break;
					}
				}

				int k1 = 0;
				// Each action picks a row of four directional animations. Action 1 falls through
				// to row 6 while the player is enraged.
				switch (state[10]) {
				case 0:
					k1 = 0;
					break;

				case 1:
					if (!game.player.enraged) {
						k1 = 1;
						break;
					}
				case 11:
					k1 = 6;
					break;

				case 2:
					k1 = 4;
					break;

				case 8:
					k1 = 2;
					break;

				case 12:
					k1 = 5;
					break;
				}
				
				game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][j]][state[9] + k1 * 4],
						game.player.vars[0] + game.viewport[6], game.player.vars[1] + game.viewport[7], game.frameCounter[0] / 2,
						-1, null, ScreenUtil.anchorMode, ScreenUtil.transformMode);
			}
		}
	}

	/**
	 * Moves the projectile a third of the remaining distance per call, using integer division.
	 * Going from 0 toward 90 it passes 30, 50, 63 and so on, and lands once both axes are within
	 * 3. Landing shakes the camera and casts skill row 25 at the destination.
	 */
	private void moveToward() {
		if (moveToTarget) {
			int i = destX - targetX;
			int j = destY - targetY;
			targetX += i / 3;
			targetY += j / 3;
			if (Math.abs(destX - targetX) < 3 && Math.abs(destY - targetY) < 3) {
				game.camera.mode = 1;
				game.camera.duration = 15;
				state[44] = 25;
				game.actionHandler.addSprite(destX, destY, 0, dropTable[state[44]][3], state[44], this);
				targetX = -1;
				targetY = -1;
				moveToTarget = false;
			}
		}
	}

	/**
	 * Draws the in-flight projectile with the group-1 sprite of kind 24, clipped to the game clip
	 * rectangle.
	 */
	final void drawCarry(Graphics g) {
		if (moveToTarget) {
			int i = 0;
			for (int j = 0; j < game.spriteGroups[1].length; j++) {
				short k = game.spriteGroups[1][j];
				if ((game.screen.frameInfo[k] >> 4 & 0x3f) == 24) {
					i = j;
					break;
				}
			}

			int j1 = targetX + game.viewport[6];
			int k1 = targetY + game.viewport[7];

			game.screen.drawFrame(g, game.screen.animations[game.spriteGroups[1][i]][0], j1, k1, game.frameCounter[0] / 2, -1,
					game.clipRect, ScreenUtil.anchorMode, ScreenUtil.transformMode);
		}
	}

	/**
	 * Player hook called from update each tick when the actor is the player, no script runs and
	 * timers[9] is not active; the default does nothing.
	 */
	void onTick(int arg, boolean flag) {
	}

	/**
	 * Hook polled in action 11. When it returns true, update returns true right away.
	 */
	boolean canAct(int actor) {
		return false;
	}

	/**
	 * Runs the spawn script with event 2, then resets to idle and hides the animation. The death
	 * action also calls it. On map 2, kinds 3, 17 and 19 mark every actor of the same kind ready,
	 * which reset checks.
	 */
	void onSpawn() {
		if (state[8] > 0) {
			game.aiController.executeCommands(game.scripts[state[8]], 2, game.scriptValue(-1, state[8], 0, false), game.scriptValue(-1, 0, 0, false),
					game.scriptVars[state[8]], this);
		}
		setAction(state[9], state[11], 0);
		state[7] = -1;
		int kind = (flags >> 4) & 0x3f;
		if (game.mapId == 2 && (kind == 3 || kind == 17 || kind == 19)) {
			for (int j = 0; j < game.actors.size(); j++) {
				Actor actor = (Actor) game.actors.elementAt(j);
				if (((actor.flags >> 4) & 0x3f) == kind) {
					actor.ready = true;
				}
			}
		}
	}

	/**
	 * Reads the fields in exactly the order save writes them. The layout flag comes first so init
	 * can allocate state and timers at the right size before they are read into.
	 */
	final void load(DataInputStream dis) throws IOException {
		extended = dis.readBoolean();
		init(extended);
		hp = (int[]) ScreenUtil.readArray(dis, 0, 1);
		vars = (short[]) ScreenUtil.readArray(dis, 0, 2);
		shadowSprite = (short[]) ScreenUtil.readArray(dis, 0, 2);
		dis.read(state);
		dis.read(hitOffsets);
		dis.read(rangeBox);
		height = dis.readShort();
		width = dis.readShort();
		spawnIndex = dis.readInt();
		flags = dis.readInt();
		if (state.length > 14) {
			sourceId = dis.readShort();
			// Non-player units come back at full hit points; only the player keeps the saved
			// current value.
			if (state[13] != 1)
				hp[0] = hp[1];
			dis.read(timers);
			int skillCount = dis.readInt();
			// dropTable is resized to the saved row count instead of the 26 rows init makes.
			dropTable = new byte[skillCount][6];
			for (int i = 0; i < skillCount; i++) {
				dis.read(dropTable[i]);
			}
			byte dropCount;
			// A count of 0 leaves extraDrops as null, matching save's marker for a missing table.
			if ((dropCount = dis.readByte()) != 0) {
				extraDrops = new byte[dropCount][];
				for (int i = 0; i < dropCount; i++) {
					byte length = dis.readByte();
					extraDrops[i] = new byte[length];
					dis.read(extraDrops[i]);
				}
			}
			animStep = dis.readByte();
			animFrame = dis.readByte();
			looping = dis.readBoolean();
			cooldown = dis.readByte();
			goldBonus = dis.readShort();
			expBonus = dis.readShort();
			triggered = dis.readBoolean();
			lives = dis.readByte();
			fury = dis.readShort();
		}
	}
	
	/**
	 * Counterpart of load. Any field added here has to be read at the same position in load, or
	 * all later fields shift.
	 */
	final void save(DataOutputStream dos) throws IOException {
		dos.writeBoolean(extended);
		ScreenUtil.writeArray(dos, hp, 1);
		ScreenUtil.writeArray(dos, vars, 2);
		ScreenUtil.writeArray(dos, shadowSprite, 2);
		dos.write(state);
		dos.write(hitOffsets);
		dos.write(rangeBox);
		dos.writeShort(height);
		dos.writeShort(width);
		dos.writeInt(spawnIndex);
		dos.writeInt(flags);
		if (state.length > 14) {
			dos.writeShort(sourceId);
			dos.write(timers);
			dos.writeInt(dropTable.length);
			for (int i = 0; i < dropTable.length; i++) {
				dos.write(dropTable[i]);
			}

			if (extraDrops != null) {
				dos.writeByte(extraDrops.length);
				for (int i = 0; i < extraDrops.length; i++) {
					dos.writeByte(extraDrops[i].length);
					dos.write(extraDrops[i]);
				}

			} else {
				dos.writeByte(0);
			}
			dos.writeByte(animStep);
			dos.writeByte(animFrame);
			dos.writeBoolean(looping);
			dos.writeByte(cooldown);
			dos.writeShort(goldBonus);
			dos.writeShort(expBonus);
			dos.writeBoolean(triggered);
			dos.writeByte(lives);
			dos.writeShort(fury);
		}
	}

	/**
	 * Fills buffer with direction codes toward pixel (x, y): [0] main direction, [1] secondary,
	 * [2] its opposite, [3] the opposite of main and [4] the facing to show. Code 0 is for a
	 * larger tile row, 2 a smaller one, 1 a larger column and 3 a smaller one.
	 */
	final void chooseDirection(byte[] buffer, int x, int y) {
		// Projects the target ten times as far along the same line before converting to tiles,
		// then compares tile deltas.
		x = ((x - vars[0]) * 10 + vars[0]);
		y = ((y - vars[1]) * 10 + vars[1]);
		short[] aShort = game.toTile(x, y, null, true);

		int deltaX = aShort[0] - state[0];
		int deltaY = aShort[1] - state[1];
		// The vertical axis leads only when its delta is strictly larger; ties go horizontal. For
		// example, from tile (5, 5) to (6, 9): [0] = 0, [3] = 2, [1] = 1, [2] = 3.
		if (Math.abs(deltaY) > Math.abs(deltaX)) {
			if (deltaY > 0) {
				buffer[0] = 0;
				buffer[4] = 0;
				buffer[3] = 2;
			} else {
				buffer[0] = 2;
				buffer[4] = 2;
				buffer[3] = 0;
			}
			if (deltaX > 0) {
				buffer[1] = 1;
				buffer[2] = 3;
				// The first code digit in state[23] can turn the shown facing sideways while
				// moving vertically.
				if (state[23] != 2 && state[23] == 3 && buffer[0] == 2) {
					buffer[4] = 1;
					return;
				}
			} else {
				buffer[1] = 3;
				buffer[2] = 1;
				if (state[23] == 2) {
					if (buffer[0] == 0) {
						return;
					}
				} else if (state[23] == 3 && buffer[0] == 0) {
					buffer[4] = 3;
					return;
				}
			}
		} else {
			if (deltaX > 0) {
				buffer[0] = 1;
				buffer[4] = 1;
				buffer[3] = 3;
			} else {
				buffer[0] = 3;
				buffer[4] = 3;
				buffer[3] = 1;
			}
			if (deltaY > 0) {
				buffer[1] = 0;
				buffer[2] = 2;
			} else {
				buffer[1] = 2;
				buffer[2] = 0;
			}
		}
	}

	/**
	 * Splits units into two sides: kind codes 2 to 44 form side 1 and all others side 0. Attacks
	 * only hit the other side.
	 */
	private int getKind() {
		int v = (flags >> 4) & 0x3f;
		if (v > 1 && v < 45) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * With eventType of 0 or more, forwards the event to this actor's script, or to the default
	 * table, and returns the script's result. With a negative eventType, runs one tick: advances
	 * the animation, then runs the current action. It returns true only when movement or action 11
	 * asks for it.
	 */
	final boolean update(int eventType, int arg) {
		int kind2 = (flags >> 4) & 0x3f;
		if (eventType >= 0) {
			// Actors with frames and kind code 0 ignore script events.
			if (kind2 <= 0 && frames != null) {
				return false;
			}
			if (state[8] > 0) {
				return game.aiController.executeCommands(
						game.scripts[state[8]], eventType,
						game.scriptValue(-1, state[8], 0, false), game.scriptValue(-1, 0, 0, false),
						game.scriptVars[state[8]], this);
			}
			return game.aiController.executeCommands(keys, eventType, 1, game.scriptValue(-1, 0, 0, false), game.scriptVars[0], this);
		}

		// flag: the animation wrapped around this tick
		boolean flag = false;
		boolean flag2 = false;
		if (state[7] >= 0 && frames != null) {
			tick++;
			// The counter wraps at 126 and is reset to 0 whenever a frame advances.
			tick %= 126;
			int i = flags & 0xf;
			// Kind 50 keeps the flag delay. Other kinds use state[21] × speed: with state[21] = 3
			// and speed 2, the frame advances every 6 ticks.
			if (kind2 != 50) {
				if (state[43] > 0) {
					state[43]--;
					// The crit spark shakes the camera briefly when its countdown reaches 3.
					if (state[45] == 4 && state[43] == 3) {
						game.camera.duration = 3;
						game.camera.mode = 0;
					}
				}
				if (state[47] > 0) {
					state[47]--;
				}
				if (state[48] > 0) {
					state[48]--;
				}
				// Status timers 8 to 13 run at half rate. Timer 8 halves the frame delay and timer
				// 10 doubles it; when any timer expires, both delay and step return to their base
				// values.
				if (game.frameCounter[0] % 2 == 0) {
					for (int k1 = 0; k1 < 6; k1++) {
						if (timers[k1 + 8] > 0) {
							if (k1 == 0) {
								state[21] = (byte) (state[31] / 2);
								state[22] = state[32];
							} else if (k1 == 2) {
								state[21] = (byte) (state[31] << 1);
								state[22] = state[32];
							}
							timers[k1 + 8]--;
							if (timers[k1 + 8] <= 0) {
								state[21] = state[31];
								state[22] = state[32];
							}
						}
					}

					moveToward();
				}
				if (floats != null && floats.size() != 0) {
					for (int k = 0; k < floats.size(); k++) {
						short[] ashort = (short[]) floats.elementAt(k);
						if (ashort[1] > 0) {
							ashort[1]--;
						}
					}

					// The index steps back after each removal so the next entry is not skipped.
					for (int l = 0; l < floats.size(); l++) {
						if (((short[]) floats.elementAt(l))[1] <= 0) {
							floats.removeElementAt(l--);
						}
					}
				}

				i = state[21] * speed;
			}
			// Delays below 2 advance a frame on every tick.
			if (i < 2 || tick % i == 0) {
				tick = 0;

				int j3 = frames[state[7]].length;

				// The loop runs to the longer of the body and shadow lists, so a longer shadow
				// finishes before the wrap.
				if (shadowSprite != null && j3 < shadowSprite.length) {
					j3 = shadowSprite.length;
				}
				if (state[6] + 1 < j3) {
					state[6]++;
					if (shadowSprite != null
							&& state[6] == (shadowSprite.length << 1) / 3) {
					}
				} else if (!game.paused) {
					state[6] = 0;
					flag = true;
				} else {
					finished = true;
				}
				if (state[6] < frames[state[7]].length) {
					// Reloads the speed multiplier from the new frame's data.
					applyTarget(state[7], state[6], 0);
				}
				game.dirtyFlags |= 1;
				flag2 = true;
			}
		}
		switch (state[10]) {
		// Idle: counts down slot 4. At each loop end, units of kind above 1 ask the AI for a next
		// move.
		case 0:
			if (state[4] > 0) {
				state[4]--;
			}
			if (flag) {
				if (kind2 > 1) {
					combat.updateActor(this, 0, 0, kind2);
				}
				finished = true;
			}
			break;

		case 7:
			if (state[4] > 0) {
				state[4]--;
			}
			if (flag && kind2 > 1) {
				combat.updateActor(this, 7, 0, kind2);
			}
			break;

		// Walking. With a path, it heads for the first waypoint; a waypoint within one step,
		// state[22], on both axes counts as reached and is removed.
		case 1:
			if (frames != null) {
				byte byte0 = 0;
				byte abyte0[] = new byte[5];
				short aword0[] = new short[2];
				short aword1[] = null;
				int k = 0;
				if (path != null && path.size() > 0) {
					byte abyte1[] = (byte[]) path.firstElement();
					game.tileToPixel(abyte1[0], abyte1[1], aword0);
					if (Math.abs(vars[0] - aword0[0]) <= state[22]
							&& Math.abs(vars[1] - aword0[1]) <= state[22]) {
						path.removeElement(abyte1);
					} else {
						chooseDirection(abyte0, aword0[0], aword0[1]);
						state[9] = abyte0[0];
						if (enraged) {
							// Walk animations sit at facing + 4, or facing + 28 while enraged.
							state[7] = (byte) (abyte0[4] + 28);
						} else {
							state[7] = (byte) (abyte0[4] + 4);
						}
						state[11] = (byte) (state[7] % 4);
						game.aiController.trackStuck(this);
					}
					// When the path runs out, kind 1 returns to idle, or to action 12 if it was
					// enraged, and the arrival bit of byte0 is set for the AI.
					if (path.size() == 0) {
						if (kind2 == 1) {
							if (enraged) {
								enraged = false;
								setAction(state[9], state[11], 12);
							} else {
								setAction(state[9] % 4, state[11], 0);
							}
						}

						byte0 = 1;
						state[40] = 0;
					}
				} else if (kind2 > 1) {
					// Without a path, AI units walk toward the tile in slots 27 and 28. A -1 there
					// means no target, so the unit idles and the tick ends early.
					if (state[27] == -1 || state[28] == -1) {
						setAction(state[9] % 4, state[11], 0);
						combat.updateActor(this, 1, 1, kind2);
						game.dirtyFlags |= 2;
						return false;
					}

					game.tileToPixel(state[27], state[28], aword0);
					if (Math.abs(vars[0] - aword0[0]) <= state[22]
							&& Math.abs(vars[1] - aword0[1]) <= state[22]) {
						if (kind2 > 1) {
							state[27] = -1;
							state[28] = -1;
							byte0 = 1;
							state[40] = 0;
						}
					} else {
						chooseDirection(abyte0, aword0[0], aword0[1]);
						state[9] = abyte0[0];
						// Kind 10 switches straight to action 61 without setAction, so its
						// animation is not changed here.
						if (((flags >> 4) & 0x3f) == 10) {
							state[10] = 61;
						} else {
							state[7] = (byte) (abyte0[4] + 4);
							state[11] = (byte) (state[7] % 4);
							game.aiController.trackStuck(this);
						}
					}
				}
				// Next position one step along the facing. Collision is checked only when no path
				// is being followed.
				aword1 = game.stepFrom(vars[0], vars[1], state[22], state[9]);
				short word0 = aword1[0];
				short word1 = aword1[1];
				Actor a3 = null;
				if (path == null || path.size() <= 0) {
					a3 = game.actorAt(word0, word1, this, true, null, 3);
				}
				// Kind 1 stops at a frameless blocker and forwards event 4 to a framed one, ending
				// the tick when that script handles it. Other kinds blocked by a framed actor
				// report bit 2 to the AI. Frameless blockers are then ignored, so the move
				// proceeds.
				if (a3 != null && a3 != this) {
					if (kind2 == 1) {
						if (a3.frames == null) {
							return true;
						}
						if (a3.update(4, 0)) {
							return true;
						}
					} else if (a3.frames != null) {
						byte0 |= 2;
						k = 1;
						combat.updateActor(this, 1, byte0, kind2);
					}
					if (a3.frames == null) {
						a3 = null;
					}
				} else if (a3 != null) {
					if (kind2 > 1) {
						byte0 |= 2;
						k = 1;
						combat.updateActor(this, 1, byte0, kind2);
					} else if (game.player.pushDirection >= 0) {
						relocate(state[22] / 2, game.player.pushDirection);
						game.player.pushDirection = -1;
					}
				}
				// The position and tile change only when nothing blocks the step.
				if (a3 == null) {
					vars[0] = word0;
					vars[1] = word1;
					short[] tile = game.toTile(vars[0], vars[1], null, true);
					state[0] = (byte) tile[0];
					state[1] = (byte) tile[1];
					game.dirtyFlags |= 2;
				}
				if (kind2 > 1) {
					if (moving && game.skipping) {
						game.camera.follow(this);
					}
					// The AI is told on even frames, unless a blocked report already went out this
					// tick.
					if (state[6] % 2 == 0 && k == 0) {
						combat.updateActor(this, 1, byte0, kind2);
					}
				}
			}
			break;

		// Repeats the action while the player has charges, spending one per loop.
		case 2:
			flag2 = false;
			if (flag) {
				if (game.player.charges > 0) {
					game.player.charges--;
					game.player.refreshCharges();
					setAction(state[9], state[11], 2);
				} else {
					setAction(state[9], state[11], 0);
				}
			}
			break;

		case 4:
			if (flag && kind2 > 1)
				combat.updateActor(this, 4, 0, kind2);
			break;

		// Death. Slot 46 counts down each tick to drive the overlay in drawBody. At loop end the
		// unit re-runs its spawn setup and, outside scripted scenes, non-player units give loot,
		// experience and kill counts.
		case 5:
			flag2 = false;
			state[46]--;
			if (flag) {
				if (kind2 >= 30 && kind2 <= 32) {
					waypoints = null;
					game.camera.mode = 1;
					game.camera.duration = 15;
					game.actionHandler.addSprite(rightBound, 176, 0, 53, 80, null);
				}
				if (state[13] == 1) {
					state[6] = 4;
				}
				timers[9] = 0;
				timers[11] = 0;
				onSpawn();
				if (state[13] != 1 && !game.scripted) {
					effects.dropLoot(this);
					short exp = vars[14];
					game.player.addExp(exp, false);
					if (((flags >> 4) & 0x3f) == 11
							|| ((flags >> 4) & 0x3f) == 12
							|| ((flags >> 4) & 0x3f) == 13) {
						// Kinds 11 to 13 are the units summoned by action 61, so their death
						// returns one unit to the player's count.
						game.player.lives--;
					}
					state[46] = 0;
					if (((flags >> 4) & 0x3f) == 20
							|| game.mapId == 1
							&& ((flags >> 4) & 0x3f) >= 30
							&& ((flags >> 4) & 0x3f) <= 32) {
						game.eliteKills++;
						game.updateProgress(0, true);
					}
					// Quest kills are counted only for these map and kind pairs; attackTargets
					// uses the same pairs for bonuses[1].
					if (game.mapId == 15 && ((flags >> 4) & 0x3f) == 8
							|| game.mapId == 38
							&& (((flags >> 4) & 0x3f) == 9 || ((flags >> 4) & 0x3f) == 18)
							|| game.mapId == 46
							&& ((flags >> 4) & 0x3f) == 9
							|| game.mapId == 47
							&& ((flags >> 4) & 0x3f) == 18
							|| game.mapId == 48 && ((flags >> 4) & 0x3f) >= 30
							&& ((flags >> 4) & 0x3f) <= 32) {
						game.questKills++;
						game.updateProgress(1, true);
					}
					if (((flags >> 4) & 0x3f) == 2
							|| ((flags >> 4) & 0x3f) == 6
							|| ((flags >> 4) & 0x3f) == 7) {
						game.beastKills++;
						game.updateProgress(2, true);
					}
					if (game.mapId != 139) {
						game.killCount++;
					}
					game.updateProgress(4, true);
				}
				finished = true;
			}
			break;

		case 6:
			flag2 = false;
			if (flag) {
				effects.addSprite(vars[0], vars[1], state[9],
						dropTable[state[44]][3], state[44], this);
				if (state[42] > 0) {
					setAction(state[9], state[11], 9);
				} else {
					setAction(state[9], state[11], 0);
				}
			}
			break;

		// Melee attack. On each frame other than 0, applyTarget mode 1 loads the frame's attack
		// box; bit 1 of its result says a box exists. Damage is dealt only on ticks where a frame
		// advances, so each frame hits once.
		case 3:
			flag2 = false;
			if (state[6] != 0) {
				int i2 = applyTarget(state[7], state[6], 1);
				if ((i2 >> 1 & 1) == 1) {
					short[] aShort1 = new short[4];
					aShort1[0] = (short) (hitOffsets[0] + vars[0]);
					aShort1[1] = (short) (hitOffsets[1] + vars[1]);
					aShort1[2] = (short) (hitOffsets[2] + vars[0]);
					aShort1[3] = (short) (hitOffsets[3] + vars[1]);
					int j1;
					if ((j1 = state[21] * speed) < 2
							|| tick % j1 == 0) {
						attackTargets(aShort1, 3, 0);
					}
				}
			}
			if (flag) {
				if (kind2 > 1) {
					combat.updateActor(this, 3, 0, kind2);
				} else {
					// Animations 44 to 47 end the chain: chainAttack is cleared and the combo step
					// is set to 4.
					if (state[7] >= 44 && state[7] <= 47) {
						game.player.chainAttack = false;
						state[12] = 4;
					}
					if (state[12] != 0 && !game.player.chainAttack) {
						setAction(state[9], state[11], 3);
					} else {
						setAction(state[9], state[11], 0);
					}
				}
				finished = true;
			}
			break;

		// Hurt. A queued knockback runs once, on a frame step that is neither frame 0 nor the
		// wrap. At loop end, zero hit points start the death action with overlay slot 46 set to 4.
		case 8:
			flag2 = false;
			if (state[6] != 0 && !flag && tick == 0 && pendingEffect > 0) {
				switch (pendingEffect) {
				case 1:
					for (int l2 = 0; l2 < 5; l2++) {
						relocate(10, effectArg);
					}
					break;

				case 2:
					hasAura = true;
					for (int l3 = 0; l3 < 5; l3++) {
						relocate(8, effectArg);
					}
					break;
				}
				pendingEffect = 0;
			}
			if (flag) {
				if (hp[0] <= 0) {
					hp[0] = 0;
					state[46] = 4;
					setAction(state[9], state[11], 5);
				} else if (timers[9] <= 0) {
					setAction(state[9], state[11], 0);
					if (kind2 > 1) {
						combat.updateActor(this, 8, 0, kind2);
					}
				} else {
					setAction(state[9], state[11], 0);
				}
				finished = true;
			}
			break;

		// Like the melee attack, but the unit also steps 10 forward along its facing on every
		// frame that has a hit box.
		case 15:
			flag2 = false;
			if (state[6] != 0) {
				int j2 = applyTarget(state[7], state[6], 1);
				if ((j2 >> 1 & 1) == 1) {
					short[] aShort2 = new short[4];
					relocate(10, state[9]);
					aShort2[0] = (short) (hitOffsets[0] + vars[0]);
					aShort2[1] = (short) (hitOffsets[1] + vars[1]);
					aShort2[2] = (short) (hitOffsets[2] + vars[0]);
					aShort2[3] = (short) (hitOffsets[3] + vars[1]);
					int k1;
					if ((k1 = state[21] * speed) < 2
							|| tick % k1 == 0) {
						attackTargets(aShort2, 15, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 16:
			flag2 = false;
			if (state[6] != 0) {
				int k2 = applyTarget(state[7], state[6], 1);
				if ((k2 >> 1 & 1) == 1) {
					short[] aShort3 = new short[4];
					relocate(10, state[9]);
					aShort3[0] = (short) (hitOffsets[0] + vars[0]);
					aShort3[1] = (short) (hitOffsets[1] + vars[1]);
					aShort3[2] = (short) (hitOffsets[2] + vars[0]);
					aShort3[3] = (short) (hitOffsets[3] + vars[1]);
					int l1;
					if ((l1 = state[21] * speed) < 2
							|| tick % l1 == 0) {
						attackTargets(aShort3, 16, 0);
					}
					if (kind2 != 1) {
						game.camera.mode = 1;
						game.camera.duration = 10;
					}
					// When one of its hits set the shield, kind 1 enters action 17. A delay of 0
					// lets frames advance every tick, the camera freezes, and the position is
					// saved in vars[22] and vars[23].
					if (shielded && kind2 == 1) {
						state[21] = 0;
						game.camera.frozen = true;
						combo = 0;
						vars[22] = vars[0];
						vars[23] = vars[1];
						setAction(state[9], state[11], 17);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		// Places a sprite on the player at frame 1. The action restarts at each loop end until
		// combo reaches 3, so it runs four times after entry, then restores the base delay and
		// unfreezes the camera.
		case 17:
			flag2 = false;
			if (state[6] == 1) {
				effects.addSprite(game.player.vars[0], game.player.vars[1], 0, 26, 80, null);
			}
			if (state[6] != 0) {
				int l2 = applyTarget(state[7], state[6], 1);
				if ((l2 >> 1 & 1) == 1) {
					short[] aShort4 = new short[4];
					aShort4[0] = (short) (hitOffsets[0] + vars[0]);
					aShort4[1] = (short) (hitOffsets[1] + vars[1]);
					aShort4[2] = (short) (hitOffsets[2] + vars[0]);
					aShort4[3] = (short) (hitOffsets[3] + vars[1]);
					int j2;
					if ((j2 = state[21] * speed) < 2
							|| tick % j2 == 0) {
						attackTargets(aShort4, 17, 0);
					}
				}
			}
			if (flag) {
				if (combo >= 3) {
					game.camera.frozen = false;
					state[21] = state[31];
					setAction(state[9], state[11], 0);
				} else {
					combo++;
					setAction(state[9], state[11], 17);
				}
			}
			break;

		case 18:
			flag2 = false;
			if (state[6] != 0) {
				int i3 = applyTarget(state[7], state[6], 1);
				if ((i3 >> 1 & 1) == 1) {
					short[] aShort5 = new short[4];
					aShort5[0] = (short) (hitOffsets[0] + vars[0]);
					aShort5[1] = (short) (hitOffsets[1] + vars[1]);
					aShort5[2] = (short) (hitOffsets[2] + vars[0]);
					aShort5[3] = (short) (hitOffsets[3] + vars[1]);
					int k2;
					if ((k2 = state[21] * speed) < 2
							|| tick % k2 == 0) {
						attackTargets(aShort5, 18, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 19:
			flag2 = false;
			if (state[6] != 0) {
				int j3 = applyTarget(state[7], state[6], 1);
				if ((j3 >> 1 & 1) == 1) {
					short[] aShort6 = new short[4];
					aShort6[0] = (short) (hitOffsets[0] + vars[0]);
					aShort6[1] = (short) (hitOffsets[1] + vars[1]);
					aShort6[2] = (short) (hitOffsets[2] + vars[0]);
					aShort6[3] = (short) (hitOffsets[3] + vars[1]);
					int l2;
					if ((l2 = state[21] * speed) < 2
							|| tick % l2 == 0) {
						attackTargets(aShort6, 19, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 20:
			flag2 = false;
			if (state[6] != 0) {
				int k3 = applyTarget(state[7], state[6], 1);
				if ((k3 >> 1 & 1) == 1) {
					short[] aShort7 = new short[4];
					aShort7[0] = (short) (hitOffsets[0] + vars[0]);
					aShort7[1] = (short) (hitOffsets[1] + vars[1]);
					aShort7[2] = (short) (hitOffsets[2] + vars[0]);
					aShort7[3] = (short) (hitOffsets[3] + vars[1]);
					int i3;
					if ((i3 = state[21] * speed) < 2
							|| tick % i3 == 0) {
						attackTargets(aShort7, 20, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 21:
			flag2 = false;
			if (state[6] != 0) {
				int l3 = applyTarget(state[7], state[6], 1);
				if ((l3 >> 1 & 1) == 1) {
					short[] aShort8 = new short[4];
					aShort8[0] = (short) (hitOffsets[0] + vars[0]);
					aShort8[1] = (short) (hitOffsets[1] + vars[1]);
					aShort8[2] = (short) (hitOffsets[2] + vars[0]);
					aShort8[3] = (short) (hitOffsets[3] + vars[1]);
					int j3;
					if ((j3 = state[21] * speed) < 2
							|| tick % j3 == 0) {
						attackTargets(aShort8, 21, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 22:
			flag2 = false;
			if (state[6] != 0) {
				int i4 = applyTarget(state[7], state[6], 1);
				if ((i4 >> 1 & 1) == 1) {
					short[] aShort9 = new short[4];
					aShort9[0] = (short) (hitOffsets[0] + vars[0]);
					aShort9[1] = (short) (hitOffsets[1] + vars[1]);
					aShort9[2] = (short) (hitOffsets[2] + vars[0]);
					aShort9[3] = (short) (hitOffsets[3] + vars[1]);
					int k3;
					if ((k3 = state[21] * speed) < 2
							|| tick % k3 == 0) {
						attackTargets(aShort9, 22, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 23:
			flag2 = false;
			if (state[6] != 0) {
				int j4 = applyTarget(state[7], state[6], 1);
				if ((j4 >> 1 & 1) == 1) {
					short[] aShort10 = new short[4];
					aShort10[0] = (short) (hitOffsets[0] + vars[0]);
					aShort10[1] = (short) (hitOffsets[1] + vars[1]);
					aShort10[2] = (short) (hitOffsets[2] + vars[0]);
					aShort10[3] = (short) (hitOffsets[3] + vars[1]);
					int l3;
					if ((l3 = state[21] * speed) < 2
							|| tick % l3 == 0) {
						attackTargets(aShort10, 23, 0);
					}
				}
				// After its own hits, casts skill row 25 on every actor marked with the aura by
				// skill 23 and clears the mark.
				for (int k4 = 0; k4 < game.actors.size(); k4++) {
					Actor actor = (Actor) game.actors.elementAt(k4);
					if (actor.hasAura) {
						state[44] = 25;
						game.actionHandler.addSprite(actor.vars[0], actor.vars[1], 0, dropTable[state[44]][3], state[44],
								this);
						actor.hasAura = false;
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		// At loop end fills the player's energy; the flag argument to gainEnergy forces a gain of
		// 100.
		case 24:
			flag2 = false;
			if (flag) {
				((Actor) game.player).gainEnergy((short) 0, true);
				setAction(state[9], state[11], 0);
			}
			break;

		case 25:
			flag2 = false;
			if (flag) {
				if (kind2 != 1) {
					state[44] = 2;
				}
				effects.addSprite(vars[0], vars[1], 0,
						dropTable[state[44]][3], state[44], this);
				setAction(state[9], state[11], 0);
			}
			break;

		// Area push. Each actor within 8 columns and 10rows, on the other side and passing
		// isMelee, is set to idle, gets timers[9] = 10 and moves one step of 8 on each axis, with
		// the direction chosen by which side it stands on.
		case 26:
			flag2 = false;
			if (state[6] != 0) {
				int l4;
				if ((l4 = state[21] * speed) < 2 || tick % l4 == 0) {
					for (int i5 = 0; i5 < game.actors.size(); i5++) {
						Actor actor1 = (Actor) game.actors.elementAt(i5);
						if (Math.abs(actor1.state[0] - state[0]) < 8
								&& Math.abs(actor1.state[1] - state[1]) < 10
								&& getKind() != actor1.getKind()
								&& isMelee(actor1)) {
							if (actor1.state[7] != 0) {
								actor1.setAction(actor1.state[9],
										actor1.state[11], 0);
							}
							actor1.timers[9] = 10;
							if (actor1.state[0] - state[0] < 0) {
								actor1.relocate(8, 1);
							} else if (actor1.state[0] - state[0] > 0) {
								actor1.relocate(8, 3);
							}
							if (actor1.state[1] - state[1] < 0) {
								actor1.relocate(8, 0);
							} else if (actor1.state[1] - state[1] > 0) {
								actor1.relocate(8, 2);
							}
						}
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 27:
			flag2 = false;
			if (state[6] != 0) {
				int j5 = applyTarget(state[7], state[6], 1);
				if ((j5 >> 1 & 1) == 1) {
					short[] aShort11 = new short[4];
					aShort11[0] = (short) (hitOffsets[0] + vars[0]);
					aShort11[1] = (short) (hitOffsets[1] + vars[1]);
					aShort11[2] = (short) (hitOffsets[2] + vars[0]);
					aShort11[3] = (short) (hitOffsets[3] + vars[1]);
					int i5;
					if ((i5 = state[21] * speed) < 2
							|| tick % i5 == 0) {
						attackTargets(aShort11, 27, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 28:
			flag2 = false;
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		// Sets the shared slowMode each tick and leaves it while charge is 0.
		case 29:
			flag2 = false;
			slowMode = true;
			if (charge > 0) {
				setAction(state[9], state[11], 29);
			} else {
				slowMode = false;
				setAction(state[9], state[11], 0);
			}
			break;

		// Kind 1 with no charge ends at once. Otherwise, at loop end, it goes back to action 29
		// while ammo remains.
		case 30:
			flag2 = false;
			if (kind2 == 1 && charge == 0) {
				slowMode = false;
				setAction(state[9], state[11], 0);
			}
			if (flag) {
				if (ammo == 0) {
					slowMode = false;
					setAction(state[9], state[11], 0);
				} else {
					setAction(state[9], state[11], 29);
				}
			}
			break;

		// Mode 2 skips both attacking filters in attackTargets, so every reachable target is hit,
		// with fixed damage.
		case 31:
			flag2 = false;
			if (state[6] != 0) {
				int k5 = applyTarget(state[7], state[6], 1);
				if ((k5 >> 1 & 1) == 1) {
					short[] aShort12 = new short[4];
					aShort12[0] = (short) (hitOffsets[0] + vars[0]);
					aShort12[1] = (short) (hitOffsets[1] + vars[1]);
					aShort12[2] = (short) (hitOffsets[2] + vars[0]);
					aShort12[3] = (short) (hitOffsets[3] + vars[1]);
					int j5;
					if ((j5 = state[21] * speed) < 2
							|| tick % j5 == 0) {
						attackTargets(aShort12, 31, 2);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 34:
			flag2 = false;
			if (flag) {
				setAction(state[9], state[11], 35);
			}
			break;

		case 35:
			flag2 = false;
			if (state[6] != 0) {
				int l5 = applyTarget(state[7], state[6], 1);
				if ((l5 >> 1 & 1) == 1) {
					short[] aShort13 = new short[4];
					// Drops 24 pixels while above y = 120, then rebuilds the waypoints toward the
					// anchor from the new spot.
					if (vars[1] < 120) {
						vars[1] += 24;
					}
					waypoints = new int[pathSteps][2];
					for (int k6 = 0; k6 < waypoints.length; k6++) {
						for (int j6 = 0; j6 < waypoints[k6].length; j6++) {
							waypoints[k6][j6] = 0;
						}
					}

					byte byte1 = computeDistance();
					int aint3[];
					for (int i6 = 0; i6 < 6; i6++) {
						if (i6 == 0) {
							aint3 = stepPath(vars[0], vars[1], anchorX, anchorY, vars[0],
									vars[1], byte1);
						} else {
							aint3 = stepPath(vars[0], vars[1], anchorX, anchorY,
									waypoints[i6 - 1][0], waypoints[i6 - 1][1], byte1);
						}
						waypoints[i6][0] = aint3[0];
						waypoints[i6][1] = aint3[1];
					}

					aShort13[0] = (short) (hitOffsets[0] + vars[0]);
					aShort13[1] = (short) (hitOffsets[1] + vars[1]);
					aShort13[2] = (short) (hitOffsets[2] + vars[0]);
					aShort13[3] = (short) (hitOffsets[3] + vars[1]);
					int j1;
					if ((j1 = state[21] * speed) < 2
							|| tick % j1 == 0) {
						attackTargets(aShort13, 35, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 36);
			}
			break;

		case 36:
			flag2 = false;
			if (state[6] != 0) {
				// Rises 12 pixels per frame while more than 12 below topBound, rebuilding
				// waypoints each time.
				if (vars[1] > topBound + 12) {
					vars[1] -= 12;
				}
				waypoints = new int[pathSteps][2];
				for (int l6 = 0; l6 < waypoints.length; l6++) {
					for (int k7 = 0; k7 < waypoints[l6].length; k7++) {
						waypoints[l6][k7] = 0;
					}
				}

				byte byte2 = computeDistance();
				int aint4[];
				for (int j7 = 0; j7 < 6; j7++) {
					if (j7 == 0) {
						aint4 = stepPath(vars[0], vars[1], anchorX, anchorY, vars[0],
								vars[1], byte2);
					} else {
						aint4 = stepPath(vars[0], vars[1], anchorX, anchorY,
								waypoints[j7 - 1][0], waypoints[j7 - 1][1], byte2);
					}
					waypoints[j7][0] = aint4[0];
					waypoints[j7][1] = aint4[1];
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 37:
			flag2 = false;
			if (flag) {
				setAction(state[9], state[11], 38);
			}
			break;

		case 38:
			flag2 = false;
			// Launches the projectile from 5 pixels above this unit toward the player's position
			// at that moment.
			if (flag) {
				targetX = vars[0];
				targetY = (short) (vars[1] - 5);
				destX = game.player.vars[0];
				destY = game.player.vars[1];
				moveToTarget = true;
				setAction(state[9], state[11], 0);
			}
			break;

		case 45:
			flag2 = false;
			if (state[6] != 0) {
				int k7 = applyTarget(state[7], state[6], 1);
				if ((k7 >> 1 & 1) == 1) {
					short[] aShort14 = new short[4];
					aShort14[0] = (short) (hitOffsets[0] + vars[0]);
					aShort14[1] = (short) (hitOffsets[1] + vars[1]);
					aShort14[2] = (short) (hitOffsets[2] + vars[0]);
					aShort14[3] = (short) (hitOffsets[3] + vars[1]);
					int k6;
					if ((k6 = state[21] * speed) < 2
							|| tick % k6 == 0) {
						attackTargets(aShort14, 45, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 46:
			flag2 = false;
			if (state[6] != 0) {
				int l7 = applyTarget(state[7], state[6], 1);
				if ((l7 >> 1 & 1) == 1) {
					short[] aShort15 = new short[4];
					aShort15[0] = (short) (hitOffsets[0] + vars[0]);
					aShort15[1] = (short) (hitOffsets[1] + vars[1]);
					aShort15[2] = (short) (hitOffsets[2] + vars[0]);
					aShort15[3] = (short) (hitOffsets[3] + vars[1]);
					int j7;
					if ((j7 = state[21] * speed) < 2
							|| tick % j7 == 0) {
						attackTargets(aShort15, 46, 0);
					}
				}
			}
			if (flag) {
				game.camera.mode = 1;
				game.camera.duration = 20;
				setAction(state[9], state[11], 0);
			}
			break;

		case 47:
			flag2 = false;
			if (flag) {
				// Moves onto the player's column, 20 pixels below the player when the player's y
				// is at most 192, otherwise 20 above.
				vars[0] = game.player.vars[0];
				if (game.player.vars[1] <= 192) {
					vars[1] = (short) (game.player.vars[1] + 20);
				} else {
					vars[1] = (short) (game.player.vars[1] - 20);
				}
				setAction(state[9], state[11], 48);
			}
			break;

		case 48:
			flag2 = false;
			if (state[6] != 0) {
				int k8 = applyTarget(state[7], state[6], 1);
				if ((k8 >> 1 & 1) == 1) {
					short[] aShort16 = new short[4];
					aShort16[0] = (short) (hitOffsets[0] + vars[0]);
					aShort16[1] = (short) (hitOffsets[1] + vars[1]);
					aShort16[2] = (short) (hitOffsets[2] + vars[0]);
					aShort16[3] = (short) (hitOffsets[3] + vars[1]);
					int l7;
					if ((l7 = state[21] * speed) < 2
							|| tick % l7 == 0) {
						attackTargets(aShort16, 48, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		// Starts a 30-tick player cooldown and moves on to action 50 with skill row 19.
		case 49:
			flag2 = false;
			if (flag) {
				game.player.cooldown = 30;
				state[44] = 19;
				setAction(state[9], state[11], 50);
			}
			break;

		case 50:
			flag2 = false;
			if (game.player.cooldown > 0) {
				// Casts skill rows 19 and 20 once, on the tick the cooldown reads 29, and idles
				// once it reaches 0.
				if (game.player.cooldown == 29) {
					for (int l8 = 0; l8 < 2; l8++) {
						effects.addSprite(vars[0], vars[1], state[9],
								dropTable[state[44] + l8][3], state[44] + l8, this);
					}
				}
			} else {
				setAction(state[9], state[11], 0);
			}
			break;

		case 51:
			flag2 = false;
			attacking = true;
			state[44] = 21;
			// While the player's goldBonus is positive, every value divisible by 5 drops two
			// sprites around the player, offset by `random(400) - 200` on each axis.
			if (game.player.goldBonus > 0) {
				if (game.player.goldBonus % 5 == 0) {
					for (int i9 = 0; i9 < 2; i9++) {
						effects.addSprite(game.player.vars[0] + game.random(400) - 200,
								game.player.vars[1] + game.random(400) - 200,
								state[9], dropTable[state[44]][3],
								state[44], this);
					}
				}
			} else {
				attacking = false;
				setAction(state[9], state[11], 0);
			}
			break;

		case 53:
			flag2 = false;
			state[44] = 22;
			// Casts at the three bonus values 50, 30 and 10 and idles when the bonus runs out.
			if (game.player.expBonus > 0) {
				if (game.player.expBonus == 50) {
					effects.addSprite(vars[0] - 30, vars[1] - 89, state[9],
							dropTable[state[44]][3], state[44], this);
				}
				if (game.player.expBonus == 30) {
					effects.addSprite(vars[0] - 30, vars[1] - 89, state[9],
							dropTable[state[44]][3], state[44], this);
				}
				if (game.player.expBonus == 10) {
					effects.addSprite(vars[0] - 30, vars[1] - 89, state[9],
							dropTable[state[44]][3], state[44], this);
				}
			} else {
				setAction(state[9], state[11], 0);
			}
			break;

		case 55:
			flag2 = false;
			if (state[6] != 0) {
				int j9 = applyTarget(state[7], state[6], 1);
				if ((j9 >> 1 & 1) == 1) {
					short[] aShort17 = new short[4];
					aShort17[0] = (short) (hitOffsets[0] + vars[0]);
					aShort17[1] = (short) (hitOffsets[1] + vars[1]);
					aShort17[2] = (short) (hitOffsets[2] + vars[0]);
					aShort17[3] = (short) (hitOffsets[3] + vars[1]);
					int i9;
					if ((i9 = state[21] * speed) < 2
							|| tick % i9 == 0) {
						attackTargets(aShort17, 55, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 57:
			flag2 = false;
			break;

		case 58:
			flag2 = false;
			if (state[6] != 0) {
				int k9 = applyTarget(state[7], state[6], 1);
				if ((k9 >> 1 & 1) == 1) {
					short[] aShort18 = new short[4];
					aShort18[0] = (short) (hitOffsets[0] + vars[0]);
					aShort18[1] = (short) (hitOffsets[1] + vars[1]);
					aShort18[2] = (short) (hitOffsets[2] + vars[0]);
					aShort18[3] = (short) (hitOffsets[3] + vars[1]);
					int j9;
					if ((j9 = state[21] * speed) < 2
							|| tick % j9 == 0) {
						attackTargets(aShort18, 58, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 61:
			flag2 = false;
			if (flag) {
				int l9;
				// Summons one of three units, weighted by `random(10)` against 3 and 6, and counts
				// it in the player's lives.
				if ((l9 = game.random(10)) < 3) {
					game.actionHandler.spawnUnit(11, 9, 9, state[0], state[1], 15, true);
				} else if (l9 < 6) {
					game.actionHandler.spawnUnit(12, 10, 10, state[0], state[1], 16, true);
				} else {
					game.actionHandler.spawnUnit(13, 11, 11, state[0], state[1], 17, true);
				}
				game.player.lives++;
				setAction(state[9], state[11], 0);
			}
			break;

		case 62:
			flag2 = false;
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 63:
			flag2 = false;
			if (state[6] != 0) {
				int i10 = applyTarget(state[7], state[6], 1);
				if ((i10 >> 1 & 1) == 1) {
					short[] aShort19 = new short[4];
					aShort19[0] = (short) (hitOffsets[0] + vars[0]);
					aShort19[1] = (short) (hitOffsets[1] + vars[1]);
					aShort19[2] = (short) (hitOffsets[2] + vars[0]);
					aShort19[3] = (short) (hitOffsets[3] + vars[1]);
					int k9;
					if ((k9 = state[21] * speed) < 2
							|| tick % k9 == 0) {
						attackTargets(aShort19, 63, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 5);
			}
			break;

		case 65:
			flag2 = false;
			if (flag) {
				targetX = vars[0];
				targetY = (short) (vars[1] - 5);
				destX = game.player.vars[0];
				destY = game.player.vars[1];
				moveToTarget = true;
				setAction(state[9], state[11], 0);
			}
			break;

		case 67:
			flag2 = false;
			state[44] = 22;
			// Only frame 4 fires: three sprites in a diagonal line, mirrored to the left for
			// facings 0 and 3.
			if (state[6] == 4) {
				short[] aShort20 = new short[4];
				aShort20[0] = (short) (hitOffsets[0] + vars[0]);
				aShort20[1] = (short) (hitOffsets[1] + vars[1]);
				aShort20[2] = (short) (hitOffsets[2] + vars[0]);
				aShort20[3] = (short) (hitOffsets[3] + vars[1]);
				int l9;
				if ((l9 = state[21] * speed) < 2
						|| tick % l9 == 0) {
					if (state[9] == 0 || state[9] == 3) {
						effects.addSprite(vars[0] - 39, vars[1] - 4,
								state[9], dropTable[state[44]][3],
								state[44], this);
						effects.addSprite(vars[0] - 30, vars[1] - 8,
								state[9], dropTable[state[44]][3],
								state[44], this);
						effects.addSprite(vars[0] - 21, vars[1] - 12,
								state[9], dropTable[state[44]][3],
								state[44], this);
					} else {
						effects.addSprite(vars[0] + 39, vars[1] - 4,
								state[9], dropTable[state[44]][3],
								state[44], this);
						effects.addSprite(vars[0] + 30, vars[1] - 8,
								state[9], dropTable[state[44]][3],
								state[44], this);
						effects.addSprite(vars[0] + 21, vars[1] - 12,
								state[9], dropTable[state[44]][3],
								state[44], this);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 69:
			flag2 = false;
			// Kind 1 gains fury and others gain guard. These raise the counter chance in
			// attackTargets while positive.
			if (flag) {
				if (kind2 == 1) {
					fury = 400;
				} else {
					guard = 500;
				}
				setAction(state[9], state[11], 0);
			}
			break;

		case 70:
			flag2 = false;
			if (flag) {
				effects.addSprite(game.player.vars[0], game.player.vars[1], 0,
						dropTable[state[44]][3], state[44], this);
				setAction(state[9], state[11], 0);
			}
			break;

		case 71:
			flag2 = false;
			if (state[6] != 0) {
				int k10 = applyTarget(state[7], state[6], 1);
				if ((k10 >> 1 & 1) == 1) {
					short[] aShort21 = new short[4];
					aShort21[0] = (short) (hitOffsets[0] + vars[0]);
					aShort21[1] = (short) (hitOffsets[1] + vars[1]);
					aShort21[2] = (short) (hitOffsets[2] + vars[0]);
					aShort21[3] = (short) (hitOffsets[3] + vars[1]);
					int i10;
					if ((i10 = state[21] * speed) < 2
							|| tick % i10 == 0) {
						attackTargets(aShort21, 71, 0);
					}
				}
			}
			// Ends in the death action 5 after clearing triggered.
			if (flag) {
				triggered = false;
				setAction(state[9], state[11], 5);
			}
			break;

		case 72:
			flag2 = false;
			effects.addSprite(game.player.vars[0], game.player.vars[1], 0, 25, 80, null);
			break;

		case 73:
			flag2 = false;
			if (state[6] != 0) {
				int l10 = applyTarget(state[7], state[6], 1);
				if ((l10 >> 1 & 1) == 1) {
					short[] aShort22 = new short[4];
					aShort22[0] = (short) (hitOffsets[0] + vars[0]);
					aShort22[1] = (short) (hitOffsets[1] + vars[1]);
					aShort22[2] = (short) (hitOffsets[2] + vars[0]);
					aShort22[3] = (short) (hitOffsets[3] + vars[1]);
					int j10;
					if ((j10 = state[21] * speed) < 2
							|| tick % j10 == 0) {
						attackTargets(aShort22, 73, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 74:
			flag2 = false;
			if (state[6] != 0) {
				int i11 = applyTarget(state[7], state[6], 1);
				if ((i11 >> 1 & 1) == 1) {
					short[] aShort23 = new short[4];
					aShort23[0] = (short) (hitOffsets[0] + vars[0]);
					aShort23[1] = (short) (hitOffsets[1] + vars[1]);
					aShort23[2] = (short) (hitOffsets[2] + vars[0]);
					aShort23[3] = (short) (hitOffsets[3] + vars[1]);
					int rate;
					if ((rate = state[21] * speed) < 2
							|| tick % rate == 0) {
						attackTargets(aShort23, 74, 0);
					}
				}
			}
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 75:
			flag2 = false;
			if (flag) {
				targetX = vars[0];
				targetY = (short) (vars[1] - 5);
				destX = game.player.vars[0];
				destY = game.player.vars[1];
				moveToTarget = true;
				setAction(state[9], state[11], 0);
			}
			break;

		// Holds until slot 42 drops to 0.
		case 9:
			flag2 = false;
			if (flag) {
				if (state[42] <= 0) {
					setAction(state[9], state[11], 0);
				}
			}
			break;

		case 10:
			flag2 = false;
			if (flag) {
				setAction(state[9], state[11], 0);
			}
			break;

		case 11:
			flag2 = true;
			if (canAct(kind2)) {
				return true;
			}
			break;

		case 12:
			flag2 = false;
			break;

		default:
			break;
		}
		// Player hook runs after the action, except in scripted scenes and while timers[9] is
		// active.
		if (state[13] == 1 && !game.scripted && timers[9] <= 0) {
			onTick(arg, flag2);
		}
		// Countdown started elsewhere; reaching zero restores the unit with reset.
		if (vars[2] > 0) {
			vars[2]--;
			if (vars[2] <= 0) {
				reset();
			}
		}
		return false;
	}

	/**
	 * Energy gain is 4 + damage / ((player level + 1) × 6). With damage 240 at level 9 that is 4 +
	 * 4 = 8. Skill row 10 gives a (2 × level + 5)% chance of +1. Purchase state 2 doubles the
	 * gain, and the gauge caps at 100 without purchase, otherwise 200.
	 */
	private void gainEnergy(short damage, boolean flag) {
		short word0 = (short) (4 + damage / ((game.player.state[5] + 1) * 6));
		if (game.player.dropTable[10][1] > 0) {
			byte byte1 = (byte) ((game.player.dropTable[10][1] << 1) + 5);
			if (game.random(100) < byte1)
				word0++;
		}
		if (ScreenUtil.purchased[0] == 2) {
			word0 = (short) (word0 << 1);
		}
		if (flag) {
			word0 = 100;
		}
		vars[20] += word0;
		if (ScreenUtil.purchased[0] == 0) {
			if (vars[20] >= 100) {
				vars[20] = 100;
			}
		} else if (vars[20] >= 200) {
			vars[20] = 200;
		}
	}

	/**
	 * Hits every actor on the other side that is active, not immune and whose body box meets
	 * aShort; skill selects the damage formula. Mode 0 hits only targets that are not attacking,
	 * mode 1 only attacking ones, and any other mode hits both. A counter or dodge ends the whole
	 * loop, so later actors are not hit on that call.
	 */
	private void attackTargets(short[] aShort, int skill, int mode) {
		byte abyte0[] = new byte[5];
		for (int i3 = 0; i3 < game.actors.size(); i3++) {
			int kind = (flags >> 4) & 0x3f;
			Actor actor1 = (Actor) game.actors.elementAt(i3);
			if (!actor1.isInactive(true)
					&& getKind() != actor1.getKind()
					&& (kind == 1 || game.player.counter <= 0)
					&& (!shielded || actor1.state[41] != state[13])
					&& (mode != 0 || !actor1.attacking)
					&& (mode != 1 || actor1.attacking)
					&& actor1.state[10] != 17
					&& (actor1.state[10] != 16 || kind != 1)
					&& actor1.state[10] != 11
					&& actor1.state[10] != 12
					&& actor1.state[10] != 31
					&& actor1.state[10] != 27
					&& actor1.state[10] != 28
					&& actor1.state[10] != 34
					&& actor1.state[10] != 47
					&& actor1.state[10] != 48
					&& actor1.state[10] != 67
					&& actor1.state[10] != 71
					&& actor1.canReach(aShort)) {
				// A multiplier of 10 is a normal hit and 20 a critical hit.
				int i4 = 10;
				int j4 = game.random(100);
				actor1.timers[11] = 0;
				int j3 = 0;
				if (actor1 != game.player
						&& game.player.equipment[0][4] % 3 == 0
						&& game.player.equipment[0][4] > 0) {
					j3 = (game.player.equipment[0][4] / 3 + 1) * 5;
				}
				// Crit when `random(100)` is below tier + vars[8] / 20 + timers[0] + the weapon
				// bonus. For example, tier 5, vars[8] = 100 and timers[0] = 3 give a threshold of
				// 13.
				if (j4 < tier + vars[8] / 20
						+ timers[0] + j3) {
					i4 = 20;
				}
				int k4 = i4;
				if (kind == 1) {
					// Player roll: minimum = atk / 2 + atk × vars[7] / 1300 + vars[7] / 3, maximum
					// = atk / 2 + atk + vars[7] / 3. With atk 100 and vars[7] = 30, that gives 62
					// to 160.
					vars[10] = (short) (vars[21]
							/ 2 + (vars[21] * vars[7])
							/ 1300 + vars[7] / 3);
					vars[11] = (short) (vars[21]
							/ 2 + vars[21] + vars[7] / 3);
					short word0 = (short) (vars[10] + game
							.random((vars[11] - vars[10]) + 1));
					// The target's vars[12] removes that percent of the roll, then skill row 3
					// adds 2 × level percent.
					actor1.vars[13] = (short) (word0 - (word0 * actor1.vars[12]) / 100);
					actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] << 1)
							* game.player.dropTable[3][1] / 100);
					if (game.player.equipment[0][4] % 3 == 1) {
						int l4 = game.player.equipment[0][4] / 3;
						actor1.vars[13] += (short) ((actor1.vars[13]
								* (l4 + 2) * 5) / 100);
					}
					// Each active bonus adds 2 × value × bonus / 100 for the matching kinds and
					// maps, the same groups that update counts as kills.
					if (game.bonuses[0][1] == 1
							&& (((actor1.flags >> 4) & 0x3f) == 20 || game.mapId == 1
									&& ((actor1.flags >> 4) & 0x3f) >= 30
									&& ((actor1.flags >> 4) & 0x3f) <= 32)) {
						actor1.vars[13] += (short) (((actor1.vars[13] << 1) * game.bonuses[0][0])
								/ 100);
					}
					if (game.bonuses[1][1] == 1
							&& (game.mapId == 15
									&& ((actor1.flags >> 4) & 0x3f) == 8
									|| game.mapId == 38
									&& (((actor1.flags >> 4) & 0x3f) == 9 || ((actor1.flags >> 4) & 0x3f) == 18)
									|| game.mapId == 46
									&& ((actor1.flags >> 4) & 0x3f) == 9
									|| game.mapId == 47
									&& ((actor1.flags >> 4) & 0x3f) == 18 || game.mapId == 48
									&& ((actor1.flags >> 4) & 0x3f) >= 30 && ((actor1.flags >> 4) & 0x3f) <= 32)) {
						actor1.vars[13] += (short) (((actor1.vars[13] << 1) * game.bonuses[1][0])
								/ 100);
					}
					if (game.bonuses[2][1] == 1
							&& (((actor1.flags >> 4) & 0x3f) == 2
							|| ((actor1.flags >> 4) & 0x3f) == 6
							|| ((actor1.flags >> 4) & 0x3f) == 7)) {
						actor1.vars[13] += (short) (((actor1.vars[13] << 1) * game.bonuses[2][0])
								/ 100);
					}
					if (game.bonuses[4][1] == 1) {
						actor1.vars[13] += (short) (((actor1.vars[13] << 1) * game.bonuses[4][0])
								/ 100);
					}
					if (game.mapId == 139) {
						actor1.vars[13] = (short) Math.min(actor1.vars[13] * 200, Short.MAX_VALUE);
					}
					// Applies the crit multiplier, capped at Short.MAX_VALUE before the cast so
					// the short cannot wrap.
					actor1.vars[13] = (short) Math.min((actor1.vars[13] * k4) / 10, Short.MAX_VALUE);
					if (actor1.vars[13] < 0) {
						actor1.vars[13] = 0;
					}
				} else {
					short word1 = (short) (vars[10] + game
							.random((vars[11] - vars[10]) + 1));
					// Non-player roll, minus a fifth of the target's vars[9], then reduced by
					// (vars[8] + vars[12]) per thousand, then by 2 × level percent from the
					// player's skill row 0.
					actor1.vars[13] = (short) (word1 - actor1.vars[9] / 5 - ((word1 - actor1.vars[9] / 5) * (actor1.vars[8] + actor1.vars[12])) / 1000);
					actor1.vars[13] = (short) (actor1.vars[13] - (actor1.vars[13] << 1)
							* game.player.dropTable[0][1] / 100);
					actor1.vars[13] = (short) ((actor1.vars[13] * k4) / 10);
					if (actor1.vars[13] < 0) {
						actor1.vars[13] = 0;
					}
				}
				// Basic attack. The player gains energy from the damage, animations 24 to 27 queue
				// knockback in direction state[7] − 24, and timers[4] returns that percent of the
				// damage as healing up to the maximum.
				if (skill == 3) {
					if (kind == 1) {
						gainEnergy(actor1.vars[13], false);
						if (state[7] >= 24
								&& state[7] <= 27
								&& isMelee(actor1)) {
							actor1.pendingEffect = 1;
							actor1.effectArg = (byte) (state[7] - 24);
						}
					}
					if (timers[4] > 0) {
						hp[0] += (actor1.vars[13] * timers[4]) / 100;
						if (hp[0] > hp[1]) {
							hp[0] = hp[1];
						}
					}
				} else if (skill == 15) {
					// Skill formulas scale the damage by (base + player skill level) / divisor,
					// then add the player's vars[8] / 4000 share. Skill 15 at level 2 turns 100
					// into 60, plus 60 × vars[8] / 4000.
					shielded = true;
					actor1.vars[13] = (short) ((actor1.vars[13] * (10 + game.player.dropTable[1][1])) / 20);
					actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
				} else if (skill == 16) {
					shielded = true;
					actor1.vars[13] = (short) ((actor1.vars[13] * (4 + game.player.dropTable[5][1])) / 20);
					actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
				} else if (skill == 17) {
					actor1.vars[13] = (short) ((actor1.vars[13] * (4 + game.player.dropTable[5][1])) / 20);
					actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
				} else if (skill == 18) {
					actor1.vars[13] = (short) ((actor1.vars[13] * (4 + game.player.dropTable[8][1])) / 20);
					actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					if (isMelee(actor1)) {
						actor1.timers[9] = (byte) (2 + 3 * game.player.dropTable[8][1]);
					}
				} else if (skill == 19) {
					if (kind == 1) {
						actor1.vars[13] = (short) ((actor1.vars[13] * (10 + game.player.dropTable[6][1])) / 20);
						actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					} else {
						actor1.vars[13] = (short) ((actor1.vars[13] * (10 + game.player.dropTable[6][1])) / 10);
						actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					}
				} else if (skill == 20) {
					if (kind == 1) {
						actor1.vars[13] = (short) ((actor1.vars[13] * (10 + game.player.dropTable[7][1])) / 10);
						actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					} else {
						actor1.vars[13] = (short) ((actor1.vars[13] * (10 + game.player.dropTable[7][1])) / 10);
						actor1.vars[13] = (short) ((actor1.vars[13] << 1) + (actor1.vars[13] * game.player.vars[8]) / 4000);
					}
					if (game.random(100) < 20 + (game.player.dropTable[7][1] << 1)
							&& isMelee(actor1)) {
						actor1.timers[11] = 50;
					}
				} else if (skill == 21) {
					if (kind == 1) {
						actor1.vars[13] = (short) ((actor1.vars[13] * (8 + game.player.dropTable[11][1])) / 5);
						actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					} else {
						actor1.vars[13] = (short) ((actor1.vars[13] * (8 + game.player.dropTable[11][1])) / 2);
						actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					}
					if (isMelee(actor1)) {
						actor1.pendingEffect = 1;
						if (kind == 1) {
							actor1.effectArg = (byte) (state[7] - 76);
						} else {
							actor1.effectArg = (byte) (state[7] - 24);
						}
					}
				} else if (skill == 22) {
					if (kind == 1) {
						actor1.vars[13] = (short) ((actor1.vars[13] * (6 + game.player.dropTable[9][1])) / 10);
						actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					} else {
						actor1.vars[13] = (short) ((actor1.vars[13] * (6 + game.player.dropTable[9][1])) / 10);
						actor1.vars[13] = (short) ((actor1.vars[13] << 1) + (actor1.vars[13] * game.player.vars[8]) / 4000);
					}
					if (game.random(100) < 30 + game.player.dropTable[9][1] * 10
							&& isMelee(actor1)) {
						actor1.timers[11] = 50;
					}
				} else if (skill == 23) {
					actor1.vars[13] = (short) ((actor1.vars[13] * (100 + 15 * game.player.dropTable[13][1])) / 100);
					actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
					shielded = true;
					actor1.hasAura = true;
					if (isMelee(actor1)) {
						actor1.pendingEffect = 2;
						actor1.effectArg = (byte) (state[7] - 76);
					}
				} else if (skill == 26) {
					actor1.vars[13] = -1;
				} else if (skill == 27) {
					actor1.vars[13] = (short) ((actor1.vars[13] * (3 + 2 * game.player.dropTable[14][1])) / 10);
					actor1.vars[13] = (short) (actor1.vars[13] + (actor1.vars[13] * game.player.vars[8]) / 4000);
				} else if (skill == 31) {
					actor1.vars[13] = (short) (500 + 10 * game.player.state[5]);
					k4 = 10;
				} else if (skill == 35) {
					actor1.pendingEffect = 1;
					if (kind == 1) {
						actor1.effectArg = (byte) (state[7] - 12);
					}
				} else if (skill == 45) {
					actor1.pendingEffect = 1;
					actor1.vars[13] = (short) (actor1.vars[13] << 1);
					actor1.effectArg = (byte) (state[7] - 24);
					actor1.timers[9] = 20;
				} else if (skill == 73) {
				} else if (skill == 74) {
					actor1.vars[13] = (short) (actor1.vars[13] << 2);
					actor1.timers[11] = 120;
				} else if (skill == 46) {
					actor1.vars[13] = (short) ((actor1.vars[13] * 3) / 2);
					actor1.timers[9] = 30;
				} else if (skill == 48) {
					actor1.timers[9] = 30;
				} else if (skill == 55) {
					actor1.timers[9] = 20;
				} else if (skill == 58) {
				} else if (skill == 71) {
				} else if (skill == 63) {
					if (((flags >> 4) & 0x3f) == 12) {
						actor1.timers[13] = 80;
					}
					if (((flags >> 4) & 0x3f) == 13) {
						game.player.regenTimer = 0;
						actor1.timers[11] = 100;
					}
					if (((flags >> 4) & 0x3f) == 15) {
						actor1.timers[12] = 80;
					}
				}
				// Counter. A kind-1 target with fury, or a kind-4 target with guard, or either
				// with timers[1] set, can answer a basic attack with action 28. The chance is 30 +
				// timers[1] while fury or guard is active, else timers[1].
				if (((actor1.flags >> 4) & 0x3f) == 1
						&& (actor1.fury > 0 || actor1.timers[1] > 0)
						&& game.random(100) < (actor1.fury > 0 ? 30 + actor1.timers[1] : (int) actor1.timers[1])
						&& skill == 3) {
					actor1.chooseDirection(abyte0, vars[0], vars[1]);
					actor1.setAction(abyte0[4], abyte0[4], 28);
					return;
				}
				if (((actor1.flags >> 4) & 0x3f) == 4
						&& (actor1.guard > 0 || actor1.timers[1] > 0)
						&& game.random(100) < (actor1.guard > 0 ? 30 + actor1.timers[1] : (int) actor1.timers[1])
						&& skill == 3) {
					actor1.chooseDirection(abyte0, vars[0], vars[1]);
					actor1.setAction(abyte0[4], abyte0[4], 28);
					return;
				}
				// Dodge. In slowMode, a target with ammo spends one and steps back 10 opposite its
				// facing. Kinds 6 and 7 dodge with 30% and 40% only when the attacker faces the
				// direction opposite theirs.
				if (slowMode && actor1.ammo > 0 || ((actor1.flags >> 4) & 0x3f) == 6 || ((actor1.flags >> 4) & 0x3f) == 7) {
					if (((actor1.flags >> 4) & 0x3f) != 6 && ((actor1.flags >> 4) & 0x3f) != 7) {
						actor1.ammo--;
						actor1.chooseDirection(abyte0, vars[0], vars[1]);
						actor1.relocate(10,
								actor1.state[11] % 4 + 2 > 3 ? (int) (byte) (actor1.state[11] % 4 - 2)
										: (int) (byte) (actor1.state[11] % 4 + 2));
						actor1.setAction(abyte0[4], abyte0[4], 30);
						return;
					}
					// direction opposite to the one the target faces
					byte byte1 = actor1.state[11] % 4 + 2 > 3 ? (byte) (actor1.state[11] % 4 - 2)
							: (byte) (actor1.state[11] % 4 + 2);
					int l1;
					if (((actor1.flags >> 4) & 0x3f) == 6) {
						l1 = 30;
					} else {
						l1 = 40;
					}
					if (game.random(100) < l1 && skill == 3 && state[9] == byte1) {
						actor1.chooseDirection(abyte0, vars[0], vars[1]);
						actor1.relocate(10, byte1);
						actor1.setAction(abyte0[4], abyte0[4], 30);
						return;
					}
				}
				if (kind == 1) {
					game.player.hitCount++;
					game.player.hitCountTimer = 20;
				}
				if (kind == 1 && game.player.equipment[0][4] % 3 == 2 && skill == 3) {
					// Addition binds before the shift, so this is (enchant / 3 + 1) × 2 percent
					// life drain: enchant 5 gives 4%, with at least 1 point.
					int i2 = game.player.equipment[0][4] / 3 + 1 << 1;
					short word2;
					if ((word2 = (short) ((actor1.vars[13] * i2) / 100)) <= 0) {
						word2 = 1;
					}
					game.player.hp[0] += word2;
					if (game.player.hp[0] > game.player.hp[1]) {
						game.player.hp[0] = game.player.hp[1];
					}
				}
				// Shown damage stays within 0 to 9999.
				if (actor1.vars[13] < 0) {
					actor1.vars[13] = 0;
				}
				if (actor1.vars[13] > 9999) {
					actor1.vars[13] = 9999;
				}
				if (actor1.state[39] == 1) {
					actor1.state[39] = 2;
				}
				// Targets in the listed actions keep acting. Others face the attacker, enter hurt
				// action 8 and may get statuses from this actor's timers 2, 3 and 6 used as
				// percent chances.
				if (actor1.state[10] != 18
						&& actor1.state[10] != 19
						&& actor1.state[10] != 20
						&& actor1.state[10] != 21
						&& actor1.state[10] != 22
						&& actor1.state[10] != 23
						&& actor1.state[10] != 24
						&& actor1.state[10] != 25
						&& actor1.state[10] != 70
						&& actor1.state[10] != 26
						&& actor1.state[10] != 69
						&& actor1.state[10] != 35
						&& actor1.state[10] != 36
						&& actor1.state[10] != 37
						&& actor1.state[10] != 38
						&& actor1.state[10] != 75
						&& actor1.state[10] != 46
						&& actor1.state[10] != 49
						&& actor1.state[10] != 50
						&& actor1.state[10] != 53
						&& actor1.state[10] != 51
						&& actor1.state[10] != 55
						&& actor1.state[10] != 74) {
					actor1.chooseDirection(abyte0, vars[0], vars[1]);
					actor1.setAction(abyte0[4], abyte0[4], 8);
					if (timers[2] > 0 && game.random(100) < timers[2] && isMelee(actor1)) {
						actor1.timers[9] = game.statusDurations[2];
					}
					if (timers[3] > 0 && game.random(100) < timers[3] && isMelee(actor1)) {
						actor1.timers[11] = game.statusDurations[0];
					}
					if (timers[6] > 0 && game.random(100) < timers[6] && isMelee(actor1)) {
						actor1.timers[10] = game.statusDurations[0];
					}
					actor1.state[42] = 0;
				}
				actor1.hp[0] -= actor1.vars[13];
				// At zero hit points the target still enters action 8, which turns into death at
				// its loop end.
				if (actor1.hp[0] <= 0) {
					actor1.hp[0] = 0;
					actor1.state[42] = 0;
					actor1.setAction(abyte0[4], abyte0[4], 8);
				}
				// Units with state[13] above 1 drive the boss bar. The first hit in a game latches
				// bossInfoShown and loads the stats and name; later hits refresh only the same
				// boss.
				if (actor1.state[13] > 1) {
					if (!game.bossInfoShown) {
						game.bossInfoShown = true;
						game.player.bossBarTimer = 30;
						game.player.bossStats[0] = actor1.hp[1];
						game.player.bossStats[1] = actor1.hp[0];
						game.player.bossStats[2] = actor1.state[5];
						game.player.bossStats[3] = actor1.state[13];
						game.player.bossStats[4] = actor1.state[24];
						String[] as = { "" };
						ScreenUtil.lookup(game.screen.actorData, actor1.sourceId, 0, 0, as, false);
						game.player.bossName = as[0];
					} else if (actor1.state[13] == game.player.bossStats[3]) {
						game.player.bossBarTimer = 30;
						game.player.bossStats[1] = actor1.hp[0];
					}
				}
				actor1.state[41] = state[13];
				// The second field is the lifetime, taken from the length of element 1 of the
				// chosen digit set; update counts it down and drawBody offsets by it.
				short[] ftmp = { actor1.vars[13],
						k4 > 10 ? (short) ((short[]) game.screen.critDigits.elementAt(1)).length
								: (short) ((short[]) game.screen.damageDigits.elementAt(1)).length,
						(short) k4 };
				actor1.floats.addElement(ftmp);

				if (k4 > 10) { // critical hit
					actor1.state[43] = 6;
					actor1.state[45] = 4;
				} else {
					actor1.state[43] = 5;
					actor1.state[45] = 0;
				}
			}
		}
	}

	/**
	 * Reads the packed data word of the given frame. Mode 0 sets speed from bits 26 to 29. Mode 1
	 * loads the attack box from the box index in bits 13 to 25, and mode 2 loads the body box from
	 * bits 0 to 12. The result is 1, 2 or 4, or 0 if nothing was loaded.
	 */
	private int applyTarget(int animIndex, int frameOffset, int mode) {
		hitOffsets[0] = hitOffsets[1] = hitOffsets[2] = hitOffsets[3] = 0;
		int i;
		if ((i = game.screen.frameData(frames[animIndex][frameOffset])) == -1) {
			return 0;
		}
		int result = 0;
		int k1;
		switch (mode) {
		case 0:
			speed = (byte) ((i >> 26) & 0xf);
			result = 1;
			break;

		case 1:
			if ((k1 = game.screen.boxData((i >> 13) & 0x1fff)) != 0) {
				// Each packed byte stores an offset plus 128: a byte of 0x88 gives 8 and 0x78
				// gives −8.
				hitOffsets[0] = (byte) ((byte) (k1 >>> 24) - 128);
				hitOffsets[1] = (byte) ((byte) (k1 >> 16) - 128);
				hitOffsets[2] = (byte) ((byte) (k1 >> 8) - 128);
				hitOffsets[3] = (byte) ((byte) k1 - 128);
				result = 2;
			}
			break;

		case 2:
			if ((k1 = game.screen.boxData(i & 0x1fff)) != 0) {
				rangeBox[0] = (byte) ((byte) (k1 >>> 24) - 128);
				rangeBox[1] = (byte) ((byte) (k1 >> 16) - 128);
				rangeBox[2] = (byte) ((byte) (k1 >> 8) - 128);
				rangeBox[3] = (byte) ((byte) k1 - 128);
				result = 4;
			}
			break;
		}
		return result;
	}

	/**
	 * Moves one step of the given size in the given direction only if no actor occupies the target
	 * point; otherwise it does nothing.
	 */
	private void relocate(int relocationType, int direction) {
		short[] t = game.stepFrom(vars[0], vars[1], relocationType, direction);
		short x = t[0];
		short y = t[1];
		Actor actor;
		if ((actor = game.actorAt(x, y, this, true, null, 3)) == null) {
			vars[0] = x;
			vars[1] = y;
			t = game.toTile(vars[0], vars[1], null, true);
			state[0] = (byte) t[0];
			state[1] = (byte) t[1];
		}
	}

	/**
	 * Restores a unit to full health and idle, clearing its queues, status timers 8 to 13 and the
	 * spark. It needs the full layout, since it clears events, floats and timers. On map 2, kinds
	 * 4, 5, 14 and 15 first wait for their partner kinds 17, 19 and 3 to no longer be ready, then
	 * move to a fixed tile with a sprite.
	 */
	void reset() {
		int i = (flags >> 4) & 0x3f;
		if (game.mapId == 2) {
			if (i == 4) {
				for (int j = 0; j < game.actors.size(); j++) {
					Actor actor = (Actor) game.actors.elementAt(j);
					int k = (actor.flags >> 4) & 0x3f;
					if (k == 17 && actor.ready) {
						return;
					}
				}

				short[] aShort = new short[2];
				game.tileToPixel(5, 9, aShort);
				game.actionHandler.addSprite(aShort[0], aShort[1], 0, 53, 80, null);
				state[0] = 7;
				state[1] = 10;
				game.tileToPixel(state[0], state[1], vars);
			} else if (i == 5) {
				for (int k = 0; k < game.actors.size(); k++) {
					Actor actor1 = (Actor) game.actors.elementAt(k);
					int l = (actor1.flags >> 4) & 0x3f;
					if (l == 19 && actor1.ready) {
						return;
					}
				}
				short[] aShort1 = new short[2];
				game.tileToPixel(21, 9, aShort1);
				game.actionHandler.addSprite(aShort1[0], aShort1[1], 0, 53, 80, null);
				state[0] = 19;
				state[1] = 10;
				game.tileToPixel(state[0], state[1], vars);
			} else if (i == 14 || i == 15) {
				for (int l = 0; l < game.actors.size(); l++) {
					Actor actor2 = (Actor) game.actors.elementAt(l);
					int i1 = (actor2.flags >> 4) & 0x3f;
					if (i1 == 3 && actor2.ready) {
						return;
					}
				}

				short[] aShort2 = new short[2];
				game.tileToPixel(13, 8, aShort2);
				game.actionHandler.addSprite(aShort2[0], aShort2[1], 0, 53, 80, null);
				if (i == 14) {
					state[0] = 11;
					state[1] = 9;
					game.tileToPixel(state[0], state[1], vars);
				} else if (i == 15) {
					state[0] = 15;
					state[1] = 9;
					game.tileToPixel(state[0], state[1], vars);
				}
			}
		}
		// The base delay and step come back from slots 31 and 32, undoing any timed slow or haste.
		hp[0] = hp[1];
		vars[4] = vars[6];
		moving = false;
		path.removeAllElements();
		events.removeAllElements();
		floats.removeAllElements();
		for (int j1 = 0; j1 < 6; j1++)
			timers[j1 + 8] = 0;

		state[43] = 0;
		state[21] = state[31];
		state[22] = state[32];
		setAction(state[9], state[11], 0);
		game.dirtyFlags |= 2;
	}

	protected final void selectPattern(int movementPattern, int offsetPattern) {
		wander(movementPattern);
	}

	/**
	 * Patterns 30 to 32 set the anchor and the box the unit roams; other values keep the previous
	 * box. Each call moves one random-walk step and rebuilds the waypoints toward the anchor.
	 */
	public final void wander(int pattern) {
		switch (pattern) {
		case 30:
			anchorX = 96;
			anchorY = 8;
			rightBound = 100;
			bottomRight = 120;
			topBound = 48;
			bottomBound = 68;
			break;

		case 31:
			anchorX = 176;
			anchorY = 8;
			rightBound = 176;
			bottomRight = 196;
			topBound = 64;
			bottomBound = 84;
			break;

		case 32:
			anchorX = 256;
			anchorY = 8;
			rightBound = 266;
			bottomRight = 286;
			topBound = 48;
			bottomBound = 68;
			break;
		}
		Random random = new Random();
		// A burst starts with 0 to 9 ticks and per-axis steps from nextInt() % 3, that is −2 to 2.
		// It counts down, then ends, and the next call starts a new burst.
		if (!wandering) {
			wandering = true;
			moveTimer = (byte) java.lang.Math.abs(random.nextInt() % 10);
			dirX = random.nextInt() % 3;
			dirY = random.nextInt() % 3;
		} else if (moveTimer > 0) {
			moveTimer--;
		} else {
			wandering = false;
		}
		// Outside the box, a step pointing further out is reversed and lengthened by one: a dirX
		// of −2 left of rightBound becomes 3.
		if (vars[0] < rightBound) {
			if (dirX < 0) {
				dirX = -dirX + 1;
			}
		} else if (vars[0] > bottomRight) {
			if (dirX > 0) {
				dirX = -dirX - 1;
			}
		}
		if (vars[1] < topBound) {
			if (dirY < 0) {
				dirY = -dirY + 1;
			}
		} else if (vars[1] > bottomBound) {
			if (dirY > 0) {
				dirY = -dirY - 1;
			}
		}
		vars[0] += dirX;
		vars[1] += dirY;
		waypoints = new int[pathSteps][2];
		for (int i = 0; i < waypoints.length; i++) {
			for (int j = 0; j < waypoints[i].length; j++) {
				waypoints[i][j] = 0;
			}
		}

		byte byte0 = computeDistance();
		int aint1[];
		for (int k = 0; k < pathSteps; k++) {
			if (k == 0) {
				aint1 = stepPath(vars[0], vars[1], anchorX, anchorY, vars[0],
						vars[1], byte0);
			} else {
				aint1 = stepPath(vars[0], vars[1], anchorX, anchorY,
						waypoints[k - 1][0], waypoints[k - 1][1], byte0);
			}
			waypoints[k][0] = aint1[0];
			waypoints[k][1] = aint1[1];
		}
	}

	// integer square root of the squared distance to the anchor, split into path steps
	private byte computeDistance() {
		// Runs Newton's method on the squared distance minus one until the guess repeats. A
		// distance of 50 (squared 2500) settles at 50, and 50 / 6 gives a step of 8. Squares below
		// 3 give 1, which divides to 0, and a negative square gives 0.
		int squared = (vars[0] - anchorX) * (vars[0] - anchorX)
				+ (vars[1] - anchorY) * (vars[1] - anchorY);
		int n = squared;
		int root;
		if (squared < 0) {
			root = 0;
		} else if (n >= 3) {
			n--;
			int guess = n;
			for (int previous = 0; guess != previous; previous = guess, guess = (guess + n / previous + 1) / 2) {
			}
			root = guess;
		} else {
			root = 1;
		}
		return (byte) (root / pathSteps);
	}

	/**
	 * Moves (curX, curY) one step along the line from (fromX, fromY) to (toX, toY) on the axis
	 * with the larger span, snapping to the end when closer than a step. The other axis is
	 * interpolated in hundredths. From (126, 48) to (96, 8) with step 8, y becomes 40 and x = 3200
	 * × 30 / 40 / 100 + 96 = 120.
	 */
	private static int[] stepPath(int fromX, int fromY, int toX, int toY, int curX, int curY, int step) {
		int x;
		int y;
		if (java.lang.Math.abs(toY - fromY) < java.lang.Math.abs(toX - fromX)) {
			if (java.lang.Math.abs(toX - curX) < step) {
				x = toX;
				y = toY;
			} else {
				if (toX < fromX) {
					step = -step;
				}
				x = curX + step;
				if (fromY != toY) {
					y = (100 * (x - toX) * (fromY - toY) / (fromX - toX) + toY * 100) / 100;
				} else {
					y = fromY;
				}
			}
		} else if (java.lang.Math.abs(toY - curY) < step) {
			x = toX;
			y = toY;
		} else {
			if (toY < fromY) {
				step = -step;
			}
			y = curY + step;
			if (fromX != toX) {
				x = 100 * (y - toY) * (fromX - toX) / (fromY - toY) / 100 + toX;
			} else {
				x = fromX;
			}
		}
		return (new int[] {
				x, y
		});
	}

	/**
	 * Same line stepping as stepPath, without snapping to the end. A step toward a smaller
	 * coordinate is −8 whatever step is passed; toward a larger coordinate the given step is used.
	 */
	public static short[] stepTowards(int fromX, int fromY, int toX, int toY, int curX, int curY, int step) {
		int x;
		int y;
		if (java.lang.Math.abs(toY - fromY) < java.lang.Math.abs(toX - fromX)) {
			if (toX < fromX) {
				step = -8;
			}
			x = curX + step;
			if (fromY != toY) {
				y = (100 * (x - toX) * (fromY - toY) / (fromX - toX) + toY * 100) / 100;
			} else {
				y = fromY;
			}
		} else {
			if (toY < fromY) {
				step = -8;
			}
			y = curY + step;
			if (fromX != toX) {
				x = 100 * (y - toY) * (fromX - toX) / (fromY - toY) / 100 + toX;
			} else {
				x = fromX;
			}
		}
		return (new short[] {
				(short) x, (short) y
		});
	}

	/**
	 * Returns false for kind codes 8, 9, 18, 30, 31 and 32 and true for every other kind.
	 * Knockback and status effects apply only when it is true.
	 */
	private static boolean isMelee(Actor actor1) {
		if (((actor1.flags >> 4) & 0x3f) != 8 && ((actor1.flags >> 4) & 0x3f) != 9 && ((actor1.flags >> 4) & 0x3f) != 18
				&& ((actor1.flags >> 4) & 0x3f) != 30 && ((actor1.flags >> 4) & 0x3f) != 31 && ((actor1.flags >> 4) & 0x3f) != 32) {
			return true;
		} else {
			return false;
		}
	}

}
