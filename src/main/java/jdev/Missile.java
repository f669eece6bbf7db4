package jdev;

import javax.microedition.lcdui.Graphics;

public final class Missile
{
	protected byte[] state;
	protected short[] stats;
	
	private short[][] frames;
	private int mode;
	private Game game;
	private Actor target;
	private byte[] hitBox;
	
	protected byte[] extra;
	private byte tick;
	private byte rate;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	
	public Missile(Game game)
	{
		this.game = game;
		
		state = new byte[15];
		state[3] = -1;
		rate = 1;
		
		hitBox = new byte[4];
		extra = new byte[4];
		stats = new short[5];
	}
	
	final void setup(int X, int Y, short[][] frames, int Animation__, int level, int direction, int sourceId, Actor target, int hitId)
	{
		mode = Animation__;
		this.frames = frames;
		this.target = target;
		
		stats[3] = 0;
		stats[0] = (short)X;
		stats[1] = (short)Y;
		
		if(this.target != null) state[10] = this.target.dropTable[sourceId][1];
		state[2] = (byte)((mode >> 10) & 63);
		state[8] = state[3] = (byte)direction;
		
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
		
		fetchOffsets(0, 0, 2);
		
		if(this.target != null)
			if(this.target.state[13] == 1) state[12] = 1;
		
		ScreenUtil.lookup(game.screen.skillData, sourceId, 2, 0, null, false);
		
		switch(state[4])
		{
			case 22:
				stats[4] = (short)((this.target.vars[10] << 1) + (game.random(this.target.vars[11] - this.target.vars[10] + 1) << 1));
		
				stats[2] = 72;
				state[2] = 8;
				state[7] = 0;
				
				if(state[8] % 2 != 0) stats[1] -= this.target.height / 3;
				stats[0] += (short)((Game.DIRECTIONS[state[8]][0] * this.target.width) / 2);
				if(state[8] != 0) stats[1] += (Game.DIRECTIONS[state[8]][1] * this.target.height) / 2;
				
				state[3] = 0;
				state[11] = 1;
				
				break;
				
			case 23:
				stats[4] = (short)(this.target.vars[10] + game.random(this.target.vars[11] - this.target.vars[10] + 1));
				stats[2] = 1200;
				state[7] = 0;
				startX = (short)stats[0];
				startY = (short)stats[1];
				endX = (short)game.player.vars[0];
				endY = (short)game.player.vars[1];
				state[3] = 0;
				state[2] = 6;
				state[11] = 1;
				break;
				
			case 25:		
				if(this.target == game.player)
				{
					this.target.vars[10] = (short)(this.target.vars[21] / 2 +
							(this.target.vars[21] * this.target.vars[7]) / 1300 + this.target.vars[7] / 3);
					this.target.vars[11] = (short)(this.target.vars[21] / 2 + this.target.vars[21] + this.target.vars[7] / 3);
					stats[4] = (short)
					(((this.target.vars[10] + game.random(this.target.vars[11] - this.target.vars[10] + 1)) * (5 + game.player.dropTable[13][1])) / 5);									
					stats[4] += (stats[4] * game.player.vars[8]) / 4000;
				}
				else stats[4] = (short)(this.target.vars[11] + (game.random(this.target.vars[11] - this.target.vars[10]) << 1));
				
				stats[2] = 0;
				state[7] = 0;
				state[3] = 0;
				state[11] = 0;
				
				break;
				
			case 28:
				this.target.vars[10] = (short)(this.target.vars[21] / 2 + (this.target.vars[21] *
								this.target.vars[7]) / 1300 + this.target.vars[7] / 3);
				this.target.vars[11] = (short)(this.target.vars[21] / 2 + this.target.vars[21] + this.target.vars[7] / 3);
				
				stats[2] = 1200;
				state[7] = 0;
				state[11] = 0;
				
				if(this.target == game.player)																	
				{
					stats[4] = (short)(((this.target.vars[10] + game.random(this.target.vars[11] - this.target.vars[10] + 1)) *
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
				stats[4] = (short)(this.target.vars[10] + game.random(this.target.vars[11] - this.target.vars[10] + 1));
				break;
				
			case 80:
				stats[2] = 0;
				state[7] = 0;
				state[14] = 0;
				break;
		}
		
		short[] coordinates = game.toTile(stats[0], stats[1], null, true);
		state[0] = (byte)coordinates[0];
		state[1] = (byte)coordinates[1];
	}
	
	final void update()
	{
		// destroy projectile
		
		if(state[3] == -1)
		{
			target = null;
			game.dirtyFlags |= 2;
			
			return;
		}
		
		boolean animationEnded = false;
		
		// reduce animation frames to some rate
		
		if(state[3] >= 0 && frames != null)
		{
			++tick;
			tick %= 126;
			
			int Animation_ = mode & 15;
		
			if(Animation_ < 2 || tick % (Animation_ * rate) == 0)
			{
				tick = 0;
				
				if(state[5] + 1 < frames[state[3]].length) ++state[5];
				else
				{
					state[5] = 0;
					animationEnded = true;
				}
				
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
				if(target != null)
					if(target.state[42] > 0)
					{
						--target.state[42];
						game.actionHandler.addSprite(target.vars[0], target.vars[1], target.state[9], target.dropTable[target.state[44]][3], 1, target);
					}
				
				for(int I = 0; I < game.actors.size(); ++I)
				{
					Actor actor = (Actor)game.actors.elementAt(I);
					actor.dead = false;
				}
				
				if(state[4] != 28)
				{
					game.dirtyFlags |= 2;
					
					state[3] = -1;
					return;
				}
			}
			else
			{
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
				
				if(state[4] != 80)
					if(state[14] == 1)
						if(((fetchOffsets(state[3], state[5], 1) >> 1) & 1) == 1)
						{
							short[] hitBox_2 =
							{
								(short)(hitBox[0] + stats[0]),
								(short)(hitBox[1] + stats[1]),
								(short)(hitBox[2] + stats[0]),
								(short)(hitBox[3] + stats[1]),
							};
							
							for(int I = 0; I < game.actors.size(); ++I)
							{
								Actor actor = (Actor)game.actors.elementAt(I);
	
								if(actor.dirty)
								{
									int allied;
									
									if(actor.state[13] == 1) allied = 1;
									else allied = 0;
									
									if(!actor.isInactive(true))
										if(allied != state[12])
											if(actor.state[41] != state[13])
												if(actor.canReach(hitBox_2))
													if(actor.frames != null)
													{
														hitTarget(actor, target);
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
			if(stats[3] >= stats[2])
			{
				state[3] = -1;
				return;
			}
			
			int l_steps = 3;
			
			short l[];
			short x;
			short y;
			
			if(state[4] == 23)
			{
				l = Actor.stepTowards(startX, startY, endX, endY, stats[0], stats[1], 8);
				
				l_steps = 1;
			}
			else l = game.stepFrom(stats[0], stats[1], state[2], state[8]);
			stats[3] += state[2];
			
			x = (short)l[0];
			y = (short)l[1];
			
			Actor actor = (Actor)game.actorAt(x, y, target, true, this, l_steps);
			
			if(actor != null)
				if(actor != target) hitTarget(actor, target);
				else if(actor != null) state[3] = -1;
			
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
	
	private void hitTarget(Actor actor, Actor source)
	{
		if(actor != null)
		{
			if(game.player.counter > 0)
				if(actor == game.player)
					return;
			
			if(actor.state[10] == 17 || (actor.state[10] == 16) && actor != game.player
					|| actor.state[10] == 11 || actor.state[10] == 12
						|| actor.state[10] == 31 || actor.state[10] == 27 || actor.state[10] == 28 || actor.state[10] == 34
							|| actor.state[10] == 47 || actor.state[10] == 48 || actor.state[10] == 67 || actor.state[10] == 71) return;
			
			if(actor.dead) return;
			
			byte[] direction = new byte[5];
			actor.chooseDirection(direction, target.vars[0], target.vars[1]);
			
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
	
	final void render(Graphics graphics, short[] l)
	{
		if(state[3] < 0) return;
		
		int x = stats[0] + game.viewport[6];
		int y = stats[1] + game.viewport[7];
		
		game.screen.drawFrame(graphics, frames[state[3]], x, y, ScreenUtil.clamp(state[5], frames[state[3]].length - 1),
					-1, l, ScreenUtil.anchorMode, ScreenUtil.transformMode);
	}
	
	private int fetchOffsets(int frameIdx, int frameSub, int mode_)
	{
		hitBox[3] = hitBox[2] = hitBox[1] = hitBox[0] = 0;
		rate = 1;
		
		int offset = game.screen.frameData(frames[frameIdx][frameSub]);
		
		if(offset != -1)
		{
			int values = 0;
			
			switch(mode_)
			{
				case 0:
					rate = (byte)((offset >> 26) & 15);
					values = 1;
					break;
					
				case 1:
				{
				 	int frameData;
				 	if((frameData = game.screen.boxData(offset >> 13 & 8191)) != 0)
				 	{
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
	
	private void applyDamage(Actor actor, byte direction, short D, Actor actor_2)
	{
		actor.state[41] = target.state[13];
	
		int I;
		
		int crit = 10;
		int R = game.random(100);
		int critBonus = 0;
		
		if(actor != game.player)
			if(game.player.equipment[0][4] % 3 == 0)
				if(game.player.equipment[0][4] > 0)
				{
					critBonus = (game.player.equipment[0][4] / 3 + 1) * 5;
				}
		
		if(R < actor_2.tier + actor_2.vars[8] / 20 + actor_2.timers[0] + critBonus) crit = 20;

		actor.timers[11] = 0;
		I = crit;
		
		if(actor_2 != game.player)
		{
			actor.vars[13] = (short)(stats[4] -
							actor.vars[9] / 5 - ((stats[4] - actor.vars[9] / 5) *
							(actor.vars[8] + actor.vars[12])) / 1000);
							
			actor.vars[13] = (short)(actor.vars[13] - (actor.vars[13] << 1) * game.player.dropTable[0][1] / 100);
		}
		else
		{
			if(D != 1)
			{
				actor.vars[13] = (short)(stats[4] -
								(stats[4] * actor.vars[12]) / 100);
			}
			else actor.vars[13] = stats[4];
			
			actor.vars[13] = (short)(actor.vars[13] + (actor.vars[13] << 1) * game.player.dropTable[3][1] / 100);
			
			if(game.player.equipment[0][4] % 3 == 1)
			{
				int levels = game.player.equipment[0][4] / 3;
				
				actor.vars[13] += (short)((actor.vars[13] * (levels + 2) * 5) / 100);
			}
			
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
		
		actor.vars[13] = (short)((actor.vars[13] * I) / 10);
		
		int durations = 0;
	
		if(I > 10)
		{
			short[] hMessage = (short[])game.screen.critDigits.elementAt(1);
			durations = hMessage.length;
		}
		else
		{
			short[] dMessage = (short[])game.screen.damageDigits.elementAt(1);
			durations = dMessage.length;
		}
		
		short multiplier = (short)I;
		short[] damageQueue = {(short)actor.vars[13], (short)durations, multiplier};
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
		
		if(actor.hp[0] <= 0)
		{
			actor.hp[0] = 0;
			actor.state[42] = 0;
			actor.setAction(direction, direction, 8);
		}
		
		if(I > 10)
		{
			actor.state[43] = 6;
			actor.state[45] = 4;
		}
		else
		{
			actor.state[43] = 5;
			actor.state[45] = 0;
		}
		
		if(actor.state[13] > 1)
		{
			if(!game.bossInfoShown)
			{
				game.bossInfoShown = true;
				
				game.player.bossBarTimer = 30;
				game.player.bossStats[0] = (short)(actor.hp[1]);
				game.player.bossStats[1] = (short)(actor.hp[0]);
				game.player.bossStats[2] = (short)(actor.state[5]);
				game.player.bossStats[3] = (short)(actor.state[13]);
				game.player.bossStats[4] = (byte)(actor.state[24]);

				String[] m_string = new String[1];
				m_string[0] = "";
				
				ScreenUtil.lookup(game.screen.actorData, actor.sourceId, 0, 0, m_string, false);
				
				game.player.bossName = m_string[0];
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
