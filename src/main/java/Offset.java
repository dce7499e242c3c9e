/**
 * Смещение
 */
public class Offset
{
	/** Начальное положение по горизонтали */
	public int baseX = 0;
	/** Начальное положение по вертикали */
	public int baseY = 0;
	/** Текущее положение по горизонтали */
	public int posX = 0;
	/** Текущее положение по вертикали */
	public int posY = 0;
	
	/**
	 * Устанавливает позицию
	 */
	 public final void setPosition(int _x, int _y)
	{
		posX = _x;
		posY = _y;
	}
}
