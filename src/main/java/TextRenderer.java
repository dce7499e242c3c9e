import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer
{
	/** Высота буквенного символа */
	public int fontHeight   = 0;
	/** Промежуток между строками */
	public int lineSpacing  = 0;
	/** Высота строки текста */
	public int lineHeight   = 0;
	/** Вертикальные двунаправленные отступы */
	public int paddingY     = 0;
	/** Margin on each side of the text, counted in its measured width */
	public int marginX      = 0;
	/** Margin above the text */
	public int marginY      = 0;
	
	/**
	 * Отрисовывает текст в указанной точке
	 */
	public abstract boolean drawText(
		Graphics _g,
		String _str,
		int _x, int _y,
		int _anchor
	);
	
	/**
	 * Определение ширины строки
	 */
	public abstract int measureText(String _str);
}
