/*
 * Wraps its text to the width left after padding each time it is laid out and sets its height from
 * the number of wrapped lines; paint then draws those lines in the padded area with the chosen
 * alignment.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Text over several lines (labels break lines with char 172), as tall as its lines
 */
public final class TextBlock extends Component
{
	private String text;
	private TextRenderer renderer;
	private int alignment;
	private String[] lines;

	public TextBlock(int _id, int _action, String _text, TextRenderer _renderer, int _alignment)
	{
		super(_id, _action);
		text = _text;
		renderer = _renderer;
		alignment = _alignment;
	}

	public void paint(Graphics _g)
	{
		super.paint(_g);
		TextLayout.drawLines(_g, renderer, lines, 0, area.x, area.y, area.width, area.height, alignment);
	}

	public void layout(int _width, int _height)
	{
		// lines is set only here, so layout has to run before the first paint.
		lines = TextLayout.wrapText(renderer, text, new int[] {0, 0, _width - padding.left - padding.right, 0}, 0);
		bounds.width = _width;
		bounds.height = lines.length * renderer.lineHeight + padding.top + padding.bottom;
		area = padding.inset(0, 0, bounds.width, bounds.height);
	}
}
