import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one sheet. The .ssd descriptor is one line of text, "width height":
 * the frames are that size, left to right and row by row, and drawn centred on the position.
 */
public final class Sprite
{
	private Image sheet;
	private int frameWidth;
	private int frameHeight;
	private int frame = 0;
	private int x = 0;
	private int y = 0;

	public Sprite(Image _sheet, InputStream _descriptor) throws java.io.IOException
	{
		sheet = _sheet;
		StringBuffer text = new StringBuffer();
		int c;
		while ((c = _descriptor.read()) >= 0) text.append((char) c);
		_descriptor.close();
		String line = text.toString().trim();
		int space = line.indexOf(' ');
		frameWidth = Integer.parseInt(line.substring(0, space));
		frameHeight = Integer.parseInt(line.substring(space + 1).trim());
	}

	public void setFrame(int _frame)
	{
		frame = _frame;
	}

	public void setPosition(int _x, int _y)
	{
		x = _x;
		y = _y;
	}

	public void draw(Graphics _g)
	{
		int columns = sheet.getWidth() / frameWidth;
		GraphicsUtil.drawAligned(_g, sheet, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight,
				x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
}
