/*
 * Plays one animation from a SpriteSheet. animations[action] holds a frame count, a default
 * transform and then frame ids. frameParts[frame] starts with a layer count and a box count,
 * followed by four shorts per layer, four per collision box and two per point. Callers pick an
 * action and frame, step frames with nextFrame, advanceFrame or the ranged variants, and draw at
 * screen coordinates. The same frame data yields transformed part positions and boxes for the
 * collision checks.
 */
import javax.microedition.lcdui.Graphics;

public class SpritePlayer{
	//定點座標，左移7位
	public int posX;
	public int posY;

	public SpriteSheet data=null;
	public int actionIndex=0;
	public int frameIndex=0;
	/**
	 * Holds one transform per action, or uses only entry 0 when sharedTransform is set; each
	 * reader falls back to the sheet default when the array is null.
	 */
	public byte[] transforms;
	public boolean sharedTransform;
	/**
	 * started makes advanceFrame hold the first frame for one call; draw and drawParts also set
	 * it.
	 */
	public boolean started=false;

	public final void setData(SpriteSheet sp){
		data=sp;
		actionIndex=0;
		frameIndex=0;
		sharedTransform=false;
		transforms=new byte[data.animCount];
		started=false;

		// Each action's transform starts from the sheet default in animations[i][1].
		for(int i=0;i<transforms.length;i++){
			transforms[i]=(byte)data.animations[i][1];
		}
	}

	//設置當前動作
	public final void selectAction(int idx){
		if(idx<0 || idx>=data.animCount){
			GameEngine.log("actionIndex: "+idx+"   sp.actionCount:"+data.animCount);
			throw new IndexOutOfBoundsException();
		}
		started=false;
		actionIndex=idx;
		frameIndex=0;
	}

	//設置動作、幀、變換
	public final void setActionFrameTransform(int action,int frame,int trans){
		// Bounds are checked only while GameEngine.isRunning; otherwise values are stored
		// unchecked. The frame is checked after actionIndex changes, so it is measured against the
		// new action's frame count.
		if(GameEngine.isRunning){
			if(action<0 || action>=data.animCount){
				GameEngine.log("actionIndex: "+action+"   sp.actionCount:"+data.animCount);
				throw new IndexOutOfBoundsException();
			}
			actionIndex=action;
			if(frame<0 || frame>=getFrameCount())
				throw new IndexOutOfBoundsException();
			frameIndex=frame;

			if(transforms!=null)
				transforms[sharedTransform?0:actionIndex]=(byte)trans;
			else
				GameEngine.log("setActionSequenceTransform : Can not setTransform");
		}else{
			actionIndex=action;
			frameIndex=frame;
			transforms[sharedTransform?0:actionIndex]=(byte)trans;
		}
	}

	//設置當前動作
	public final void setActionIndex(int action){
		if(GameEngine.isRunning){
			if(action<0 || action>=data.animCount){
				GameEngine.log("actionIndex: "+action+"   sp.actionCount:"+data.animCount);
				throw new IndexOutOfBoundsException();
			}
			actionIndex=action;
		}else
			actionIndex=action;
	}

	//設置當前幀
	public final void setFrameIndex(int frame){
		if(GameEngine.isRunning){
			if(frame<0 || frame>=getFrameCount())
				throw new IndexOutOfBoundsException();
			else
				frameIndex=frame;
		}else
			frameIndex=frame;
	}

	//設置變換
	public final void setTransform(byte trans){
		if(transforms!=null)
			transforms[sharedTransform?0:actionIndex]=trans;
		else
			GameEngine.log("setTransform : Can not setTransform");
	}

	//循環播放
	public final void nextFrame(){
		frameIndex++;
		if(frameIndex>=getFrameCount())
			frameIndex=0;
	}

	//播放一次
	public final boolean advanceFrame(){
		// Plays once: it returns true while already on the last frame and stays there. With 3
		// frames and nothing drawn first, the calls return false (start), false (1), false (2),
		// then true.
		if(started){
			if(frameIndex<getFrameCount()-1){
				frameIndex++;
				return false;
			}else
				return true;
		}else{
			started=true;
			return false;
		}
	}

	public final int getFrame(){
		// Frame ids begin at element 2, after the count and the default transform.
		return data.animations[actionIndex][2+frameIndex];
	}

	public final int getFrameCount(){
		return data.animations[actionIndex][0];
	}

	public final int[] getPartPosition(int partIdx,boolean posMode,boolean fixed){
		short trans=transforms==null?data.animations[actionIndex][1]:transforms[sharedTransform?0:actionIndex];
		int frame=getFrame();
		short layerCount=data.frameParts[frame][0];

		// Points follow the header (3 shorts), the boxes (count in element 1, four shorts each)
		// and the layers (four each), with two shorts per point. With 2 boxes and 3 layers, point
		// 1 starts at 3+8+12+2 = 25.
		int partOffset=3+(data.frameParts[frame][1]<<2)+(layerCount<<2)+(partIdx<<1);
		short pX=data.frameParts[frame][partOffset],pY=data.frameParts[frame][partOffset+1];
		int px=0,py=0;

		// These are the transform codes that drawRegion takes: 2 negates x, 1 negates y, 3 negates
		// both, and 4 to 7 swap the axes with the listed signs, e.g. 5 maps (3,1) to (-1,3).
		switch(trans){
		case 0:
			px=pX;
			py=pY;
			break;
		case 1:
			px=pX;
			py=-pY;
			break;
		case 2:
			px=-pX;
			py=pY;
			break;
		case 3:
			px=-pX;
			py=-pY;
			break;
		case 4:
			px=pY;
			py=pX;
			break;
		case 5:
			px=-pY;
			py=pX;
			break;
		case 6:
			px=pY;
			py=-pX;
			break;
		case 7:
			px=-pY;
			py=-pX;
			break;
		}

		// posMode adds the sprite position, and fixed selects <<7 units instead of pixels for both
		// the offset and the position.
		if(posMode){
			if(fixed)
				return new int[]{posX+(px<<7),posY+(py<<7)};
			else
				return new int[]{(posX>>7)+px,(posY>>7)+py};
		}else{
			if(fixed)
				return new int[]{px<<7,py<<7};
			else
				return new int[]{px,py};
		}
	}

	//獲取部件碰撞區
	public final int[] getPartBounds(int partIdx,boolean posMode,boolean fixed){
		short trans=transforms==null?data.animations[actionIndex][1]:transforms[sharedTransform?0:actionIndex];
		int frame=getFrame();
		short layerCount=data.frameParts[frame][0];

		// Boxes start right after the layers, four shorts each, as {x, y, w, h}.
		int partOffset=3+(layerCount<<2)+(partIdx<<2);
		int px=fixed?data.frameParts[frame][partOffset]<<7:data.frameParts[frame][partOffset];
		int py=fixed?data.frameParts[frame][partOffset+1]<<7:data.frameParts[frame][partOffset+1];
		int pw=fixed?data.frameParts[frame][partOffset+2]<<7:data.frameParts[frame][partOffset+2];
		int ph=fixed?data.frameParts[frame][partOffset+3]<<7:data.frameParts[frame][partOffset+3];
		int[] ret=null;

		if(posMode){
			int posx=fixed?posX:posX>>7;
			int posy=fixed?posY:posY>>7;
			// A flipped box must also shift by its size. A box with x=4 and w=10 covers 4..14, and
			// under code 2 it becomes x=-14, covering -14..-4. Codes 4 to 7 also swap width and
			// height.
			switch(trans){
			case 0:
				ret=new int[]{px+posx,py+posy,pw,ph};
				break;
			case 1:
				ret=new int[]{px+posx,-py-ph+posy,pw,ph};
				break;
			case 2:
				ret=new int[]{-px-pw+posx,py+posy,pw,ph};
				break;
			case 3:
				ret=new int[]{-px-pw+posx,-py-ph+posy,pw,ph};
				break;
			case 4:
				ret=new int[]{py+posx,px+posy,ph,pw};
				break;
			case 5:
				ret=new int[]{-py-ph+posx,px+posy,ph,pw};
				break;
			case 6:
				ret=new int[]{py+posx,-px-pw+posy,ph,pw};
				break;
			case 7:
				ret=new int[]{-py-ph+posx,-px-pw+posy,ph,pw};
				break;
			}
		}else{
			switch(trans){
			case 0:
				ret=new int[]{px,py,pw,ph};
				break;
			case 1:
				ret=new int[]{px,-py-ph,pw,ph};
				break;
			case 2:
				ret=new int[]{-px-pw,py,pw,ph};
				break;
			case 3:
				ret=new int[]{-px-pw,-py-ph,pw,ph};
				break;
			case 4:
				ret=new int[]{py,px,ph,pw};
				break;
			case 5:
				ret=new int[]{-py-ph,px,ph,pw};
				break;
			case 6:
				ret=new int[]{py,-px-pw,ph,pw};
				break;
			case 7:
				ret=new int[]{-py-ph,-px-pw,ph,pw};
				break;
			}
		}

		return ret;
	}

	//部件碰撞檢測
	public final boolean collidesWith(int partIdx,SpritePlayer other,int otherPartIdx){
		// Both boxes are in pixel units, with each sprite's position added.
		int[] b1=getPartBounds(partIdx,true,false);
		int[] b2=other.getPartBounds(otherPartIdx,true,false);

		return rectsOverlap(b1[0],b1[1],b1[2],b1[3],b2[0],b2[1],b2[2],b2[3]);
	}

	//部件和碰撞框碰撞
	public final boolean collidesWithBounds(int partIdx,int x,int y,int w,int h,boolean fixed){
		// x, y, w and h must be in the unit that fixed selects.
		int[] b=getPartBounds(partIdx,true,fixed);
		return rectsOverlap(b[0],b[1],b[2],b[3],x,y,w,h);
	}

	public static boolean rectsOverlap(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2){
		// Edges that only touch count as overlap: x1=0, w1=10 and x2=10 pass because 10>10 is
		// false.
		if(y2+h2<y1 || y2>y1+h1)
			return false;
		if(x2+w2<x1 || x2>x1+w1)
			return false;
		return true;
	}

	public final void draw(Graphics g,int x,int y){
		if(!started)
			started=true;

		short trans=transforms==null?data.animations[actionIndex][1]:transforms[sharedTransform?0:actionIndex];
		int frame=getFrame();
		short partCount=data.frameParts[frame][0];//幀數據前3個元素為頭部，之後每個部件佔4個元素
		int offset=3;

		// Compact sheets draw through drawFrameLazy and others through drawFrame; both get the
		// frame, the transform and the part's offset.
		if(data.compact){
			for(int i=0;i<partCount;i++){
				data.drawFrameLazy(g,x,y,frame,trans,offset);
				offset+=4;
			}
		}else{
			for(int i=0;i<partCount;i++){
				data.drawFrame(g,x,y,frame,trans,offset);
				offset+=4;
			}
		}
	}

	//繪製部件
	public final void drawParts(Graphics g,int x,int y,int typeId,int state){
		if(!started)
			started=true;

		short trans=transforms==null?data.animations[actionIndex][1]:transforms[sharedTransform?0:actionIndex];
		int frame=getFrame();
		short partCount=data.frameParts[frame][0];
		int offset=3;

		for(int i=0;i<partCount;i++){
			// The low byte of a part's first short picks the handling. 30 and up draws normally,
			// under 15 draws the weapon (GameEngine.weaponSprite), and 15 to 29 draws effectSprites[1]. Both
			// are drawn only when typeId is not 0.
			int partId=(data.frameParts[frame][0+offset] & 255);
			// Short 3 of the part is its own transform, combined with the sprite's transform
			// through SpriteSheet.flipTable.
			short partTransform=data.frameParts[frame][3+offset];
			if(partId>=30){
				if(data.compact){
					data.drawFrameLazy(g,x,y,frame,trans,offset);
				}else{
					data.drawFrame(g,x,y,frame,trans,offset);
				}
			}else if(typeId!=0){
				if(partId<15){
					// The weapon sits at point 0 in world <<7 units and shows frame partId-5.
					int[] pos=getPartPosition(0,true,true);
					GameEngine.weaponSprite.posX=pos[0];
					GameEngine.weaponSprite.posY=pos[1];

					byte weaponKind=0;
					switch(typeId){
					// 99 takes slot 0's item category, or 5 when the slot is empty or its durability
					// is 0. 98 gives 1. Anything else gives 0.
					case 99:
						if(GameEngine.gameUi.getItem(0)==null ||
								GameEngine.gameUi.getItem(0).stats.durability==0)
							weaponKind=5;
						else
							weaponKind=GameEngine.gameUi.getItem(0).stats.category;
						break;
					case 98:
						weaponKind=1;
						break;
					}
					GameEngine.weaponSprite.setActionFrameTransform(weaponKind,partId-5,SpriteSheet.flipTable[partTransform][trans]);
					if(GameEngine.weaponTrailOn){
						Animator.shiftHistoryFrom(GameEngine.weaponTrailHistory, GameEngine.weaponTrailParts, GameEngine.weaponSprite);
						for(int j=0;j<GameEngine.weaponTrailParts.length;j++){
							GameEngine.weaponTrailParts[j].draw(g,GameEngine.weaponTrailParts[j].getScreenX(),GameEngine.weaponTrailParts[j].getScreenY());
						}
					}
					GameEngine.weaponSprite.draw(g,GameEngine.weaponSprite.getScreenX(),GameEngine.weaponSprite.getScreenY());
				}else if(partId<30){
					GameEngine.log("1111");
					// Point 1, in pixels relative to the sprite, is added to the x and y passed
					// in.
					int[] pos=getPartPosition(1,false,false);
					int resId=0;
					// The frame is partId minus this base. Id 27 with the default 26 gives frame 1.
					int frameBase=26;
					switch(state){
					case 11:
					case 27:
					case 28:
						resId=1;
						break;
					case 12:
					case 32:
					case 33:
					case 34:
						resId=2;
						break;
					case 13:
					case 26:
						resId=3;
						frameBase=26;
						break;
					case 30:
						resId=4;
						break;
					case 37:
						frameBase=22;
						resId=5;
						break;
					}
					GameEngine.effectSprites[1].setActionFrameTransform(resId,partId-frameBase,SpriteSheet.flipTable[partTransform][trans]);
					GameEngine.effectSprites[1].draw(g,pos[0]+x,pos[1]+y);
				}
			}
			offset+=4;
		}
	}

	public final int getScreenX(){
		return(posX>>7)-GameEngine.cameraX;
	}

	public final int getScreenY(){
		// Besides the camera, Y also adds shakeOffset and screenOffsetY.
		return(posY>>7)-GameEngine.cameraY+GameEngine.shakeOffset+GameEngine.screenOffsetY;
	}

	public final void advanceFrameTo(int frame) {
		// Past the last frame it wraps to the given frame rather than 0; that frame is not
		// range-checked.
		frameIndex+=1;
		if(frameIndex>=getFrameCount()){
			frameIndex=frame;
		}
	}

	public final void advanceFrameWithin(int min, int max) {
		// Loops from min to max using max alone; the action's frame count is not checked, so max
		// must be below it.
		frameIndex+=1;
		if(frameIndex>max){
			frameIndex=min;
		}
	}

	//碰撞框檢測
	public static boolean boxesOverlap(int[] b1,int[] b2){
		// Both arrays are {x, y, w, h}, as getPartBounds returns them.
		if(rectsOverlap(b1[0],b1[1],b1[2],b1[3],b2[0],b2[1],b2[2],b2[3]))
			return true;
		return false;
	}
}
