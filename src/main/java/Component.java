import javax.microedition.lcdui.Graphics;

public abstract class Component
{
	/** Владелец компонента */
	public AlpineMain host = null;
	/** Границы */
	public Rect bounds = new Rect();
	/** Внутренняя область без отступов */
	public Rect area   = null;
	/** Декоратор */
	public Decorator decor = null;
	/** Публикуемое состояние (0..3) */
	public int state = 0;
	/** Готов ли компонент отрисовывать себя */
	public boolean ready = false;
	/** Находится ли компонент в выбранном состоянии */
	public boolean active = false;
	/** Id handed to the host with the action */
	public int id = -1;
	/** Screen the host goes to on select */
	public int action = -1;
	/** Слои отображений */
	public int layer = 0;
	/** Стандартные отступы*/
	public static final Insets DEFAULT_INSETS = new Insets();
	/** Заполнение */
	public Insets padding     = DEFAULT_INSETS;
	
	/**
	 * Конструктор
	 */
	public Component(int _id, int _action)
	{
		id = _id;
		action = _action;
	}
	
	/**
	 * Получить позицию слоя
	 */
	public final int getLayer() { return layer; }
	
	/**
	 * Установить позицию слоя
	 */ 
	public final void setLayer(int _layer) { layer = _layer; }
	
	/**
	 * Задает декоратор для компонента
	 */
	public final void setDecor(Decorator _decor)
	{
		decor = _decor;
		setState((decor != null ? decor.getLevel() : 3));
	}
	
	/**
	 * Задание компоненту отступы заполнения
	 */
	public final void setPadding(Insets _padding)
	{ if (_padding != null) padding = _padding; }
	
	/**
	 * Устанавливает публикуемое компонентом состояние,
	 * ограничивая его диапазоном 0..3
	 */
	public void setState(int _state)
	{
		state = _state;
		
		if (state < 0) state = 0;
		if (state > 3) state = 3;
	}
	
	/**
	 * Получить публикуемое компонентом состояние
	 */
	public final int getState() { return state; }
	
	/**
	 * Готов ли компонент к отрисовке
	 */
	public final boolean isReady() { return ready; }
	
	/**
	 * Активировать или погаситьт компонент
	 */
	public void setActive(boolean _active)
	{ if (ready) active = _active; }
	
	/**
	 * Отрисовка компонента
	 */
	public void paint(Graphics _g)
	{ if (decor != null) decor.paint(_g, 0, 0, bounds.width, bounds.height, 0, active); }
	
	/**
	 * Такт обновления состояния компонента
	 */
	public void update(long _delta, long _time) {}
	
	/**
	 * Обработка событий ввода
	 */
	public int handleKey(
		int _keyCode, int _repeatCount
	)
	{
		if (ready && host != null
			&& ((_keyCode & 0x100) != 0
			|| (_keyCode & 0x2000) != 0)
		) host.navigateTo(id, action);
		else return 1;
		
		return 0;
	}
	
	/**
	 * Определение положения
	 */
	public final void setLocation(int _x, int _y)
	{
		bounds.x = _x;
		bounds.y = _y;
	}
	
	/**
	 * Определение границ
	 */
	public final Rect getBounds() { return bounds; }
	
	/**
	 * Оформление компонента
	 */
	public abstract void layout(int _width, int _height);
}
