/*
 * Drives a new MIDlet through its first start on the headless phone: the language list, the sound
 * question, the splash and the main menu. After each key it checks the shown text or the engine
 * fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FirstStartTest
{
	@Test
	public void firstStartAsksLanguageThenSoundThenShowsSplashAndMenu() throws Exception
	{
		Phone.start();
		assertTrue(Phone.shown().contains("|English|Deutsch|"));
		// The select key label reads German only while Deutsch has focus. UP then returns to
		// English, so FIRE stores language 0.
		Phone.action(Canvas.DOWN);
		assertTrue("the select key speaks German", Phone.shown().startsWith("Wählen|"));
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		assertEquals(0, Engine.get().language);
		assertTrue(Phone.shown().contains("Enable sound?"));
		Phone.key(Phone.SOFT_LEFT);
		assertTrue(Engine.get().soundOn);
		assertTrue(((TitleScreen) Screen.current).isSplashActive());
		Phone.action(Canvas.FIRE);
		assertTrue("keys wait for the prompt", ((TitleScreen) Screen.current).isSplashActive());
		// The FIRE before this wait must leave the splash up. After 2.7 s the prompt is shown and
		// FIRE opens the menu.
		Thread.sleep(2700);
		Phone.action(Canvas.FIRE);
		assertTrue(Phone.shown().contains("Play|Results|Setup|Info|Exit|"));
	}
}
