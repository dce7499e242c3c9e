import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen game canvas and its loop: each tick the race, or the screen shown, gets
 * the keys, an update and a paint
 */
public final class DeviceContext extends Canvas implements Runnable, CommandListener
{
	/** Length of one tick in ms */
	public static final int TICK = 40;
	/** The canvas */
	public static DeviceContext instance;
	/** False ends the loop and the MIDlet */
	public static boolean running = false;
	public static int screenWidth;
	public static int screenHeight;
	/** Per language: its own name, its word for "Language", its word for the select key */
	public static final String[] languageNames = {"English", "Deutsch"};
	public static final String[] languageTitles = {"Language", "Sprache"};
	public static final String[] selectLabels = {"Select", "Wählen"};
	/** Labels files, one per language */
	private static final String[] labelFiles = {"/labels_en.txt", "/labels_de.txt"};

	private MIDlet midlet;
	private Image buffer;
	/** Keys pressed since the last tick, and keys held down, as component key bits */
	private int pressed = 0;
	private int held = 0;
	/** The race while it runs */
	private Track track = null;
	private Command command = null;

	public DeviceContext()
	{
		instance = this;
	}

	public void init()
	{
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		buffer = Image.createImage(screenWidth, screenHeight);
		setCommandListener(this);
	}

	/**
	 * Shows the canvas and starts the loop
	 */
	public void attach(MIDlet _midlet)
	{
		midlet = _midlet;
		AlpineMain.display = Display.getDisplay(_midlet);
		AlpineMain.display.setCurrent(this);
		if (!running)
		{
			running = true;
			new Thread(this).start();
		}
	}

	/**
	 * The labels of a language: its file holds one label a line
	 */
	public String[] loadLabels(int _lang)
	{
		String[] lines = readLines(labelFiles[_lang]);
		String[] labels = new String[200];
		for (int i = 0; i < labels.length; i++)
			labels[i] = i < lines.length ? lines[i] : "";
		return labels;
	}

	/**
	 * The lines of a UTF-8 text resource; none if it is missing
	 */
	public static String[] readLines(String _path)
	{
		Vector lines = new Vector();
		try
		{
			InputStream in = DeviceContext.class.getResourceAsStream(_path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0)
				bytes.write(b);
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1)
				lines.addElement(text.substring(start, end).trim());
			if (start < text.length())
				lines.addElement(text.substring(start).trim());
		}
		catch (Exception e)
		{
			// no file: no lines
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Hands the race to the loop
	 */
	public void play(Track _track)
	{
		track = _track;
	}

	/**
	 * Leaves the race for a menu
	 */
	public void showMenu(Screen _screen)
	{
		Screen.show(_screen, 2);
	}

	/**
	 * The race's pause command; it takes the place of the last one
	 */
	public void addCommand(Command _command)
	{
		if (command != null)
			removeCommand(command);
		command = _command;
		super.addCommand(_command);
	}

	public void commandAction(Command _command, Displayable _displayable)
	{
		if (track != null && Screen.current == null)
			AlpineMain.instance.onTrackPaused(track);
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		long time = 0;
		while (running)
		{
			long now = System.currentTimeMillis();
			int keys;
			synchronized (this)
			{
				keys = pressed;
				pressed = 0;
			}
			Graphics g = buffer.getGraphics();
			Screen screen = Screen.current;
			if (screen != null)
			{
				track = null;
				time += now - last;
				screen.update(now - last, time);
				if (keys != 0)
					screen.handleKey(keys, 0);
				screen = Screen.current;
				if (screen != null)
					screen.paint(g);
			}
			else if (track != null)
			{
				// full screen, the phone shows no commands: the soft keys choose the pause command
				if ((keys & 0x6000) != 0 && command != null)
					commandAction(command, this);
				else
				{
					track.tick(held | keys);
					track.paint(g);
				}
			}
			last = now;
			repaint();
			serviceRepaints();
			long wait = TICK - (System.currentTimeMillis() - now);
			try
			{
				Thread.sleep(wait > 5 ? wait : 5);
			}
			catch (InterruptedException e)
			{
			}
		}
		midlet.notifyDestroyed();
	}

	protected void paint(Graphics _g)
	{
		_g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The component key bit of a phone key
	 */
	private int keyBit(int _keyCode)
	{
		switch (_keyCode)
		{
			case -6:
				return 0x2000;
			case -7:
				return 0x4000;
			case -8:
				return 0x8000;
		}
		switch (getGameAction(_keyCode))
		{
			case UP:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 0x20;
			case DOWN:
				return 0x40;
			case FIRE:
				return 0x100;
		}
		return 0;
	}

	protected synchronized void keyPressed(int _keyCode)
	{
		int bit = keyBit(_keyCode);
		pressed |= bit;
		held |= bit;
	}

	protected synchronized void keyRepeated(int _keyCode)
	{
		pressed |= keyBit(_keyCode);
	}

	protected synchronized void keyReleased(int _keyCode)
	{
		held &= ~keyBit(_keyCode);
	}
}
