/*
 * Runs every projectile and area attack through a per-tick life cycle. setupFromType fixes each
 * projectile's movement, sprite and hit values from its typeId, its template and the item in UI
 * slot 0. After that, update is called once per tick. It plays the ending animation while state is
 * -1. Otherwise it removes the projectile when it leaves view or hits a wall, moves it, runs the
 * behaviour for its type through one of four hit helpers, and advances its sprite. setStatus(-1)
 * starts the ending by loading a blast sheet, except for types 38, 53 and 54, which enter action 1
 * instead; -2 is the final state. Targets, the collision map and pushSourceX are static state
 * shared through GameEngine.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A moving or stationary attack built from a template Character. Its behaviour is chosen by typeId in
 * setupFromType and tick. Damage, accuracy and critChance are read from the template once at
 * construction, so later changes to the template do not reach an existing projectile.
 */
public final class Projectile extends ScreenObject {

	/**
	 * Index into GameEngine.blastSheets that setStatus(-1) loads as the ending animation;
	 * setupFromType sets values from 0 to 6.
	 */
	public int blastIndex;
	/**
	 * Passed to advanceFrameTo on each tick for effect types that are not in update's two special
	 * lists; types 13, 41 and 47 set 4, 6 and 8, and the rest keep 0.
	 */
	public int loopFrame;
	/**
	 * Set by setupFromType and cleared by type 8 once its counter passes 1; nothing else in this
	 * class reads it.
	 */
	public byte kind;
	/**
	 * hitStun, pushPower and launchPower are only written in this class. applyHit receives the
	 * projectile itself, so whatever values are set here travel with each hit.
	 */
	public int hitStun;
	public int pushPower;
	public int launchPower;
	/**
	 * When true, every hit helper scans GameEngine.enemies; when false, it checks the companion
	 * and then the player.
	 */
	public boolean useAllTargets;
	public boolean hasTarget;
	public boolean hasEffect;

	/**
	 * Types 41 and 47 store the angle argument here and update uses it as a tick count; type 57
	 * subtracts it from its X position.
	 */
	public int damage, speed, angle, accuracy, critChance, offsetX;
	public int accel;
	/**
	 * fresh is true only after the first constructor, so the first update skips accelerate and
	 * move; update clears it at the end of each tick that is not cut short.
	 */
	public boolean collidable, fresh;
	public boolean homing, circling, bouncing;
	/**
	 * Read only during construction and setupFromType.
	 */
	public Character template;
	/**
	 * Hit box used by checkHits and stunTargets. The second constructor supplies it, types 9 to 11
	 * replace it from sprite part 0, and checkAreaHit rebuilds it.
	 */
	public int[] bounds;
	/**
	 * While true, update skips the off-screen check, the wall check and all movement.
	 */
	public boolean stopped;

	// colour table that is built but never used
	static {
		int[] trailColors = new int[] {0xFFFFFF, 0xAFBCFF, 0x2348FF};
	}

	/**
	 * Builds a moving projectile whose initial velocity comes from speed and angle; mode becomes
	 * facingDir, which the sprite setup in setupFromType uses.
	 */
	public Projectile(int startX, int startY, byte typeId, int speed, int angle,
			byte mode, int accel, Character template) {
		stopped = false;
		fresh = true;
		loopFrame = 0;
		blastIndex = 0;
		collidable = false;
		hasTarget = false;
		kind = 0;
		this.typeId = typeId;
		this.template = template;
		damage = this.template.attack;
		accuracy = this.template.accuracy;
		critChance = this.template.critChance;
		this.accel = accel;
		// A template of type 99 sends every hit to the enemies array instead of the companion and
		// player.
		if (this.template.typeId == 99) {
			useAllTargets = true;
		} else {
			useAllTargets = false;
		}
		hasEffect = false;
		this.facingDir = mode;
		this.speed = speed;
		this.angle = angle;
		// The velocity is set before setupFromType. Cases that call setVelocity again or aim at
		// the player replace it, and the other cases keep it.
		setVelocity(this.speed, this.angle);
		posX = startX;
		posY = startY;

		setupFromType();
	}
	
	/**
	 * Builds a stationary area hit. No speed or angle is taken, so those fields and the velocity
	 * keep their defaults and fresh stays false. The caller's array reference becomes bounds.
	 */
	public Projectile(byte ability, int[] area, Character template, byte facing ) {
		stopped = false;
		loopFrame = 0;
		blastIndex = 0;
		collidable = false;
		hasTarget = false;
		kind = 0;
		typeId = ability;
		this.template = template;
		damage = this.template.attack;
		accuracy = this.template.accuracy;
		critChance = this.template.critChance;
		if (this.template.typeId == 99) {
			useAllTargets = true;
		} else {
			useAllTargets = false;
		}
		// Ability 43 targets enemies whatever the template type is, so the check above cannot turn
		// it off.
		if (typeId == 43) {
			useAllTargets = true;
			// attack >> 3 divides by 8, rounding down for non-negative values: attack 84 gives
			// damage 10.
			damage = this.template.attack >> 3;
		}
		hasEffect = false;
		this.facingDir = facing;
		bounds = area;
		// Marking it stopped keeps update from moving it or removing it at screen edges and walls.
		stopped = true;

		setupFromType();
	}

	/**
	 * Fills the movement fields and flags for typeId. An unlisted typeId keeps the constructor
	 * defaults. Cases that read getItem(0) without a null check require slot 0 to be filled
	 * when the projectile is built.
	 */
	private void setupFromType() {
		switch (typeId) {
			case 1: {
				kind = 1;
				// An unlisted template type leaves hitStun, pushPower and launchPower unchanged,
				// which is zero on a new object.
				switch (template.typeId) {
				case 99: {
					// Slot 0 may be empty here; if so, the three hit values stay zero.
					if (GameEngine.gameUi.getItem(0) != null) {
					hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
					pushPower = GameEngine.gameUi.getItem(0).stats.knockback;
					launchPower = GameEngine.gameUi.getItem(0).stats.launchPower;
					}
					break;
				}
				// These template types carry their own hit values, copied directly.
				case 98:
				case 20:
				case 21:
				case 24:
				case 25:
				case 28:
				case 30:
				case 31: {
					hitStun = template.hitStun;
					pushPower = template.pushPower;
					launchPower = template.launchPower;
					
					circling = false;
					homing = false;
					bouncing = false;
					break;
				}
				case 22: {
					hitStun = template.hitStun;
					pushPower = 10;
					launchPower = 40;
					
					circling = false;
					homing = true;
					bouncing = false;
					break;
				}
				case 23: {
					// Only template 23 sets collidable under type 1, together with fixed push 5
					// and launch 25.
					collidable = true;
					hitStun = template.hitStun;
					pushPower = 5;
					launchPower = 25;
					
					circling = false;
					homing = true;
					bouncing = false;
					break;
				}
				case 32: {
					hitStun = template.hitStun;
					pushPower = 10;
					launchPower = 40;
					
					circling = false;
					homing = true;
					bouncing = false;
					break;
				}
				}
				break;
			}
			case 2: {
				kind = 1;
				switch (template.typeId) {
				case 99: {
					if (GameEngine.gameUi.getItem(0) != null) {
					hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
					pushPower = GameEngine.gameUi.getItem(0).stats.knockback;
					launchPower = GameEngine.gameUi.getItem(0).stats.launchPower;
					}
					circling = false;
					homing = false;
					bouncing = false;
					break;
				}
				case 98:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 28:
				case 31:
				case 32: {
					hitStun = template.hitStun;
					pushPower = template.pushPower;
					launchPower = template.launchPower;
							
					circling = false;
					homing = false;
					bouncing = false;
					break;
				}
				case 30: {
					// Under type 2, only template 30 is collidable and homing, with fixed push 7
					// and launch 28.
					collidable = true;
					hitStun = template.hitStun;
					pushPower = 7;
					launchPower = 28;
					
					circling = false;
					homing = true;
					bouncing = false;
					break;
				}
				}
				break;
			}
			case 3: {
				kind = 1;
				collidable = true;
				switch (template.typeId) {
				case 98: {
					// launchPower is fixed at 28 for templates 98 and 99, while the numbered
					// templates take their own value.
					collidable = true;
					hitStun = template.hitStun;
					launchPower = 28;
					break;
				}
				case 99: {
					if (GameEngine.gameUi.getItem(0) != null) {
					hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
					launchPower = 28;
					}
					break;
				}
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 28:
				case 30:
				case 31:
				case 32: {
					hitStun = template.hitStun;
					launchPower = template.launchPower;
					break;
				}
				}
				
				// Applied after the inner switch, so every template type in this case ends with
				// pushPower -3.
				pushPower = -3;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 4: {
				hasTarget = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = -1;
				
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 5: {
				kind = 4;
				hasTarget = true;
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 16;
				launchPower = 0;
				
				circling = true;
				homing = false;
				bouncing = false;
				break;
			}
			case 6: {
				hasTarget = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = -1;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 7: {
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 3;
				launchPower = 40;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 8: {
				kind = 10;
				collidable = true;
				hasEffect = true;

				// Type 8 loads bullet sheet 1 and recomputes the same velocity as the constructor;
				// in update it speeds up every tick.
				setData(GameEngine.bulletSheets[1]);
				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 20;
				launchPower = 15;
				circling = false;
				homing = false;
				bouncing = false;
				setTransform(this.facingDir);
				break;
			}
			case 9: {
				hasTarget = true;
				collidable = true;
				hasEffect = true;
				// Types 9 to 11 stay in place and hit only when their animation reaches frame 2.
				stopped = true;

				setData(GameEngine.bulletSheets[2]);
				setTransform(this.facingDir);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 8;
				launchPower = 15;
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 10: {
				hasTarget = true;
				collidable = true;
				hasEffect = true;
				stopped = true;

				setData(GameEngine.bulletSheets[2]);
				setTransform(this.facingDir);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 10;
				launchPower = 25;
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 11: {
				hasTarget = true;
				collidable = true;
				hasEffect = true;
				stopped = true;

				setData(GameEngine.bulletSheets[2]);
				setTransform(this.facingDir);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 8;
				launchPower = 35;
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 12: {
				hasEffect = true;
				setData(GameEngine.bulletSheets[12]);

				// Type 12 starts on action 1 of its sheet; type 13 uses the same sheet from its
				// default action.
				selectAction(1);
				setVelocity(speed, angle);
				blastIndex = 0;
				setTransform(this.facingDir);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = GameEngine.gameUi.getItem(0).stats.knockback;
				launchPower = GameEngine.gameUi.getItem(0).stats.launchPower;
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 13: {
				hasEffect = true;
				setData(GameEngine.bulletSheets[12]);
				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = GameEngine.gameUi.getItem(0).stats.knockback;
				launchPower = GameEngine.gameUi.getItem(0).stats.launchPower;
				circling = false;
				homing = false;
				bouncing = false;
				setTransform(this.facingDir);
				// Type 13 passes loopFrame 4 to advanceFrameTo during each tick.
				loopFrame = 4;
				break;
			}
			case 14: {
				if (GameEngine.gameUi.getItem(0) != null) {
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = GameEngine.gameUi.getItem(0).stats.knockback;
				launchPower = GameEngine.gameUi.getItem(0).stats.launchPower;
				}
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 15: {
				kind = 4;
				collidable = true;
				// Halving rounds down for non-negative values: damage 21 becomes 10.
				damage = damage >> 1;
				if (GameEngine.gameUi.getItem(0) != null) {
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				}
				pushPower = 0;
				launchPower = 40;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 16: {
				kind = 2;
				switch (template.typeId) {
				case 98: {
					hitStun = template.hitStun;
					pushPower = template.pushPower;
					launchPower = template.launchPower;
					break;
				}
				case 99: {
					if (GameEngine.gameUi.getItem(0) != null) {
					hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
					pushPower = GameEngine.gameUi.getItem(0).stats.knockback;
					launchPower = GameEngine.gameUi.getItem(0).stats.launchPower;
					}
					break;
				}
				}
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 17: {
				hasTarget = true;
				collidable = true;
				hasEffect = true;
				stopped = true;

				setData(GameEngine.bulletSheets[6]);
				blastIndex = 1;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = -1;
				circling = false;
				homing = true;
				bouncing = true;
				break;
			}
			case 18: {
				kind = 2;
				hasTarget = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = -1;
				
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 19: {
				// The screen shake starts as soon as the projectile is built, not when it hits.
				GameEngine.startShake(8);
				kind = 6;

				hasTarget = true;
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 10;
				launchPower = 50;
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 20: {
				hasTarget = true;
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = -6;
				launchPower = 35;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 21: {
				kind = 4;
				if (GameEngine.gameUi.getItem(0) != null) {
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = GameEngine.gameUi.getItem(0).stats.knockback;
				launchPower = GameEngine.gameUi.getItem(0).stats.launchPower;
				}
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 22: {
				hitStun = template.hitStun;
				pushPower = template.pushPower;
				launchPower = template.launchPower;
				
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 23: {
				collidable = true;
				hitStun = template.hitStun;
				pushPower = 5;
				launchPower = 45;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 24: {
				collidable = true;
				hitStun = template.hitStun;
				pushPower = 10;
				launchPower = 30;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 25: {
				hitStun = template.hitStun;
				pushPower = 0;
				launchPower = -1;
				
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 26: {
				collidable = true;
				hitStun = template.hitStun;
				pushPower = 18;
				launchPower = 0;
				
				circling = true;
				homing = false;
				bouncing = false;
				break;
			}
			case 29: {
				hasTarget = true;
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 3;
				launchPower = 26;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 30: {
				hasTarget = true;
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 1;
				launchPower = 40;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 31: {
				hasTarget = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = -1;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 32: {
				hasTarget = true;
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 16;
				launchPower = 0;
				
				circling = true;
				homing = false;
				bouncing = false;
				break;
			}
			case 33: {
				hasTarget = true;
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = 50;

				circling = false;
				homing = true;
				bouncing = true;
				break;
			}
			case 34: {
				collidable = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = 16;

				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 35: {
				hasTarget = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = -1;

				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 36: {
				collidable = true;
				hasTarget = true;
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 20;
				launchPower = 10;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 37: {
				hasEffect = true;
				setData(GameEngine.bulletSheets[3]);
				// The angle argument is ignored here because the velocity is pointed at the player
				// at the given speed.
				aimAt(speed, GameEngine.player);
				break;
			}
			case 38: {
				hasTarget = true;
				hasEffect = true;
				setData(GameEngine.bulletSheets[4]);
				blastIndex = 0;
				hitStun = template.hitStun;
				pushPower = template.pushPower;
				launchPower = template.launchPower;
				circling = false;
				homing = false;
				bouncing = false;
				aimAt(speed, GameEngine.player);
				break;
			}
			case 39: {
				hasEffect = true;
				setData(GameEngine.bulletSheets[11]);
				blastIndex = 5;
				setVelocity(speed, angle);
				hitStun = template.hitStun;
				pushPower = template.pushPower;
				launchPower = template.launchPower;
				circling = false;
				homing = false;
				bouncing = false;
				// Integer division picks the sprite action from the angle: angle 45 gives action
				// 0, and angle 89 gives 44 / 22 = 2.
				selectAction((angle - 45) / 22);
				break;
			}
			case 40: {
				hasTarget = true;
				collidable = true;
				hitStun = template.hitStun;
				launchPower = 30;
				// The push is drawn anew for each projectile, so two projectiles of this type can
				// push by different amounts and in opposite directions.
				pushPower = GameEngine.randomRange(-15, 15);

				circling = false;
				homing = true;
				bouncing = true;
				break;
			}
			case 41: {
				hasEffect = true;
				setData(GameEngine.bulletSheets[5]);
				blastIndex = 1;
				hitStun = template.hitStun;
				pushPower = template.pushPower;
				launchPower = template.launchPower;
				circling = false;
				homing = false;
				bouncing = false;
				loopFrame = 6;
				// The angle argument also sets the initial velocity through the constructor; here
				// it is kept as the tick on which update re-aims at the player.
				offsetX = angle;
				break;
			}
			case 42: {
				// Nothing is set up. In update, type 42 stuns enemies inside bounds and ends on
				// its first tick.
				break;
			}
			case 43: {
				hitStun = 30;
				pushPower = GameEngine.randomRange(-10, 10);
				launchPower = 50;
				
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 44: {
				hasEffect = true;
				hitStun = template.hitStun;
				pushPower = template.pushPower;
				launchPower = template.launchPower;
				
				circling = false;
				homing = false;
				bouncing = false;
				// The sheet and blast depend on the template: 24 uses sheet 17 with blast 2, 31
				// uses sheet 18 with blast 1, and any other template loads no sheet here.
				switch (template.typeId) {
				case 24: {
					setData(GameEngine.bulletSheets[17]);
					blastIndex = 2;
					break;
				}
				case 31: {
					setData(GameEngine.bulletSheets[18]);
					blastIndex = 1;
					break;
				}
				}
				setVelocity(speed, angle);
				setTransform(this.facingDir);
				break;
			}
			case 45: {
				hasTarget = true;
				collidable = true;
				hitStun = template.hitStun;
				launchPower = 30;
				pushPower = 0;
				
				circling = false;
				homing = true;
				bouncing = true;
				break;
			}
			case 46: {
				hasTarget = true;
				collidable = true;
				hitStun = template.hitStun;
				launchPower = 50;
				pushPower = GameEngine.randomRange(-20, 20);

				circling = false;
				homing = true;
				bouncing = true;
				break;
			}
			case 47: {
				hasEffect = true;
				setData(GameEngine.bulletSheets[9]);
				blastIndex = 6;
				hitStun = template.hitStun;
				pushPower = template.pushPower;
				launchPower = template.launchPower;
				circling = false;
				homing = false;
				bouncing = false;
				loopFrame = 8;
				offsetX = angle;
				break;
			}
			case 48: {
				collidable = true;
				hitStun = template.hitStun;
				launchPower = 30;
				pushPower = 10;
				
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 49: {
				hasEffect = true;
				hasTarget = true;
				collidable = true;
				
				setData(GameEngine.bulletSheets[7]);
				blastIndex = 1;
				hitStun = template.hitStun;
				pushPower = 0;
				launchPower = 20;
				circling = false;
				homing = true;
				bouncing = true;
				break;
			}
			case 50: {
				hasEffect = true;
				collidable = true;
				setData(GameEngine.bulletSheets[8]);
				blastIndex = 4;
				hitStun = template.hitStun;
				pushPower = 8;
				launchPower = 30;
				circling = false;
				homing = true;
				bouncing = false;
				break;
			}
			case 51: {
				collidable = true;
				hasEffect = true;
				setData(GameEngine.bulletSheets[0]);
				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = 45;
				circling = false;
				homing = true;
				bouncing = false;
				setTransform(this.facingDir);
				break;
			}
			case 52: {
				collidable = true;
				hasEffect = true;
				setData(GameEngine.bulletSheets[12]);

				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = -1;
				circling = false;
				homing = true;
				bouncing = false;
				setTransform(this.facingDir);
				break;
			}
			case 53: {
				collidable = true;
				hasEffect = true;
				setData(GameEngine.bulletSheets[10]);
				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 2;
				launchPower = 30;
				circling = false;
				homing = false;
				bouncing = false;
				setTransform(this.facingDir);
				break;
			}
			case 54: {
				collidable = true;
				hasEffect = true;
				
				setData(GameEngine.bulletSheets[15]);
				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 0;
				launchPower = 30;
				circling = false;
				homing = false;
				bouncing = true;
				break;
			}
			case 55: {
				collidable = true;
				hasEffect = true;
				
				setData(GameEngine.bulletSheets[16]);

				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 2;
				launchPower = 15;
				circling = false;
				homing = true;
				bouncing = true;
				break;
			}
			case 57: {
				collidable = true;
				hasEffect = true;
				
				setData(GameEngine.bulletSheets[13]);

				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = 0;
				pushPower = 0;
				launchPower = 15;
				circling = false;
				homing = false;
				bouncing = false;
				break;
			}
			case 58: {
				collidable = true;
				hasEffect = true;
				
				setData(GameEngine.weaponSheet);

				// The sprite action is chosen by the category of the item in slot 0.
				selectAction(GameEngine.gameUi.getItem(0).stats.category);
				setTransform((byte) 8);
				blastIndex = 0;
				setVelocity(speed, angle);
				hitStun = GameEngine.gameUi.getItem(0).stats.hitStun;
				pushPower = 2;
				launchPower = 30;
				circling = false;
				homing = true;
				bouncing = false;
				setTransform(this.facingDir);
				break;
			}

		}
	}

	/**
	 * The shift by 14 divides by 16384 after scaling: magnitude 2560 with a cosine of 8192 gives
	 * speedX 1280. X takes the cosine and Y the sine.
	 */
	private void setVelocity(int magnitude, int angle) {
		speedX = GameEngine.cosine(angle) * magnitude >> 14;
		speedY = GameEngine.sine(angle) * magnitude >> 14;
	}

	public final void draw(Graphics g) {
		draw(g, getScreenX(), getScreenY());
	}

	/**
	 * Returns true only when the projectile leaves the screen or camera view; every other path
	 * returns false.
	 */
	public final boolean update() {
		// While ending, no movement or hits happen. Each tick advances the blast animation until
		// advanceFrame reports the end, then the state becomes -2, and type 12 spawns effect 13 at
		// that moment.
		if (state == -1) {
			if (advanceFrame()) {
				switch (typeId) {
				case 12: {
					Animator.spawnProjectileEffect((byte) 13, this, false, null);
					break;
				}
				}
				setStatus((byte) -2);
			}
			return false;
		}
		if (!stopped) {
			// Types 50, 55 and 57 are never removed for leaving view. Types 8, 12, 13, 51 and 52
			// use the screen test; every other type uses the camera test.
			switch (typeId) {
			case 50:
			case 55:
			case 57:
				break;
			case 8:
			case 12:
			case 13:
			case 51:
			case 52: {
				if (!GameEngine.isInsideScreen(this)) {
					setStatus((byte) -1);
					return true;
				}
				break;
			}
			default: {
				if (!GameEngine.isVisibleToCamera(this)) {
					setStatus((byte) -1);
					return true;
				}
			}
			}
			switch (typeId) {
			case 50:
			case 55:
			case 57:
				break;
			default: {
				if (state != -1) {
					if (isBlocked()) {
						setStatus((byte) -1);
						// A wall hit starts the ending but, unlike leaving view, returns false.
						return false;
					}
				}
				break;
			}
			}
		}

		// Gravity and movement wait one tick after the first constructor, and never run for
		// stopped projectiles.
		if (!stopped && !fresh) {
			accelerate();
			move();
		}

		switch (typeId) {
		case 8: {
			applyToTargets();
			// Type 8 hits on every tick it overlaps a target.
			if ((counter > 1)) {
				kind = 0;
			}
			// While the player's phase is not 0, type 8 is held still and its speed does not grow.
			if (GameEngine.player.phase != 0) {
				speedX = 0;
				speedY = 0;
			} else {
				// The limit is checked before the increment, so the last step can take speed past
				// toFixed(23) by less than toFixed(1); setVelocity then re-applies the current
				// angle.
				if (speed < GameEngine.toFixed(23)) {
					speed += GameEngine.toFixed(1);
				}
				setVelocity(speed, angle);
			}
			counter++;
			break;
		}
		case 9: {
			// Frame 2 is the hit frame. The box is read from sprite part 0 before checkHits, and
			// types 9 and 10 each spawn the next effect (10 and 11).
			if (frameIndex == 2) {
				bounds = getPartBounds(0, true, true);
				checkHits();
				Animator.spawnProjectileEffect((byte) 10, this, false, null);
			}
			break;
		}
		case 10: {
			if (frameIndex == 2) {
				bounds = getPartBounds(0, true, true);
				checkHits();
				Animator.spawnProjectileEffect((byte) 11, this, false, null);
			}
			break;
		}
		case 11: {
			if (frameIndex == 2) {
				bounds = getPartBounds(0, true, true);
				checkHits();
			}
			break;
		}
		case 12: {
			strikeTarget();
			break;
		}
		case 13: {
			applyToTargets();
			if ((counter > 10)) {
				if (speed < GameEngine.toFixed(23)) {
					speed += GameEngine.toFixed(1);
				}
				setVelocity(speed, angle);
			}
			counter++;
			break;
		}
		case 17: {
			// pushPower and launchPower change 30 frames before the animation ends.
			if (frameIndex == (getFrameCount() - 30)) {
				pushPower = 20;

				launchPower = 25;
			}
			GameEngine.pushSourceX = posX;
			applyToTargets();
			break;
		}
		case 37: {
			// Type 37 ends on touching the player. From the fifth tick on, it re-aims at the
			// player each tick with a growing speed.
			healOnContact();
			if (counter > 3) {
				if (speed < GameEngine.toFixed(23)) {
					speed += GameEngine.toFixed(1);
				}
				aimAt(speed, GameEngine.player);
			}
			counter++;
			break;
		}
		case 38: {
			// Type 38 has three phases. Action 0 flies until strikeTarget or a wall calls
			// setStatus(-1), which switches it to action 1 with counter 0. Action 1 hits for six
			// ticks, then action 2 restarts the counter and ends once the counter passes 35.
			if (actionIndex == 2) {
				applyToTargets();
				if (counter > 35) {
					setStatus((byte) -2);
				}
				counter++;
			} else if (actionIndex == 1) {
				applyToTargets();
				if (counter == 6) {
					selectAction(2);
					counter = 0;
				}
				counter++;
			} else {
				strikeTarget();
			}
			break;
		}
		case 39: {
			// Type 39 ends on its first hit and starts speeding up after its sixth tick.
			strikeTarget();
			if (counter > 5) {
				if (speed < GameEngine.toFixed(23)) {
					speed += GameEngine.toFixed(1);
				}
				setVelocity(speed, angle);
			}
			counter++;
			break;
		}
		case 42: {
			stunTargets();
			setStatus((byte) -2);
			break;
		}
		case 41:
		case 47: {
			strikeTarget();
			counter++;
			// offsetX holds the angle argument, so with angle 20 the projectile flies its first 19
			// ticks on that velocity and is then aimed at the player at speed toFixed(6), once.
			if (counter == offsetX) {
				aimAt(GameEngine.toFixed(6), GameEngine.player);
			}
			break;
		}
		case 44: {
			strikeTarget();
			break;
		}
		case 51: {
			applyToTargets();
			if (speed < GameEngine.toFixed(23)) {
				speed += GameEngine.toFixed(1);
			}
			setVelocity(speed, angle);
			break;
		}
		case 50: {
			// Type 50 runs its own frames. Action 0 plays once and hands over to action 1. Then,
			// with a shared counter, the projectile aims and moves when counter % 50 is 10 and
			// stops when it is 40, so counters 10, 40, 60 and 90 alternate.
			switch (actionIndex) {
			case 0: {
				if (advanceFrame()) {
					selectAction(1);
				}
				break;
			}
			case 1: {
				applyToTargets();
				nextFrame();
				if (counter % 50 == 10) {
					aimAt(GameEngine.toFixed(5), GameEngine.player);
					selectAction(2);
				}
				break;
			}
			case 2: {
				applyToTargets();
				if (counter % 50 == 40) {
					speedX = 0;
					speedY = 0;
					selectAction(1);
				}
				nextFrame();
				break;
			}
			case 3: {
				if (advanceFrame()) {
					setStatus((byte) -2);
				}
				break;
			}
			}
			// Once the counter passes 200, action 3 plays once and the projectile ends with state
			// -2.
			if (counter > 200) {
				selectAction(3);
				counter = 0;
			} else {
				counter++;
			}
			break;
		}
		case 49: {
			// Type 49 re-aims at the player each tick until counter 66, then stops and switches to
			// action 1. Because the counter restarts at 0 and is incremented at once, the shaking
			// hit phase lasts until the counter passes 50.
			if (actionIndex == 0) {
				aimAt(speed, GameEngine.player);
				if (counter == 66) {
					speedX = 0;
					speedY = 0;
					selectAction(1);
					counter = 0;
				}
			} else if (actionIndex == 1) {
				applyToTargets();
				GameEngine.startShake(6);

				if (counter > 50) {
					setStatus((byte) -1);
				}
			}
			counter++;
			break;
		}
		case 52: {
			applyToTargets();
			// Here pushSourceX is written after the hits of this tick, unlike type 17. The counter
			// is incremented first, so the projectile ends on the 61st update.
			GameEngine.pushSourceX = posX;
			counter++;
			if (counter > 60) {
				setStatus((byte) -2);
			}
			break;
		}
		case 58: {
			// Type 58 speeds up and uses checkAreaHit, which ends it on its first overlap.
			if (speed < GameEngine.toFixed(23)) {
				speed += GameEngine.toFixed(1);
			}
			setVelocity(speed, angle);
			checkAreaHit();
			break;
		}
		case 53: {
			applyToTargets();
			// Types 53 and 54 accelerate by toFixed(2) while flying. Once a hit or wall puts them
			// in action 1 they stop, keep hitting, and end when that animation finishes.
			if(actionIndex == 1)
			{
				if(advanceFrame()) {
					setStatus((byte) -2);
				}
			} else {
				if (speed < GameEngine.toFixed(23)) {
					speed += GameEngine.toFixed(2);
				}
				setVelocity(speed, angle);
			}
			break;
		}
		case 54: {
			applyToTargets();
			if(actionIndex == 1)
				{
					if(advanceFrame()) {
						setStatus((byte) -2);
					}
				}
				else {
			if (speed < GameEngine.toFixed(23)) {
				speed += GameEngine.toFixed(2);
			}
			setVelocity(speed, angle);
				}
			break;
		}
		case 55: {
			// Type 55 ends only when its animation finishes, in the hasEffect block below.
			applyToTargets();
			break;
		}
		case 57: {
			// Type 57 orbits the player. speed acts as the radius and angle grows by 5 per tick;
			// it hits only on every fifth tick and ends after counter 240.
			setVelocity(speed, angle);
			posX = (GameEngine.player.posX + speedX) - offsetX;
			posY = GameEngine.player.posY + speedY;
			if(counter % 5 == 0) {
				applyToTargets();
			}
			if (counter > 240) {
				setStatus((byte) -1);
			}
			angle += 5;
			counter++;
			break;
		}
		// Every other type is a one-shot: it tests bounds once and goes straight to state -2.
		default: {
			checkHits();
			setStatus((byte) -2);
		}
		}
		if (hasEffect) {
			// If a hit this tick has just loaded the blast sheet, its frame is left alone until
			// the next tick.
			if (state == -1) {
			} else {
				// These types end when their own animation reaches its end. Types 50, 53, 54 and
				// 58 manage their own frames and are skipped here.
				if (typeId == 9 || typeId == 10 || typeId == 11
						|| typeId == 17
						|| typeId == 55) {
					if (advanceFrame()) {
						setStatus((byte) -2);
					}
				} else if (typeId == 50 || typeId == 53 || typeId == 54 || typeId == 58) {
				} else {
					advanceFrameTo(loopFrame);

				}
			}
		}
		// Cleared only here, so a tick that returns early keeps fresh unchanged.
		fresh = false;
		return false;
	}

	/**
	 * Tests the fixed box in bounds against sprite part 0 of each target. Every overlapping target
	 * is hit and the projectile is not ended, so the caller decides when it finishes.
	 */
	private void checkHits() {
		if (useAllTargets) {
			for (byte i = 0; i < GameEngine.enemies.length; i++) {
				if (GameEngine.enemies[i] != null) {
					if (GameEngine.enemies[i].state != -1) {
						int[] otherBounds = GameEngine.enemies[i].getPartBounds(0, true, true);
						if (SpritePlayer.boxesOverlap(bounds, otherBounds)) {
							GameEngine.applyHit(GameEngine.enemies[i], damage, this);
						}
					}
				}
			}
		} else {
			// The companion and the player are checked independently, so one call can hit both.
			if (GameEngine.companion != null) {
				if (GameEngine.companion.state != -1) {
					int[] otherBounds = GameEngine.companion.getPartBounds(0, true, true);
					if (SpritePlayer.boxesOverlap(bounds, otherBounds)) {
						GameEngine.applyHit(GameEngine.companion, damage, this);
					}
				}
			}
			if (GameEngine.player != null) {
				if (GameEngine.player.state != -1) {
					int[] otherBounds = GameEngine.player.getPartBounds(0, true, true);
					if (SpritePlayer.boxesOverlap(bounds, otherBounds)) {
						GameEngine.applyHit(GameEngine.player, damage, this);
					}
				}
			}
		}
	}

	/**
	 * Adds accel to the Y velocity on each moving tick, capped at toFixed(23). Only the upper
	 * limit is enforced, so a negative accel keeps lowering speedY.
	 */
	private void accelerate() {
		// Compared before adding, so an accel that jumps past the limit is clamped back to
		// toFixed(23) exactly.
		if (speedY < GameEngine.toFixed(23)) {
			speedY += accel;
			if (speedY > GameEngine.toFixed(23)) {
				speedY = GameEngine.toFixed(23);
			}
		}
	}

	/**
	 * Hits the first overlapping target and ends the projectile with setStatus(-1), so at most one
	 * target is struck per call. The companion is tested before the player, so if both overlap
	 * only the companion is hit.
	 */
	private void strikeTarget() {
		if (useAllTargets) {
			for (byte i = 0; i < GameEngine.enemies.length; i++) {
				if (GameEngine.enemies[i] != null) {
					if (GameEngine.enemies[i].state != -1) {
						if (collidesWith(0, GameEngine.enemies[i], 0)) {
							GameEngine.applyHit(GameEngine.enemies[i], damage, this);
							setStatus((byte) -1);
							return;
						}
					}
				}
			}
		} else {
			if (GameEngine.companion != null) {
				if (GameEngine.companion.state != -1) {
					if (collidesWith(0, GameEngine.companion, 0)) {
						GameEngine.applyHit(GameEngine.companion, damage, this);
						setStatus((byte) -1);
						return;
					}
				}
			}
			if (GameEngine.player != null) {
				if (GameEngine.player.state != -1) {
					if (collidesWith(0, GameEngine.player, 0)) {
						GameEngine.applyHit(GameEngine.player, damage, this);
						setStatus((byte) -1);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Uses a box built from the projectile's own position instead of its sprite. The box is
	 * rebuilt for each candidate but from the same values, and the first overlap hits once and
	 * ends the projectile.
	 */
	private void checkAreaHit() {
		if (useAllTargets) {
			for (byte i = 0; i < GameEngine.enemies.length; i++) {
				if (GameEngine.enemies[i] != null) {
					if (GameEngine.enemies[i].state != -1) {
						int[] otherBounds = GameEngine.enemies[i].getPartBounds(0, true, true);
						bounds = new int[] {
								posX, 
								posY - GameEngine.toFixed(13), 
								GameEngine.toFixed(56), 
								GameEngine.toFixed(13) };
						if (SpritePlayer.boxesOverlap(bounds, otherBounds)) {
							GameEngine.applyHit(GameEngine.enemies[i], damage, this);
							setStatus((byte) -1);
							return;
						}
					}
				}
			}
		} else {
			if (GameEngine.companion != null) {
				if (GameEngine.companion.state != -1) {
					int[] otherBounds = GameEngine.companion.getPartBounds(0, true, true);
					bounds = new int[] {
							posX, 
							posY - GameEngine.toFixed(13), 
							GameEngine.toFixed(56), 
							GameEngine.toFixed(13) };
					if (SpritePlayer.boxesOverlap(bounds, otherBounds)) {
						GameEngine.applyHit(GameEngine.companion, damage, this);
						setStatus((byte) -1);
						return;
					}
				}
			}
			if (GameEngine.player != null) {
				if (GameEngine.player.state != -1) {
					int[] otherBounds = GameEngine.player.getPartBounds(0, true, true);
					bounds = new int[] {
							posX, 
							posY - GameEngine.toFixed(13), 
							GameEngine.toFixed(56), 
							GameEngine.toFixed(13) };
					if (SpritePlayer.boxesOverlap(bounds, otherBounds)) {
						GameEngine.applyHit(GameEngine.player, damage, this);
						setStatus((byte) -1);
						return;
					}
				}
			}
		}
	}

	/**
	 * Only enemies are affected, whatever useAllTargets is. Each enemy overlapping bounds gets
	 * waitTicks set to 150, so a second stun resets the wait rather than adding to it.
	 */
	private void stunTargets() {
		for (byte i = 0; i < GameEngine.enemies.length; i++) {
			if (GameEngine.enemies[i] != null) {
				if (GameEngine.enemies[i].state != -1) {
					int[] otherBounds = GameEngine.enemies[i].getPartBounds(0, true, true);
					if (SpritePlayer.boxesOverlap(bounds, otherBounds)) {
						GameEngine.enemies[i].waitTicks = 150;
					}
				}
			}
		}
	}

	/**
	 * Every overlapping target is hit and the projectile keeps going. Types that call this each
	 * tick therefore call applyHit again on every tick a target stays in contact.
	 */
	private void applyToTargets() {
		if (useAllTargets) {
			for (byte i = 0; i < GameEngine.enemies.length; i++) {
				if (GameEngine.enemies[i] != null) {
					if (GameEngine.enemies[i].state != -1) {
						if (collidesWith(0, GameEngine.enemies[i], 0)) {
							GameEngine.applyHit(GameEngine.enemies[i], damage, this);
						}
					}
				}
			}
		} else {
			if (GameEngine.companion != null) {
				if (GameEngine.companion.state != -1) {
					if (collidesWith(0, GameEngine.companion, 0)) {
						GameEngine.applyHit(GameEngine.companion, damage, this);
					}
				}
			}
			if (GameEngine.player != null) {
				if (GameEngine.player.state != -1) {
					if (collidesWith(0, GameEngine.player, 0)) {
						GameEngine.applyHit(GameEngine.player, damage, this);
					}
				}
			}
		}
	}

	/**
	 * Adds 2 durability (stats.durability) capped at stats.maxDurability: 99 of 100 becomes 100. The projectile ends on contact
	 * even when slot 0 is empty.
	 */
	private void healOnContact() {
		if (GameEngine.player != null) {
			if (collidesWith(0, GameEngine.player, 0)) {
				if (GameEngine.gameUi.getItem(0) != null) {
				GameEngine.gameUi.getItem(0).stats.durability += 2;
				if ((GameEngine.gameUi.getItem(0)).stats.durability > (GameEngine.gameUi.getItem(0)).stats.maxDurability) {
					(GameEngine.gameUi.getItem(0)).stats.durability = (GameEngine.gameUi.getItem(0)).stats.maxDurability;
				}
				}
				setStatus((byte) -2);
			}
		}
	}

	/**
	 * Moves by the velocity in one step.
	 */
	private void move() {
		posX += speedX;
		posY += speedY;
	}

	/**
	 * Only -1 has side effects. Types 38, 53 and 54 stay alive in action 1 with state 0 and no
	 * velocity. All other types restart at action 0 with the sprite chosen by blastIndex, which
	 * plays as the end animation.
	 */
	private void setStatus(byte status) {
		// The new state is stored first, so types 38, 53 and 54 overwrite it with 0 below.
		state = status;
		switch (status) {
		case -1: {
			switch (typeId) {
			case 38:
			case 53:
			case 54: {
				selectAction(1);
				state = 0;
				speedX = 0;
				speedY = 0;
				// Lifts the projectile by an amount based on its offset inside a 24-unit tile:
				// posY >> 7 of 50 gives 50 % 24 + 1 = 3, passed to toFixed.
				posY -= GameEngine.toFixed((posY >> 7) % 24 + 1);

				counter = 0;
				break;

			}
			default:
				selectAction(0);
				// blastIndex picks the ending sheet; update then plays it while state is -1.
				setData(GameEngine.blastSheets[blastIndex]);

			}

			break;
		}
		}
	}

	/**
	 * Points the velocity from this projectile toward the target, scaled by magnitude. If the
	 * distance is zero, the projectile stops instead of dividing by zero.
	 */
	private void aimAt(int magnitude, SpritePlayer target) {
		// Shifting both deltas right by 3 keeps the sum of squares below smaller, and the shift
		// divides out of the ratio delta / distance.
		int deltaX = (target.posX - posX) >> 3;
		int deltaY = (target.posY - posY) >> 3;

		int distance = GameEngine.sqrtFixed(deltaX * deltaX + deltaY * deltaY);
		if (distance == 0) {
			speedX = 0;
			speedY = 0;
		} else {
			// The cast keeps only the low 16 bits of each component.
			speedX = (short) (magnitude * deltaX / distance);
			speedY = (short) (magnitude * deltaY / distance);
		}
	}

	private boolean isBlocked() {
		// Position is shifted right by 7 and divided by 24 to get a cell: posY 6144 gives 48,
		// which is row 2.
		int tileRow = (posY >> 7) / 24;
		int tileCol = (posX >> 7) / 24;
		// Leaving the map to the right, to the left or below counts as blocked.
		if (tileCol > GameEngine.collisionMap[0].length - 1) {
			return true;
		} else if (tileCol < 0) {
			return true;
		} else if (tileRow > GameEngine.collisionMap.length - 1) {
			return true;
		} else if (tileRow < 0) {
			// Above the map, a projectile with positive accel is tested against row 0 instead of
			// being blocked.
			tileRow = 0;
			if (accel <= 0) {
				return true;
			}
		}
		// Cell values above 31 block, except 37 and 38; values up to 31 let the projectile pass.
		if (GameEngine.collisionMap[tileRow][tileCol] > 31
				&& GameEngine.collisionMap[tileRow][tileCol] != 37 && GameEngine.collisionMap[tileRow][tileCol] != 38) {
			return true;
		}
		return false;
	}

}
