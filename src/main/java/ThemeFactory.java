/*
 * Draws text in the phone's small bold proportional font: four copies in the outline colour, each
 * offset one pixel left, right, up or down, then one in the text colour on top. Measured widths
 * and line height add that one-pixel margin on both sides, so anchors place the whole outlined
 * box.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in one colour over a one-pixel outline in another, on the phone's font
 */
public final class ThemeFactory extends TextRenderer
{
	private Font font;
	private int outline;
	private int color;

	private ThemeFactory(int _outline, int _color)
	{
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		outline = _outline;
		color = _color;
		fontHeight = font.getHeight();
		marginX = 1;
		marginY = 1;
		// A 13-px font therefore gives a line height of 15.
		lineHeight = fontHeight + 2 * marginY;
	}

	public static TextRenderer createDefault()
	{
		return new ThemeFactory(0x000000, 0xFFFFFF);
	}

	public static TextRenderer create(int _outline, int _color)
	{
		return new ThemeFactory(_outline, _color);
	}

	public int measureText(String _str)
	{
		return font.stringWidth(_str) + 2 * marginX;
	}

	public boolean drawText(Graphics _g, String _str, int _x, int _y, int _anchor)
	{
		// A null string draws nothing and returns false.
		if (_str == null) return false;
		// the anchor is placed here: lcdui refuses a lone HCENTER or VCENTER
		if ((_anchor & Graphics.RIGHT) != 0)
			_x -= measureText(_str);
		else if ((_anchor & Graphics.HCENTER) != 0)
			_x -= measureText(_str) / 2;
		// BOTTOM moves up a full line height and VCENTER half of one; otherwise the given y is the
		// top.
		if ((_anchor & Graphics.BOTTOM) != 0)
			_y -= lineHeight;
		else if ((_anchor & Graphics.VCENTER) != 0)
			_y -= lineHeight / 2;
		// The margin shift keeps the outline inside the measured box: text anchored left at x 10
		// has its body drawn at 11 and its outline copies at 10 and 12.
		_x += marginX;
		_y += marginY;
		_g.setFont(font);
		_g.setColor(outline);
		_g.drawString(_str, _x - marginX, _y, Graphics.TOP | Graphics.LEFT);
		_g.drawString(_str, _x + marginX, _y, Graphics.TOP | Graphics.LEFT);
		_g.drawString(_str, _x, _y - marginY, Graphics.TOP | Graphics.LEFT);
		_g.drawString(_str, _x, _y + marginY, Graphics.TOP | Graphics.LEFT);
		_g.setColor(color);
		_g.drawString(_str, _x, _y, Graphics.TOP | Graphics.LEFT);
		return true;
	}
}
