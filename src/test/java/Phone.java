import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode (memory record stores) and presses its keys
 */
public final class Phone
{
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int CLEAR = -8;

	/** Starts the MIDlet once a test JVM, with the JAD's properties; the first start shows the language list */
	public static void start() throws Exception
	{
		if (DeviceContext.instance == null)
			Headless.main(new String[] {"--propertiesjad", "target/alpine.jad", "--appclassloader", "system", "AlpineMain"});
		for (int i = 0; i < 100 && Screen.current == null; i++)
			Thread.sleep(50);
	}

	/** Presses and releases a game action key (Canvas.UP, …) */
	public static void action(int _gameAction) throws Exception
	{
		key(DeviceContext.instance.getKeyCode(_gameAction));
	}

	/** Presses and releases a key code, then waits until the loop has handled it */
	public static void key(int _keyCode) throws Exception
	{
		DeviceContext.instance.keyPressed(_keyCode);
		DeviceContext.instance.keyReleased(_keyCode);
		Field pressed = DeviceContext.class.getDeclaredField("pressed");
		pressed.setAccessible(true);
		for (int i = 0; i < 200 && pressed.getInt(DeviceContext.instance) != 0; i++)
			Thread.sleep(10);
		ticks(1);
	}

	public static void ticks(int _n) throws Exception
	{
		Thread.sleep(_n * DeviceContext.TICK + 20);
	}

	/** Goes through the first start: English, sound as asked, the splash, the main menu */
	public static void toMainMenu(boolean _sound) throws Exception
	{
		start();
		action(Canvas.FIRE);
		key(_sound ? SOFT_LEFT : SOFT_RIGHT);
		Thread.sleep(2700);
		action(Canvas.FIRE);
	}

	/** Shows the screen of a menu action (3 main menu, 6 settings, …) and moves the focus down to an entry */
	public static void open(int _action, int _entry) throws Exception
	{
		AlpineMain.instance.navigateTo(-1, _action);
		ticks(1);
		for (int i = 0; i < _entry; i++)
			action(Canvas.DOWN);
	}

	/** All text the current screen shows: its title, soft keys and items, in order */
	public static String shown() throws Exception
	{
		StringBuffer text = new StringBuffer();
		collect(Screen.current, text);
		return text.toString();
	}

	private static void collect(Object _item, StringBuffer _text) throws Exception
	{
		for (Class c = _item.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
			{
				if (f.getType() != String.class || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
				f.setAccessible(true);
				Object value = f.get(_item);
				if (value != null) _text.append(value).append('|');
			}
		if (_item instanceof ComponentContainer)
			for (int i = 0; i < ((ComponentContainer) _item).children.size(); i++)
				collect(((ComponentContainer) _item).getItem(i), _text);
	}

	/** The label of an index in the language shown */
	public static String label(int _index)
	{
		return AlpineMain.labels[_index];
	}
}
