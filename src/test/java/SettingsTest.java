import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(true);
	}

	/** The settings screen, focus on entry n (0 name … 6 reset) */
	private static void focus(int _entry) throws Exception
	{
		Phone.open(6, _entry);
	}

	/** Types a name on the letter grid from row 0, column 0 */
	private static void type(String _name) throws Exception
	{
		// The name panel is the first child of the screen's first item.
		NameInputPanel panel = (NameInputPanel) ((ComponentContainer) Screen.current.getItem(0)).getItem(0);
		for (int i = 0; i < _name.length(); i++)
		{
			// The grid holds 13 letters per row: G (6) is row 0, column 6, and Z (25) is row 1,
			// column 12. Only DOWN and RIGHT are pressed, so reaching an earlier row or column
			// relies on the cursor wrapping around.
			int letter = _name.charAt(i) - 'A';
			while (panel.cursorRow != letter / 13) Phone.action(Canvas.DOWN);
			while (panel.cursorCol != letter % 13) Phone.action(Canvas.RIGHT);
			Phone.action(Canvas.FIRE);
		}
	}

	@Test
	public void theNameGridTypesDeletesAndKeepsSevenLetters() throws Exception
	{
		// askName is set first, so the test can see that leaving the name grid clears it.
		Engine.get().askName = true;
		focus(0);
		Phone.action(Canvas.FIRE);
		type("BC");
		assertEquals("the first letter replaces the old name", "BC", Engine.get().defaultNames[0]);
		Phone.key(Phone.CLEAR);
		assertEquals("B", Engine.get().defaultNames[0]);
		// A name holds at most seven letters. BABCDEF reaches seven, then G and Z each replace the
		// last letter, leaving BABCDEZ.
		type("ABCDEFGZ");
		assertEquals("BABCDEZ", Engine.get().defaultNames[0]);
		Phone.key(Phone.SOFT_RIGHT);
		assertFalse(Engine.get().askName);
		assertTrue(Phone.shown().contains("Name|Sound|"));
	}

	@Test
	public void onTheButtonRowTheGridHighlightsNoLetter() throws Exception
	{
		focus(0);
		Phone.action(Canvas.FIRE);
		NameInputPanel panel = (NameInputPanel) ((ComponentContainer) Screen.current.getItem(0)).getItem(0);
		Field field = NameInputPanel.class.getDeclaredField("valueFont");
		field.setAccessible(true);
		// The wrapper records every one-letter string drawn with valueFont and passes each call on
		// to the real font.
		final TextRenderer font = (TextRenderer) field.get(panel);
		final StringBuffer letters = new StringBuffer();
		field.set(panel, new TextRenderer()
		{
			public boolean drawText(Graphics _g, String _str, int _x, int _y, int _anchor)
			{
				if (_str.length() == 1) letters.append(_str);
				return font.drawText(_g, _str, _x, _y, _anchor);
			}

			public int measureText(String _str)
			{
				return font.measureText(_str);
			}
		});
		Phone.ticks(1);
		assertEquals('A', letters.charAt(0));
		// From row 0, two DOWN presses reach the button row. During two ticks there, valueFont
		// must draw no single letter.
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		letters.setLength(0);
		Phone.ticks(2);
		assertEquals("", letters.toString());
		Phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void theNameGiveallUnlocksEveryCupAndRace() throws Exception
	{
		focus(0);
		Phone.action(Canvas.FIRE);
		// Seven CLEAR presses empty even a full name, so GIVEALL is typed into an empty field.
		for (int i = 0; i < 7; i++)
			Phone.key(Phone.CLEAR);
		type("GIVEALL");
		Phone.key(Phone.SOFT_RIGHT);
		assertEquals(4, Engine.get().cupsFinished);
		assertEquals(6, Engine.get().racesFinished);
	}

	@Test
	public void soundVolumeAndVibrationChangeWithLeftAndRight() throws Exception
	{
		focus(1);
		Phone.action(Canvas.LEFT);
		assertFalse(Engine.get().soundOn);
		Phone.action(Canvas.RIGHT);
		assertTrue(Engine.get().soundOn);
		Phone.action(Canvas.DOWN);
		int volume = Engine.get().volume;
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.RIGHT);
		// Three RIGHT presses from any lower volume must stop at 5.
		assertEquals("at most 5", 5, Engine.get().volume);
		assertTrue(volume < 5);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.LEFT);
		assertFalse(Engine.get().vibrationOn);
	}

	@Test
	public void theLanguageSwitchesTheLabelsAtOnce() throws Exception
	{
		focus(4);
		Phone.action(Canvas.FIRE);
		// DOWN and FIRE pick the second language. The labels of the settings screen must change at
		// once.
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(1, Engine.get().language);
		assertTrue(Phone.shown().contains("Lautstärke"));
		// Switches back to English so that later tests and label lookups read English text.
		focus(4);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		assertEquals("Volume", Phone.label(22));
	}

	@Test
	public void theDifficultyIsTheFocusedLevelAndTheRightKeyDescribesIt() throws Exception
	{
		focus(5);
		Phone.action(Canvas.FIRE);
		// Moving the focus sets the difficulty: after two DOWN presses the focused level, 2, is
		// stored.
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		assertEquals(2, Engine.get().difficulty);
		// The right soft key shows the text that describes the focused level.
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.shown().contains(Phone.label(45)));
	}

	@Test
	public void resetAsksAndYesResetsProgressNamesAndTables() throws Exception
	{
		Engine engine = Engine.get();
		// Sets values that differ from the defaults, so the reset can be seen.
		engine.cupsFinished = 3;
		engine.savedNames[0] = "XAVER";
		engine.bestNames[0][0] = "XAVER";
		focus(6);
		Phone.action(Canvas.FIRE);
		assertTrue(Phone.shown().contains(Phone.label(24)));
		// The left soft key answers yes. Progress, saved names and table names return to their
		// first-start values.
		Phone.key(Phone.SOFT_LEFT);
		assertEquals(0, engine.cupsFinished);
		assertEquals("ANNA", engine.savedNames[0]);
		assertEquals("HEIDI", engine.bestNames[0][0]);
	}

	@Test
	public void settingsNamesUnlocksAndTablesSurviveARestart() throws Exception
	{
		Engine engine = Engine.get();
		engine.racesFinished = 2;
		engine.bestTimes[3][0] = 1234;
		focus(3);
		// LEFT turns vibration off, and the right soft key leaves the settings. The reload below
		// must then find the change stored.
		Phone.action(Canvas.LEFT);
		Phone.key(Phone.SOFT_RIGHT);
		// Dropping the singleton makes Engine.get build a new engine from the stored data.
		Engine.instance = null;
		Engine again = Engine.get();
		assertFalse(again.vibrationOn);
		assertEquals(2, again.racesFinished);
		assertEquals(1234, again.bestTimes[3][0]);
		assertEquals(engine.defaultNames[0], again.defaultNames[0]);
		assertEquals(0, again.language);
	}
}
