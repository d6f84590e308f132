/*
 * Loads a sprite package from the resource /res/<name>.spk and draws frames from it. readSprite
 * checks the header, then readTables fills the rectangle, frame-part and animation tables, and
 * then the image section is read, with each image either decoded at once or kept as raw bytes.
 * drawFrame cuts a part's rectangle out of images[0], while drawFrameLazy treats the part index as
 * an image index and decodes that image on first use. Both mirror part offsets around (x, y) and
 * combine transforms through flipTable. releaseFrame drops decoded images of one animation that
 * still have raw data, so drawFrameLazy can rebuild them.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet {
	/** Transform composition table: row is a part's own transform, column is the
     * transform the whole frame is drawn with; the entry is the resulting transform.
     */
    public static final byte[][] flipTable = new byte[][] {
	    {0, 1, 2, 3, 4, 5, 6, 7},
	    {1, 0, 3, 2, 5, 4, 7, 6},
	    {2, 3, 0, 1, 6, 7, 4, 5},
	    {3, 2, 1, 0, 7, 6, 5, 4},
	    {4, 6, 5, 7, 0, 2, 1, 3},
	    {5, 7, 4, 6, 1, 3, 0, 2},
	    {6, 4, 7, 5, 2, 0, 3, 1},
	    {7, 5, 6, 4, 3, 1, 2, 0}
    };
    
    /** The rectangle reference list of the sprite. */
    public short[][] rects;
    
    /** The frame modules of the sprite. */
    public short[][] frameParts;
    
    /** The animation sequences of the sprite. */
    public short[][] animations;
    
    /** True when the sprite stores no rectangle table. */
    public boolean compact = false;
    
    /** The number of reference rectangles in the sprite. */
    public int rectCount;
    
    /** The number of frame modules in the sprite. */
    public int framePartCount;
    
    /** The number of animation sequences in the sprite. */
    public int animCount;
    
    /** The images of the sprite (may contain null placeholders if lazy-loaded). */
    public GameImage[] images = null;
    
    /** Undecoded image data for lazily loaded images (null if eagerly loaded). */
    public byte[][] rawFrames = null;
    
    /** Sparse list of frame indices that need lazy decoding. */
    public short[] lazyIndices = null;
    
    /**
     * Same as the two-argument constructor with eager set to true. A failed load is only logged,
     * so the object can be left with some tables filled and others null.
     */
    public SpriteSheet(String name) {
		InputStream resource = this.getClass()
				.getResourceAsStream("/res/" + name + ".spk");
		DataInputStream stream = new DataInputStream(resource);
		if (!this.readSprite(stream, true))
			GameEngine
					.log("spritex (" + name + ") load failed.");
	}
    
    /**
     * If the resource is missing, the DataInputStream wraps null and the first read throws a
     * NullPointerException; readSprite catches it and returns false, and the constructor logs the
     * failure.
     */
    public SpriteSheet(String name, boolean eager) {
		InputStream resource = this.getClass()
				.getResourceAsStream("/res/" + name + ".spk");
		DataInputStream stream = new DataInputStream(resource);
		if (!this.readSprite(stream, eager))
			GameEngine
					.log("spritex (" + name + ") load failed.");
	}
    
    /** Read sprite data from an input stream. */
    private boolean readSprite(DataInputStream stream, boolean eager) {
        // Stays true only for the 'k' header; 'r' skips the whole image section, so images stays
        // null.
        boolean hasImages = true;
        
        try {
            // header: 's' 'p', then 'k' (tables and images) or 'r' (tables only)
            if (stream.readByte() != 115 || stream.readByte() != 112)
                return false;
            switch (stream.readByte()) {
            case 'k':
                hasImages = true;
                break;
            case 'r':
                hasImages = false;
                break;
            default:
                return false;
            }
            // Tables come before the image section, so a failure here stops the load before any
            // image is read.
            this.readTables(stream);
            if (hasImages) {
                // This flag picks the palette branch: true means a palette list follows, and the
                // images are decoded against it.
                if (stream.readBoolean()) {
                    short nPalettes = stream.readShort();
                    byte[][] palettes = null;
                    // A palette count of zero or less leaves palettes null, which is then passed
                    // on to the image readers the same way as in the branch without palettes.
                    if (nPalettes > 0) {
                        palettes = new byte[nPalettes][];
                        for (int i = 0; i < palettes.length; i++)
                            palettes[i] = new byte[] { stream.readByte(), stream.readByte(), stream.readByte() };
                    }

                    short nRangeA = stream.readShort();
                    short nRangeB = stream.readShort();
                    // The array is sized nRangeA + nRangeB, but filling starts at index nRangeB,
                    // so slots 0..nRangeB-1 are not filled by this loop. Example: A=3, B=2 gives
                    // length 5 and fills indices 2, 3 and 4.
                    this.images = new GameImage[nRangeA + nRangeB];
                    if (eager) {
                        for (short index = nRangeB; index < this.images.length; index++) {
                            // In eager mode the per-image flag is read only to keep the stream in
                            // step and is then ignored; every image is decoded now.
                            stream.readBoolean();
                            this.images[index] = GameEngine.readSprite(stream, palettes);
                        }
                    } else {
                        this.rawFrames = new byte[this.images.length][];
                        for (short index = nRangeB; index < this.rawFrames.length; index++) {
                            // In lazy mode the flag chooses: true decodes now and leaves rawFrames
                            // null at that index; false keeps the raw bytes and decodes later in
                            // drawFrameLazy.
                            if (stream.readBoolean()) {
                                this.images[index] = GameEngine.readSprite(stream, palettes);
                                this.rawFrames[index] = null;
                            } else {
                                this.lazyIndices = appendIndex(this.lazyIndices, index);
                                this.rawFrames[index] = GameEngine.readPngData(stream, palettes);
                            }
                        }
                    }
                } else {
                    short nRangeA = stream.readShort();
                    // A count of 1 means a single image with no second count in the stream, so
                    // rawFrames stays null and lazy decoding never applies.
                    if (nRangeA == 1) {
                        this.images = new GameImage[] { GameEngine.readSprite(stream, null) };
                    } else {
                        short nRangeB = stream.readShort();
                        this.images = new GameImage[nRangeA + nRangeB];
                        if (eager) {
                            for (short index = nRangeB; index < this.images.length; index++) {
                                stream.readBoolean();
                                this.images[index] = GameEngine.readSprite(stream, null);
                            }
                        } else {
                            this.rawFrames = new byte[this.images.length][];
                            for (short index = nRangeB; index < this.rawFrames.length; index++) {
                                if (stream.readBoolean()) {
                                    this.images[index] = GameEngine.readSprite(stream, null);
                                    this.rawFrames[index] = null;
                                } else {
                                    this.lazyIndices = appendIndex(this.lazyIndices, index);
                                    this.rawFrames[index] = GameEngine.readPngData(stream, null);
                                }
                            }
                        }
                    }
                }
            }
            stream.close();
        } catch (Exception ex) {
            // Any read or decode error, including a truncated stream, turns into false here; the
            // stream is closed only on the success path.
            return false;
        }
        return true;
    }
    
    /** Read the table data from an input stream. */
    private void readTables(DataInputStream stream) throws Exception {
        try {
            // Only the marker value 84 sets compact. In that case the rectangle records are not in
            // the stream and rects stays null, so drawFrame, which indexes rects, cannot be used
            // on such a sprite.
            this.compact = stream.readByte() == 84;
            // The count is read even when compact is true, so the stream position is the same in
            // both cases.
            this.rectCount = stream.readShort();
            if (!this.compact) {
                this.rects = new short[this.rectCount][4];
                for (int i = 0; i < this.rectCount; i++) {
                    this.rects[i][0] = stream.readShort();
                    this.rects[i][1] = stream.readShort();
                    this.rects[i][2] = stream.readShort();
                    this.rects[i][3] = stream.readShort();
                }
            }
            
            // Part layout is [partCount, boxCount, pointCount], then partCount groups of (index, x,
            // y, transform), boxCount groups of 4 shorts and pointCount pairs. Example: 2,0,1 gives
            // 3 + 8 + 0 + 2 = 13 shorts. The counts are signed bytes.
            this.framePartCount = stream.readShort();
            this.frameParts = new short[this.framePartCount][];
            for (int i = 0; i < this.framePartCount; i++) {
    			byte partCount = stream.readByte();
    			byte boxCount = stream.readByte();
    			byte pointCount = stream.readByte();
    			this.frameParts[i] = new short[3 + partCount
    					* 4 + boxCount * 4 + pointCount * 2];
    			this.frameParts[i][0] = partCount;
    			this.frameParts[i][1] = boxCount;
    			this.frameParts[i][2] = pointCount;
    			int j = 3;

    			for (int k = 0; k < partCount; k++) {
    				this.frameParts[i][(0 + j)] = stream
    						.readShort();
    				this.frameParts[i][(1 + j)] = stream
    						.readShort();
    				this.frameParts[i][(2 + j)] = stream
    						.readShort();
    				// The transform is one byte in the stream but is widened to a short, so every
    				// group is four shorts wide and the part at position i starts at 3 + 4*i.
    				this.frameParts[i][(3 + j)] = stream
    						.readByte();
    				j += 4;
    			}

    			for (int k = 0; k < boxCount; k++) {
    				this.frameParts[i][(0 + j)] = stream
    						.readShort();
    				this.frameParts[i][(1 + j)] = stream
    						.readShort();
    				this.frameParts[i][(2 + j)] = stream
    						.readShort();
    				this.frameParts[i][(3 + j)] = stream
    						.readShort();
    				j += 4;
    			}

    			for (int k = 0; k < pointCount; k++) {
    				this.frameParts[i][(0 + j)] = stream
    						.readShort();
    				this.frameParts[i][(1 + j)] = stream
    						.readShort();
    				j += 2;
    			}
    		}

    			this.animCount = stream.readShort();
    			this.animations = new short[this.animCount][];
    			for (int i = 0; i < this.animCount; i++) {
					byte frameCount = stream.readByte();
					// An animation row is [frameCount, one extra byte, frame indices...]; the
					// frame indices point into frameParts. Example: frameCount 3 gives a row of 5
					// shorts.
					this.animations[i] = new short[2 + frameCount];
					this.animations[i][0] = frameCount;
					this.animations[i][1] = stream
							.readByte();
					int j = 2;

					for (int k = 0; k < frameCount; k++) {
						this.animations[i][j] = stream.readShort();
						j++;
					}
				}
         
        } catch (Exception ex) {
        	ex.printStackTrace();
        	// The exception is rethrown after printing, so readSprite's catch still returns false.
        	throw ex;
        }
    }

    /**
     * partOffset must point at the start of a part group in frameParts[frame], which is 3 for the
     * first part, 7 for the second and so on. frameTransform must be 0..7; any other value skips
     * every case and then fails in the flipTable lookup.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame, int frameTransform, int partOffset) {
        int drawX = 0;
        int drawY = 0;
        short rectIndex = this.frameParts[frame][0 + partOffset];
        short transform = this.frameParts[frame][3 + partOffset];
        short offsetX = this.frameParts[frame][1 + partOffset];
        short offsetY = this.frameParts[frame][2 + partOffset];
        short srcX = this.rects[rectIndex][0];
        short srcY = this.rects[rectIndex][1];
        short srcW = this.rects[rectIndex][2];
        short srcH = this.rects[rectIndex][3];
        
        short drawW;
        short drawH;
        
        // Transforms above 3 swap the axes, so the on-screen width is the source height; the
        // mirrored placement below needs this swapped size.
        if (transform > 3) {
            drawW = srcH;
            drawH = srcW;
        } else {
            drawW = srcW;
            drawH = srcH;
        }

        switch(frameTransform) {
        // Column 0 of flipTable is the identity, so drawing with the part's own transform gives
        // the same result as the table lookup would.
        case 0:
            this.images[0].drawRegion(g, offsetX + x, offsetY + y, srcX, srcY, srcW, srcH, transform);
            return;
        case 1:
            drawX = x + offsetX;
            drawY = y - (drawH + offsetY - 1);
            break;
        // Mirroring horizontally puts the part on the other side of x. Example: x=100, offsetX=5,
        // width 20. Unflipped it covers 105..124; here drawX = 100 - (20 + 5 - 1) = 76, so it
        // covers 76..95.
        case 2:
            drawX = x - (drawW + offsetX - 1);
            drawY = y + offsetY;
            break;
        case 3:
            drawX = x - (drawW + offsetX - 1);
            drawY = y - (drawH + offsetY - 1);
            break;
        // Cases 4 to 7 swap the roles of the offsets, so offsetY moves the part along x and
        // offsetX along y, and the mirrored cases subtract the swapped size.
        case 4:
            drawX = x + offsetY;
            drawY = y + offsetX;
            break;
        case 5:
            drawX = x - (drawH + offsetY - 1);
            drawY = y + offsetX;
            break;
        case 6:
            drawX = x + offsetY;
            drawY = y - (drawW + offsetX - 1);
            break;
        case 7:
            drawX = x - (drawH + offsetY - 1);
            drawY = y - (drawW + offsetX - 1);
            break;
        }

        // The result is the part's transform followed by the frame's transform. Example: a part
        // with transform 1 drawn in a frame with transform 2 uses flipTable[1][2] = 3.
        this.images[0].drawRegion(g, drawX, drawY, srcX, srcY, srcW, srcH, flipTable[transform][frameTransform]);
    }
    
    /**
     * Variant of drawFrame where each part has its own image. An image that is not
     * decoded yet is created from its stored raw data first.
     */
    public final void drawFrameLazy(Graphics g, int x, int y, int frame, int frameTransform, int partOffset) {
        int drawX = 0;
        int drawY = 0;
        short index = this.frameParts[frame][0 + partOffset];
        // Decoding here needs rawFrames to hold data for this index; images that were decoded at
        // load time are never null, so they skip this step.
        if (this.images[index] == null) {
            this.images[index] = new GameImage(this.rawFrames[index]);
        }

        short transform = this.frameParts[frame][3 + partOffset];
        short offsetX = this.frameParts[frame][1 + partOffset];
        short offsetY = this.frameParts[frame][2 + partOffset];

        int drawW;
        int drawH;
        // Width and height come from the decoded image itself, not from the rects table, so this
        // method works on compact sprites too.
        if (transform > 3) {
            drawW = this.images[index].height;
            drawH = this.images[index].width;
        } else {
            drawW = this.images[index].width;
            drawH = this.images[index].height;
        }

        switch (frameTransform) {
        case 0:
            this.images[index].drawTransformed(g, offsetX + x, offsetY + y, transform);
            return;
        case 1:
            drawX = x + offsetX;
            drawY = y - (drawH + offsetY - 1);
            break;
        case 2:
            drawX = x - (drawW + offsetX - 1);
            drawY = y + offsetY;
            break;
        case 3:
            drawX = x - (drawW + offsetX - 1);
            drawY = y - (drawH + offsetY - 1);
            break;
        case 4:
            drawX = x + offsetY;
            drawY = y + offsetX;
            break;
        case 5:
            drawX = x - (drawH + offsetY - 1);
            drawY = y + offsetX;
            break;
        case 6:
            drawX = x + offsetY;
            drawY = y - (drawW + offsetX - 1);
            break;
        case 7:
            drawX = x - (drawH + offsetY - 1);
            drawY = y - (drawW + offsetX - 1);
        }

        this.images[index].drawTransformed(g, drawX, drawY, flipTable[transform][frameTransform]);
    }

    /** Appends a value to a short array (dynamic array operation). */
    private static short[] appendIndex(short[] values, short value) {
        // A null list starts a new one-element array, so lazyIndices needs no set-up before the
        // first append.
        if (values == null) {
            return new short[] { value };
        }
        short[] old = values;
        // Each append allocates a new array one longer and copies the old one, so n appends cost
        // O(n²) copies in total.
        values = new short[values.length + 1];

        for (int i = 0; i < old.length; i++) {
            values[i] = old[i];
        }

        values[old.length] = value;
        return values;
    }
    
    /** Release decoded images used by a specific animation (only those that can be decoded again). */
    public final void releaseFrame(int animation) {
        // In eager mode rawFrames is null, so nothing can be rebuilt and nothing is released.
        if (this.rawFrames == null) {
            return;
        }
        // An animation index at or above animCount is ignored without error.
        if (animation < this.animCount) {
            for (int n = 0; n < this.animations[animation][0]; n++) {
                short[] parts = this.frameParts[this.animations[animation][2 + n]];
                for (int i = 0; i < parts[0]; i++) {
                    // Each part group is four shorts starting at index 3, so part i's image index
                    // is at 3 + 4*i. Example: part 2 is at index 11.
                    short imageIndex = parts[3 + (i << 2)];
                    // Only images with kept raw data are dropped, so drawFrameLazy can decode them
                    // again; images decoded at load time have no raw data and are kept.
                    if (this.rawFrames[imageIndex] != null) {
                        this.images[imageIndex] = null;
                    }
                }
            }
        }
    }

}
