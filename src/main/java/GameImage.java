/*
 * Wraps an MIDP Image loaded from a path or from bytes, keeps its size, and draws it whole,
 * transformed, or as a sub-region. Before drawing, each draw method applies the default clip once
 * through the shared clipApplied flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameImage{
	public int width=0;
	public int height=0;

	private Image image=null;
	public String path=null;

	/**
	 * Shared by all images. Until setClip first sets it, a draw resets the clip to 0,0,240,320.
	 */
	private static boolean clipApplied=false;

	public GameImage(String filePath){
		loadImage(filePath);
	}

	public GameImage(byte[] data){
		image=Image.createImage(data,0,data.length);
		path=null;

		width=image.getWidth();
		height=image.getHeight();
	}

	/**
	 * On failure the object stays empty: image null, width and height 0, path null, and a line is
	 * logged before returning false.
	 */
	private boolean loadImage(String filePath){
		image=GameEngine.loadImage(filePath);
		if(image==null){
			width=height=0;
			path=null;
			GameEngine.log("file: "+filePath+" load fail.");
			return false;
		}else{
			width=image.getWidth();
			height=image.getHeight();
			path=filePath;
			return true;
		}
	}

	public final void draw(Graphics g,int x,int y,int anchor){
		if(!clipApplied){
			g.setClip(0,0,240,320);
			clipApplied=true;
		}

		g.drawImage(image,x,y,anchor);
	}

	public final void drawTransformed(Graphics g,int x,int y,int trans){
		if(!clipApplied){
			g.setClip(0,0,240,320);
			clipApplied=true;
		}

		// Transform 0 uses drawImage with anchor 0, which MIDP treats as top-left, matching the
		// anchor that drawRegion is given.
		if(trans==0)
			g.drawImage(image,x,y,0);
		else
			g.drawRegion(image,0,0,width,height,trans,x,y,0);
	}

	public final void drawRegion(Graphics g,int x,int y,int srcx,int srcy,int srcW,int srcH,int trans){
		if(!clipApplied){
			g.setClip(0,0,240,320);
			clipApplied=true;
		}

		try{
			g.drawRegion(image,srcx,srcy,srcW,srcH,trans,x,y,0);
		}catch(Exception e){
			GameEngine.log("Image: "+path+" region out of side.");

			if(srcx<0){
				if((srcW+=srcx)<=0)
					return;
				x-=srcx;
				srcx=0;
				if(srcW>image.getWidth())
					srcW=image.getWidth();
			}else{
				if(srcW<=0 || srcx>=image.getWidth())
					return;
				if(srcW+srcx>image.getWidth())
					srcW=image.getWidth()-srcx;
			}

			if(srcy<0){
				if((srcH+=srcy)<=0)
					return;
				y-=srcy;
				srcy=0;
				if(srcH>image.getHeight())
					srcH=image.getHeight();
			}else{
				if(srcH<=0 || srcy>=image.getHeight())
					return;
				if(srcH+srcy>image.getHeight())
					srcH=image.getHeight()-srcy;
			}

			g.drawRegion(image,srcx,srcy,srcW,srcH,trans,x,y,0);
		}
	}

	public static void setClip(Graphics g,int x,int y,int w,int h){
		clipApplied=true;
		g.setClip(x,y,w,h);
	}
}
