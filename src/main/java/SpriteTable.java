/*
 * Keeps the state of up to 128 sprite animations in parallel static arrays, all indexed by the
 * same slot id. initStaticSprite, initAnimatedSprite and initMultiSprite fill a slot, each first
 * resetting common fields through initSprite; the latter two also set the global useTrig flag and
 * driver callback, so the last such call decides them for every slot. advanceAnimation is then
 * called with elapsed time to push a slot's counters through delay and move segments of 500 units,
 * interpolating position and two byte values, swapping frame images and reporting finished
 * segments to driver. drawSprite renders the slot's current image, clipped or whole.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteTable {

	/** The number of unique animations that can play simultaneously */
	private static final int MAX_SPRITES = 128;

	/**
	 * spriteImages is the id drawSprite draws; advanceAnimation sets it to entries of paths during
	 * a frame sequence and back to originalImages afterwards.
	 */
	public static int[] spriteImages = new int[MAX_SPRITES];
	public static int[] spriteTypes = new int[MAX_SPRITES];
	/**
	 * Frame image ids per slot, indexed by 4 * progress / 500, which is 0 to 3 inside a segment,
	 * so a slot that plays frames needs at least four entries.
	 */
	public static int[][] paths = new int[MAX_SPRITES][];
	public static int[] originalImages = new int[MAX_SPRITES];

	public static short[] spriteXLimit = new short[MAX_SPRITES];
	public static short[] spriteYLimit = new short[MAX_SPRITES];
	public static short[] xTemp = new short[MAX_SPRITES];
	public static short[] yTemp = new short[MAX_SPRITES];
	/**
	 * Live clip passed to ImageLoader.draw when spriteVisible is set: left and top here, width and
	 * height in spriteXOff and spriteYOff.
	 */
	public static short[] spriteXStart = new short[MAX_SPRITES];
	public static short[] spriteYStart = new short[MAX_SPRITES];
	public static short[] spriteXOff = new short[MAX_SPRITES];
	public static short[] spriteYOff = new short[MAX_SPRITES];

    /**
     * Selects how drawSprite draws: true uses the live clip, false draws the image without it; a
     * frame switch clears it and the end of a frame sequence sets it again.
     */
    public static boolean[] spriteVisible = new boolean[MAX_SPRITES];

	/**
	 * Clip given at init; it is copied into the live clip and not read again in this class.
	 */
	public static short[] initClipX = new short[MAX_SPRITES];
	public static short[] initClipY = new short[MAX_SPRITES];
	public static short[] initClipWidth = new short[MAX_SPRITES];
	public static short[] initClipHeight = new short[MAX_SPRITES];
	/**
	 * Resting clip that resetBounds copies into the live clip once a frame sequence ends.
	 */
	public static short[] startX = new short[MAX_SPRITES];
	public static short[] startY = new short[MAX_SPRITES];
	public static short[] width = new short[MAX_SPRITES];
	public static short[] height = new short[MAX_SPRITES];
	/**
	 * Current position, then per axis the first-segment start (xBuffer), the state-1 segment start
	 * (xPeak) and the final end point.
	 */
	public static short[] spriteX = new short[MAX_SPRITES];
	public static short[] xBuffer = new short[MAX_SPRITES];
	public static short[] xPeak = new short[MAX_SPRITES];
	public static short[] spriteXEnd = new short[MAX_SPRITES];
	public static short[] spriteY = new short[MAX_SPRITES];
	public static short[] yBuffer = new short[MAX_SPRITES];
	public static short[] yPeak = new short[MAX_SPRITES];
	public static short[] spriteYEnd = new short[MAX_SPRITES];

	/**
	 * Current value plus its start, middle and end: xColor runs from colorFrom to colorVia in
	 * state 2 and from colorVia to colorTo in state 1; the width group below works the same way.
	 */
	public static byte[] xColor = new byte[MAX_SPRITES];
	public static byte[] colorFrom = new byte[MAX_SPRITES];
	public static byte[] colorVia = new byte[MAX_SPRITES];
	public static byte[] colorTo = new byte[MAX_SPRITES];
	public static byte[] xWidth = new byte[MAX_SPRITES];
	public static byte[] widthFrom = new byte[MAX_SPRITES];
	public static byte[] widthVia = new byte[MAX_SPRITES];
	public static byte[] widthTo = new byte[MAX_SPRITES];
	/**
	 * Image id chosen each tick from waitImage (before the first segment), firstImage or
	 * secondImage; initSprite sets it to -1.
	 */
	public static byte[] finalImage = new byte[MAX_SPRITES];
	public static byte[] waitImage = new byte[MAX_SPRITES];
	public static byte[] firstImage = new byte[MAX_SPRITES];
	public static byte[] secondImage = new byte[MAX_SPRITES];

	/**
	 * Progress counters for the first segment (initX) and the state-1 segment (initY); they start
	 * at -500 per delay step, and a segment moves while its counter is strictly between 0 and 500.
	 */
	public static int[] initX = new int[MAX_SPRITES];
	public static int[] initY = new int[MAX_SPRITES];

	/**
	 * Amounts passed to driver.addScore when the first or the second segment ends.
	 */
	public static byte[] firstMoveCount = new byte[MAX_SPRITES];
	public static byte[] secondMoveCount = new byte[MAX_SPRITES];

	public static int[] firstMoveIndex = new int[MAX_SPRITES];
	public static int[] secondMoveIndex = new int[MAX_SPRITES];

    /**
     * When set, the matching segment plays frames from paths if useTrig is on, or otherwise
     * restores the resting image and clip on every tick.
     */
    public static boolean[] flipFirst = new boolean[MAX_SPRITES];
    public static boolean[] flipSecond = new boolean[MAX_SPRITES];

	/**
	 * Last frame index taken from paths; 5 equals no index from 0 to 3, so the first frame lookup
	 * always switches.
	 */
	public static byte[] bufferX = new byte[MAX_SPRITES];
	/**
	 * 0 idle, 1 moving along the last segment, 2 moving along the first of two; advanceAnimation
	 * decrements it as each segment ends.
	 */
	public static byte[] spriteState = new byte[MAX_SPRITES];

    /**
     * Per-tick flags: spriteMoving when the current segment's start and end differ, spriteComplete
     * while a flipped segment runs (in state 2 only with useTrig).
     */
    public static boolean[] spriteMoving = new boolean[MAX_SPRITES];
    public static boolean[] spriteComplete = new boolean[MAX_SPRITES];
    public static boolean[] phases = new boolean[MAX_SPRITES];

	/** Whether sprites move gradually between points instead of jumping to the target */
	public static boolean useTrig = true;

	/** The game canvas that is driving the animations */
	public static CardGame driver;

	/**
	 * advanceAnimation indexes paths during a flipped segment with useTrig on, so clear it only
	 * for a slot that will not reach that lookup.
	 */
	public static final void clearPath(int spriteId) {
		paths[spriteId] = null;
	}

	/**
	 * Delay before the first segment: animType 2 gives -1000, so 1000 units of velocity pass
	 * before initX turns positive.
	 */
	public static final void setStartOffsetX(int spriteId, int animType) {
		initX[spriteId] = -500 * animType;
	}

	/**
	 * Same delay for initY, which times the state-1 segment; in state 2 both counters advance
	 * together, so this delay also counts from the moment of init.
	 */
	public static final void setStartOffsetY(int spriteId, int animType) {
		initY[spriteId] = -500 * animType;
	}

	/**
	 * Resets the fields all init methods share and places the sprite at point; state 0 and
	 * finalImage -1 leave the slot idle until a caller sets them, and callers overwrite most of
	 * these values afterwards.
	 */
	public static final void initSprite(int spriteId, int spriteImage, ShortPoint point
			, byte initIndexX, byte initIndexY) {

		spriteXLimit[spriteId] = 0;
		spriteYLimit[spriteId] = 0;
		xTemp[spriteId] = 0;
		yTemp[spriteId] = 0;
		spriteXStart[spriteId] = 0;
		spriteYStart[spriteId] = 0;
		spriteXOff[spriteId] = 0;
		spriteYOff[spriteId] = 0;

		spriteState[spriteId] = 0;
		finalImage[spriteId] = -1;

		spriteMoving[spriteId] = false;
		spriteComplete[spriteId] = false;

		spriteImages[spriteId] = spriteImage;

		spriteX[spriteId] = point.x;
		spriteY[spriteId] = point.y;

		xColor[spriteId] = initIndexX;
		xWidth[spriteId] = initIndexY;

		phases[spriteId] = false;
	}

	/**
	 * Sets up a slot that never moves: state stays 0, so advanceAnimation only clears its flags,
	 * and start, end and every image id take the same values. Unlike the other init methods it
	 * leaves useTrig and driver untouched.
	 */
	public static final void initStaticSprite(int spriteId, ShortPoint point
			, byte velocity, byte initOffsetY, byte dir, int drawTicks, Piece bounds) {

	    initSprite(spriteId, drawTicks, point, velocity, initOffsetY);

		spriteX[spriteId] = spriteXEnd[spriteId] = point.x;
		spriteY[spriteId] = spriteYEnd[spriteId] = point.y;

		colorTo[spriteId] = velocity;
		xColor[spriteId] = velocity;
		widthTo[spriteId] = initOffsetY;
		xWidth[spriteId] = initOffsetY;

		secondImage[spriteId] = dir;
		firstImage[spriteId] = dir;
		waitImage[spriteId] = dir;
		finalImage[spriteId] = dir;

		secondMoveCount[spriteId] = 0;
		firstMoveCount[spriteId] = 0;
		secondMoveIndex[spriteId] = -1;
		firstMoveIndex[spriteId] = -1;

		flipFirst[spriteId] = false;
		flipSecond[spriteId] = false;

		// An empty frame list is enough because both flip flags are false, so no frame lookup
		// happens.
		paths[spriteId] = new int[0];

		originalImages[spriteId] = drawTicks;
		spriteTypes[spriteId] = drawTicks;
		spriteImages[spriteId] = drawTicks;

		// Resting and live clip both come from bounds, so resetBounds restores the same rectangle.
		startX[spriteId] = initClipX[spriteId] = bounds.left;
		startY[spriteId] = initClipY[spriteId] = bounds.top;
		width[spriteId] = initClipWidth[spriteId] = bounds.width;
		height[spriteId] = initClipHeight[spriteId] = bounds.height;

		spriteXStart[spriteId] = bounds.left;
		spriteYStart[spriteId] = bounds.top;
		spriteXOff[spriteId] = bounds.width;
		spriteYOff[spriteId] = bounds.height;

		bufferX[spriteId] = 5;

		spriteVisible[spriteId] = true;

		spriteMoving[spriteId] = false;
		spriteComplete[spriteId] = false;
	}

	/**
     * Places a sprite that moves once from its start to its end point into the specified slot.
     */
	public static final void initAnimatedSprite(int spriteId, ShortPoint initPosition
			, ShortPoint finalPosition, byte initPositionX, byte initPositionY, byte initColorX
			, byte initColorY, byte offsetX, byte offsetY, PlayMove spriteImage, boolean imageSize
			, int rotationOffset, int[] drawTicks, int initialState, Piece bounds, Piece startPosition
			, CardGame gameCanvas, boolean velocity) {

		// initSprite places the sprite at finalPosition, but the lines below move it to
		// initPosition and overwrite the colour and width values.
		initSprite(spriteId, initialState, finalPosition, initPositionY, initColorY);

		spriteState[spriteId] = 1;

		// State 1 interpolates from xPeak and yPeak, so the start point is stored there.
		spriteX[spriteId] = xPeak[spriteId] = initPosition.x;
		spriteXEnd[spriteId] = finalPosition.x;
		spriteY[spriteId] = yPeak[spriteId] = initPosition.y;
		spriteYEnd[spriteId] = finalPosition.y;

		firstImage[spriteId] = offsetX;
		waitImage[spriteId] = offsetX;
		finalImage[spriteId] = offsetX;
		secondImage[spriteId] = offsetY;

		colorVia[spriteId] = initPositionX;
		colorFrom[spriteId] = initPositionX;
		xColor[spriteId] = initPositionX;
		colorTo[spriteId] = initPositionY;

		widthVia[spriteId] = initColorX;
		widthFrom[spriteId] = initColorX;
		xWidth[spriteId] = initColorX;
		widthTo[spriteId] = initColorY;

		// Only initY is set because state 1 reads only initY; kind 1, for example, waits 500 units
		// before moving.
		setStartOffsetY(spriteId, spriteImage.kind);

		firstMoveCount[spriteId] = 0;
		secondMoveCount[spriteId] = (byte) spriteImage.count;
		firstMoveIndex[spriteId] = 0;
		secondMoveIndex[spriteId] = spriteImage.index;

		// The last init call decides which canvas every slot reports finished segments to.
		driver = gameCanvas;

		flipFirst[spriteId] = false;
		flipSecond[spriteId] = imageSize;

		paths[spriteId] = drawTicks;

		spriteTypes[spriteId] = rotationOffset;
		originalImages[spriteId] = initialState;
		// The sprite shows rotationOffset until a frame switch or the segment end replaces it with
		// a paths frame or initialState.
		spriteImages[spriteId] = rotationOffset;

		// startPosition is the clip resetBounds restores; bounds is the clip used first.
		startX[spriteId] = startPosition.left;
		startY[spriteId] = startPosition.top;
		width[spriteId] = startPosition.width;
		height[spriteId] = startPosition.height;

		initClipX[spriteId] = bounds.left;
		initClipY[spriteId] = bounds.top;
		initClipWidth[spriteId] = bounds.width;
		initClipHeight[spriteId] = bounds.height;

		spriteXStart[spriteId] = bounds.left;
		spriteYStart[spriteId] = bounds.top;
		spriteXOff[spriteId] = bounds.width;
		spriteYOff[spriteId] = bounds.height;

		// 5 forces a switch on the first frame; 0 keeps the current image while the frame index is
		// still 0.
		bufferX[spriteId] = (byte) (rotationOffset == initialState ? 5 : 0);

		spriteVisible[spriteId] = true;

		spriteMoving[spriteId] = false;
		spriteComplete[spriteId] = false;
		useTrig = velocity;
	}

	/**
     * Places a sprite that moves through a middle point to its end point into the specified slot.
     */
	public static final void initMultiSprite(int spriteId, ShortPoint xStart, ShortPoint xMid
			, ShortPoint xEnd, byte yTypeStart, byte yColorStart, byte xTypeStart, byte xColorStart
			, byte xTypeEnd, byte xColorEnd, byte yTypeEnd, byte yColorEnd, byte endImage
			, PlayMove xImages, PlayMove imageNumber, boolean maxHeight, boolean initialHeight
			, int maxWidth, int[] spriteType, int yTypeStart1, Piece yColorStart1, Piece xTypeStart1
			, CardGame xColorStart1, boolean xTypeEnd1) {

		// As in initAnimatedSprite, the values initSprite writes here are mostly replaced below.
		initSprite(spriteId, yTypeStart1, xEnd, xTypeStart, xColorEnd);

		spriteState[spriteId] = 2;

		// Three points per axis: start in xBuffer/yBuffer, middle in xPeak/yPeak, end in
		// spriteXEnd/spriteYEnd; state 2 moves start to middle, state 1 middle to end.
		spriteX[spriteId] = xBuffer[spriteId] = xStart.x;
		xPeak[spriteId] = xMid.x;
		spriteXEnd[spriteId] = xEnd.x;

		spriteY[spriteId] = yBuffer[spriteId] = xStart.y;
		yPeak[spriteId] = xMid.y;
		spriteYEnd[spriteId] = xEnd.y;

		waitImage[spriteId] = yTypeEnd;
		finalImage[spriteId] = yTypeEnd;
		firstImage[spriteId] = yColorEnd;
		secondImage[spriteId] = endImage;

		// Colour runs yTypeStart, yColorStart, xTypeStart; width runs xColorStart, xTypeEnd,
		// xColorEnd.
		colorFrom[spriteId] = yTypeStart;
		xColor[spriteId] = yTypeStart;
		colorVia[spriteId] = yColorStart;
		colorTo[spriteId] = xTypeStart;

		widthFrom[spriteId] = xColorStart;
		xWidth[spriteId] = xColorStart;
		widthVia[spriteId] = xTypeEnd;
		widthTo[spriteId] = xColorEnd;

        // Each segment has its own delay counted from this call: xImages.kind 0 with
        // imageNumber.kind 1 starts initX at 0 and initY at -500, so initY reaches 0 exactly as
        // the first segment ends. With equal kinds initY is already at 500 then, and the second
        // segment snaps to its end on the next tick.
        setStartOffsetX(spriteId, xImages.kind);
		setStartOffsetY(spriteId, imageNumber.kind);

		firstMoveCount[spriteId] = (byte) xImages.count;
		secondMoveCount[spriteId] = (byte) imageNumber.count;

		firstMoveIndex[spriteId] = xImages.index;
		secondMoveIndex[spriteId] = imageNumber.index;

		driver = xColorStart1;

		flipFirst[spriteId] = maxHeight;
		flipSecond[spriteId] = initialHeight;

		paths[spriteId] = spriteType;

		spriteTypes[spriteId] = maxWidth;
		originalImages[spriteId] = yTypeStart1;
		spriteImages[spriteId] = maxWidth;

		startX[spriteId] = xTypeStart1.left;
		startY[spriteId] = xTypeStart1.top;
		width[spriteId] = xTypeStart1.width;
		height[spriteId] = xTypeStart1.height;

		initClipX[spriteId] = yColorStart1.left;
		initClipY[spriteId] = yColorStart1.top;
		initClipWidth[spriteId] = yColorStart1.width;
		initClipHeight[spriteId] = yColorStart1.height;

		spriteXStart[spriteId] = yColorStart1.left;
		spriteYStart[spriteId] = yColorStart1.top;
		spriteXOff[spriteId] = yColorStart1.width;
		spriteYOff[spriteId] = yColorStart1.height;

		bufferX[spriteId] = (byte) (maxWidth == yTypeStart1 ? 5 : 0);

		spriteVisible[spriteId] = true;

		spriteMoving[spriteId] = false;
		spriteComplete[spriteId] = false;
		// Global flag, overwritten for every slot.
		useTrig = xTypeEnd1;
	}

	/**
     * Advances the sprite's animation by the given amount of time.
     * A full move segment takes 500 units.
     *
	 * @param spriteId
	 * @param velocity
	 */
	public static final void advanceAnimation(int spriteId, int velocity) {
        // The flags describe only this tick, so they are cleared before the state is examined.
        spriteMoving[spriteId] = false;
        spriteComplete[spriteId] = false;

        switch (spriteState[spriteId]) {
        	case 1: {
        		initY[spriteId] += velocity;

        		// Strictly inside the segment; a counter of 0 or below is still in its delay.
        		if (initY[spriteId] > 0 && initY[spriteId] < 500) {
        			spriteMoving[spriteId] = (xPeak[spriteId] != spriteXEnd[spriteId]
        			    || yPeak[spriteId] != spriteYEnd[spriteId]);

        			if (useTrig) {
        				// Linear step with truncating integer division: xPeak 10, end 110 and
        				// initY 250 give 10 + 250 * 100 / 500 = 60.
        				spriteX[spriteId] = (short) (xPeak[spriteId]
                                + (initY[spriteId] * (spriteXEnd[spriteId] - xPeak[spriteId]) / 500));
        				spriteY[spriteId] = (short) (yPeak[spriteId]
        				        + (initY[spriteId] * (spriteYEnd[spriteId] - yPeak[spriteId]) / 500));
        				xColor[spriteId] = (byte) (colorVia[spriteId]
        				        + (initY[spriteId] * (colorTo[spriteId] - colorVia[spriteId]) / 500));
        				xWidth[spriteId] = (byte) (widthVia[spriteId]
        				        + (initY[spriteId] * (widthTo[spriteId] - widthVia[spriteId]) / 500));
        			} else {
                        // Without useTrig the sprite jumps to the end as soon as the delay is
                        // over.
                        spriteX[spriteId] = spriteXEnd[spriteId];
                        spriteY[spriteId] = spriteYEnd[spriteId];
                        xColor[spriteId] = colorTo[spriteId];
                        xWidth[spriteId] = widthTo[spriteId];
        			}

        			if (flipSecond[spriteId]) {
        				spriteComplete[spriteId] = true;
        				finalImage[spriteId] = secondImage[spriteId];
        				if (useTrig) {
        					short imageId;
        					// Frame index across the segment: initY 260 gives 4 * 260 / 500 = 2.
        					if ((imageId = (short) (4 * initY[spriteId] / 500))
                                    != bufferX[spriteId]) {
        						// A new frame is drawn without the clip and remembered in bufferX,
        						// so it is loaded only once per index.
        						spriteVisible[spriteId] = false;
        						bufferX[spriteId] = (byte) imageId;
        						spriteImages[spriteId] = paths[spriteId][imageId];
        						return;
        					}
        					// Same frame as last tick: break leaves the switch and the method.
        					break;
        				}
        				// Without useTrig a flipped segment keeps the resting image and clip on
        				// every tick.
        				spriteImages[spriteId] = originalImages[spriteId];
        				resetBounds(spriteId);
        				spriteVisible[spriteId] = true;
        				finalImage[spriteId] = secondImage[spriteId];
        				return;
        			}

        			finalImage[spriteId] = secondImage[spriteId];
        			return;
        		}

        		// Segment end: values snap exactly to the end points, whatever truncation did
        		// during the move.
        		if (initY[spriteId] >= 500) {
        			spriteX[spriteId] = spriteXEnd[spriteId];
        			spriteY[spriteId] = spriteYEnd[spriteId];
        			xColor[spriteId] = colorTo[spriteId];
        			xWidth[spriteId] = widthTo[spriteId];
        			finalImage[spriteId] = secondImage[spriteId];

        			// State drops to 0, so later calls only clear the flags; driver must already
        			// have been set by initAnimatedSprite or initMultiSprite.
        			spriteState[spriteId]--;
        			driver.addScore(secondMoveCount[spriteId]);
        			driver.endAnimation();

        			if (flipSecond[spriteId]) {
        				spriteImages[spriteId] = originalImages[spriteId];
        				spriteVisible[spriteId] = true;
        				resetBounds(spriteId);
        			}

        			if (secondMoveIndex[spriteId] != 0) {
        				return;
        			}
        			break;
        		}

        		// Counter at 0 or below: still waiting, shown with firstImage.
        		finalImage[spriteId] = firstImage[spriteId];
        		break;
        	}
        	case 2: {
        		// Both counters advance, so the delay of the state-1 segment keeps running during
        		// the first segment.
        		initX[spriteId] += velocity;
        		initY[spriteId] += velocity;

        		if (initX[spriteId] > 0 && initX[spriteId] < 500) {
        			spriteMoving[spriteId] = (xBuffer[spriteId] != xPeak[spriteId]
                        || yBuffer[spriteId] != yPeak[spriteId]);

        			if (useTrig) {
        				// Same interpolation as state 1, from the start (xBuffer) to the middle
        				// (xPeak), driven by initX.
        				spriteX[spriteId] = (short) (xBuffer[spriteId]
        				        + (initX[spriteId] * (xPeak[spriteId] - xBuffer[spriteId]) / 500));
        				spriteY[spriteId] = (short) (yBuffer[spriteId]
        				        + (initX[spriteId] * (yPeak[spriteId] - yBuffer[spriteId]) / 500));
        				xColor[spriteId] = (byte) (colorFrom[spriteId]
        				        + (initX[spriteId] * (colorVia[spriteId] - colorFrom[spriteId]) / 500));
        				xWidth[spriteId] = (byte) (widthFrom[spriteId]
        				        + (initX[spriteId] * (widthVia[spriteId] - widthFrom[spriteId]) / 500));
        			} else {
        				spriteX[spriteId] = xPeak[spriteId];
        				spriteY[spriteId] = yPeak[spriteId];
        				xColor[spriteId] = colorVia[spriteId];
        				xWidth[spriteId] = widthVia[spriteId];
        			}

        			// In state 2 the frame sequence runs only with useTrig, and only then is
        			// spriteComplete set.
        			if (flipFirst[spriteId]) {
        				if (useTrig) {
        					finalImage[spriteId] = firstImage[spriteId];
        					spriteComplete[spriteId] = true;

        					short imageId;
        					if ((imageId = (short) (4 * initX[spriteId] / 500))
                                    != bufferX[spriteId]) {
        						spriteVisible[spriteId] = false;
        						bufferX[spriteId] = (byte) imageId;
        						spriteImages[spriteId] = paths[spriteId][imageId];
        						return;
        					}
        					break;
        				}
        				spriteImages[spriteId] = originalImages[spriteId];
        				resetBounds(spriteId);
        				spriteVisible[spriteId] = true;
        				finalImage[spriteId] = firstImage[spriteId];
        				return;
        			}

        			finalImage[spriteId] = firstImage[spriteId];
        			return;
        		}

        		// First segment ends: snap to the middle, switch to state 1 and score
        		// firstMoveCount; unlike the state-1 end, endAnimation is not called.
        		if (initX[spriteId] >= 500) {
        			spriteX[spriteId] = xPeak[spriteId];
        			spriteY[spriteId] = yPeak[spriteId];
        			xColor[spriteId] = colorVia[spriteId];
        			xWidth[spriteId] = widthVia[spriteId];
        			finalImage[spriteId] = firstImage[spriteId];

        			spriteState[spriteId]--;
        			driver.addScore(firstMoveCount[spriteId]);

        			if (flipFirst[spriteId]) {
        				spriteVisible[spriteId] = true;
        				resetBounds(spriteId);
        				spriteImages[spriteId] = originalImages[spriteId];
        			}

        			if (firstMoveIndex[spriteId] != -1) {
        				return;
        			}
        			break;
        		}

        		// Before the first segment starts, the slot shows waitImage.
        		finalImage[spriteId] = waitImage[spriteId];
        		return;
        	}
        	// State 0, idle or static, changes nothing beyond the cleared flags.
        	default:
        		break;
		}
	}

	/**
     * Resets the clip of the specified sprite to its end bounds.
     *
	 * @param spriteId
	 */
	private static void resetBounds(int spriteId) {
		// startX to height come from startPosition in the moving init methods and from bounds in
		// initStaticSprite.
		spriteXStart[spriteId] = startX[spriteId];
		spriteYStart[spriteId] = startY[spriteId];
		spriteXOff[spriteId] = width[spriteId];
		spriteYOff[spriteId] = height[spriteId];
	}

	/**
     * Draws the sprite to the graphics context.
     *
	 * @param spriteId
	 * @param gameCanvas
	 */
	public static final void drawSprite(int spriteId, Graphics gameCanvas) {
		// When spriteVisible is clear, as right after a frame switch, the whole image is drawn at
		// the position without a clip.
		if (spriteVisible[spriteId]) {
			ImageLoader
					.draw(gameCanvas, spriteImages[spriteId], spriteX[spriteId], spriteY[spriteId]
							, spriteXStart[spriteId], spriteYStart[spriteId]
							, spriteXOff[spriteId], spriteYOff[spriteId]);
			return;
		}
		ImageLoader.draw(gameCanvas, spriteImages[spriteId], spriteX[spriteId]
				, spriteY[spriteId]);
	}
}
