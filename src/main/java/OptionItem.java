import javax.microedition.lcdui.Graphics;

/**
 * One line of the settings: a label and, for on/off and volume, its value (kept in the action field).
 * Types 3 (on/off) and 4 (volume 0-5) change with left/right and tell the host;
 * the others open the screen their value names.
 */
public final class OptionItem extends Component
{
	/** Colours of the value marks: outline, on, off; and the width of a mark */
	private static int frameColor, onColor, offColor, markWidth;

	/** What the item is: 1, 2, 5, 6 open a screen; 3 on/off; 4 volume */
	private int type;
	private String label;
	private TextRenderer font;
	private TextRenderer altFont;

	public OptionItem(int _id, int _value, int _type, String _label, TextRenderer _font, TextRenderer _altFont)
	{
		super(_id, _value);
		type = _type;
		label = _label;
		font = _font;
		altFont = _altFont;
		ready = true;
	}

	public static void setColors(int _frame, int _on, int _off, int _markWidth)
	{
		frameColor = _frame;
		onColor = _on;
		offColor = _off;
		markWidth = _markWidth;
	}

	public void setActive(boolean _active)
	{
		super.setActive(_active);
		setState(3);
	}

	public int handleKey(int _keyCode, int _repeatCount)
	{
		if (type == 3 || type == 4)
		{
			int max = type == 3 ? 1 : 5;
			int old = action;
			if ((_keyCode & 4) != 0 && action > 0) action--;
			if ((_keyCode & 0x20) != 0 && action < max) action++;
			if (action == old) return 1;
			setState(3);
			host.handleSetting(id, action);
			return 0;
		}
		if ((_keyCode & 0x100) != 0 || (_keyCode & 0x2000) != 0)
		{
			host.navigateTo(id, action);
			return 0;
		}
		return 1;
	}

	public void paint(Graphics _g)
	{
		super.paint(_g);
		(active ? font : altFont).drawText(_g, label, area.x, area.y, Graphics.TOP | Graphics.LEFT);
		if (type != 3 && type != 4) return;
		int h = font.lineHeight - 4;
		int right = area.x + area.width - 1;
		if (type == 3)
		{
			_g.setColor(action != 0 ? onColor : offColor);
			_g.fillRect(right - markWidth, area.y + 2, markWidth, h);
			_g.setColor(frameColor);
			_g.drawRect(right - markWidth, area.y + 2, markWidth, h);
			return;
		}
		// volume: five bars, growing
		int w = markWidth / 5 + 1;
		for (int i = 0; i < 5; i++)
		{
			int barH = h * (i + 1) / 5;
			int x = right - (5 - i) * w;
			_g.setColor(i < action ? onColor : offColor);
			_g.fillRect(x, area.y + 2 + h - barH, w - 1, barH);
		}
	}

	public void layout(int _width, int _height)
	{
		bounds.width = _width;
		bounds.height = font.lineHeight + padding.top + padding.bottom;
		area = padding.inset(0, 0, bounds.width, bounds.height);
	}
}
