/*
 * Checks the main menu on one running MIDlet: the screen each entry opens, the info texts,
 * scrolling a long text, and both answers to the exit question. Tests run in name order, so the
 * test that ends the MIDlet, with its z prefix, always runs last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	/**
	 * Phone.start launches the MIDlet only if no DeviceContext exists yet, so every test class in
	 * the JVM shares one running phone and its engine.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(false);
	}

	/** Opens main menu entry n (0 play … 4 exit) */
	private static void open(int _entry) throws Exception
	{
		Phone.open(3, _entry);
		Phone.action(Canvas.FIRE);
	}

	@Test
	public void eachMainMenuEntryOpensItsScreenAndBackReturns() throws Exception
	{
		open(0);
		assertTrue(Phone.shown().contains("1 Player|2 Players|3 Players|4 Players|"));
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.shown().contains("Play|Results|Setup|Info|Exit|"));
		open(1);
		assertTrue(Phone.shown().contains("Cup|Single races|"));
		open(2);
		assertTrue(Phone.shown().contains("Name|Sound|Volume|Vibration|Language|Difficulty|Reset|"));
		open(3);
		assertTrue(Phone.shown().contains("Info|Difficulty|How to play|Credits|"));
	}

	@Test
	public void infoScreensShowTheirTextsAndCreditsTheJadNameAndVersion() throws Exception
	{
		String[] texts = {Phone.label(32), Phone.label(42), Phone.label(75), "Alpine Ski¬V 1.0.0¬¬"};
		// Info entry i is reached with i DOWN presses. The shown text is also the failure message,
		// so a mismatch prints what was on screen.
		for (int i = 0; i < texts.length; i++)
		{
			open(3);
			for (int j = 0; j < i; j++)
				Phone.action(Canvas.DOWN);
			Phone.action(Canvas.FIRE);
			assertTrue(Phone.shown(), Phone.shown().contains(texts[i]));
		}
	}

	@Test
	public void aLongTextScrollsDownAndBackUp() throws Exception
	{
		open(3);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		// The long text is the screen's first item. A negative offset after DOWN means the content
		// moved up, and UP must bring it back to exactly 0.
		ScrollContainer list = (ScrollContainer) Screen.current.getItem(0);
		assertTrue(list.scrollable);
		Phone.action(Canvas.DOWN);
		assertTrue(list.scrollOffset < 0);
		Phone.action(Canvas.UP);
		assertEquals(0, list.scrollOffset);
	}

	@Test
	public void exitAsksAndNoKeepsTheGameRunning() throws Exception
	{
		open(4);
		assertTrue(Phone.shown().contains(Phone.label(7)));
		Screen question = Screen.current;
		Phone.action(Canvas.FIRE);
		// The question ignores the select key. The right soft key answers no and must leave the
		// MIDlet running.
		assertTrue("select does not answer", Screen.current == question);
		Phone.key(Phone.SOFT_RIGHT);
		assertNotSame(question, Screen.current);
		assertTrue(DeviceContext.running);
	}

	@Test
	public void zExitYesSavesAndEndsTheMidlet() throws Exception
	{
		// Raises the volume one step in settings first. Reloading the engine after the exit then
		// shows whether the exit wrote it to the store.
		Phone.open(6, 2);
		Phone.action(Canvas.RIGHT);
		open(4);
		Phone.key(Phone.SOFT_LEFT);
		// closing the players may take a while
		for (int i = 0; i < 100 && DeviceContext.running; i++)
			Thread.sleep(20);
		assertFalse(DeviceContext.running);
		// Dropping the singleton makes Engine.get build a new engine from the stored data, not
		// from memory.
		Engine.instance = null;
		assertEquals("saved at exit", 1, Engine.get().volume);
	}
}
