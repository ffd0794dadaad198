/*
 * Provides static helpers shared by the game's screens: a random source, image loading, drawing
 * one frame of a sprite strip, numbers drawn from a digit strip, the high-score table, text
 * wrapping and scrolling, tiled fills, and a bordered panel that can animate open and closed. Most
 * drawing methods reset the clip to the whole screen when done, so a clip set before the call is
 * not kept. Text scrolling and the panel animation keep their progress in static fields such as
 * scrollIndex and boxX, which every caller shares. Many methods also store a name in
 * GameScreen.lastAction on entry.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Utility {

	/**
	 * First text line shown by drawScrollableText; negative values scroll the text in from below
	 * the box.
	 */
	static int scrollIndex = 0;
	private static int margin = 5;

	static int boxX;
	private static int boxY;
	static int boxWidth;
	private static int boxHeight;
	private static int stepX;
	private static int stepY;
	/**
	 * Set true once animateFrame has grown the panel to full size.
	 */
	static boolean animationDone = false;
	/**
	 * Returns a value in min..max inclusive, and masking the sign bit keeps the remainder
	 * non-negative. For example, min 2 and max 4 take a remainder by 3, giving 0 to 2, then add 2.
	 * When min exceeds max, it prints a message and returns 0.
	 */
	public static int getRandom(final int min, final int max) {
		GameScreen.lastAction = "Utility.getRnd";
		if (min > max) {
			
			System.out.println("getRnd error = " + min + " " + max);
			return 0;
		}
		
			return (random.nextInt() & 0x7FFFFFFF) % ( max - min + 1) + min;
		
		
	}
	/**
	 * Returns ten to the power exponent by repeated multiplication; for example, exponent 3 gives
	 * 1000, and exponent 0 or less gives 1.
	 */
	private static int power(final int base, int exponent)
	{
		GameScreen.lastAction = "Utility.power";

		int result = 1;
		for (int i = 0; i < exponent; i ++)
			result *= 10;
		
		return result;
	}
	/**
	 * Returns null when loading fails, after printing the error and the file name, so callers must
	 * check the result.
	 */
	public static Image createImage(String filename) {
		GameScreen.lastAction = "Utility.createImage3";
		Image image = null;
		
		try {
			
			image = Image.createImage(filename);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("  " + filename);
		}
		
		return image;
	}
	/**
	 * Draws frame frameIndex of a strip of numOfFrames equal frames, laid side by side when type
	 * is 0 and stacked otherwise. It clips to one frame's area at the anchored position, then
	 * draws the whole strip offset so that this frame falls inside the clip.
	 */
	public static void drawClipImg(final int frameIndex,  final int numOfFrames, final int type, Image img, int x, int y, int anchor, Graphics gr) {
		GameScreen.lastAction = "Utility.drawClipImg";
		
		
		int imgW2;
		int imgH2;
		if (type == 0) {
			
			imgW2 = img.getWidth() / numOfFrames;
			imgH2 = img.getHeight();
		} else {
			
			imgW2 = img.getWidth();
			imgH2 = img.getHeight() / numOfFrames;
		}
		
		switch (anchor) {
		case 0:
		// Anchor 0 is treated as left-top. For example, with 30 pixel frames, frame 2 at x 100
		// clips 100 to 130 and draws the strip at 40, showing its pixels 60 to 90.
		case Graphics.LEFT | Graphics.TOP:
			
			if (type == 0) {
				
				gr.setClip(
						x,
						y,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - frameIndex * imgW2),
						y,
						Graphics.LEFT | Graphics.TOP);
			} else {
				gr.setClip(
						x,
						y,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						x,
						(y - frameIndex * imgH2),
						Graphics.LEFT | Graphics.TOP);
			}
			break;

		case Graphics.HCENTER | Graphics.TOP:
			
			if (type == 0) {
				
				gr.setClip(
						x - (imgW2 >> 1),
						y,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - (imgW2 >> 1) - (frameIndex * imgW2)),
						y,
						Graphics.LEFT | Graphics.TOP);
			} else {
				gr.setClip(
						x - (imgW2 >> 1),
						y,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - (imgW2 >> 1)),
						(y - frameIndex * imgH2),
						Graphics.LEFT | Graphics.TOP);
			}
			break;

		case Graphics.RIGHT | Graphics.TOP:
			
			// With a right anchor the frame ends at x, so the strip is moved one extra frame to
			// the left.
			if (type == 0) {
				
				gr.setClip(
						x - imgW2,
						y,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - ((frameIndex + 1) * imgW2)),
						y,
						Graphics.LEFT | Graphics.TOP);
			} else {
				gr.setClip(
						x - imgW2,
						y,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - imgW2),
						(y - frameIndex * imgH2),
						Graphics.LEFT | Graphics.TOP);
			}
			break;

		case Graphics.LEFT | Graphics.BOTTOM:
			
			if (type == 0) {
				
				gr.setClip(
						x,
						y - imgH2,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - frameIndex * imgW2),
						y - imgH2,
						Graphics.LEFT | Graphics.TOP);
			} else {
				// Stacked frames with a left-bottom anchor, like any anchor not listed, throw
				// IllegalStateException.
				throw new IllegalStateException(
						Utility.illegalStateMessage);
			}
			break;

		case Graphics.RIGHT | Graphics.BOTTOM:
			
			if (type == 0) {
				
				gr.setClip(
						x - imgW2,
						y - imgH2,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - ((frameIndex + 1) * imgW2)),
						y - imgH2,
						Graphics.LEFT | Graphics.TOP);
			} else {
				gr.setClip(
						x - imgW2,
						y - imgH2,
						imgW2, 
						imgH2);
				gr.drawImage(
						img,
						(x - imgW2),
						(y - ((frameIndex + 1) * imgH2)),
						Graphics.LEFT | Graphics.TOP);
			}
			break;

		default:
			throw new IllegalStateException(
					Utility.illegalStateMessage);
		}
		gr.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
	
	/**
	 * Draws value with one strip frame per digit, zero-padded on the left to numDigits digits when
	 * it has fewer. Digits are drawn from the lowest one leftwards, each placed one digit width
	 * left of the last.
	 */
	public static void drawNum(final int value, int numDigits, int numFrames, Image img, int x, int y, int anchor, Graphics g) {
		GameScreen.lastAction = "Utility.drawNum";
		int tmp = value;
		GameScreen.lastAction = "Utility.getNumLen";
				// Counts decimal digits: 0 counts as one digit and 42 as two.
				int digitLen = 1;
		tmp /= 10;
		while (tmp != 0) {
			digitLen++;
			tmp /= 10;
		}
		tmp = digitLen;

		digitLen = 0;
		int digitWidth = img.getWidth() / numFrames;
		// For example, value 42 with numDigits 4 draws four frames, 0042, while numDigits -1 draws
		// only the value's own digits.
		int num = tmp > numDigits ? tmp : numDigits;

		// With a left anchor, x is the left edge of the number, so it is first moved (num - 1)
		// digit widths right to the lowest digit's slot.
		if ((anchor | Graphics.LEFT) == anchor)
			x += digitWidth * (num - 1);
			
		
		for (byte i =  0; i < num; i++) {
			byte digit;
			
			
			if (i > tmp - 1)
				digit = 0;
			else {
				GameScreen.lastAction = "Utility.getDigit";
				// Picks digit i counting from the right; for i = 1, 42 % 100 / 10 gives 4.
				digit = (byte)(value % power(10, i + 1) / power(10, i));
			}
			
			drawClipImg(digit,  numFrames,  0,  img,  x,  y,  anchor,  g);

			
			
				x -= digitWidth;

			
		}
		
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		
	}
	public static void paintHiscore(int editRow, int editLetter, Image imgNum, Image imgText, Graphics g) {
		
		// Uses a fixed area inset 30 pixels at the left and right, 100 at the top and 20 at the
		// bottom.
		paintHiscoreArea(editRow, editLetter, imgNum, imgText, g, 30, 100,
				GameScreen.screenWidth - 60, GameScreen.screenHeight - 120);
	}

	public static void paintHiscoreArea(int editRow, int editLetter,
			Image imgNum, Image imgText, Graphics g, int posX, int posY,
			int width, int height) {
		GameScreen.lastAction = "Utility.paintHiscore";
		// imgNum must be a strip of the ten digits and imgText one of the 26 letters A to Z, so
		// names may hold only uppercase letters.
		final int digitsW = imgNum.getWidth() / 10;
		final int lettersW = imgText.getWidth() / 26;
		final int lettersH = imgText.getHeight();
		// Each name gets an equal share of the height.
		final int rowHeight = height / GameScreen.hiScoreNames.length;
		// Leaves four digit widths at the right, so drawNum's left-anchor shift puts the last
		// digit of a four-digit score against the area's right edge.
		final int scoreX = posX + width - (digitsW << 2);
		for (byte j = 0; j < GameScreen.hiScoreNames.length; j++) {
			
			// The row whose index equals editRow is drawn from the nameChars being edited, with a
			// yellow underline below the letter at index editLetter.
			if (j == editRow) {
				
				for (byte i = 0; i < GameScreen.hiScoreNames[j].length(); i++)
					drawClipImg(GameScreen.nameChars[i] - 'A', 26, 0, imgText, posX + i * lettersW, posY + rowHeight * j, Graphics.LEFT | Graphics.TOP, g);



				g.setColor(0xFFFF00);
				g.drawLine(posX + editLetter * lettersW - 1, posY + rowHeight * j
						+ lettersH + 1, posX + editLetter * lettersW - 1 + lettersW, posY
						+ rowHeight * j + lettersH + 1);
			} else
				for (byte i = 0; i < GameScreen.hiScoreNames[j].length(); i++) {
					
					drawClipImg(GameScreen.hiScoreNames[j].charAt(i) - 'A' , 26, 0, imgText, posX + i * lettersW, posY + rowHeight * j, Graphics.LEFT | Graphics.TOP, g);
				}
			drawNum(GameScreen.hiScoreValues[j], -1, 10, imgNum, scoreX, posY + rowHeight * j, Graphics.LEFT | Graphics.TOP, g);
			
		}
	}
	

	
	// obj: [0] start position, [1] floor, [2] time, [3] acceleration,
	// [4] position, [5] start velocity, [6] velocity, [7] stopped flag
	public static void updateMotion(int[] obj) {
		
		
		// A stopped object keeps its values, and its time no longer advances.
		if (obj[7] == 1)
			return;
		// Position follows start + v0·t + a·t²/2 measured from the last bounce, and velocity
		// follows v0 + a·t, with t counting calls.
		obj[4] = obj[0] + obj[5] * obj[2] + ((obj[3] * obj[2] * obj[2]) >> 1);
		obj[6] = obj[5] + obj[3] * obj[2];

		// On reaching the floor, the object is placed on it and sent back with two thirds of its
		// impact speed, for example 9 becoming -6, and time restarts from there.
		if (obj[4] >= obj[1]) {
			
			obj[4] = obj[1];
			obj[5] = -((obj[6] << 1) / 3);
			obj[0] = obj[4];
			obj[2] = 0;
			// Stops once v²/(2a), the height the next bounce would reach, is under 2; obj[3] must
			// not be zero here.
			if (((obj[5] * obj[5] / obj[3]) >> 1) < 2)
				obj[7] = 1;
			
		}

		obj[2]++;
		

	}

	
	/**
	 * Returns six distinct entries of input picked at random, removing each pick before the next
	 * one. Input needs at least six elements, and its own contents are shifted by the first
	 * removal.
	 */
	public static int[] randomSample(final int[] input, final int k) {
		
		int p;
		int[] output = new int[6];
		int[] list = input;
		for (int i = 0; i < output.length; i++) {
			p = getRandom(0, list.length - 1);
			output[i] = list[p];

			list = Utility.removeElement(list, p);
		}

		
		return output;
	}

	// Shifts the elements after index one place left and returns a copy that is one shorter.
	private static int[] removeElement(int[] array, int index) {
		// A null array or an out-of-range index returns the array as given, with no copy.
		if (array == null || index < 0 || index >= array.length)
			return array;
		if (index != array.length - 1) {
			for (int i = index; i < array.length - 1; i++)
				array[i] = array[i + 1];
		}
		int[] result = new int[array.length - 1];
		System.arraycopy(array, 0, result, 0, array.length - 1);
		return result;
	}
	
	public static void printLine(String text) {
		
		printText(text, true);
	}
	
	/**
	 * Points on the edges count as outside because the comparisons are strict; for objX 10 and
	 * objW 20, x from 11 to 29 hits while 10 and 30 miss.
	 */
	public static boolean containsPoint(final int pointerX, final int pointerY,
			final int objX, final int objY, final int objW, final int objH) {
		
		if (pointerX > objX && pointerX < objX + objW && pointerY > objY
				&& pointerY < objY + objH) {

			
			return true;
		}

		

		return false;
	}


	

	
	
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static int pageIndex = 0;
	static int textColor = 0xFFFFFF;
	
	/**
	 * Draws text in a clipped box that the scroll keys move through, starting from the shared
	 * scrollIndex.
	 */
	static void drawScrollText(final String[] text, String message, int posX, int posY, int width, int height, int messageColor, boolean centered) {
		drawScrollableText(text, message, posX, posY, width, height,
				messageColor, centered, false, 0, true, false);
	}
	
	/**
	 * Draws from the first line at x 9 with the width narrowed by two, without clipping or key
	 * scrolling.
	 */
	static void drawMessage(final String[] text, String message, int posX, int posY, int width,  int height, int messageColor) {
		drawScrollableText(text, message, 9, posY, width - 2, height,
				messageColor, false, true, 0, false, false);
	}
	/**
	 * Adds one pixel of spacing under each line of defaultFont.
	 */
	public static int lineHeight = defaultFont.getHeight() + 1;
	/**
	 * Marks a forced line break for wrapText.
	 */
	static char separator = '|';

	static void drawScrollableText(String[] text, String message, int posX, int posY, int width, int height,
			int messageColor, boolean centered, boolean ignoreScroll, int alphaOffset, boolean useClip, boolean enableEffects) {
		if (text == null) {
			// Appending the separator makes wrapText emit the last line, since it only adds a line
			// at a break.
			text = Utility.wrapText(new StringBuffer(String.valueOf(message)).append(separator).toString(), width, defaultFont, Utility.separator);
		}

		// A scrollIndex below minus one page starts the text one page below the box; values from
		// there to -1 count up by one per call, scrolling it in.
		if (scrollIndex < 0 - (height / lineHeight))
			scrollIndex = 0 - (height / lineHeight);
		else if (scrollIndex < 0) {
			scrollIndex++;
		}
		
		if (useClip)
			GameScreen.currentGraphics.setClip(posX, posY, width, height);
		GameScreen.currentGraphics.setColor(messageColor);
		
		GameScreen.currentGraphics.setFont(defaultFont);
		int curIndex = scrollIndex;
		if (ignoreScroll)
			curIndex = 0;
		// Draws only as many whole lines as fit in height and skips indexes outside text, which
		// leaves blank lines while the text scrolls in.
		for (int i = 0; i < height / lineHeight; i++) {
			
			if (curIndex + i >= 0 && curIndex + i < text.length) {
				
				// Centered lines, and any line containing "==", are centred on the whole screen
				// width rather than on the box.
				if (centered || text[curIndex + i].indexOf("==") != -1) {

					GameScreen.currentGraphics.drawString(
							text[curIndex + i], GameScreen.screenWidth / 2, posY
									+ lineHeight * i, Graphics.HCENTER
									| Graphics.TOP);
				} else {

					GameScreen.currentGraphics.drawString(
							text[curIndex + i], posX, posY + lineHeight
									* i, Graphics.LEFT | Graphics.TOP);
				}
			}
		}

		if (useClip) {
			GameScreen.currentGraphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			
			// key codes 2 / 56 scroll down, 1 / 50 scroll up
			if (isKeyPending((byte) 2) || isKeyPending((byte) 56)) {
				
				if (text.length > (height / lineHeight)) {
					// Scrolling down stops at text.length minus the visible line count plus one.
					// For example, 12 lines with 10 visible allow scrollIndex up to 3, and text
					// that fits does not scroll.
					scrollIndex = (scrollIndex + 1) > text.length
							- (height / lineHeight) + 1 ? text.length
							- (height / lineHeight) + 1 : scrollIndex + 1;
				}
			} else if (isKeyPending((byte) 1) || isKeyPending((byte) 50)) {
				
				// Scrolling up stops at 0 and has no effect while the text is still scrolling in.
				if (scrollIndex >= 0) {
					scrollIndex--;
					scrollIndex = scrollIndex < 0 ? 0 : scrollIndex;
				}
			}
			
		}
		
		
	}
	/**
	 * Splits message into lines narrower than lineWidth pixels, breaking before the character that
	 * would reach the width and at each separator, which is dropped. A line is added only at a
	 * break, so text after the last break is lost unless message ends with the separator.
	 */
	static String[] wrapText(final String message,
			final int lineWidth, final Font font,
			final char separator) {
		
		String[] lines = null;
		Vector result = new Vector();
		int x = 0;
		String line = "";
		int i = 0;
		while (i < message.length()) {
			
			char c = message.charAt(i);
			int charWidth = font.charWidth(c);
			
			// A character that does not fit is not consumed and instead starts the next line.
			if ((x + charWidth < lineWidth && c != separator) )	{
				x += charWidth;	
				line += c;
											
				i++;
			} else {
				if (c == separator)
					i++;
				
				result.addElement(line);
				
				x = 0;
				
				line = "";
				
			}
			
		}
		
		lines = new String[result.size()];
		for (i = 0; i < lines.length; i++)
			lines[i] = (String)result.elementAt(i);
		result = null;
		
		

		System.gc();
		
		return lines;
	}


	
	/**
	 * Returns true only when GameScreen.pendingKey equals key; no key state is cleared.
	 */
	static boolean isKeyPending(final byte key) {
		if (GameScreen.pendingKey == key) {
			
			return true;
		}
		
		return false;
	}


	public static void printText(String text, boolean newLine) {
		
		System.out.print(text);
		if (newLine)
			System.out.println();
		
	}
	

	private static Random random = new Random();
	/**
	 * Fills the rectangle by tiling tile, clipped to the screen. With no image a 50 by 50 tile
	 * of color is built on every call; it is created with alpha processing, so the colour's
	 * top byte sets its transparency.
	 */
	public static void fillTiled(int x, int y, int width, int height, Image tile, int color) {
		
		Graphics g = GameScreen.currentGraphics;
		
		// An area whose width times height is zero or below draws nothing.
		if (width * height <= 0)
			return;
		
		if (tile == null) {
			
			int tileWidth  = 50;
			int tileHeight = 50;
			int[] pixels;
			pixels = new int[tileWidth  * tileHeight];
			for (int i = 0; i < pixels.length; i++)
				pixels[i] = color;
			
			tile = Image.createRGBImage(pixels, tileWidth, tileHeight,
							true);
			
		}
		
		int left, top;
		left = Math.max(x, 0);
		top = Math.max(y, 0);
		
		// The clip is the rectangle cut to the screen, so tiles running past its right or bottom
		// edge are trimmed. For example, width 120 with 50 pixel tiles draws columns at offsets 0,
		// 50 and 100, the last one cut at 120.
		g.setClip(
				left, 
				top, 
				Math.min(x + width, GameScreen.screenWidth)
						- left, Math.min(y + height,
						GameScreen.screenHeight) - top);
		for (int ix = 0; ix * tile.getWidth() < width; ix++) { 
			for (int iy = 0; iy * tile.getHeight() < height; iy++) {
				
				g.drawImage(
						tile, 
						x + ix * tile.getWidth(), 
						y + iy * tile.getHeight(),
						Graphics.LEFT | Graphics.TOP);

			
				
			}
		}
		

		
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		
		
	}

	
	private static String illegalStateMessage = "anchor is wrong!!!"; 

	/**
	 * Zeroing boxX, boxY and boxWidth makes the next animateFrame call start the opening animation
	 * again.
	 */
	static void resetAnimation() {
		boxX = boxY = boxWidth = boxHeight = 0;
		animationDone = false;
		// Leaving animationReset true keeps the next panel from closing after it opens.
		animationReset = true;
	}

	// borderImages: [0] horizontal edge, [1] vertical edge, [2], [3], [4] corners
	static void drawFrame(int posX, int posY, int width, int height, Image alphaImg, int fillColor) {
		// Fills the box, then draws the border: edges tiled along a frame two pixels outside the
		// box and clipped to it, then corner pieces centred on that frame's corners.
		Graphics g = GameScreen.currentGraphics;
		Utility.fillTiled(posX, posY, width, height, null, fillColor);

		int tempX = posX - 2;
		int tempY = posY - 2;
		int tempW = width + 4;
		int tempH = height + 4;

		g.setClip(
				tempX, 
				tempY, 
				tempW, 
				tempH);
		
		for (int ix = 0; (ix) * GameScreen.gameInstance.borderImages[0].getWidth() <= tempW; ix++) { 
			
				g.drawImage(
						GameScreen.gameInstance.borderImages[0], 
						tempX + ix * GameScreen.gameInstance.borderImages[0].getWidth(), 
						tempY,
						0);
				g.drawImage(
						GameScreen.gameInstance.borderImages[0], 
						tempX + ix * GameScreen.gameInstance.borderImages[0].getWidth(), 
						tempY + tempH,
						Graphics.LEFT | Graphics.BOTTOM);

			
				
		}
			
		for (int iy = 0; (iy) * GameScreen.gameInstance.borderImages[1].getHeight() <= tempH; iy++) { 
			
				g.drawImage(
						GameScreen.gameInstance.borderImages[1], 
						tempX,
						tempY + iy * GameScreen.gameInstance.borderImages[1].getHeight(),
						0);
				g.drawImage(
						GameScreen.gameInstance.borderImages[1], 
						tempX + tempW,
						tempY + iy * GameScreen.gameInstance.borderImages[1].getHeight(),
						Graphics.RIGHT | Graphics.TOP);

			
				
		}
			
		
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		// Boxes under 20 pixels in either direction get edges but no corner pieces.
		if (width < 20 || height < 20)
		return;
			
		g.drawImage(
				GameScreen.gameInstance.borderImages[3], 
				tempX + tempW,
				tempY,
				Graphics.HCENTER | Graphics.VCENTER);

		g.drawImage(
				GameScreen.gameInstance.borderImages[3], 
				tempX + tempW,
				tempY + tempH,
				Graphics.HCENTER | Graphics.VCENTER);

		g.drawImage(
				GameScreen.gameInstance.borderImages[4], 
				tempX,
				tempY + tempH,
				Graphics.HCENTER | Graphics.VCENTER);

		g.drawImage(
				GameScreen.gameInstance.borderImages[2], 
				tempX,
				tempY,
				Graphics.HCENTER | Graphics.VCENTER);

			
		
	}

	/**
	 * While true, animateFrame keeps a fully opened panel open instead of shrinking it.
	 */
	static boolean animationReset = true;
	/**
	 * Advances the panel one step per call and draws it. The panel grows from the centre of the
	 * target box to full size, stays open, and shrinks back to the centre when animationReset is
	 * false. All progress lives in the static box fields, so calls for two different panels must
	 * not interleave.
	 */
	static void animateFrame(int posX, int posY, int width, int height, Image alphaImg, int fillColor) {

		
			if (boxX == 0 && boxY == 0 && boxWidth == 0) {
				// Zeroed state starts a new opening at the box centre with size zero and a step of
				// one sixth of the size on each side. For example, posX 0 and width 120 give boxX
				// 60 and stepX 20; later calls give boxX 40, 20 and 0, the last snapping to the
				// full box.
				boxX = (posX + width + posX) >> 1;
				boxY = (posY + height + posY) >> 1;
				boxWidth = 0;
				boxHeight = 0;
				stepX = width / 6;
				stepY = height / 6;
				
				animationDone = false;
				
			}
			if (!animationDone) {
				
				
				
				boxX -= stepX;
				boxY -= stepY;
				boxWidth += (stepX << 1);
				boxHeight += (stepY << 1);
				

				if (boxX <= posX) {
					
					boxX = posX;
					boxY = posY;
					boxWidth = width;
					boxHeight = height;
					animationDone = true;
					
				} 

			} else {
				if (!animationReset) {
					boxX += stepX;
					boxY += stepY;
					boxWidth -= (stepX << 1);
					boxHeight -= (stepY << 1);
					// Once shrunk past the centre, zeroing boxX, boxY and boxWidth both hides the
					// panel and arms the opening animation again; boxWidth 0 tells the caller it
					// has closed.
					if (boxX > ((posX + width + posX) >> 1)) {
						boxX = boxY = boxWidth = 0;
						animationReset = true;
					}
				}
				
			}
			
			Graphics g = GameScreen.currentGraphics;
			if (boxX < ((posX + width + posX) >> 1)) {
				// Repeats drawFrame's steps for the current animated box rather than the target
				// one.
				Utility.fillTiled(boxX, boxY, boxWidth, boxHeight, null, fillColor);

				int tempX = boxX - 2;
				int tempY = boxY - 2;
				int tempW = boxWidth + 4;
				int tempH = boxHeight + 4;

				g.setClip(
						tempX, 
						tempY, 
						tempW, 
						tempH);
				
				for (int ix = 0; (ix) * GameScreen.gameInstance.borderImages[0].getWidth() <= tempW; ix++) { 
					
						g.drawImage(
								GameScreen.gameInstance.borderImages[0], 
								tempX + ix * GameScreen.gameInstance.borderImages[0].getWidth(), 
								tempY,
								0);
						g.drawImage(
								GameScreen.gameInstance.borderImages[0], 
								tempX + ix * GameScreen.gameInstance.borderImages[0].getWidth(), 
								tempY + tempH,
								Graphics.LEFT | Graphics.BOTTOM);

					
						
				}
					
				for (int iy = 0; (iy) * GameScreen.gameInstance.borderImages[1].getHeight() <= tempH; iy++) { 
					
						g.drawImage(
								GameScreen.gameInstance.borderImages[1], 
								tempX,
								tempY + iy * GameScreen.gameInstance.borderImages[1].getHeight(),
								0);
						g.drawImage(
								GameScreen.gameInstance.borderImages[1], 
								tempX + tempW,
								tempY + iy * GameScreen.gameInstance.borderImages[1].getHeight(),
								Graphics.RIGHT | Graphics.TOP);

					
						
				}
			
		
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		

				// As in drawFrame, corners are left off while the box is under 20 pixels, which
				// covers the early opening steps.
				if (boxWidth < 20 || boxHeight < 20)
					return;
			
		
				g.drawImage(
						GameScreen.gameInstance.borderImages[3], 
						tempX + tempW,
						tempY,
						Graphics.HCENTER | Graphics.VCENTER);

				g.drawImage(
						GameScreen.gameInstance.borderImages[3], 
						tempX + tempW,
						tempY + tempH,
						Graphics.HCENTER | Graphics.VCENTER);

				g.drawImage(
						GameScreen.gameInstance.borderImages[4], 
						tempX,
						tempY + tempH,
						Graphics.HCENTER | Graphics.VCENTER);

				g.drawImage(
						GameScreen.gameInstance.borderImages[2], 
						tempX,
						tempY,
						Graphics.HCENTER | Graphics.VCENTER);

			
			}
			
			
			
	}
	
}
