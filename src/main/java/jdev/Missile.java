/*
 * Drives one pooled projectile or spell effect. setup places it with a frame set, a kind and a
 * damage roll. update advances its animation and then either steps it along its path or, when its
 * range is zero, holds it in place and hit-tests the current frame's box. render draws the current
 * frame offset by the viewport. Hits go through hitTarget, which filters targets and decides per
 * kind whether the missile survives, then applyDamage computes the number, crit, HP loss and
 * boss-bar data. state[3] is both the animation row and the liveness marker: -1 means free, and
 * state[4] holds the kind that every method switches on.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public final class Missile
{
	/**
	 * Byte slots: 0-1 tile, 2 speed, 3 animation row or -1 when free, 4 kind, 5 frame within the
	 * row, 7 end-on-last-row flag, 8 travel direction, 12 alliance, 13 hit id, 14 hit-test enable.
	 */
	protected byte[] state;
	/**
	 * Short slots: 0-1 world position, 2 range (0 means stationary), 3 distance travelled, 4
	 * rolled damage.
	 */
	protected short[] stats;
	
	private short[][] frames;
	private int flags;
	private Game game;
	private Actor owner;
	private byte[] hitBox;
	
	protected byte[] extra;
	/**
	 * Update counter, wrapped below 126 so the byte never overflows.
	 */
	private byte tick;
	/**
	 * Delay multiplier read from frame data; reset to 1 by every fetchOffsets call.
	 */
	private byte rate;
	/**
	 * Used only by kind 23: the spawn point and the player's position at firing time.
	 */
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	
	public Missile(Game game)
	{
		this.game = game;
		
		// -1 in slot 3 keeps a new instance inactive until setup runs.
		state = new byte[15];
		state[3] = -1;
		rate = 1;
		
		hitBox = new byte[4];
		extra = new byte[4];
		stats = new short[5];
	}
	
	/**
	 * Resets every per-shot slot so a pooled instance carries nothing over, then applies
	 * kind-specific range, speed and damage. The damage rolls read owner.vars[10] and vars[11] as
	 * a min-max pair, so every kind the switch handles except 80 dereferences the owner.
	 */
	final void setup(int x, int y, short[][] frames, int flags, int level, int direction, int sourceId, Actor owner, int hitId)
	{
		this.flags = flags;
		this.frames = frames;
		this.owner = owner;
		
		stats[3] = 0;
		stats[0] = (short)x;
		stats[1] = (short)y;
		
		if(this.owner != null) state[10] = this.owner.dropTable[sourceId][1];
		// Speed comes from bits 10-15 of flags, e.g. flags 0x1C00 gives 7.
		state[2] = (byte)((flags >> 10) & 63);
		// Slot 8 keeps the travel direction; slot 3 is the animation row, which single-row kinds
		// reset to 0 below.
		state[8] = state[3] = (byte)direction;
		
		// sourceId 80 overrides the level, so the missile takes the no-hit path.
		if(sourceId == 80) state[4] = 80;
		else state[4] = (byte)level;
		
		state[5] = 0;
		state[6] = 0;
		state[9] = 1;
		state[7] = 0;
		state[11] = 0;
		state[12] = 0;
		
		tick = 0;
		rate = 1;
		extra[0] = 0;
		extra[1] = 0;
		extra[2] = 0;
		extra[3] = 0;
		
		state[13] = (byte)hitId;
		state[14] = 1;
		stats[4] = 0;
		
		// Part 2 fills extra from frame 0 of row 0.
		fetchOffsets(0, 0, 2);
		
		// Missiles of player-side owners are marked allied, so the hit test skips player-side
		// actors.
		if(this.owner != null)
			if(this.owner.state[13] == 1) state[12] = 1;
		
		ScreenUtil.lookup(game.screen.skillData, sourceId, 2, 0, null, false);
		
		switch(state[4])
		{
			case 22:
				stats[4] = (short)((this.owner.vars[10] << 1) + (game.random(this.owner.vars[11] - this.owner.vars[10] + 1) << 1));
		
				stats[2] = 72;
				state[2] = 8;
				state[7] = 0;
				
				// Moves the spawn point to the owner's edge along the direction: with width 20 and
				// an x step of 1, the missile starts 10 pixels ahead, and odd directions also lift
				// it by a third of the height.
				if(state[8] % 2 != 0) stats[1] -= this.owner.height / 3;
				stats[0] += (short)((Game.DIRECTIONS[state[8]][0] * this.owner.width) / 2);
				if(state[8] != 0) stats[1] += (Game.DIRECTIONS[state[8]][1] * this.owner.height) / 2;
				
				state[3] = 0;
				state[11] = 1;
				
				break;
				
			case 23:
				stats[4] = (short)(this.owner.vars[10] + game.random(this.owner.vars[11] - this.owner.vars[10] + 1));
				stats[2] = 1200;
				state[7] = 0;
				startX = stats[0];
				startY = stats[1];
				endX = game.player.vars[0];
				endY = game.player.vars[1];
				state[3] = 0;
				state[2] = 6;
				state[11] = 1;
				break;
				
			case 25:		
				if(this.owner == game.player)
				{
					// Player casts rewrite the owner's min and max: vars[21] 100 and vars[7] 130
					// give min 50 + 10 + 43 = 103 and max 50 + 100 + 43 = 193.
					this.owner.vars[10] = (short)(this.owner.vars[21] / 2 +
							(this.owner.vars[21] * this.owner.vars[7]) / 1300 + this.owner.vars[7] / 3);
					this.owner.vars[11] = (short)(this.owner.vars[21] / 2 + this.owner.vars[21] + this.owner.vars[7] / 3);
					// The roll is scaled by (5 + dropTable[13][1]) / 5, so a value of 5 doubles
					// it, and then raised by vars[8]/4000 of itself.
					stats[4] = (short)
					(((this.owner.vars[10] + game.random(this.owner.vars[11] - this.owner.vars[10] + 1)) * (5 + game.player.dropTable[13][1])) / 5);									
					stats[4] += (stats[4] * game.player.vars[8]) / 4000;
				}
				else stats[4] = (short)(this.owner.vars[11] + (game.random(this.owner.vars[11] - this.owner.vars[10]) << 1));
				
				// Range 0 makes update treat this kind as stationary.
				stats[2] = 0;
				state[7] = 0;
				state[3] = 0;
				state[11] = 0;
				
				break;
				
			case 28:
				this.owner.vars[10] = (short)(this.owner.vars[21] / 2 + (this.owner.vars[21] *
								this.owner.vars[7]) / 1300 + this.owner.vars[7] / 3);
				this.owner.vars[11] = (short)(this.owner.vars[21] / 2 + this.owner.vars[21] + this.owner.vars[7] / 3);
				
				stats[2] = 1200;
				state[7] = 0;
				state[11] = 0;
				
				if(this.owner == game.player)																	
				{
					// The player roll is scaled by (40 + dropTable[2][1]) / 2, then doubled with
					// the vars[8]/4000 share added; other owners use a flat 100.
					stats[4] = (short)(((this.owner.vars[10] + game.random(this.owner.vars[11] - this.owner.vars[10] + 1)) *
								(40 + game.player.dropTable[2][1])) / 2);
					stats[4] = (short)((stats[4] << 1) + (stats[4] * game.player.vars[8]) / 4000);
				}
				else stats[4] = 100;
				
				break;
				
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
				stats[2] = 0;
				state[7] = 0;
				state[3] = 0;
				state[11] = 0;
				stats[4] = (short)(this.owner.vars[10] + game.random(this.owner.vars[11] - this.owner.vars[10] + 1));
				break;
				
			case 80:
				stats[2] = 0;
				state[7] = 0;
				// Kind 80 never hit-tests.
				state[14] = 0;
				break;
		}
		
		short[] coordinates = game.toTile(stats[0], stats[1], null, true);
		state[0] = (byte)coordinates[0];
		state[1] = (byte)coordinates[1];
	}
	
	/**
	 * Runs once per game tick. A freed missile only releases its owner; otherwise the animation
	 * advances and one of three paths follows: ending on the last row, a stationary frame hit
	 * test, or stepwise flight.
	 */
	final void update()
	{
		// destroy projectile
		
		if(state[3] == -1)
		{
			owner = null;
			game.dirtyFlags |= 2;
			
			return;
		}
		
		boolean animationEnded = false;
		
		// reduce animation frames to some rate
		
		if(state[3] >= 0 && frames != null)
		{
			++tick;
			tick %= 126;
			
			// The low four flag bits give the base delay. Below 2 the frame advances every update;
			// otherwise it advances every delay*rate updates, e.g. delay 3 and rate 2 advance once
			// in 6.
			int delay = flags & 15;
		
			if(delay < 2 || tick % (delay * rate) == 0)
			{
				tick = 0;
				
				// Wrapping to frame 0 marks the end of one play of the row.
				if(state[5] + 1 < frames[state[3]].length) ++state[5];
				else
				{
					state[5] = 0;
					animationEnded = true;
				}
				
				// Reloads rate for the new frame.
				fetchOffsets(state[3], state[5], 0);
				
				game.dirtyFlags |= 1;
			}
		}
		
		// animation ended
		
		if(state[3] == frames.length - 1 && state[7] == 1)
		{
			if(animationEnded)
			{
				game.dirtyFlags |= 2;
				
				state[3] = -1;
				
				return;
			}
		}
		else if(stats[2] == 0)
		{			
			if(animationEnded)
			{
				// A positive owner.state[42] counts remaining repeats: each finished effect uses
				// one and spawns the next at the owner's position.
				if(owner != null)
					if(owner.state[42] > 0)
					{
						--owner.state[42];
						game.actionHandler.addSprite(owner.vars[0], owner.vars[1], owner.state[9], owner.dropTable[owner.state[44]][3], 1, owner);
					}
				
				// Clears the dead marks that kind 27 hits set, so hitTarget accepts those actors
				// again.
				for(int i = 0; i < game.actors.size(); ++i)
				{
					Actor actor = (Actor)game.actors.elementAt(i);
					actor.dead = false;
				}
				
				// Kind 28 stays alive past the end of its animation.
				if(state[4] != 28)
				{
					game.dirtyFlags |= 2;
					
					state[3] = -1;
					return;
				}
			}
			else
			{
				// Kinds 13 and 11 open dialog modes 4 and 6 on frames 7 and 1; the check repeats
				// on every update spent on that frame.
				if(state[4] == 13)
				{
					if(state[5] == 7)
					{
						game.dialog.active = (byte)1;
						game.dialog.mode = (byte)4;
					}
				}
				
				else if(state[4] == 11)
				{
					if(state[5] == 1)
					{
						game.dialog.active = (byte)1;
						game.dialog.mode = (byte)6;
					}
				}
				
				// Tests for hits only when the current frame has a hit box: part 1 returns 2,
				// which sets bit 1.
				if(state[4] != 80)
					if(state[14] == 1)
						if(((fetchOffsets(state[3], state[5], 1) >> 1) & 1) == 1)
						{
							// Hit box offsets are relative to the missile, so they are shifted
							// into world space.
							short[] box =
							{
								(short)(hitBox[0] + stats[0]),
								(short)(hitBox[1] + stats[1]),
								(short)(hitBox[2] + stats[0]),
								(short)(hitBox[3] + stats[1]),
							};
							
							for(int i = 0; i < game.actors.size(); ++i)
							{
								Actor actor = (Actor)game.actors.elementAt(i);
	
								if(actor.dirty)
								{
									int allied;
									
									if(actor.state[13] == 1) allied = 1;
									else allied = 0;
									
									// Stamping state[41] with the hit id stops one wave from
									// hitting the same actor again on later frames.
									if(!actor.isInactive(true))
										if(allied != state[12])
											if(actor.state[41] != state[13])
												if(actor.canReach(box))
													if(actor.frames != null)
													{
														hitTarget(actor, owner);
														actor.state[41] = state[13];
													}
								}
							}
							
							return;
						}
				
				return;
			}
		}
		else
		{
			// Flight ends once distance reaches range: speed 8 and range 72 allow 9 steps.
			if(stats[3] >= stats[2])
			{
				state[3] = -1;
				return;
			}
			
			int steps = 3;
			
			short next[];
			short x;
			short y;
			
			// Kind 23 moves 8 pixels along the start-to-end line and passes 1 instead of 3 as the
			// actorAt step count.
			if(state[4] == 23)
			{
				next = Actor.stepTowards(startX, startY, endX, endY, stats[0], stats[1], 8);
				
				steps = 1;
			}
			else next = game.stepFrom(stats[0], stats[1], state[2], state[8]);
			// Distance grows by the speed slot even for kind 23, whose step is 8.
			stats[3] += state[2];
			
			x = next[0];
			y = next[1];
			
			Actor actor = game.actorAt(x, y, owner, true, this, steps);
			
			// Touching its own owner frees the missile; any other actor takes the hit.
			if(actor != null)
				if(actor != owner) hitTarget(actor, owner);
				else if(actor != null) state[3] = -1;
			
			// Advances only when nothing was found, so a hit leaves the missile at its previous
			// position.
			if(actor == null)
			{
				stats[0] = x;
				stats[1] = y;
				
				short[] coordinates = game.toTile(stats[0], stats[1], null, true);
				
				state[0] = (byte)coordinates[0];
				state[1] = (byte)coordinates[1];
				
				game.dirtyFlags |= 2;
			}
		}
	}
	
	/**
	 * Filters the target, then decides per kind whether damage applies and whether the missile is
	 * freed. Kinds 21, 25 and 36-40 keep going after a hit; 22, 23, 27 and 28 are freed; 80 is
	 * freed without damage; any other kind does nothing.
	 */
	private void hitTarget(Actor actor, Actor source)
	{
		if(actor != null)
		{
			// While game.player.counter is positive, the player cannot be hit.
			if(game.player.counter > 0)
				if(actor == game.player)
					return;
			
			// Actors in these state[10] modes are skipped; && binds tighter than ||, so mode 16 is
			// skipped only for non-player actors.
			if(actor.state[10] == 17 || (actor.state[10] == 16) && actor != game.player
					|| actor.state[10] == 11 || actor.state[10] == 12
						|| actor.state[10] == 31 || actor.state[10] == 27 || actor.state[10] == 28 || actor.state[10] == 34
							|| actor.state[10] == 47 || actor.state[10] == 48 || actor.state[10] == 67 || actor.state[10] == 71) return;
			
			if(actor.dead) return;
			
			byte[] direction = new byte[5];
			// Slot 4 of the chosen direction is derived from the owner's position and passed to
			// applyDamage.
			actor.chooseDirection(direction, owner.vars[0], owner.vars[1]);
			
			switch(state[4])
			{
				case 22:
					if(actor.attacking) return;
				
					applyDamage(actor, direction[4], (short)0, source);
					
					state[3] = -1;
					
					break;
					
				case 23:
					if(actor.attacking) return;
				
					applyDamage(actor, direction[4], (short)0, source);
					
					state[3] = -1;
					
					break;
					
				case 21:
				case 25:
				case 36:
				case 37:
				case 38:
				case 39:
					if(actor.attacking) return;
				
					applyDamage(actor, direction[4], (short)0, source);
					return;
					
				case 28:
					if(actor.attacking) return;
				
					applyDamage(actor, direction[4], (short)0, source);
						
					state[3] = -1;
					
					break;
					
				case 27:
					// The dead mark blocks further hits until a stationary effect finishes;
					// passing piercing 1 skips the vars[12] reduction for player attackers.
					actor.dead = true;
					
					applyDamage(actor, direction[4], (short)1, source);
					
					state[3] = -1;
					
					break;
					
				case 40:
					applyDamage(actor, direction[4], (short)0, source);
					return;
					
				case 80:
					state[3] = -1;
					break;
					
				default:
					return;
			}
		}
	}
	
	/**
	 * Screen position is the world position plus viewport slots 6 and 7; the frame index is
	 * clamped to the row's last frame.
	 */
	final void render(Graphics graphics, short[] clip)
	{
		if(state[3] < 0) return;
		
		int x = stats[0] + game.viewport[6];
		int y = stats[1] + game.viewport[7];
		
		game.screen.drawFrame(graphics, frames[state[3]], x, y, ScreenUtil.clamp(state[5], frames[state[3]].length - 1),
					-1, clip, ScreenUtil.anchorMode, ScreenUtil.transformMode);
	}
	
	/**
	 * Unpacks one part of a frame's packed word and returns 1, 2 or 4 for the part found, or 0 if
	 * none. Each call first clears hitBox and sets rate to 1, so only a part-0 call leaves a
	 * frame-specific rate.
	 */
	private int fetchOffsets(int frameIdx, int frameSub, int part)
	{
		hitBox[3] = hitBox[2] = hitBox[1] = hitBox[0] = 0;
		rate = 1;
		
		int offset = game.screen.frameData(frames[frameIdx][frameSub]);
		
		if(offset != -1)
		{
			int values = 0;
			
			switch(part)
			{
				case 0:
					// Bits 26-29 of the frame word hold the rate.
					rate = (byte)((offset >> 26) & 15);
					values = 1;
					break;
					
				case 1:
				{
				 	int frameData;
				 	// Bits 13-25 index the hit box; a zero word means the frame has none.
				 	if((frameData = game.screen.boxData(offset >> 13 & 8191)) != 0)
				 	{
				 		// Each byte is stored excess-128: raw 138 becomes 10 and raw 118 becomes
				 		// -10.
				 		hitBox[0] = (byte)((byte)(frameData >>> 24) - 128);
				 		hitBox[1] = (byte)((byte)(frameData >> 16) - 128);
				 		hitBox[2] = (byte)((byte)(frameData >> 8) - 128);
				 		hitBox[3] = (byte)((byte)frameData - 128);
				 		values = 2;
					}
					
					break;
				}
				case 2:
				{
				 	int frameData;
				 	// Bits 0-12 index the extra box, unpacked the same way.
				 	if((frameData = game.screen.boxData(offset & 8191)) != 0)
				 	{
				 		extra[0] = (byte)((byte)(frameData >>> 24) - 128);
				 		extra[1] = (byte)((byte)(frameData >> 16) - 128);
				 		extra[2] = (byte)((byte)(frameData >> 8) - 128);
				 		extra[3] = (byte)((byte)frameData - 128);
				 		values = 4;
					}
					
					break;
				}
			}
			
			return values;
		}
		
		return 0;
	}
	
	/**
	 * Writes the hit's damage into actor.vars[13], queues it for display and subtracts it from
	 * hp[0]. crit is a multiplier in tenths: 10 is normal and 20 doubles.
	 */
	private void applyDamage(Actor actor, byte direction, short piercing, Actor attacker)
	{
		actor.state[41] = owner.state[13];
	
		int crit = 10;
		int roll = game.random(100);
		int critBonus = 0;
		
		// Against non-player targets, a positive equipment[0][4] divisible by 3 adds crit chance:
		// 6 gives (2 + 1) * 5 = 15.
		if(actor != game.player)
			if(game.player.equipment[0][4] % 3 == 0)
				if(game.player.equipment[0][4] > 0)
				{
					critBonus = (game.player.equipment[0][4] / 3 + 1) * 5;
				}
		
		if(roll < attacker.tier + attacker.vars[8] / 20 + attacker.timers[0] + critBonus) crit = 20;

		actor.timers[11] = 0;
		
		if(attacker != game.player)
		{
			// Subtracts a fifth of vars[9], then a per-mille share from vars[8] + vars[12]: damage
			// 100, vars[9] 50 and a sum of 100 give 90 - 9 = 81. A dropTable[0][1] of 5 then takes
			// 8 more, leaving 73.
			actor.vars[13] = (short)(stats[4] -
							actor.vars[9] / 5 - ((stats[4] - actor.vars[9] / 5) *
							(actor.vars[8] + actor.vars[12])) / 1000);
							
			actor.vars[13] = (short)(actor.vars[13] - (actor.vars[13] << 1) * game.player.dropTable[0][1] / 100);
		}
		else
		{
			// Player attacks lose vars[12] percent unless piercing, then gain twice
			// dropTable[3][1] percent.
			if(piercing != 1)
			{
				actor.vars[13] = (short)(stats[4] -
								(stats[4] * actor.vars[12]) / 100);
			}
			else actor.vars[13] = stats[4];
			
			actor.vars[13] = (short)(actor.vars[13] + (actor.vars[13] << 1) * game.player.dropTable[3][1] / 100);
			
			// Remainder 1 adds (level/3 + 2) * 5 percent, e.g. 4 gives 15.
			if(game.player.equipment[0][4] % 3 == 1)
			{
				int levels = game.player.equipment[0][4] / 3;
				
				actor.vars[13] += (short)((actor.vars[13] * (levels + 2) * 5) / 100);
			}
			
			// Each active bonus adds twice its percent when the target category (flags bits 4-9)
			// and the map match; bonus 4 applies to every target.
			if(game.bonuses[0][1] == 1)
				if(((actor.flags >> 4) & 63) == 20 || (game.mapId == 1 && ((actor.flags >> 4) & 63) >= 30 && ((actor.flags >> 4) & 63) <= 32))
					actor.vars[13] += (short)((actor.vars[13] << 1) * game.bonuses[0][0] / 100);
					
			if(game.bonuses[1][1] == 1)
				if(game.mapId == 15 && ((actor.flags >> 4) & 63) == 8 || (game.mapId == 38 &&
					(((actor.flags >> 4) & 63) == 9 || ((actor.flags >> 4) & 63) == 18)) || (game.mapId == 46 && ((actor.flags >> 4) & 63) == 9) ||
						(game.mapId == 47 && ((actor.flags >> 4) & 63) == 18) || (game.mapId == 48 && ((actor.flags >> 4) & 63) >= 30 && ((actor.flags >> 4) & 63) <= 32))
					actor.vars[13] += (short)((actor.vars[13] << 1) * game.bonuses[1][0] / 100);
					
			if(game.bonuses[2][1] == 1)
				if(((actor.flags >> 4) & 63) == 2 || ((actor.flags >> 4) & 63) == 6 || ((actor.flags >> 4) & 63) == 7)
					actor.vars[13] += (short)((actor.vars[13] << 1) * game.bonuses[2][0] / 100);
							
			if(game.bonuses[4][1] == 1)
				actor.vars[13] += (short)((actor.vars[13] << 1) * game.bonuses[4][0] / 100);
		}
		
		// At crit 20, 73 becomes 146.
		actor.vars[13] = (short)((actor.vars[13] * crit) / 10);
		
		int durations = 0;
	
		if(crit > 10)
		{
			durations = ((short[]) game.screen.critDigits.elementAt(1)).length;
		}
		else
		{
			durations = ((short[]) game.screen.damageDigits.elementAt(1)).length;
		}
		
		// The queued value is taken before the 9999 cap below, which limits only the HP loss.
		short[] damageQueue = {actor.vars[13], (short)durations, (short)crit};
		actor.floats.addElement(damageQueue);
		
		if(actor.state[10] == 11)
		{
			actor.state[21] = actor.state[31];
			actor.state[22] = actor.state[32];
		}
		
		if(actor != game.player)
		{
			++game.player.hitCount;
			game.player.hitCountTimer = 20;
		}
		
		if(actor.state[10] != 18 &&
			actor.state[10] != 19 && actor.state[10] != 20 && actor.state[10] != 21 &&
				actor.state[10] != 22 && actor.state[10] != 23 && actor.state[10] != 24 &&
					actor.state[10] != 25 && actor.state[10] != 70 && actor.state[10] != 69 &&
							actor.state[10] != 26 && actor.state[10] != 35 && actor.state[10] != 36 &&
									actor.state[10] != 37 && actor.state[10] != 38 && actor.state[10] != 75 &&
											actor.state[10] != 46 && actor.state[10] != 49 && actor.state[10] != 50 &&
												actor.state[10] != 53 && actor.state[10] != 51 && actor.state[10] != 55
													&& actor.state[10] != 74)
		{
			actor.setAction(direction, direction, 8);
			actor.state[42] = 0;
		}

		if(	actor.vars[13] > 9999)
			actor.vars[13] = 9999;
		
		if(actor.state[39] == 1) actor.state[39] = 2;
		
		actor.hp[0] -= actor.vars[13];
		
		// A killing hit clamps HP at 0 and forces action 8, even for the modes exempted above.
		if(actor.hp[0] <= 0)
		{
			actor.hp[0] = 0;
			actor.state[42] = 0;
			actor.setAction(direction, direction, 8);
		}
		
		if(crit > 10)
		{
			actor.state[43] = 6;
			actor.state[45] = 4;
		}
		else
		{
			actor.state[43] = 5;
			actor.state[45] = 0;
		}
		
		// Targets with state[13] above 1 feed the boss bar. The first one fills all stats and the
		// name; later hits refresh HP only while state[13] matches the stored value.
		if(actor.state[13] > 1)
		{
			if(!game.bossInfoShown)
			{
				game.bossInfoShown = true;
				
				game.player.bossBarTimer = 30;
				game.player.bossStats[0] = (short)(actor.hp[1]);
				game.player.bossStats[1] = (short)(actor.hp[0]);
				game.player.bossStats[2] = actor.state[5];
				game.player.bossStats[3] = actor.state[13];
				game.player.bossStats[4] = actor.state[24];

				String[] name = {""};
				
				ScreenUtil.lookup(game.screen.actorData, actor.sourceId, 0, 0, name, false);
				
				game.player.bossName = name[0];
			}
			else
			{
				if(actor.state[13] == game.player.bossStats[3])
				{
					game.player.bossBarTimer = 30;
					game.player.bossStats[1] = (short)(actor.hp[0]);
				}
			}
		}
	}
}
