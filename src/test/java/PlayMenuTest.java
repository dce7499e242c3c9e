/*
 * Walks the play menu for one and two players: the name prompt, editing player names, locked races
 * and cups, the bonus list and the results tables. The tests rely on name order on one MIDlet.
 * Only the first one-player game asks for a name, and the results test expects the default tables,
 * which no race has changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayMenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(false);
	}

	/** Play, then the entry for that many players */
	private static void play(int _players) throws Exception
	{
		// Action 41 lists the player counts. The entry index is the player count minus one, so two
		// players means one DOWN press.
		Phone.open(41, _players - 1);
		Phone.action(Canvas.FIRE);
	}

	@Test
	public void aOnePlayerEntersTheNameTheFirstTimeOnly() throws Exception
	{
		play(1);
		assertTrue(Screen.current.getItem(0) instanceof ScrollContainer);
		assertTrue(((ComponentContainer) Screen.current.getItem(0)).getItem(0) instanceof NameInputPanel);
		// Leaving the name input with the right soft key goes on to the mode list. The Bonus entry
		// is absent because no cup is finished yet.
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.shown().contains("|Cup|Single race|"));
		assertFalse("no bonus before a cup", Phone.shown().contains("Bonus"));
		play(1);
		assertTrue(Phone.shown().contains("|Cup|Single race|"));
	}

	@Test
	public void bTwoPlayersEditTheirNamesThenChooseTheMode() throws Exception
	{
		play(2);
		assertTrue(Phone.shown().contains("|Play|ANNA|BEN|"));
		// DOWN moves focus from Play to ANNA, and the select key label becomes Setup. FIRE opens
		// the letter grid, and the next FIRE types A, the letter under the cursor, which replaces
		// the whole of ANNA.
		Phone.action(Canvas.DOWN);
		assertTrue("the select key edits a name", Phone.shown().startsWith("Setup|"));
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue("the first letter starts a new name", Phone.shown().contains("|Play|A|BEN|"));
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		assertTrue(Phone.shown().contains("|Cup|Single race|"));
	}

	@Test
	public void cLockedRacesAndCupsCannotBeChosen() throws Exception
	{
		play(1);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		ComponentContainer races = (ComponentContainer) Screen.current.getItem(0);
		assertTrue(Phone.shown().contains("|Bronze Cup|Downhill|Slalom|Silver Cup|Downhill|"));
		// Downhill is the open race. DOWN would land on the locked Slalom, so the focus must stay
		// where it is.
		int focus = races.focusIndex;
		Phone.action(Canvas.DOWN);
		assertEquals("the slalom is locked", focus, races.focusIndex);
		Phone.key(Phone.SOFT_RIGHT);
		// Back on the mode list, FIRE opens the cup list. Only the Bronze Cup is open, so DOWN
		// keeps the focus at index 0.
		Phone.action(Canvas.FIRE);
		ComponentContainer cups = (ComponentContainer) Screen.current.getItem(0);
		Phone.action(Canvas.DOWN);
		assertEquals(0, cups.focusIndex);
	}

	@Test
	public void dTheBonusListGrowsWithTheCupsWon() throws Exception
	{
		// Three finished cups add a Bonus entry. Two DOWN presses reach it, and its list must hold
		// both Fun Runs but no Classic run.
		Engine.get().cupsFinished = 3;
		play(1);
		assertTrue(Phone.shown().contains("|Cup|Single race|Bonus|"));
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertTrue(Phone.shown().contains("|Fun Run|Fun Run II|"));
		assertFalse(Phone.shown().contains("Classic"));
	}

	@Test
	public void eResultsShowRankNameAndTimeFromTheFirstStart() throws Exception
	{
		// Action 5 opens the results. FIRE chooses Cup, and FIRE again chooses the Bronze Cup,
		// whose table still holds HEIDI and FRANZ from the first start.
		Phone.open(5, 0);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		assertTrue(Phone.shown(), Phone.shown().contains("|Bronze Cup|Cup||Name|Time|1|HEIDI|1:00.00|2|FRANZ|1:05.00|"));
		// Two right soft keys step back to the Cup and Single races list. DOWN and two FIREs then
		// open the Downhill table of the Bronze Cup.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		assertTrue(Phone.shown(), Phone.shown().contains("|Bronze Cup|Downhill||Name|Time|1|HEIDI|0:30.00|"));
	}
}
