/*
 * Represents one inline piece of a flowed layout, chosen by its type: a wrapped text run, an
 * inline or right-aligned image, a host image box, a spacer, a horizontal rule or a line break.
 * paint lays the piece out from a starting cursor inside a box bounded by leftX, rightX and
 * bottomY, either drawing it or, with measureOnly, only computing where it ends. When the piece
 * does not fit above bottomY, paint draws an ellipsis and records the cursor y in overflowY. After
 * paint, getCursorX/getCursorY give the cursor advance relative to the start and getLineHeight
 * gives the height of the current line, so a caller can chain elements one after another.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayoutElement
{
	/**
	 * Selects the paint branch: 0 wrapped text, 5 and 6 inline image, 7 host image box, 8
	 * right-aligned text, 9 right-aligned image, 10 horizontal spacing, 11 horizontal rule, 12
	 * line break.
	 */
	private byte type;
	private String text = null;
	private Image image = null;

	private ImageItem host = null;
	/**
	 * Set by paint to the cursor y at which the content stopped fitting above bottomY; this class
	 * never resets it.
	 */
	public int overflowY;
	private static String ellipsis = "...";
	private int maxWidth;
	private byte spacing;
	/**
	 * Cursor after the last paint, turned at the end of paint into an offset from the starting
	 * cursor.
	 */
	private IntPair position = new IntPair();
	private Font font = null;
	private int color = 0x000000;
	/**
	 * Height of the line the cursor ends on after the last paint, seeded from paint's
	 * initialLineHeight.
	 */
	private int lineHeight;

	public LayoutElement(byte type, String text, int color, Font font,
			int maxWidth, Image image, int reserved, int spacing)
	{
		this.type = type;
		this.text = text;
		this.color = color;
		this.font = font;
		this.maxWidth = maxWidth;
		this.image = image;
		// Image items take their width from the image, so maxWidth is reset to zero; type 9
		// keeps it, as it right-aligns its image against maxWidth.
		if (this.image != null && this.type != 9)
			this.maxWidth = 0;
		this.spacing = ((byte) spacing);
		if (this.font == null)
			this.font = TextUtil.getNormalFont();
	}

	/**
	 * Must be called before painting a type 7 element, since that branch reads the host's bounds
	 * and image.
	 */
	public final void setHost(ImageItem parent)
	{
		this.host = parent;
	}

	public final String getText()
	{
		return text;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final int getType()
	{
		return this.type;
	}

	public final int getLineHeight()
	{
		return this.lineHeight;
	}

	public final int getCursorX()
	{
		return this.position.first;
	}

	public final int getCursorY()
	{
		return this.position.second;
	}

	/**
	 * Type 5 reports the image width, or 0 without an image; type 12 always reports 10000; every
	 * other type measures its text in its font, giving 0 for null text.
	 */
	public final int getWidth()
	{
		int width = 0;
		switch (this.type)
		{
			case 5:
				if (this.image != null)
					width = this.image.getWidth();
				break;
			case 12:
				width = 10000;
				break;
			default:
				if (this.text != null)
					width = this.font.stringWidth(text);
				break;
		}
		return width;
	}

	/**
	 * With measureOnly the same layout runs without drawing, and canvas may be null because every
	 * draw call is skipped. A nonpositive initialLineHeight falls back to the font height.
	 */
	public final void paint(Graphics canvas, int cursorX, int cursorY, int leftX,
			int rightX, int bottomY, int initialLineHeight, int lineGap, boolean measureOnly)
	{
		int stringWidth; // scratch measure in pixels
		int offset; // scratch position or offset in pixels

		int initialCursorX = cursorX;
		int initialCursorY = cursorY;
		if ((!measureOnly) && (canvas != null))
			canvas.setColor(this.color);
		if (canvas != null)
			canvas.setFont(this.font);
		this.lineHeight = initialLineHeight;
		if (this.lineHeight <= 0)
			this.lineHeight = this.font.getHeight();

		switch (this.type)
		{
			// Draws the host image centred in the host bounds, or a grey framed placeholder when
			// there is none; the cursor advances by the box width with no wrapping.
			case 7:
			{
				int width = this.host.getBounds().getWidth();
				int height = this.host.getBounds().getHeight();
				Image image = this.host.getImage();
				if (!measureOnly)
				{
					if (image == null)
					{
						canvas.setColor(223, 223, 223);
						canvas.fillRect(cursorX + 3, cursorY + 3,
								width - 6, height - 6);
						canvas.setColor(210, 210, 210);
						canvas.drawRect(cursorX, cursorY, width, height);
					} else
						canvas.drawImage(image, cursorX + (width - image.getWidth()) / 2,
								cursorY + (height - image.getHeight()) / 2, 0);
				}
				this.lineHeight = Math.max(this.lineHeight, height);
				this.position.first = (cursorX + width);
				this.position.second = cursorY;
			}
			break;
			case 0:
			{
				String string = this.text;
				int xShift = 0;
				int stringLen = string.length();
				// The width of one wide CJK glyph serves as a per-character estimate; for example,
				// 120 free pixels with a 12 px glyph gives a first guess of 10 characters.
				int chinaCharWidth = font.stringWidth("\u6211");
				while ((string != null) && (stringLen > 0)
						&& (cursorY + this.font.getHeight() <= bottomY))
				{
					int startX = cursorX;
					int startY = cursorY;

					int availWidth = rightX - cursorX;
					int fitCount = availWidth / chinaCharWidth;
					// A fitCount of 0 means not even one wide glyph fits in the rest of the line,
					// so the else branch wraps.
					if (fitCount > 0)
					{
						if (stringLen <= fitCount)
						{
							int restWidth = this.font.substringWidth(string, xShift, stringLen);
							if ((stringLen > 0) && (!measureOnly))
								canvas.drawSubstring(string, xShift, stringLen, cursorX, cursorY, 0);
							this.lineHeight = Math.max(this.lineHeight, this.font.getHeight());
							cursorX += restWidth;
							stringLen = 0;
						} else
						{
							int fitStringWidth = this.font.substringWidth(string, xShift, fitCount);
							// estimate the character count from the remaining free width
							for (int extraChars = (availWidth - fitStringWidth) / chinaCharWidth;
									Math.abs(extraChars) > 0;
									extraChars = (availWidth - fitStringWidth) / chinaCharWidth)
							{
								fitCount += extraChars;
								if (fitCount > stringLen)
								{
									fitCount = stringLen;
									break;
								}
								fitStringWidth = this.font.substringWidth(string, xShift, fitCount);
							}
							// then take single characters while they still fit
							if ((stringLen > fitCount) && (fitStringWidth < availWidth))
								for (int nextWidth = fitStringWidth + this.font.substringWidth(string, xShift + fitCount, 1);
										(nextWidth <= availWidth) && (stringLen > ++fitCount) && (nextWidth < availWidth);
										nextWidth += this.font.substringWidth(string, xShift + fitCount, 1))
								{
								}
							boolean truncated = false;
							this.lineHeight = Math.max(this.lineHeight, this.font.getHeight());
							// If text remains but a further line would pass bottomY, one character
							// is dropped to leave room for the ellipsis.
							if (stringLen > fitCount)
							{
								int nextLineBottom = cursorY + this.lineHeight + lineGap + this.font.getHeight();
								if (nextLineBottom > bottomY)
								{
									truncated = true;
									fitCount = fitCount <= 1 ? 0 : fitCount - 1;
								}
							}
							if (fitCount > 0)
							{
								if (!measureOnly)
									canvas.drawSubstring(string, xShift, fitCount, cursorX, cursorY, 0);
								cursorX += this.font.substringWidth(string, xShift, fitCount);
								stringLen -= fitCount;
								xShift += fitCount;
							}
							if (truncated)
							{
								if (!measureOnly) canvas.drawString(ellipsis, cursorX, cursorY, 0);
								// With no room left on the line, the next pass takes the wrap
								// branch, which finds no further line and records overflowY.
								cursorX = rightX;
							}
						}
					} else
					{
						// Moves to the next line, unless that line would cross bottomY, in which
						// case the ellipsis is drawn where this pass began and the loop ends.
						cursorX = leftX;
						if (cursorY + (this.lineHeight + lineGap) + this.font.getHeight() > bottomY)
						{
							if (!measureOnly)
								canvas.drawString(ellipsis, startX, startY, 0);
							this.overflowY = cursorY;
							break;
						}
						cursorY += this.lineHeight + lineGap;
						this.lineHeight = this.font.getHeight();
					}
				}

				this.position.first = cursorX;
				this.position.second = cursorY;
			}
			break;
			// Right-aligns the text so that it ends at maxWidth, dropping one line first if its
			// start would fall left of the cursor; the cursor ends at maxWidth.
			case 8:
				stringWidth = this.font.stringWidth(this.text);
				offset = this.maxWidth - stringWidth;
				if (offset < cursorX)
				{
					cursorY += this.lineHeight + lineGap;
					this.lineHeight = this.font.getHeight();
				}
				if (!measureOnly) canvas.drawString(this.text, offset, cursorY, 0);
				this.position.first = this.maxWidth;
				this.position.second = cursorY;
				break;
			// Right-aligns the image at maxWidth, wrapping when it would start left of the cursor.
			// If the wrapped image passes bottomY, the ellipsis is drawn and the incoming line
			// height is restored.
			case 9:
				this.position.first = cursorX;
				this.position.second = cursorY;
				if (!measureOnly) canvas.setFont(this.font);
				stringWidth = this.image.getWidth();
				offset = this.maxWidth - stringWidth;
				if (offset < this.position.first)
				{
					this.position.first = offset;
					this.position.second += this.lineHeight
							+ lineGap;
					this.lineHeight = 0;
					if (this.position.second + this.image.getHeight() > bottomY)
					{
						this.overflowY = cursorY;
						this.lineHeight = initialLineHeight;
						if (!measureOnly)
							canvas.drawString(ellipsis, cursorX, cursorY, 0);
						break;
					}
				} else
					this.position.first = offset;
				this.lineHeight = Math.max(this.lineHeight, this.image.getHeight());
				if (!measureOnly) canvas.drawImage(this.image, this.position.first, this.position.second, 0);
				this.position.first = this.maxWidth;
				break;
			// Checks bottomY twice: first on the current line, then again after the image wraps to
			// leftX for passing rightX.
			case 5:
			case 6:
			{
				this.position.first = cursorX;
				this.position.second = cursorY;
				stringWidth = Math.max(this.lineHeight, this.image.getHeight());
				if (cursorY + stringWidth > bottomY)
				{
					if (!measureOnly)
						canvas.drawString(ellipsis, cursorX, cursorY, 0);
					this.overflowY = cursorY;
					break;
				}
				this.position.first = (cursorX + this.image.getWidth());
				if (this.position.first > rightX)
				{
					this.position.first = leftX + this.image.getWidth();
					this.position.second += this.lineHeight
							+ lineGap;
					this.lineHeight = 0;
				}
				stringWidth = Math.max(this.lineHeight, this.image.getHeight());
				if (this.position.second + stringWidth > bottomY)
				{
					if (!measureOnly)
						canvas.drawString(ellipsis, cursorX, cursorY, 0);
					this.overflowY = cursorY;
					this.lineHeight = initialLineHeight;
					break;
				}
				this.lineHeight = stringWidth;
				if (!measureOnly)
				{
					// Centres an image shorter than the normal font vertically; taller images stay
					// top-aligned because the offset is clamped at 0.
					offset = (TextUtil.getNormalFont().getHeight() - this.image.getHeight()) / 2;
					if (offset < 0)
						offset = 0;
					// Anchored TOP | RIGHT, so the image ends at
					// position.first, which already holds its right edge.
					canvas.drawImage(this.image, this.position.first, this.position.second + offset, Graphics.TOP | Graphics.RIGHT);
				}
				// Type 6 consumes the rest of the line.
				if (this.type == 6)
					this.position.first = rightX;
			}
			break;
			case 10:
				this.position.first = cursorX;
				this.position.second = cursorY;
				this.position.first += this.spacing;
				break;
			// The rule starts on a fresh line unless the cursor is already at leftX, and needs 17
			// px above bottomY. It draws 6 px dashes every 8 px, or the image once, with 8 px
			// added above and below.
			case 11:
				this.position.first = cursorX;
				this.position.second = cursorY;
				if (!measureOnly)
				{
					canvas.setFont(this.font);
					canvas.setColor(10066329);
				}
				if (this.position.first > leftX)
				{
					this.position.first = leftX;
					this.position.second += this.lineHeight;
					this.lineHeight = 1;
				}
				if (this.position.second + 17 > bottomY)
				{
					if (!measureOnly)
						canvas.drawString(ellipsis, cursorX, cursorY, 0);
					this.overflowY = cursorY;
				} else
				{
					this.position.second += 8;
					if (!measureOnly)
						while (this.position.first < rightX)
						{
							if (this.image == null)
							{
								canvas.fillRect(this.position.first, this.position.second,
										6, 1);
								this.position.first += 8;
							} else
							{
								// The scaled image replaces the field, so later paints skip
								// rescaling while the box width stays the same.
								if (this.image.getWidth() != rightX - leftX)
									this.image = ImageLoader.scaleImage(this.image, rightX
											- leftX, this.image.getHeight());
								canvas.drawImage(this.image, this.position.first, this.position.second, 0);

								// Moving past rightX ends the loop after a single image draw.
								this.position.first = (rightX + 1);
							}
						}
					if (this.image == null) this.position.second += 1; else
						this.position.second += this.image.getHeight();
					this.position.second += 8;
					this.position.first = leftX;
					this.lineHeight = 1;
				}
				break;
			// Moves to the start of the next line if it fits above bottomY. The line height is set
			// to 0 so that the next element sets it.
			case 12:
				if (cursorY + this.lineHeight + lineGap > bottomY)
				{
					if (!measureOnly)
						canvas.drawString(ellipsis, cursorX, cursorY, 0);
					this.overflowY = cursorY;
				} else
				{
					cursorX = leftX;
					cursorY += this.lineHeight + lineGap;
				}
				this.lineHeight = 0;
				this.position.first = cursorX;
				this.position.second = cursorY;
		}
		// For example, a start at (20,40) and an end at (80,58) give getCursorX 60 and getCursorY
		// 18.
		this.position.first -= initialCursorX;
		this.position.second -= initialCursorY;
	}
}
