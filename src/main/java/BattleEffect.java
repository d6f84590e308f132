/*
 * Short-lived combat popups. The constructor places each effect by its type: scattering numbers,
 * spots above the player, stacked message rows, or a one-shot blast animation. update moves the
 * effect and counts its age each frame, and draw renders a number or the animation. x and y are
 * kept in the units that getScreenX and getScreenY shift right by 7, and update sets state to 2
 * when the effect ends.
 */
import javax.microedition.lcdui.Graphics;

//戰鬥特效
public final class BattleEffect{
	public SpritePlayer animator=null;

	public int x;
	public int y;
	public int velX;
	public int velY;

	public byte type;
	public byte slot=0;
	public byte lifetime;//存活幀數
	public byte state;
	public byte age;//存活幀數  (0--lifetime)

	public int imageIndex;
	public String label=null;

	public BattleEffect(byte type,int x,int y,int img,String label){
		this.lifetime=6;
		this.age=0;

		this.velX=0;
		this.velY=0;

		this.type=type;
		imageIndex=img;

		this.x=x;
		this.y=y;

		switch(this.type){
		case 0:
		case 1:
			velX=GameEngine.toFixed(GameEngine.randomRange(-5,5));
			velY=GameEngine.toFixed(GameEngine.randomRange(-5,-1));

			this.y-=GameEngine.toFixed(15);
			break;
		case 2:
			this.x=GameEngine.player.posX;
			this.y=GameEngine.player.posY-GameEngine.toFixed(40);
			break;
		case 4:
		case 6:
			this.x=GameEngine.toFixed(1);
			this.y=40960-GameEngine.toFixed(70);
			// Types 4 and 6 claim the first free GameEngine.messageSlotUsed entry; if none is
			// free, slot stays 0 and the row sits at slot 0's height.
			for(byte i=0;i<GameEngine.messageSlotUsed.length;i++){
				if(!GameEngine.messageSlotUsed[i]){
					slot=i;
					GameEngine.messageSlotUsed[i]=true;
					break;
				}
			}
			// Each slot lifts the row by toFixed(20), so slot 2 sits two rows above slot 0.
			this.y-=slot*GameEngine.toFixed(20);
			lifetime=15;
			this.label=label;
			break;
		case 5:
		case 11:
			this.x=15360;
			this.y=20480;
			lifetime=15;
			this.label=label;
			break;
		case 7:
			this.x=GameEngine.player.posX;
			this.y=GameEngine.player.posY-GameEngine.toFixed(40);
			lifetime=25;
			break;
		case 8:
		case 9:
			this.x=GameEngine.player.posX;
			this.y=GameEngine.player.posY-GameEngine.toFixed(40);
			this.label=label;
			break;
		case 10:
			animator=new SpritePlayer();
			animator.setData(GameEngine.blastSheets[4]);
			break;
		}
		state=1;
	}

	//更新
	public final void update(){
		switch(type){
		case 0:
		case 1:
			x+=velX;
			y+=velY;
			// Once age passes 2, both velocities grow by toFixed(1) on every update, bending the
			// path.
			if(age>2){
				velX+=GameEngine.toFixed(1);
				velY+=GameEngine.toFixed(1);
			}
			break;

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
			y -= GameEngine.toFixed(1);
			break;
		case 10:
			if(animator.advanceFrame()){
				state=2;
			}
			break;
		}

		// age runs from 0 up to lifetime, so with the default 6 the seventh update is the one that
		// sets state 2.
		if(age<lifetime){
			age+=1;
		}else{
			state=2;
		}
	}

	//繪製
	public final void draw(Graphics g,GameImage[] images){
		switch(type){
		case 10:
			animator.draw(g,getScreenX(),getScreenY());
			break;
		default:
			GameEngine.drawNumber(g,images,imageIndex,getScreenX()-20,getScreenY(),true);
			if(type==2){
				images[10].draw(g,getScreenX()-22,getScreenY(),Graphics.TOP|Graphics.RIGHT);
			}
		}
	}

	public final int getScreenX(){
		return(x>>7)-GameEngine.cameraX;
	}

	public final int getScreenY(){
		return(y>>7)-GameEngine.cameraY+GameEngine.shakeOffset+GameEngine.screenOffsetY;
	}
}
