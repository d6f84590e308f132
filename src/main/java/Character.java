/*
 * Game unit that draws itself (shadow, weapon or effect parts, health bar and hit effects) and
 * advances once per tick. update either plays out the death blast or dispatches to Animator AI by
 * typeId and moveState; handleMovement then applies gravity and resolves tile collisions.
 * Positions are fixed-point values turned into pixels with >>7, and collisionMap is indexed by
 * 24-pixel tiles, row first. Every state change goes through setState, which for typeId 99 maps
 * the requested action through GameEngine.levelTable for the current spawnPhase before choosing
 * jump flags and animation.
 */
import javax.microedition.lcdui.Graphics;

public final class Character extends ScreenObject {

	public int hp; // current health
	public int maxHp; // maximum health
	public int slot;
	public int accel;
	public int speed;
	public int score;
	public int attack;
	public int richness;
	public int lives;
	/**
	 * Also written by update: it drops by one each tick while above negation, so negation is the
	 * lowest value the countdown reaches.
	 */
	public int framesAfterFire;
	public int launchPower;
	public int accuracy;
	public int evasion;
	/**
	 * Zero lets the AI run in update, a negative value routes to Animator.updateState, and a
	 * positive value skips both and counts down one per tick.
	 */
	public int waitTicks = 0;
	public int[] statValues = null;
	/**
	 * Anchor for moveHorizontal, which turns the unit around once it strays more than 7680 fixed
	 * units (60 pixels under >>7) from here.
	 */
	public int originX; // starting x position
	public String displayName = null;
	public byte[] primaryData = null;
	public byte[] secondaryData = null;
	/**
	 * Horizontal half-extent in pixels: the left and right collision edges sit at x minus and plus
	 * this value.
	 */
	public int offsetX;
	/**
	 * Used as the vertical half-extent in pixels in the collision code: feet at y plus this value,
	 * head at y minus it.
	 */
	public int halfWidth;
	/**
	 * Fixed-point amount added to speedY each tick by accelerateJump; its pixel part also pushes
	 * the ground probe one step down.
	 */
	public int gravity;
	public int jumpDelay;
	/**
	 * Countdown of the hit-effect cycle in drawHealthBar: it goes from 10 down to 1, then resets
	 * to 10 and clears dying.
	 */
	public int blinkTimer = 10;
	public boolean dying = false;
	public boolean showLabel = false;
	public boolean isPlayer;
	/**
	 * While non-zero, handleMovement does nothing; update lowers it by one each tick.
	 */
	public byte actionDelay = 0;
	public byte status = 0;
	public int unitId;
	public int blastIndex;
	public boolean isAttacking;
	public boolean isJumping = false;
	public boolean isFalling = false;
	/**
	 * Set at the end of each live update, so setState and handleMovement compare against the
	 * previous tick's state.
	 */
	public byte lastState;
	public int lastFrame;
	/**
	 * Lower bound of framesTillFire; isCharging is true while framesTillFire is above it.
	 */
	public int negation;
	public int framesTillFire = 0; // number of frames (ticks) till next fire ready
	public byte dropChance;
	public int hitStun;
	public byte currentAttackType;
	public int areaIndex;
	public byte subMode = 0;
	public byte subCount = 0;
	public byte maxRecoil = 0;
	/**
	 * When set, the next non-attacking update pushes the unit with wander (except typeId 22), then
	 * clears it.
	 */
	public boolean pendingAttack = false;
	/**
	 * Only element 0 is used here, as the hit flag that registerHit and clearHit set and clear.
	 */
	public boolean[] hit = null;
	/**
	 * draw shows the hit label only after hitCount exceeds this.
	 */
	public int maxBlinks = 20;
	public int hitCount = 0;
	public int randomOffset = 0;
	public int[][] pathGrid = null;
	public short[][] stepTable = null;
	public short[] statData;
	/**
	 * Chooses the Animator routine when no companion exists: 0 aware, 1 roam, 2 cooldown.
	 */
	public byte moveState = 0;
	public byte minDelay;
	public byte maxDelay;
	/**
	 * Counts down once per update; draw shows the stamina bar frame 3-shieldCounter while it is
	 * positive, e.g. 1 gives frame 2.
	 */
	public byte shieldCounter;
	/**
	 * Random transform picked when blinkTimer is 10, reused for action 1 for the rest of the
	 * hit-effect cycle.
	 */
	public byte effectTransform = 0;
	public byte animFrame = 0;
	public int critChance; // critical chance in 1/1000
	public int frameCounter; // defense
	public int maxY; // hitstun resistance
	public int range; // push resistance
	public int energy; // launch resistance
	public int pushPower; // push power of its attacks
	public int direction; // knock-down hold ticks in state 7
	public byte cost; // horizontal knock velocity
	public byte kind; // launch height
	public int bonus; // state-4 knock-away ticks left
	public int phase; // projectile kind of the first landed hit
	public boolean locked = false; // blocks jump and drop
	public boolean moveHeld = false; // walk key held this frame
	public byte deathFlag = 0;
	public int dexterity;
	public int vitality;
	public int intellect;

	/**
	 * x and y are in pixels and converted to fixed point. A new unit starts in action 1, and its
	 * delay pair gets the same random value from 10 to 50.
	 */
	public Character(int x,int y,short id,byte facing,boolean player,int sp,int weapon) {
		isPlayer=player;
		unitId=sp;
		typeId=id;
		posX=GameEngine.toFixed(x);
		originX=posX;
		posY=GameEngine.toFixed(y);
		facingDir=facing;
		slot=weapon;
		GameStats.initCharacter(this);
		setState((byte)1);
		if(typeId!=98){
			// Every type except 98 gets a random shift of -3 to 3 added to randomOffset.
			randomOffset+=GameEngine.randomRange(-3,3);
		}
		lastState=state;
		lastFrame=frameIndex;
		maxDelay=(byte)GameEngine.randomRange(10, 50);
		minDelay=maxDelay;
		displayName=GameEngine.getDisplayName(typeId);
	}

	/**
	 * Builds a typeId 99 unit. Unlike the other constructor it never calls setState, so no
	 * animation is selected here.
	 */
	public Character(int x,int y) {
		statData=new short[]{0, 0};
		posX=GameEngine.toFixed(x);
		posY=GameEngine.toFixed(y);
		typeId=99;
		GameStats.initCharacter(this);
	}

	@Override
	public final void draw(Graphics g) {
		int x = getScreenX(); //get x coordinate
		int y = getScreenY(); //get y coordinate
		
		if(state==-1){
			draw(g,x,y);
			return;
		}
		
		// The shadow sits at the ground below the unit, not at the unit's y, so it stays on the
		// floor during jumps.
		int groundY=Animator.findGroundY(posX,posY);
		boolean effectGlow=false;
			
		switch(typeId){
		case 24:
		case 32:
		case 90:
		case 91:
		case 92:
		case 93:
		case 98: effectGlow=true;
		break;
		}
			
		if(effectGlow){
			GameEngine.shadowSprite.selectAction(1);
		} else {
			GameEngine.shadowSprite.selectAction(0);
		}
			
		GameEngine.shadowSprite.setTransform(facingDir);
		GameEngine.shadowSprite.draw(g,x, groundY+GameEngine.screenOffsetY+GameEngine.shakeOffset);
			
		switch(typeId){
		case 98:
		// Types 98 and 99 are built part by part with weapon and effect sprites; every other type
		// draws its frame whole.
		case 99: drawWithWeapon(g, x, y);
		break;
		default:
			if(hit[0]&&(hitCount>maxBlinks)){
				GameEngine.drawOutlinedText(g,"portal.example", x, y-43, Graphics.TOP|Graphics.HCENTER, 0xffffff, 144872);
			}

			draw(g,x,y);	
			
			if(shieldCounter>0){
				GameEngine.staminaBar.setFrameIndex(3-shieldCounter);
				GameEngine.staminaBar.draw(g,x,y-halfWidth-22);
			}
		}
	}

	/**
	 * Walks the frame's part list: index 0 of the frame row holds the part count, and each part
	 * takes four shorts starting at index 3. Part 3 of a group keeps the group, and the part's
	 * flip comes from flipTable with the animation's transform.
	 */
	private void drawWithWeapon(Graphics g, int x, int y){
		if(!started) started=true; 
		// A per-instance transforms array overrides the transform stored in the animation data.
		short trans=(transforms==null)?data.animations[actionIndex][1]:transforms[actionIndex];
		int frame=getFrame();
		short count=data.frameParts[frame][0];	// number of parts constituting frame
		int offset=3; 	// start from the first part
		for (int i = 0; i < count; i++) {
			int partId=data.frameParts[frame][0+offset]&0xff;
			short group = data.frameParts[frame][3+offset];
			// Ids below 15 go to weaponSprite as part partId-5, 15 to 29 to effectSprites[1] as partId-sub,
			// and 30 and above are drawn from the sheet. Example: state 37, id 25 gives part 3 of
			// group 5.
			if(partId<30){
				if(partId<15){
					int r[]=getPartPosition(0,true,true);
					GameEngine.weaponSprite.posX=r[0];
					GameEngine.weaponSprite.posY=r[1];
					
					byte groupId=0;
					// The player shows the category of equipped item 0 while its durability is
					// non-zero, and weapon group 5 otherwise.
					if(typeId==99){
						if(GameEngine.gameUi.getItem(0)!=null&&GameEngine.gameUi.getItem(0).stats.durability!=0) groupId=GameEngine.gameUi.getItem(0).stats.category;
						else groupId=5;
					}
					if(typeId==98) groupId=2;
					GameEngine.weaponSprite.setActionFrameTransform(groupId, partId-5, SpriteSheet.flipTable[group][trans]);
				
					// The trail history is shifted and drawn before the weapon itself, so the
					// current weapon frame is drawn over its trail.
					if(GameEngine.weaponTrailOn){ 
						Animator.shiftHistoryFrom(GameEngine.weaponTrailHistory,GameEngine.weaponTrailParts,GameEngine.weaponSprite);
						for(int j=0;j<GameEngine.weaponTrailParts.length;j++) GameEngine.weaponTrailParts[j].draw(g,GameEngine.weaponTrailParts[j].getScreenX(),GameEngine.weaponTrailParts[j].getScreenY());
					}
				
					GameEngine.weaponSprite.draw(g,GameEngine.weaponSprite.getScreenX(),GameEngine.weaponSprite.getScreenY());
				} else {
					// Unlike weapon parts, effect parts are offset from the unit's screen
					// position.
					int r[]=getPartPosition(1,false,false);
					int groupId=0;
					int sub=26; 
					switch(state){
					case 11:
					case 27:
					case 28: groupId=1;
					break;
					case 12:
					case 32:
					case 33:
					case 34: groupId=2;
					break;
					case 13:
					case 26: groupId=3;
					sub=26;
					break;
					case 30: groupId=4;
					break;
					case 37: sub=22;
					groupId=5;
					break;
					}
					GameEngine.effectSprites[1].setActionFrameTransform(groupId, partId-sub, SpriteSheet.flipTable[group][trans]);
					GameEngine.effectSprites[1].draw(g, r[0]+x, r[1]+y);	
				}
			} else {
				if(data.compact) data.drawFrameLazy(g, x, y, frame, trans, offset); else data.drawFrame(g, x, y, frame, trans, offset);
			}
			// Moves to the next part's four-short record.
			offset+=4; 			
		}
	}
		
	/**
	 * Draws the bar and runs one step of the hit-effect cycle, advancing blinkTimer and animFrame
	 * once per call.
	 */
	public final void drawHealthBar(Graphics g) {
		g.setColor(0xff0000);
		final int w;
		final int offset;
		switch(typeId){
		case 93: 
			w=20;
			offset=30;	
			g.setColor(0xffff);
			break;
		case 98:
			w=22;
			offset=35;
			g.setColor(0xffffff);
			break;
		case 99:
			w=22;
			offset=35;
			g.setColor(0xff0000);
			break;
		default: 
			w=30;
			offset=40;
			g.setColor(0xffff00);
		}	
		
		// calculate remaining energy
		final int end=(w*hp)/maxHp;
		
		// get position of health bar
		final int left=getScreenX()-(w>>1);
		final int top=getScreenY()-offset;

		// draw health bar
		g.fillRect(left, top, end, 5); // remaining energy, 5 pixels high
		g.setColor(0x0);
		g.drawRect(left, top, w, 5);
		
		if(typeId!=99&&
				typeId!=90&&
				typeId!=91&&
				typeId!=92&&
				typeId!=93){
			g.setColor(0x6633);
			g.drawString(displayName, left, top-1 , Graphics.BOTTOM | Graphics.LEFT);
		} 
		if(typeId==99){
			// For the player, action 2 runs frames 0 to 2 while blinkTimer is 10 to 8, and action
			// 0 loops animFrame while blinkTimer is 10 to 7.
			if(this.blinkTimer>7){
				drawEffect(g, 2, facingDir, 10-this.blinkTimer);
			}
			if(this.blinkTimer>6) drawEffect(g, 0, facingDir, this.animFrame);
		} else {
			if(blinkTimer==10) effectTransform=(byte)GameEngine.randomRange(0, 7);
			// Other types show action 2 with animFrame while blinkTimer is 9 to 6, and action 1
			// frames 0 to 2 while it is 10 to 8.
			if(this.blinkTimer>5)if(this.blinkTimer<10) drawEffect(g, 2, facingDir, this.animFrame);
			if(this.blinkTimer>7) drawEffect(g, 1, effectTransform, 10-this.blinkTimer);
		}
		animFrame++;				
		
		// animFrame loops 0 to 3 and is held at 0 once blinkTimer falls below 6.
		if(animFrame>3||this.blinkTimer<6){ 
			animFrame=0;				
		}
		
		this.blinkTimer--;		
		if(this.blinkTimer<=0){
			this.blinkTimer=10;
			this.dying=false;
		}
	}
			
	private void drawEffect(Graphics g,int action,byte transform,int frame) {
		GameEngine.effectSprites[0].selectAction(action); //effect group
		GameEngine.effectSprites[0].setTransform(transform); //mode
		GameEngine.effectSprites[0].setFrameIndex(frame); //animation index
		GameEngine.effectSprites[0].draw(g, getScreenX(), getScreenY());
	}	
	
	/**
	 * Returns true only when a live unit is outside the camera view; dead or removed units return
	 * false.
	 */
	public final boolean update() {		
		if(state==-2) return false; 		
		if(state==-1){		 		
			// The blast animation plays until advanceFrame reports true. Then the unit is rewarded
			// and removed, and it stops updating because state -2 returns at once.
			if(advanceFrame()){ 	
				if(typeId!=97){
					GameEngine.gameUi.script.recordKill(typeId);
					// Experience is lives times the game mode, e.g. 3 lives in mode 2 gives 6.
					GameEngine.addExp(lives*GameEngine.mode);
					setState((byte)-2);						
					Animator.spawnAt((byte)37, this);
					int dropTable=GameEngine.getDropTable(GameEngine.stage);
					switch(typeId){					
					case 25:
						// On stage 5 this type drops nothing, on stage 36 it uses table 15, and
						// elsewhere it uses the stage's table.
						switch(GameEngine.stage) {								
						case 5:
							dropTable=-1;
							break;
						case 36:
							dropTable=15; 
							break;
						}								
						if(dropTable>=0) GameEngine.spawnDrops(dropTable, posX, posY); 							
						break;
					case 90: 
						if(QuestScript.quests[1].stage==3) GameEngine.dropDialogBox(104);
						GameEngine.spawnDrops(11, posX, posY);							
						break;	
					case 91:
						if(QuestScript.quests[3].stage==3) GameEngine.dropDialogBox(106);
						GameEngine.spawnDrops(12, posX, posY);							
						break;	
					case 92:
						if(QuestScript.quests[5].stage==3) GameEngine.dropDialogBox(108);
						GameEngine.spawnDrops(13, posX, posY);							
						break;	
					case 93:
						if(QuestScript.quests[7].stage==3) GameEngine.dropDialogBox(110);
						GameEngine.spawnDrops(14, posX, posY);							
						break;	
					case 98:
						GameEngine.spawnDrops(16, posX, posY);							
						break;
					default :
						// Types without their own case drop from the stage table, and only outside
						// battle mode.
						if(!GameEngine.isInBattleMode()) GameEngine.spawnDrops(dropTable, posX, posY);
					}	
				} else {
					// Type 97 is removed with no kill record, experience or drops.
					setState((byte)-2);
				}
			}
			return false; // not moved
		}
		
		if(isAttacking) {
			switch(typeId){
			case 22: 		
				if(this.waitTicks==0)  Animator.updateAi(this);
				else if(this.waitTicks<0) Animator.updateState(this); 
				break;
			case 90: Animator.updateStepA(this);
				break; 
			case 91: Animator.updateStepB(this);
				break; 
			case 92: Animator.updateStepC(this);
				break; 
			case 93: 		
				if(this.waitTicks==0)  Animator.updateStepD(this);
				else  Animator.updateState(this);
				break;
			}
		} else {
			if(this.waitTicks==0){
				switch(typeId){
				case 98: 
					moveState=1;
					Animator.updateAi(this);
					break;
				default:
					// While a companion exists, every such unit is forced into moveState 1 and the
					// shared AI.
					if(GameEngine.companion!=null){
						moveState=1;
						Animator.updateAi(this);	
					} else {		
						switch(moveState){		
						case 0: Animator.updateAware(this);
							break;
						case 1:	Animator.updateRoam(this);			
							break;
						case 2: Animator.updateCooldown(this);
							break;
						}
					}
				}
			} else if(this.waitTicks<0) Animator.updateState(this); 
			// Gravity and falling run after the AI, so they see any state the AI set this tick.
			handleMovement();
			if((typeId!=22)&&pendingAttack){
				wander();
				pendingAttack=false;
			}
		}			
		// Recorded after movement so the next tick's checks see this tick's final state and frame.
		lastState=state;
		lastFrame=frameIndex;
		if(actionDelay>0) --actionDelay;	
		if(this.waitTicks>0) --this.waitTicks;
		if(this.shieldCounter>0)  shieldCounter--;	
		// Example: negation 2 and framesTillFire 5 leaves three more ticks of charging.
		if(framesTillFire > this.negation) framesTillFire--;
		
		if(!GameEngine.isVisibleToCamera(this)) return true;
		else return false;
	} 

	/**
	 * Pushes the unit 5 pixels away from GameEngine.pushSourceX, kept inside the world's
	 * horizontal limits. When difX is 0 it moves right. The player is only lifted, never pushed
	 * sideways.
	 */
	public final void wander(){		
		int difX=(posX-GameEngine.pushSourceX);
		int minY=GameEngine.toFixed(24)+GameEngine.toFixed(halfWidth);
		int step=GameEngine.toFixed(5);
		int rightLimit=GameEngine.toFixed(GameEngine.worldWidth-offsetX-1); 
		int leftLimit=GameEngine.toFixed(24+offsetX+1);
		if(typeId!=99){
			if(difX>0) {
				posX-=step;
				if(posX<=leftLimit) posX=leftLimit;			
			} else {
				posX+=step;
				if(posX>=rightLimit) posX=rightLimit; 		
			}
		}
		// Pushes upward by 5 pixels but never above minY.
		posY-=step;
		if(posY<minY) posY=minY;
	}	

	public final void registerHit() {
		// sets temporary "hit" flag of the Character
		hit[0]=true; 
		hitCount++; 				
	}
		
	public final void clearHit(){
		//clear hit flag of Character
		hit[0]=false; 
		hitCount=0;
	}		

	public final void toggleFacing() {
		// flips facing direction and refreshes the current animation
		if(facingDir==2){
			facingDir=0;
			setStateSecondary(state);
		} else {
			facingDir=2;
			setStateSecondary(state);
		}		
	}

	public final boolean isCharging() {
		if(framesTillFire > this.negation)return true;
		else return false;
	}
	
	/**
	 * Runs only once actionDelay is 0. Every path that does not return ends in setState(3), the
	 * falling state.
	 */
	public final void handleMovement() {
		if(actionDelay==0){ // if no delay in moving
			if(isJumping) {  
				// Non-negative speedY means falling; negative means rising.
				if(speedY>=0) {
					accelerateJump();
					// On landing, state 6 becomes 7, state 8 becomes 5 with jump flags cleared,
					// and others go to the standing state: 18 for the player (mapped through
					// levelTable), 1 for the rest.
					if(checkCollision(3)) {
						switch(this.state){
						case 6: setState((byte)7);
							break;
						case 8: setState((byte)5);
							isJumping=false;
							isFalling=false;
							break;
						default:
							if(typeId==99) setState((byte)18);
							else setState((byte)1);						
						}
						speedY=0; 
						return;
					}
					posY=posY+speedY;
					return;
				}
				accelerateJump();
				// A ceiling hit stops the rise. States 6 and 31 keep their state; others fall
				// through to state 3.
				if(checkCollision(2)) {
					speedY=0;
					if(this.state==6||this.state==31){
						return;
					}
				} else {
					posY=posY+speedY;
					// Once gravity has turned speedY to zero or positive, the rise is over and the
					// unit switches to falling.
					if(speedY<0||this.state==6||this.state==31) return;
				}
			} else {
				switch(this.state){
				case 4: return;	
				case 5: if(!checkCollision(0)) setState((byte)8);
					return;
				case 7: if(!checkCollision(0)){
						this.maxRecoil=0;
						setState((byte)6);
					}
					return;
				default:
					if(!checkCollision(0)){
						if(typeId==99) {
							GameEngine.playerStep=speedX;
							// Example: spawnPhase 1 adds 3 pixels to playerStep when the last
							// state was that phase's action 0 and frameIndex is above 5.
							if(lastState==GameEngine.levelTable[GameEngine.spawnPhase][0]&&frameIndex>9-(GameEngine.spawnPhase<<2)) {
								GameEngine.playerStep+=GameEngine.toFixed(3);
							}
						}
						break;
					}
					return;
				}
			}
			setState((byte)3);
		}
	}
		
	/**
	 * Walks at full speedX. When a wall blocks it on the ground, it starts a jump with a 1-in-15
	 * chance each tick.
	 */
	public final void patrol() {
		if(facingDir==0){
			if(canMoveBy(speedX)){
				posX=posX+speedX;
			} else if(!isJumping){
				if(GameEngine.nextPositiveRandom()%15==0) startJump();
			}				
		} else {
			if(canMoveBy(-speedX)){
				posX=posX-speedX;
			} else if(!isJumping)
				if(GameEngine.nextPositiveRandom()%15==0) startJump();		
		}
	}
	
	/**
	 * Looks at the tile column the leading edge would reach after one speedX step, in the row
	 * under the feet plus one gravity step. The path is blocked only when that row and the row
	 * below both hold tile 30.
	 */
	private boolean isPathClear(){
		boolean ok=true;
		final int y_new=((posY>>7)+ halfWidth+ (gravity>>7))/24; 
		final int x_act=speedX>>7;
		int dx=(posX>>7)+ offsetX+((facingDir==2)?-x_act:x_act); 
		final int x_future=dx/24;
		dx=(posX>>7)- offsetX;
		final int x_prev=(dx+((facingDir==2)?-x_act:x_act))/24;
		// a gap is two empty tiles below the leading edge
		if(facingDir==2){
			if(GameEngine.collisionMap[y_new][x_prev]==30&&
					GameEngine.collisionMap[y_new+1][x_prev]==30) ok=false;
		} else {
			if(GameEngine.collisionMap[y_new][x_future]==30&&
					GameEngine.collisionMap[y_new+1][x_future]==30) ok=false;
		}		
		return ok;
	}
	
	/**
	 * canMoveBy tests a full speedX step but the unit moves by half of it. Being blocked, going
	 * out of range or meeting a gap turns the unit around.
	 */
	public final void moveHorizontal() {	
		int dx=posX-originX;
		boolean ok=true;
		if(facingDir==0){
			// Turns back once the distance from the starting x exceeds 7680 in either direction;
			// steps are half of speedX.
			if(dx>7680)ok=false;
			if(canMoveBy(speedX)&&ok&&isPathClear()) 							
				posX=posX+(speedX>>1);
			else toggleFacing();
		} else {
			if(dx<-7680)ok=false;
			if(canMoveBy(-speedX)&&ok&&isPathClear())
				posX=posX-(speedX>>1);
			else toggleFacing();			
		}
	}	
	
	private void accelerateJump() {		
		// Caps falling speed at 23 pixels per tick.
		if(speedY<GameEngine.toFixed(23)) {
			speedY+=gravity;
			if(speedY>GameEngine.toFixed(23)) speedY=GameEngine.toFixed(23);									
		}						
	}
	
	/**
	 * Scans every tile row from head to feet in the column the moving edge would enter; tiles 37,
	 * 38 and 32 block. A dx of 0 takes the left-hand branch. When blocked, posX is snapped so the
	 * edge touches the wall.
	 */
	public final boolean canMoveBy(int dx) {
		final int y_act=(((posY>>7)+ halfWidth)/24);
		if(dx>0) {
			final int x_plus=(((posX>>7)+ offsetX+(dx>>7))/24);
			for(int y2=((posY>>7)- halfWidth)/24;y2<=y_act;y2++){
				if(GameEngine.collisionMap[y2][x_plus]==37||
						GameEngine.collisionMap[y2][x_plus]==38||
						GameEngine.collisionMap[y2][x_plus]==32) {
					// Shift binds after the arithmetic. Example: x_plus 10 and offsetX 8 put the
					// centre at pixel 240-8-1=231, so the right edge sits one pixel left of the
					// wall tile.
					posX=x_plus*24-offsetX-1<<7;
					return false;
				}							
			}
		} else {
			final int x_left=(((posX>>7)- offsetX+ (dx>>7))/24);
			for(int y2=((posY>>7)- halfWidth)/24;y2<=y_act;y2++) {
				if(GameEngine.collisionMap[y2][x_left]==37||
						GameEngine.collisionMap[y2][x_left]==38||
						GameEngine.collisionMap[y2][x_left]==32) {
					posX=(x_left+1)*24+offsetX<<7;
					return false;
				}	
			}					
		}
		return true;
	}
	
	/**
	 * Snaps posY to the contact surface whenever it reports a collision. Any checkType without a
	 * case returns false.
	 */
	private boolean checkCollision(int checkType) {
		byte rightTile=0;	
		byte leftTile=0;	
		boolean collided=false;
		switch(checkType) {
		case 0:
		case 1:
		case 14:
		case 15: { // downward collision
			// Floor test: the row under the feet one gravity step ahead, at both edge columns,
			// with tiles above 30 solid. Example: row 5 and halfWidth 12 puts the feet at 120-12-1
			// = 107.
			final int y_act=(((posY>>7)+ halfWidth+ (gravity>>7))/24);
			final int x_new=(((posX>>7)+ offsetX)/24);
			final int x_act=(((posX>>7)- offsetX)/24);								
			if(GameEngine.collisionMap[y_act][x_act]>30||
					GameEngine.collisionMap[y_act][x_new]>30) {							
				posY=GameEngine.toFixed(y_act*24-halfWidth-1);								
				return true;								
			}							
		}						
		break;
		case 2:
		case 16: { // upward collision
			// Ceiling test: the row above the head after rising |speedY| pixels; only tiles 37 and
			// above stop the rise.
			final int y_old=(((posY>>7)- halfWidth-GameEngine.abs(speedY>>7))/24);
			final int x_new=(((posX>>7)+ offsetX)/24);
			final int x_act=(((posX>>7)- offsetX)/24);						
			if(GameEngine.collisionMap[y_old][x_act]>=37|| 
					GameEngine.collisionMap[y_old][x_new]>=37) {
				posY=GameEngine.toFixed((y_old+1)*24+ halfWidth);
				return true;											
			}							
		}
		break;
		case 3:
		case 17: { // landing while falling
			final int y_old=(((posY>>7)+ halfWidth)/24);
			final int y_new=(((posY>>7)+ halfWidth+(speedY>>7))/24);							
			// Landing is only checked when this tick's fall carries the feet into a new tile row.
			if(y_old==y_new) return false;													
			if(y_old<y_new){
				final int x_new=(((posX>>7)+ offsetX)/24);
				final int x_act=(((posX>>7)- offsetX)/24);	
				leftTile=GameEngine.collisionMap[y_new][x_act];
				rightTile=GameEngine.collisionMap[y_new][x_new];
				if(leftTile>30||rightTile>30){	
					posY=GameEngine.toFixed(y_new*24- halfWidth-1);								
					return true;
				}								
			}
		}
		default: 
			return collided;																
		}					
		return collided;
	}

	public final void startJump() {
		// Negative speedY starts the rise; jumpDelay sets the jump strength in pixels.
		speedY=-GameEngine.toFixed(jumpDelay);
		setState((byte)2);					
	}
	
	public final void tryDrop(){
		final int row=(((posY>>7)+ halfWidth)/24)+1;
		final int leftCol=(((posX>>7)- offsetX)/24);
		final int rightCol=(((posX>>7)+ offsetX)/24);
		// Drops through only when the row below the feet holds tiles of 31 or less under both
		// edges.
		if(GameEngine.collisionMap[row][leftCol]<=31&&
				GameEngine.collisionMap[row][rightCol]<=31) {
			posY=posY+GameEngine.toFixed(1);
			setState((byte)3);
		}
	}	
	
	public final void setState(byte action) {
		counter=0; //force game to refresh state
		// The same action can stand for a different state per spawnPhase for the player.
		if(typeId==99) state=GameEngine.levelTable[GameEngine.spawnPhase][action];
		else state=action;
	
		switch (state) {
		case -2: return;
		case -1:
			selectAction(0); // set frame to 0
			// blastIndex picks the sheet that the death animation plays from.
			setData(GameEngine.blastSheets[blastIndex]);
			return;
		case 2:
		case 3:
		case 6:
		case 8:
		case 16:
		case 17:
			// Airborne states set isJumping but leave isFalling as it was.
			isJumping=true;
			applyState();
			return;
		case 4:
		case 22:
		case 23:
		case 31:
			applyState();
			return;
		case 5:
			if(lastState==5) {
				applyStateLate();
				return;
			}
			applyState();
			return;
		case 10:
		case 26:
		case 33:
			isJumping=false;
			isFalling=false;		
			applyState();
			return;
		case 29:
		case 35:
		case 38:
			// These states switch the player's weapon trail on; setState never switches it off.
			if(typeId==99) GameEngine.weaponTrailOn=true;
			isJumping=false;
			isFalling=false;
			applyState();
			return;
		case 36:
		case 37:
			if(typeId==99) GameEngine.weaponTrailOn=true;
			applyState();
			return;
		default:
			isJumping=false;
			isFalling=false;
			applyState();
			return;
		}
	}
	
	private void applyState(){
		selectAction(state);
		setTransform(facingDir);
	}
	
	private void applyStateLate(){
		setActionIndex(state);
		setTransform(facingDir);
	}
	
	/**
	 * Unlike setState, keeps counter, and only states 0 to 3, 9, 16 and 17 reapply the animation.
	 * Any other state changes the state value alone.
	 */
	public final void setStateSecondary(byte action) {
		if(typeId==99) state=GameEngine.levelTable[GameEngine.spawnPhase][action];
		else state=action;
		switch(state) {			
		case 2:
		case 3:
		case 16:
		case 17: 
			isJumping=true;
		case 0:
		case 1:
		case 9:			
			applyStateLate();
			break;
		}
	}
	
}
