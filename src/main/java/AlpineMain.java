/*
 * Runs a track-racing game as a MIDlet: it loads and caches sprites, images and sounds, picks the
 * first screen from saved settings, and builds each menu screen when it is needed. Menu items
 * carry an id and an action number. When a screen reports a choice through navigateTo or
 * navigateBack, showScreen switches on that action to build the next screen or start a track.
 * Shared state lives in static fields (labels, themes, cached images) and in the object returned
 * by Engine.get(), whose progress counters decide which tracks and entries are unlocked. The
 * pausedTrack field connects pausing, which shows the main menu with resume entries, to resuming
 * through actions 29 and 30.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AlpineMain extends MIDlet{

	/**
	 * Runs the game loop. It is created in the constructor, attached to the display in startApp,
	 * and given each new or resumed Track through play.
	 */
	private DeviceContext game;
    /**
     * The four text themes are built once in the static block. Menus use highlightTheme for
     * selectable text, dimTheme for the focused or secondary form, and warningTheme for locked
     * entries.
     */
    public static final TextRenderer theme;
    public static final TextRenderer highlightTheme;
    public static final TextRenderer dimTheme;
    public static final TextRenderer warningTheme;
    /**
     * Frame around every base screen and scroll list. It is built in loadAssets and stays null if
     * that method returns early.
     */
    public static BorderFrame ledFrame;
    /**
     * Localized strings that the screen builders index by fixed numbers. The array is replaced
     * whenever the language is chosen or changed.
     */
    public static String[] labels;
	/**
	 * Lazily loaded, cached images. Each one stays null until loadImage is called with its index,
	 * or if loading failed.
	 */
	public static Image mountainImage;
	public static Image backForrestImage;
	public static Image frontForrestImage;
	/**
	 * One array shared by every ScrollContainer from createScrollList, so all lists have the same
	 * scrollbar colors.
	 */
	private int[] scrollbarColors = { 0xF39B11, 0xF39B11 };
	public static AlpineMain instance;
	public static Display display;
	private NameInputPanel namePanel;
	/**
	 * Non-null only after onTrackPaused and before the track is resumed or a new game starts.
	 * createMainMenu uses it to decide whether to offer resume entries.
	 */
	private Track pausedTrack;
	/**
	 * Set while the language list is on screen, so onFocusChanged can apply each focused language
	 * at once. The actions that leave that list set it back to null.
	 */
	private TitleScreen languageList = null;
	/**
	 * The player list currently shown, whose softkey labels onFocusChanged changes as focus moves
	 * between its rows.
	 */
	private TitleScreen playerList = null;
	/**
	 * Number of players passed to startGame. createPlayerListScreen sets it to 2–4 and
	 * createPlayScreen resets it to 1.
	 */
	private int playerCount = 1;
	/**
	 * Sound handles from SoundPlayer. The value -1 means no sound has been loaded yet.
	 */
	public static int introSound;
	public static int fanSound;
	/**
	 * Sprite sheets cached by loadSprites with indices 0, 1 and 2.
	 */
	public static Sprite objectsSprites;
	public static Sprite slopeSprites;
	public static Sprite playerSprites;
	public static Image ledImage;
	public static Image timelogoImage;
	static {
		// Both sounds start unloaded. They are filled in by loadAssets after construction.
		introSound = -1;
		fanSound = -1;
		theme = ThemeFactory.createDefault();
		highlightTheme = ThemeFactory.create(0x992902, 0xFFDD1F);
		dimTheme = ThemeFactory.create(0x992902, 0xF39B11);
		warningTheme = ThemeFactory.create(0x4A0000, 0xC70505);
	}

    public AlpineMain()
    {
        // instance is assigned first, so every later step of construction can already reach this
        // MIDlet through the static field.
        instance = this;
        game = new DeviceContext();
        loadAssets();
        // Counts application launches in the persisted engine state, before game.init runs.
        Engine.get().starts++;

        game.init();


        // A negative language means no language has been chosen yet, so the user is asked for one
        // unless only one exists.
        if(Engine.get().language < 0)
        {
        	// With several languages, screen 0 shows the language list. Otherwise language 0 is
        	// stored and saved, and the flow goes on to the sound question (screen 1) or the
        	// splash (screen 2) depending on the stored sound setting.
        	if(DeviceContext.selectLabels.length > 1)
        		showScreen(0,  0);
        	else
    		{
        		Engine.get().language = 0;
        		Engine.get().save();
        		labels = game.loadLabels(0);
        		if(Engine.get().soundOn)
        			showScreen(0, 1);
        		else
        			showScreen(0, 2);

    		}
        }
        else
        {
            // A language was saved earlier, so its labels are loaded and the language list is
            // skipped.
            labels = game.loadLabels(Engine.get().language);
            if(Engine.get().soundOn) showScreen(0, 1);
            else showScreen(0, 2);
        }
    }

    /**
     * Returns the sprite sheet for index 0, 1 or 2 and creates it only on the first call, from a
     * PNG image and a matching .ssd stream. Later calls return the same cached object. Any
     * exception is swallowed: the method then returns null, the field stays null and the load is
     * tried again on the next call.
     */
    public final Sprite loadSprites(int i)
    {
    	try
    	{
			switch (i) 
			{
			case 0:
				if (objectsSprites == null) {
					objectsSprites = new Sprite(Image.createImage("/objects.png"), getClass().getResourceAsStream("/objects.ssd"));
				}
				return objectsSprites;

			case 1:
				if (slopeSprites == null) {
					slopeSprites = new Sprite(Image.createImage("/slope.png"), getClass().getResourceAsStream("/slope.ssd"));
				}
				return slopeSprites;
			case 2:
				if (playerSprites == null) {
					playerSprites = new Sprite(Image.createImage("/player.png"), getClass().getResourceAsStream("/player.ssd"));
				}
				return playerSprites;
			}
    	} catch (Exception e) {
    		
    	}
		// Reached for an index outside 0–2 or when building the sprite failed.
		return null;
    }


	/**
	 * Returns one of five cached images by index (0 mountain, 1 front forest, 2 back forest, 3 and
	 * 4 the LED and time logo images), loading it on first use. A failed load or an unknown index
	 * returns null and leaves the field null.
	 */
	public static Image loadImage(int index)
    {
    	try
    	{
			switch (index) {
			case 0:
				if (mountainImage == null) {
					mountainImage = Image.createImage("/mountain.png");
				}
				return mountainImage;

			case 1:
				if (frontForrestImage == null) {
					frontForrestImage = Image.createImage("/front_forrest.png");
				}
				return frontForrestImage;

			case 2:
				if(backForrestImage == null)
				{
					backForrestImage = Image.createImage("/back_forrest.png");
				}
				return backForrestImage;
				
			case 3:
				if(ledImage == null)
				{
					ledImage = Image.createImage("/led2.png");
				}
				return ledImage;
			case 4:
				if(timelogoImage == null)
				{
					timelogoImage = Image.createImage("/timelogo.png");
				}
				return timelogoImage;
			}
    	}catch (Exception e) {
    		
    	}
		return null;
    }
    
    
    /**
     * Loads all three sprite sheets, two images, the LED frame, both sounds, then the three
     * background images. If an IOException reaches the catch, the steps after the failing one are
     * skipped, so ledFrame and the sound handles can stay unset. Failures inside loadSprites and
     * loadImage are swallowed there and do not stop this method.
     */
    public final void loadAssets()
	{
			try
			{
				loadSprites(0);
				loadSprites(1);
				loadSprites(2);
				loadImage(3);
				loadImage(4);
				// This image is not cached in a field. It is used only to build the LED decorator
				// and frame below.
				Image image = Image.createImage("/led.png");
				
				// The inner rectangle is inset 5 pixels on each side. For example, a 40×30 image
				// gives Rect(5, 5, 30, 20).
				LedDecorator decor = new LedDecorator(null, image, new Rect(5, 5, image.getWidth() - 10, image.getHeight() - 10));
		        ledFrame = new BorderFrame(decor, image, 5, 3);
				// The SoundPlayer instance is created before the two loadSound calls below.
				new SoundPlayer();
				fanSound = loadSound("/fan.snd", (byte) 0);
				introSound = loadSound("/intro.snd", (byte) 4);
				loadImage(0);
				loadImage(2);
				loadImage(1);
			}
			catch(IOException _ex)
			{
				// Leaves the remaining assets unloaded. The screen builders that use ledFrame then
				// get null.
				return;
			}
	}
 
    /**
     * Saves progress and settings, stops and frees both sounds, then clears DeviceContext.running.
     * Action 17 calls this directly to quit from the menu.
     */
    public void destroyApp(boolean flag) throws MIDletStateChangeException
    {
        Engine.get().save();
        stopAllSounds();
        unloadSound(introSound);
        unloadSound(fanSound);
        DeviceContext.running = false;
    }

    public void pauseApp()
    {
    }

    /**
     * Hands this MIDlet to the device context. The first screen was already chosen in the
     * constructor.
     */
    public void startApp() throws MIDletStateChangeException
    {
        game.attach(this);
    }

    /**
     * Called when focus moves to an item with the given id and action. It previews choices as the
     * user scrolls, before anything is selected.
     */
    public final void onFocusChanged(int id, int action)
    {
    	// Focusing a language row (actions 59–61) stores its index as the language right away and
    	// shows that language's select label on the softkey, while the labels array still holds
    	// the old language.
    	if((action == 59 || action == 60 || action == 61) && languageList != null)
    	{
    		Engine.get().language = id;
    		languageList.setSoftkeys(DeviceContext.selectLabels[id], null);
    	}
    	
    	// The player-list rows all carry id 55, 56 or 57. The row whose action is 43 (continue)
    	// gets label 3 on its softkey, and the name rows get label 12.
    	if(id == 55 || id == 56 || id == 57)
    	{
    		if(action == 43)
    		{
    			if(this.playerList != null)
	    			this.playerList.setSoftkeys(labels[3], labels[2]);
    		}
    		else
    		{
    			if(this.playerList != null)
	    			this.playerList.setSoftkeys(labels[12], labels[2]);
    		}

    	}
    	
    	// Difficulty rows carry their level as id, so focusing one stores it at once. Action 80
    	// only saves it.
    	if(action == 80)
    	{
    		Engine.get().difficulty = id;
    	}
    }

    /**
     * Applies a setup option change. Ids 200, 201 and 202 match the sound, volume and vibration
     * items built in createSetupScreen. Any other id is ignored.
     */
    public final void handleSetting(int id, int value)
	{
		Engine engine = Engine.get();
		switch(id)
		{
		case 200: 
			// Any non-zero value turns sound on. Turning it off also stops all sounds that are
			// playing.
			engine.soundOn = value != 0;
            if(!engine.soundOn)
            {
                SoundPlayer.stopAll();
            }
			break;
			
		case 201: 
			engine.volume = value;
            SoundPlayer.setVolume(engine.volume);
			break;
			
		case 202: 
			engine.vibrationOn = value != 0;
			break;
		}
	}

    /**
     * navigateTo and navigateBack both forward to showScreen with no difference, so forward and
     * back moves share one routing table.
     */
    public final void navigateTo(int id, int screen)
    {
    	showScreen(id, screen);
    }

    public final void navigateBack(int id, int screen)
    {
    	showScreen(id, screen);
    }

    /**
     * Central router: screen is the action number of the chosen item or softkey, and id is the
     * chosen item's id (a language index, track id, group id or list screen). Most cases build a
     * screen and show it, and some change engine state first. Numbers not listed fall into default
     * and do nothing.
     */
    private void showScreen(int id, int screen)
    {
        switch(screen)
        {
        	default:
        		break;

            case 0:
                TitleScreen languageMenu;
                // The language list's action decides where choosing leads: with sound on, action
                // 60 leads on to the sound question; with sound off, action 59 leads straight to
                // the splash.
                if(Engine.get().soundOn)
                    languageMenu = createLanguageListScreen(60);
                else
                    languageMenu = createLanguageListScreen(59);
                languageMenu.forceBackground = true;
                Screen.show(languageMenu, 2);
                break;

            case 1:
                // Leaving the language list stops onFocusChanged from treating focus changes as
                // language choices.
                languageList = null;
                TitleScreen soundScreen = createSoundQuestionScreen();
                soundScreen.forceBackground = true;
                Screen.show(soundScreen, 2);
                break;
        	
            case 13: 
                Screen.show(createQuitConfirmScreen(17), 2);
            	break;
            	
            case 14: 
                Screen.show(createLanguageListScreen(61), 2);
            	break;
            	
            case 19: 
            	// The reset is confirmed. Progress is cleared, and any paused track is dropped so
            	// the main menu loses its resume entries.
            	Engine.get().resetGame();
            	pausedTrack = null;
                Screen.show(createSetupScreen(), 2);
                break;

            case 49: 
            	// Group ids 2012–2014 each map to a pair of tracks, and 2015 maps to all six. For
            	// example, id 2013 starts tracks 207 then 2010 with group 2013. Any other id
            	// leaves tracks null.
            	int tracks[] = null;
            	switch(id)
            	{
            	case 2012:
            		tracks = new int[]{206, 209};
            		break;
            		
            	case 2013:
            		tracks = new int[]{207, 2010};
            		break;
            		
            	case 2014:
            		tracks = new int[]{208, 2011};
            		break;

            	case 2015:
            		tracks = new int[]{206, 209, 207, 2010, 208, 2011};
            		break;
            	}
            	startGame(playerCount, tracks, id);
                break;
        		
            case 20: 
                // Answers to the sound question: 20 stores sound off and 21 stores sound on. Both
                // save the choice and go to the splash.
                Engine.get().soundOn = false;
                Engine.get().save();
                Screen.show(createSplashScreen(), 2);
                break;

            case 21: 
                Engine.get().soundOn = true;
            	Engine.get().save();
                Screen.show(createSplashScreen(), 2);
                break;
                
            case 22: 
            	Screen.show(createNameScreen(23, -1, Engine.get().askName), 2);
                break;
                
            case 23: 
            	// When the first default name equals this exact string, cupsFinished is set to 4
            	// and racesFinished to 6. This makes every cup, single track and the extra track
            	// list available.
            	if(Engine.get().defaultNames[0].equals("GIVEALL"))
            	{
            		Engine.get().cupsFinished = 4;
            		Engine.get().racesFinished = 6;
            	}
            	Engine.get().askName = false;
            	// The name panel is no longer needed after the name has been confirmed. askName is
            	// cleared so createPlayScreen and case 4 stop asking.
            	namePanel = null;
                Engine.get().save();
                Screen.show(createSetupScreen(), 2);
                break;
            	
            case 25:
            	// A single track is started from its id alone, with group -1, so the track is not
            	// counted as part of a cup.
            	int gameArg[] = {id};
            	startGame(playerCount, gameArg, -1);
            	break;

            case 29:
            	// Resume entries 29 and 30 appear only when createMainMenu sees a non-null
            	// pausedTrack, so pausedTrack is set whenever this runs. Case 29 also calls begin
            	// before the shared hand-off below.
            	pausedTrack.setDifficulty(Engine.get().difficulty);
                pausedTrack.begin();
                // fall through: the track is also handed to the game loop
            	
            case 30:
            	pausedTrack.setDifficulty(Engine.get().difficulty);
            	game.play(pausedTrack);
                pausedTrack = null;
            	// Clearing the current screen and pausedTrack returns the display to the game and
            	// removes the resume entries from later main menus.
            	Screen.current = null;
            	break;
            	
            case 41:
            	playerList = null;
            	Screen.show(createPlayScreen(), 2);
            	break;
            
            case 2:
                Screen.show(createSplashScreen(), 2);
                break;
            	
            case 47:
            	Screen.show(createTrackScreen(3, false), 2);
            	break;
            	
            case 59:
            case 60:
            case 61:
            Engine.get().save();
            // The focused language was already stored by onFocusChanged. Here it is saved and its
            // labels are loaded before the next screen is built.
            labels = DeviceContext.instance.loadLabels(Engine.get().language);
            
            if(screen == 59)
            {
                languageList = null;
                Screen.show(createSplashScreen(), 2);
            }
            else if(screen == 61)
            {
                languageList = null;
                Screen.show(createSetupScreen(), 2);
            }
            else
            {
                languageList = null;
                TitleScreen soundScreen2 = createSoundQuestionScreen();
                soundScreen2.forceBackground = true;
                Screen.show(soundScreen2, 2);
            }
            break;

            case 43: 
            	playerList = null;
                Screen.show(createRaceKindScreen(), 2);
                break;

            case 6: 
                languageList = null;
                Screen.show(createSetupScreen(), 2);
                break;
            
            case 50: 
                Screen.show(createSingleRaceScreen(true), 2);
                break;

            case 53: 
                Screen.show(createTrackScreen(3, true), 2);
                break;

            case 17: 
                try
                {
                    // Quitting runs the same cleanup as the platform shutdown. The checked
                    // exception is swallowed, so the menu does nothing more.
                    destroyApp(false);
                }
                catch(MIDletStateChangeException _ex) { }
                break;

            case 9: 
                Screen.show(createDifficultyHelpScreen(), 2);
                break;
            	
            case 8:
            	Screen.show(createTipsScreen(), 2);
            	break;
            case 52: 
            	// Picks where the results screen's back key leads, so it returns to the list it
            	// came from. Single tracks go to 50, groups to 53 and track 2018 to 72. An id not
            	// listed leaves 0, the language-list screen.
            	int backAction = 0;
                switch(id)
                {
                	case 206:
                	case 207:
                	case 208:
                	case 209:
                	case 2010:
                	case 2011:
                		backAction = 50;
                		break;
                		
                	case 2012:
                	case 2013:
                	case 2014:
                	case 2015:
                		backAction = 53;
                		break;
                		
                	case 2018:
                		backAction = 72;
                		break;
                }
                Screen.show(createResultScreen(id, backAction), 2);
                break;

            case 5: 
            	Screen.show(createResultKindScreen(), 2);
                break;
                
            case 3: 
                Screen.show(createMainMenu(), 2);
                break;
                
            case 16: 
            	Engine.get().save();
                Screen.show(createMainMenu(), 2);
                break;

            case 15: 
                Screen.show(createResetConfirmScreen(), 2);
                break;
                
            case 7: 
                Screen.show(createInfoMenu(), 2);
                break;

            case 4: 
                // The first run asks for a name on a screen whose action is 4 again, and askName
                // is cleared. The next pass through this case then starts track 0 for the current
                // player count.
                if(Engine.get().askName)
                {
                    Screen.show(createNameScreen(4, -1, true), 2);
                    Engine.get().askName = false;
                }
                else
                {
                    int trackArg[] = {0};
                    startGame(playerCount, trackArg, -1);
                } 
                break;

            // Cases 62–65 edit player names 0–3. The id passed on is the row id, the list screen
            // 55–57, so confirming the name rebuilds that same player list.
            case 62: 
                Screen.show(createNameScreen(id, 0, true), 2);
                break;

            case 63: 
                Screen.show(createNameScreen(id, 1, true), 2);
                break;

            case 64: 
                Screen.show(createNameScreen(id, 2, true), 2);
                break;

            case 65: 
                Screen.show(createNameScreen(id, 3, true), 2);
                break;

            case 44: 
                Screen.show(createSingleRaceScreen(false), 2);
                break;

            case 55: 
            	playerList = createPlayerListScreen(2);
                Screen.show(playerList, 2);
                break;

            case 56: 
            	playerList = createPlayerListScreen(3);
                Screen.show(playerList, 2);
                break;

            case 57:
            	playerList = createPlayerListScreen(4);
            	Screen.show(playerList, 2);
                break;

            case 68: 
                // Asks for the name first and then continues to the race kind screen (43). askName
                // is cleared, so it is asked only once.
                Screen.show(createNameScreen(43, -1, true), 2);
            	Engine.get().askName = false;
                break;

            case 10: 
                Screen.show(createCreditsScreen(), 2);
                break;

            case 71: 
                Screen.show(createTrackScreen(4, false), 2);
                break;

            case 72: 
                Screen.show(createTrackScreen(4, true), 2);
                break;

            case 73: 
                Screen.show(createHelpScreen(), 2);
                break;

            case 79:
            	Screen.show(createDifficultyScreen(), 2);
                break;

            case 80:
            	// The difficulty was stored by onFocusChanged when its row was focused. This case
            	// only saves it and returns to setup.
            	Engine.get().save();
            	Screen.show(createSetupScreen(), 2);
                break;
                
            case 91: 
                Screen.show(createDifficultyInfoScreen(), 2);
                break;
        }
    }

    /**
     * Lists four difficulty levels with ids 0–3, the values onFocusChanged stores. The softkeys
     * lead to setup (6) and to the description of the level in effect (91).
     */
    private TitleScreen createDifficultyScreen() {
    	
    	TitleScreen menu = createBaseScreen(labels[25]);
    	
    	int ids[] = {0, 1, 2, 3};
    	int actions[] = {80, 80, 80, 80};
    	int itemLabels[] = {26, 27, 28, 29};
    	
    	ComponentContainer component = createItemList(ids, actions, itemLabels);
    	menu.addItem(component, 1);
    	
    	menu.setSoftkeyLabels(DeviceContext.selectLabels[Engine.get().language], labels[13], 6, 91, false, false);
    	return menu;
	}
    
    private TitleScreen createDifficultyInfoScreen() 
    {
    	// Maps the stored difficulty to its title and description labels. The pairs are 0→26/42,
    	// 1→27/44, 2→28/45 and 3→29/43, the same pairs as the difficulty help screen. Any other
    	// value falls back to level 0.
    	int labelId = 42;
    	int choice = 26;
    	switch(Engine.get().difficulty)
    	{
    		case 0:
    			labelId = 42;
    			choice = 26;
    			break;
    		case 1:
    			labelId = 44;
    			choice = 27;
    		 break;
    		case 2:
    			labelId = 45;
    			choice = 28;
    			break;
    		case 3:
    			labelId = 43;
    			choice = 29;
    			break;
    	}
    	TitleScreen menu = createTextScreen(labels[choice], labels[labelId]);
    	menu.setSoftkeyLabels(null, labels[2], -1, 79, false, false);
    	return menu;
	}

    /**
     * Joins five help texts with a pair of ¬ characters between each, the same separator the
     * credits text uses.
     */
    private TitleScreen createHelpScreen()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(labels[75]);
    	buffer.append("¬¬");
    	buffer.append(labels[66]);
    	buffer.append("¬¬");
    	buffer.append(labels[88]);
    	buffer.append("¬¬");
    	buffer.append(labels[91]);
    	buffer.append("¬¬");
    	buffer.append(labels[92]);
    	
    	TitleScreen menu = createTextScreen(labels[31], buffer.toString());
    	menu.setSoftkeyLabels(null, labels[2], -1, 7, false, false);
    	menu.host = this;
    	return menu;
    }
    
    /**
     * Sets playerCount as a side effect, and startGame later uses that count. The first row
     * continues with action 43. After it comes one row per player, showing the saved name with
     * actions 62–65. Every row uses the list screen number (55–57) as its id, so the name screens
     * come back to this list.
     */
    private TitleScreen createPlayerListScreen(int count)
    {
    	playerCount = count;
    	TitleScreen menu = createBaseScreen(labels[72]);
    	
    	ComponentContainer container = createScrollList();
    	int i = 0;
    	int listScreen = 0;
    	switch(count)
    	{
			case 4:
				listScreen = 57;
			break;
			case 3:
				listScreen = 56;
			break;
			case 2:
				listScreen = 55;
			break;
			default:
				listScreen = 0;
			break;
    	}
    	TextItem textItem = new TextItem(listScreen, 43, labels[10], highlightTheme, 3);
    	
    	textItem.setAltRenderer(dimTheme);
    	textItem.host = this;
    	container.addItem(textItem, 100);
    	while(i < count)
    	{
    		switch(i)
    		{
    		default:
    			break;
    			
    		case 0:
    			textItem = new TextItem(listScreen, 62, Engine.get().savedNames[i], highlightTheme, 3);
    			break;
    		case 1:
    			textItem = new TextItem(listScreen, 63, Engine.get().savedNames[i], highlightTheme, 3);
    			break;
    		case 2:
    			textItem = new TextItem(listScreen, 64, Engine.get().savedNames[i], highlightTheme, 3);
    			break;
    		case 3:
    			textItem = new TextItem(listScreen, 65, Engine.get().savedNames[i], highlightTheme, 3);
    			break;
    		}
    		
    		textItem.setAltRenderer(dimTheme);
    		textItem.host = this;
    		container.addItem(textItem, 100);
    		i++;
    	}
    	menu.addItem(container, 1);
    	menu.setSoftkeyLabels(labels[3], labels[2], -1, 41, true, false);
    	return menu;
    }

    /**
     * Shows the best results for a track or group, from the bestTimes and bestNames arrays at the
     * slot given by getTrackSlot. One row is added per name, so times must have at least as many
     * entries as names. Ranks start at 1.
     */
    private Screen createResultScreen(int track, int backAction)
    {
    	Engine engine = Engine.get();
    	long[] times = engine.bestTimes[getTrackSlot(track)];
    	String[] names = engine.bestNames[getTrackSlot(track)];
    	TitleScreen menu = createBaseScreen(labels[11]);
    	ComponentContainer container = createScrollList();
    	Insets insets = new Insets(0, highlightTheme.lineHeight / 2, 0, 0);
    	BorderDecorator background = new BorderDecorator(new BackgroundPainter(), new int[]{0xF39B11, 0xF39B11, 0xF39B11, 0xF39B11}, 32, 1);
    	TextItem header;
    	// Groups 2012–2014 show the group name and then label 76 as the header. Group 2015 shows
    	// only its group name. Single tracks show the track title and then the track name.
    	switch(track)
    	{
    		case 2012:
    		case 2013:
    		case 2014:
    			container.addItem(new TextItem(-1, -1, getTrackGroupName(track), highlightTheme, 1), 100);
    			header = new TextItem(-1, -1, labels[76], highlightTheme, 1);
    			break;
    		case 2015:
    			header = new TextItem(-1, -1, getTrackGroupName(track), highlightTheme, 1);
    			break;
    		default:
    			container.addItem(new TextItem(-1, -1, getTrackTitle(track), highlightTheme, 1), 100);
    			header = new TextItem(-1, -1, getTrackName(track), highlightTheme, 1);
    			break;
    	}
    	header.setPadding(insets);
    	container.addItem(header, 100);
    	// The column weights for rank, name and time add up to 100. Every row, including the title
    	// row, uses the same array.
    	int columns[] = {15, 42, 43};
    	ComponentContainer titleRow = new TableRow(-1, -1, columns);
    	titleRow.setPadding(insets);
    	TextItem rankTitle = new TextItem(-1, -1, "", dimTheme, 0);
    	rankTitle.setDecor(background);
    	titleRow.addItem(rankTitle, 100);
    	TextItem nameTitle = new TextItem(-1, -1, labels[72], dimTheme, 0);
    	nameTitle.setDecor(background);
    	titleRow.addItem(nameTitle, 100);
    	TextItem timeTitle = new TextItem(-1, -1, labels[82], dimTheme, 8);
    	timeTitle.setDecor(background);
    	titleRow.addItem(timeTitle, 100);
    	container.addItem(titleRow, 100);
    	for(int i = 0; i < names.length; i++)
    	{
    		ComponentContainer row = new TableRow(-1, -1, columns);
    		row.setPadding(insets);
    		row.addItem(new TextItem(-1, -1, Integer.toString(i + 1), dimTheme, 0), 100);
    		row.addItem(new TextItem(-1, -1, names[i], highlightTheme, 0), 100);
    		row.addItem(new TextItem(-1, -1, Track.formatTime(times[i], false, false), highlightTheme, 8), 100);
    		container.addItem(row, 100);
    	}
    	menu.addItem(container, 1);
    	menu.setSoftkeyLabels(null, labels[2], -1, backAction, false, false);
    	return menu;
    }

    private Screen createRaceKindScreen()
    {
    	TitleScreen menu = createBaseScreen(labels[10]);
    	int actions[];
    	int itemLabels[];
    	int ids[];
    	// The third entry (action 71, the extra tracks) needs 4 finished cups with several
    	// players, or 1 with a single player. Because && binds tighter than ||, two players with 3
    	// cups get only two entries.
    	if(playerCount > 1 && Engine.get().cupsFinished >= 4 || Engine.get().cupsFinished >= 1 && playerCount == 1)
    	{
    		actions = new int[]{47, 44, 71};
    		itemLabels = new int[]{76, 96, 48};
    		ids = new int[]{-1, -1, -1};
    	}
    	else
    	{
    		actions = new int[]{47, 44};
    		itemLabels = new int[]{76, 96};
    		ids = new int[]{-1, -1};
    	}
    	menu.addItem(createItemList(ids, actions, itemLabels), 1);
    	menu.setSoftkeyLabels(labels[3], labels[2], -1, 41, true, false);
    	return menu;
    }

    private Screen createPlayScreen()
    {
    	// Opening the play menu resets the count to one player. The first entry asks for a name
    	// (68) only while askName is set, and otherwise goes straight to the race kind screen
    	// (43).
    	playerCount = 1;
    	TitleScreen menu = createBaseScreen(labels[10]);
    	int actions[] = {Engine.get().askName ? 68 : 43, 55, 56, 57};
    	int itemLabels[] = {78, 79, 80, 81};
    	menu.addItem(createItemList(new int[]{0, 205, 205, 205}, actions, itemLabels), 1);
    	menu.setSoftkeyLabels(labels[3], labels[2], -1, 3, true, false);
    	return menu;
    }

    /**
     * Frees the intro sound and runs garbage collection before and after creating the Track, then
     * hands it to the game loop. The added command has type 3, Command.CANCEL in MIDP, and uses
     * label 41. Clearing pausedTrack means a new game discards any paused one.
     */
    private void startGame(int mode, int[] tracks, int group)
    {
    	stopAllSounds();
    	unloadSound(introSound);
    	setVolume(Engine.get().volume);
    	System.gc();
    	Track track = new Track(mode, tracks, group);
    	track.setDifficulty(Engine.get().difficulty);
    	game.play(track);
    	game.addCommand(new Command(labels[41], 3, 0));
    	pausedTrack = null;
    	Screen.current = null;
    	System.gc();
    }

    /**
     * Called when the running track is paused. Keeping the track makes createMainMenu add the two
     * resume entries.
     */
    public final void onTrackPaused(Track track)
    {
    	this.pausedTrack = track;
    	DeviceContext.instance.showMenu(createMainMenu());
    }

    /**
     * kind 3 lists the four groups and kind 4 the extra tracks. With results set, the entries open
     * result screens (52) instead of starting play (25 or 49).
     */
    private Screen createTrackScreen(int kind, boolean results)
    {
    	TitleScreen menu = createBaseScreen(results ? labels[11] : labels[10]);
    	int actions[] = null;
    	int itemLabels[] = null;
    	int ids[] = null;
    	// For kind 3 this holds the number of finished cups. With unlocked = 1, actions are cut to
    	// two, so 2012 and 2013 can be chosen while createItemList shows 2014 and 2015 in the
    	// locked theme. Kind 4 uses 100, so its list is never cut.
    	int unlocked = 0;
    	switch(kind)
    	{
    		case 0:
    			unlocked = Engine.get().racesFinished;
    			itemLabels = new int[]{135, 136, 138, 139, 141, 142};
    			ids = new int[]{206, 209, 207, 2010, 208, 2011};
    			if(results)
    				actions = new int[]{52, 52, 52, 52, 52, 52};
    			else
    				actions = new int[]{25, 25, 25, 25, 25, 25};
    			break;
    		case 3:
    			unlocked = Engine.get().cupsFinished;
    			itemLabels = new int[]{134, 137, 140, 143};
    			ids = new int[]{2012, 2013, 2014, 2015};
    			if(results)
    				actions = new int[]{52, 52, 52, 52};
    			else
    				actions = new int[]{49, 49, 49, 49};
    			break;
    		case 4:
    			unlocked = 100;
    			if(results)
    			{
    				itemLabels = new int[]{144};
    				ids = new int[]{2018};
    				actions = new int[]{52};
    			}
    			else if(playerCount > 1)
    			{
    				itemLabels = new int[]{144};
    				ids = new int[]{2018};
    				actions = new int[]{25};
    			}
    			else if(Engine.get().cupsFinished <= 2)
    			{
    				itemLabels = new int[]{55};
    				ids = new int[]{2016};
    				actions = new int[]{25};
    			}
    			else if(Engine.get().cupsFinished <= 3)
    			{
    				itemLabels = new int[]{55, 56};
    				ids = new int[]{2016, 2017};
    				actions = new int[]{25, 25};
    			}
    			else
    			{
    				itemLabels = new int[]{55, 56, 144};
    				ids = new int[]{2016, 2017, 2018};
    				actions = new int[]{25, 25, 25};
    			}
    			break;
    	}
    	// only the unlocked entries stay selectable
    	if(unlocked + 1 < actions.length)
    	{
    		int visible[] = new int[unlocked + 1];
    		System.arraycopy(actions, 0, visible, 0, unlocked + 1);
    		actions = visible;
    	}
    	menu.addItem(createItemList(ids, actions, itemLabels), 1);
    	menu.setSoftkeyLabels(labels[3], labels[2], -1, results ? 5 : 43, true, true);
    	return menu;
    }

    /**
     * Lists the six tracks in pairs, with a group heading before each even index. Track i can be
     * chosen while i ≤ racesFinished; later tracks use warningTheme and have no action. With
     * racesFinished = 2, tracks 0–2 can be chosen, but the heading before track 2 is drawn in
     * warningTheme because it tests i < racesFinished.
     */
    private TitleScreen createSingleRaceScreen(boolean results)
    {
    	TitleScreen menu = createBaseScreen(results ? labels[11] : labels[10]);
    	int unlocked = Engine.get().racesFinished;
    	ComponentContainer container = createScrollList();
    	int action = 25;
    	Insets insets = new Insets(1, 5, 1, 1);
    	BorderDecorator background = new BorderDecorator(new BackgroundPainter(), new int[]{0xC70505, 0xC70505, 0xC70505, 0xC70505}, 32, 1);
    	int tracks[] = {206, 209, 207, 2010, 208, 2011};
    	if(results)
    	{
    		action = 52;
    	}
    	for(int i = 0; i < 6; i++)
    	{
    		if(i % 2 == 0)
    		{
    			TextItem groupItem = new TextItem(-1, -1, getTrackGroupName(tracks[i]), i < Engine.get().racesFinished ? highlightTheme : warningTheme, 3);
    			groupItem.setDecor(background);
    			container.addItem(groupItem, 100);
    		}
    		Component item;
    		if(i <= unlocked)
    		{
    			TextItem textItem = new TextItem(tracks[i], action, getTrackName(tracks[i]), highlightTheme, 3);
    			item = textItem;
    			textItem.setAltRenderer(dimTheme);
    			item.host = this;
    		}
    		else
    		{
    			item = new TextItem(-1, -1, getTrackName(tracks[i]), warningTheme, 3);
    		}
    		// The second track of each pair is indented under its group heading.
    		if(i % 2 != 0)
    		{
    			item.setPadding(insets);
    		}
    		container.addItem(item, 100);
    	}
    	menu.addItem(container, 1);
    	menu.setSoftkeyLabels(labels[3], labels[2], -1, results ? 5 : 43, true, true);
    	return menu;
    }

    /**
     * Builds a single name input panel that reports the given action when finished. slot -1 is
     * used for the default name and 0–3 for player names. The panel is kept in namePanel, which
     * case 23 clears.
     */
    private TitleScreen createNameScreen(int action, int slot, boolean resumable)
    {
    	TitleScreen menu = createBaseScreen(null);
    	ScrollContainer list = createScrollList();
    	namePanel = new NameInputPanel(-1, action, highlightTheme, new StringBuffer().append(labels[72]).append(": ").toString(), slot, labels[77], 1, highlightTheme, dimTheme);
    	namePanel.resetPending = resumable;
    	list.addItem(namePanel, 100);
    	menu.addItem(list, 1);
    	menu.setSoftkeyLabels(labels[145], labels[146], action, action, true, true);
    	// Removes the frame that createScrollList put on this list, so the input panel is drawn
    	// without the LED border.
    	list.setDecor(null);
    	return menu;
    }

    /**
     * Public because onTrackPaused also calls it. With a paused track, resume entries 30 and 29
     * come before the usual entries for play, results, setup, info and quit.
     */
    public final TitleScreen createMainMenu()
    {
    	TitleScreen menu = createBaseScreen(labels[41]);
    	int actions[];
    	int itemLabels[];
    	if(pausedTrack == null)
    	{
    		actions = new int[]{41, 5, 6, 7, 13};
    		itemLabels = new int[]{10, 11, 12, 13, 15};
    	}
    	else
    	{
    		actions = new int[]{30, 29, 41, 5, 6, 7, 13};
    		itemLabels = new int[]{35, 34, 10, 11, 12, 13, 15};
    	}
    	menu.addItem(createItemList(null, actions, itemLabels), 1);
    	menu.setSoftkeyLabels(labels[3], null, -1, -1, true, true);
    	return menu;
    }

    /**
     * The splash screen starts the intro sound once when sound is on, after applying the stored
     * volume.
     */
    private Screen createSplashScreen()
    {
    	TitleScreen menu = new TitleScreen(3, 3, null, highlightTheme, null);
    	menu.loadLogos();
    	menu.host = this;
    	if(Engine.get().soundOn)
    	{
    		setVolume(Engine.get().volume);
    		startSound(introSound, 1);
    	}
    	return menu;
    }

    /**
     * Button colors for OptionItem are set globally before any item is built. Option ids 200–202
     * are handled by handleSetting, and the other items navigate to 22 (name), 14 (language), 79
     * (difficulty) and 15 (reset).
     */
    private Screen createSetupScreen()
    {
    	Engine engine = Engine.get();
    	OptionItem.setColors(0, 0xFFDD1F, 0xF39B11, 17);
    	TitleScreen menu = createBaseScreen(labels[12]);
    	ScrollContainer list = createScrollList();
    	OptionItem nameItem = new OptionItem(-1, 22, 1, labels[72], highlightTheme, dimTheme);
    	nameItem.host = this;
    	list.addItem(nameItem, 100);
    	OptionItem soundItem = new OptionItem(200, engine.soundOn ? 1 : 0, 3, labels[21], highlightTheme, dimTheme);
    	soundItem.host = this;
    	list.addItem(soundItem, 100);
    	// The volume shows 0 while sound is off, but the stored volume is kept.
    	OptionItem volumeItem = new OptionItem(201, engine.soundOn ? engine.volume : 0, 4, labels[22], highlightTheme, dimTheme);
    	volumeItem.host = this;
    	list.addItem(volumeItem, 100);
    	OptionItem vibrationItem = new OptionItem(202, engine.vibrationOn ? 1 : 0, 3, labels[20], highlightTheme, dimTheme);
    	vibrationItem.host = this;
    	list.addItem(vibrationItem, 100);
    	// The language entry is offered only when more than one language exists, and it shows the
    	// title of the current language.
    	if(DeviceContext.languageTitles.length > 1)
    	{
    		OptionItem languageItem = new OptionItem(-1, 14, 2, DeviceContext.languageTitles[engine.language], highlightTheme, dimTheme);
    		languageItem.host = this;
    		list.addItem(languageItem, 100);
    	}
    	OptionItem optionsItem = new OptionItem(-1, 79, 6, labels[25], highlightTheme, dimTheme);
    	optionsItem.host = this;
    	list.addItem(optionsItem, 100);
    	OptionItem resetItem = new OptionItem(-1, 15, 5, labels[23], highlightTheme, dimTheme);
    	resetItem.host = this;
    	list.addItem(resetItem, 100);
    	menu.addItem(list, 1);
    	menu.setSoftkeyLabels(DeviceContext.selectLabels[engine.language], labels[2], -1, 16, true, false);
    	menu.host = this;
    	list.setDecor(ledFrame);
    	return menu;
    }

    /**
     * Clamps an unset language to 0 so the title and select-label lookups are in range. The new
     * screen is registered as languageList so focus changes preview languages. Each row's id is
     * its language index, and names are read from languageNames by the index of languageTitles, so
     * that array must be at least as long.
     */
    private TitleScreen createLanguageListScreen(int action)
    {
    	if(Engine.get().language < 0)
    	{
    		Engine.get().language = 0;
    	}
    	TitleScreen menu = createBaseScreen(DeviceContext.languageTitles[Engine.get().language]);
    	languageList = menu;
    	ComponentContainer container = createScrollList();
    	for(int i = 0; i < DeviceContext.languageTitles.length; i++)
    	{
    		TextItem textItem = new TextItem(i, action, DeviceContext.languageNames[i], highlightTheme, 3);
    		textItem.setAltRenderer(dimTheme);
    		textItem.host = this;
    		container.addItem(textItem, 100);
    	}
    	menu.addItem(container, 1);
    	menu.setSoftkeyLabels(DeviceContext.selectLabels[Engine.get().language], null, action, -1, false, false);
    	return menu;
    }

    private Screen createResultKindScreen()
    {
    	TitleScreen menu = createBaseScreen(labels[11]);
    	int actions[];
    	int itemLabels[];
    	// The extra track results (72) appear only after more than three cups are finished.
    	if(Engine.get().cupsFinished > 3)
    	{
    		actions = new int[]{53, 50, 72};
    		itemLabels = new int[]{76, 97, 48};
    	}
    	else
    	{
    		actions = new int[]{53, 50};
    		itemLabels = new int[]{76, 97};
    	}
    	menu.addItem(createItemList(null, actions, itemLabels), 1);
    	menu.setSoftkeyLabels(labels[3], labels[2], -1, 3, true, true);
    	return menu;
    }

    private Screen createTipsScreen()
    {
    	TitleScreen menu = createTextScreen(labels[13], labels[32]);
    	menu.setSoftkeyLabels(null, labels[2], -1, 7, true, true);
    	return menu;
    }

    /**
     * Softkeys are hidden, and the two answers lead to 21 (sound on) and 20 (sound off).
     */
    private TitleScreen createSoundQuestionScreen()
    {
    	TitleScreen menu = createTextScreen(labels[21], labels[5]);
    	menu.softkeysHidden = true;
    	menu.setSoftkeyLabels(labels[0], labels[1], 21, 20, false, false);
    	return menu;
    }

    private Screen createDifficultyHelpScreen()
    {
    	Insets insets = new Insets(0, highlightTheme.lineHeight, 0, 0);
    	BorderDecorator background = new BorderDecorator(new BackgroundPainter(), new int[]{0xF39B11, 0xF39B11, 0xF39B11, 0xF39B11}, 32, 1);
    	TitleScreen menu = createBaseScreen(labels[25]);
    	ComponentContainer container = createScrollList();
    	TextItem levelTitle0 = new TextItem(-1, -1, labels[26], highlightTheme, 1);
    	levelTitle0.setDecor(background);
    	container.addItem(levelTitle0, 100);
    	TextBlock levelText0 = new TextBlock(-1, -1, labels[42], dimTheme, 1);
    	levelText0.setPadding(insets);
    	container.addItem(levelText0, 100);
    	TextItem levelTitle1 = new TextItem(-1, -1, labels[27], highlightTheme, 1);
    	levelTitle1.setDecor(background);
    	container.addItem(levelTitle1, 100);
    	TextBlock levelText1 = new TextBlock(-1, -1, labels[44], dimTheme, 1);
    	levelText1.setPadding(insets);
    	container.addItem(levelText1, 100);
    	TextItem levelTitle2 = new TextItem(-1, -1, labels[28], highlightTheme, 1);
    	levelTitle2.setDecor(background);
    	container.addItem(levelTitle2, 100);
    	TextBlock levelText2 = new TextBlock(-1, -1, labels[45], dimTheme, 1);
    	levelText2.setPadding(insets);
    	container.addItem(levelText2, 100);
    	TextItem levelTitle3 = new TextItem(-1, -1, labels[29], highlightTheme, 1);
    	levelTitle3.setDecor(background);
    	container.addItem(levelTitle3, 100);
    	container.addItem(new TextBlock(-1, -1, labels[43], dimTheme, 1), 100);
    	menu.addItem(container, 1);
    	menu.setSoftkeyLabels(null, labels[2], -1, 7, true, true);
    	return menu;
    }

    /**
     * Builds the credits from the MIDlet-Name and MIDlet-Version application properties. A
     * publisher block is added only when the X-Publisher property is present.
     */
    private Screen createCreditsScreen()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(getAppProperty("MIDlet-Name"));
    	buffer.append("\u00acV ");
    	buffer.append(getAppProperty("MIDlet-Version"));
    	buffer.append("\u00ac\u00ac");
    	if(getAppProperty("X-Publisher") != null)
    	{
    		buffer.append("Publisher\u00acSample Games Ltd\u00acwww.publisher.example\u00ac\u00ac");
    	}
    	buffer.append(labels[33]);
    	TitleScreen menu = createTextScreen(labels[14], buffer.toString());
    	menu.setSoftkeyLabels(null, labels[2], -1, 7, true, true);
    	return menu;
    }

    /**
     * The given action (17 from the main menu) quits, and the other key returns to the main menu
     * (3).
     */
    private Screen createQuitConfirmScreen(int action)
    {
    	TitleScreen menu = createTextScreen(labels[15], labels[7]);
    	menu.softkeysHidden = true;
    	menu.setSoftkeyLabels(labels[0], labels[1], action, 3, true, true);
    	return menu;
    }

    /**
     * Confirming leads to 19, which resets progress, and declining returns to setup (6).
     */
    private Screen createResetConfirmScreen()
    {
    	TitleScreen menu = createTextScreen(labels[23], labels[24]);
    	menu.setSoftkeyLabels(labels[0], labels[1], 19, 6, true, true);
    	return menu;
    }

    private Screen createInfoMenu()
    {
    	TitleScreen menu = createBaseScreen(labels[13]);
    	// The info entries lead to tips (8), difficulty help (9), controls help (73) and credits
    	// (10).
    	menu.addItem(createItemList(null, new int[]{8, 9, 73, 10}, new int[]{13, 25, 31, 14}), 1);
    	menu.setSoftkeyLabels(labels[3], labels[2], -1, 3, true, true);
    	return menu;
    }

    /**
     * Base for most screens, with ledFrame as both the frame and the background. If loadAssets
     * stopped early, both are null.
     */
    private TitleScreen createBaseScreen(String title)
    {
    	TitleScreen menu = new TitleScreen(-1, -1, title, highlightTheme, ledFrame);
    	menu.host = this;
    	menu.setBackgroundFrame(ledFrame);
    	return menu;
    }

    /**
     * Builds one row per entry of actions, or per entry of ids when ids is longer. Rows that have
     * an action get this MIDlet as host and the dim focus theme. Rows past the end of actions get
     * action -1 and warningTheme. With ids null, only as many rows as actions are built.
     * itemLabels must cover every row.
     */
    private ScrollContainer createItemList(int[] ids, int[] actions, int[] itemLabels)
    {
    	ScrollContainer list = createScrollList();
    	int length = actions.length;
    	if(ids != null && ids.length > actions.length)
    	{
    		length = ids.length;
    	}
    	for(int i = 0; i < length; i++)
    	{
    		Component item;
    		if(actions.length > i)
    		{
    			TextItem textItem = new TextItem(ids == null ? -1 : ids[i], actions[i], labels[itemLabels[i]], highlightTheme, 3);
    			item = textItem;
    			textItem.setAltRenderer(dimTheme);
    			item.host = this;
    		}
    		else
    		{
    			// entries without an action are shown locked
    			item = new TextItem(ids == null ? -1 : ids[i], i < actions.length ? actions[i] : -1, labels[itemLabels[i]], warningTheme, 3);
    		}
    		list.addItem(item, 100);
    	}
    	return list;
    }

    /**
     * Every list gets 5-pixel padding on each side and the LED frame. Callers may replace the
     * frame afterwards.
     */
    private ScrollContainer createScrollList()
    {
    	ScrollContainer list = new ScrollContainer(-1, -1, 6, 2, scrollbarColors, false);
    	list.setPadding(new Insets(5, 5, 5, 5));
    	list.setDecor(ledFrame);
    	return list;
    }

    private TitleScreen createTextScreen(String title, String text)
    {
    	TitleScreen menu = createBaseScreen(title);
    	ScrollContainer list = createScrollList();
    	list.addItem(new TextBlock(-1, -1, text, dimTheme, 3), 100);
    	menu.addItem(list, 1);
    	return menu;
    }

    /**
     * Draws a light bubble with a pixel-rounded black outline and a tail at the bottom-left or
     * bottom-right, writes lines from firstLine, optionally redraws one line centered in
     * highlightTheme, and adds red scroll arrows. It returns the line index that
     * TextLayout.drawLines reports as the first line drawn.
     */
    public static int drawSpeechBubble(Graphics graphics, int x, int y, int width, int height, String[] lines, int firstLine, TextRenderer renderer, boolean tailLeft, int highlightLine)
    {
    	int left = x;
    	int right = x + width;
    	int bottom = y + height;
    	int top = y;
    	boolean scrollable = false;
    	// Two thirds of a line height are kept free for margins. With height 100 and lineHeight
    	// 12, textHeight is 92 and 7 lines fit.
    	int textHeight = bottom - top - renderer.lineHeight * 2 / 3;
    	int visibleLines = textHeight / renderer.lineHeight;
    	if(visibleLines < lines.length)
    	{
    		scrollable = true;
    	}
    	else
    	{
    		// When every line fits, scrolling is reset and the top moves down so the bubble is
    		// lines.length + 1 line heights tall, anchored at the bottom. With 3 lines in the
    		// example above, top grows by 100 − 48 = 52.
    		firstLine = 0;
    		top += height - renderer.lineHeight * (lines.length + 1);
    	}
    	graphics.setColor(0xEEEEEE);
    	graphics.fillRect(left + 1, top + 1, right - left - 2, bottom - top - 2);
    	int tailOffset = 8;
    	// On screens narrower than 176 pixels the tail sits 30 pixels in from the side instead of
    	// 8.
    	if(DeviceContext.screenWidth < 176)
    	{
    		tailOffset = 30;
    	}
    	if(tailLeft)
    	{
    		graphics.fillRect(left + 2 + tailOffset, bottom - 1, 7, 3);
    		graphics.fillRect(left + 2 + tailOffset, bottom + 2, 5, 2);
    	}
    	else
    	{
    		graphics.fillRect(right - 2 - tailOffset - 7, bottom - 1, 7, 3);
    		graphics.fillRect(right - 2 - tailOffset - 5, bottom + 2, 5, 2);
    	}
    	graphics.setColor(0);
    	graphics.fillRect(left + 2, top, right - left - 4, 1);
    	graphics.fillRect(left + 1, top + 1, 1, 1);
    	graphics.fillRect(right - 2, top + 1, 1, 1);
    	graphics.fillRect(left, top + 2, 1, bottom - top - 4);
    	graphics.fillRect(right - 1, top + 2, 1, bottom - top - 4);
    	graphics.fillRect(left + 1, bottom - 2, 1, 1);
    	graphics.fillRect(right - 2, bottom - 2, 1, 1);
    	if(tailLeft)
    	{
    		graphics.fillRect(left + 2, bottom - 1, tailOffset, 1);
    		graphics.fillRect(left + 2 + tailOffset, bottom, 1, 3);
    		graphics.fillRect(left + 1 + tailOffset, bottom + 3, 1, 1);
    		graphics.fillRect(left + tailOffset, bottom + 4, 5, 1);
    		graphics.fillRect(left + 5 + tailOffset, bottom + 3, 2, 1);
    		graphics.fillRect(left + 7 + tailOffset, bottom + 2, 1, 1);
    		graphics.fillRect(left + 8 + tailOffset, bottom, 1, 2);
    		graphics.fillRect(left + 9 + tailOffset, bottom - 1, right - left - 11 - tailOffset, 1);
    	}
    	else
    	{
    		graphics.fillRect(right - 2 - tailOffset, bottom - 1, tailOffset, 1);
    		graphics.fillRect(right - 2 - tailOffset - 1, bottom, 1, 3);
    		graphics.fillRect(right - 1 - tailOffset - 1, bottom + 3, 1, 1);
    		graphics.fillRect(right - tailOffset - 5, bottom + 4, 5, 1);
    		graphics.fillRect(right - 5 - tailOffset - 2, bottom + 3, 2, 1);
    		graphics.fillRect(right - 7 - tailOffset - 1, bottom + 2, 1, 1);
    		graphics.fillRect(right - 8 - tailOffset - 1, bottom, 1, 2);
    		graphics.fillRect(left + 2, bottom - 1, right - left - 11 - tailOffset, 1);
    	}
    	int first = TextLayout.drawLines(graphics, renderer, lines, firstLine, left, top + renderer.lineHeight / 2, right - left, textHeight, 17);
    	if(highlightLine >= 0)
    	{
    		// The highlight is clipped to the visible text rows, and its y position is counted
    		// from the first line actually drawn.
    		graphics.setClip(left, top + renderer.lineHeight / 2, right - left, visibleLines * renderer.lineHeight);
    		int lineY = top + renderer.lineHeight / 2 + (highlightLine - first) * renderer.lineHeight;
    		int centerX = left + (right - left) / 2;
    		highlightTheme.drawText(graphics, lines[highlightLine], centerX, lineY, 17);
    	}
    	// Resets the clip to the full screen after the text has been drawn.
    	graphics.setClip(0, 0, DeviceContext.screenWidth, DeviceContext.screenHeight);
    	if(scrollable)
    	{
    		int arrowBottom = bottom - 3;
    		int arrowTop = top + 2;
    		int arrowLeft = right - 9;
    		int arrowRight = arrowLeft + 6;
    		graphics.setColor(0xFF0000);
    		graphics.setClip(x, y, width, height);
    		// The up arrow is drawn only when earlier lines are hidden. The down arrow is drawn
    		// while first is below lines.length − visibleLines, meaning later lines are still
    		// hidden.
    		if(first != 0)
    		{
    			graphics.drawLine(arrowLeft + 3, arrowTop, arrowLeft, arrowTop + 3);
    			graphics.drawLine(arrowLeft, arrowTop + 3, arrowRight, arrowTop + 3);
    			graphics.drawLine(arrowLeft + 3, arrowTop, arrowRight, arrowTop + 3);
    			graphics.fillRect(arrowLeft + 2, arrowTop + 1, 3, 2);
    		}
    		if(first < lines.length - visibleLines)
    		{
    			graphics.drawLine(arrowLeft + 3, arrowBottom, arrowLeft, arrowBottom - 3);
    			graphics.drawLine(arrowLeft, arrowBottom - 3, arrowRight, arrowBottom - 3);
    			graphics.drawLine(arrowLeft + 3, arrowBottom, arrowRight, arrowBottom - 3);
    			graphics.fillRect(arrowLeft + 2, arrowBottom - 2, 3, 2);
    		}
    	}
    	return first;
    }

    public static final int unloadSound(int id)
    {
    	return SoundPlayer.unload(id);
    }

    public static final int loadSound(String path, byte type)
    {
    	return SoundPlayer.loadSound(path, type);
    }

    /**
     * Plays the sound only while sound is enabled in the engine settings, so callers need not
     * check.
     */
    public static final void startSound(int id, int loops)
    {
    	if(Engine.get().soundOn)
    	{
    		SoundPlayer.play(id, loops);
    	}
    }

    public static final void stopAllSounds()
    {
    	SoundPlayer.stopAll();
    }

    public static final int setVolume(int volume)
    {
    	return SoundPlayer.setVolume(volume);
    }

    /**
     * Track ids map to name labels: 206, 209, 207, 2010, 208 and 2011 are the six single tracks,
     * and 2016–2018 are the extra tracks. Group ids and unknown ids return null.
     */
    public static final String getTrackName(int track)
    {
    	switch(track)
    	{
    		case 206:
    			return labels[135];
    		case 207:
    			return labels[138];
    		case 208:
    			return labels[141];
    		case 209:
    			return labels[136];
    		case 2010:
    			return labels[139];
    		case 2011:
    			return labels[142];
    		case 2016:
    			return labels[55];
    		case 2017:
    			return labels[56];
    		case 2018:
    			return labels[144];
    		default:
    			return null;
    	}
    }

    /**
     * Each single track and its group id share a group label, and 2015 has its own label. Any
     * other id returns null.
     */
    public static final String getTrackGroupName(int track)
    {
    	switch(track)
    	{
    		case 206:
    		case 209:
    		case 2012:
    			return labels[134];
    		case 207:
    		case 2010:
    		case 2013:
    			return labels[137];
    		case 208:
    		case 2011:
    		case 2014:
    			return labels[140];
    		case 2015:
    			return labels[143];
    		default:
    			return null;
    	}
    }

    /**
     * Returns the resource base name for a playable track id, or null for group or unknown ids.
     */
    public static final String getTrackFile(int track)
    {
    	switch(track)
    	{
    		case 206:
    			return "pat_easy";
    		case 207:
    			return "pat_medium";
    		case 208:
    			return "pat_hard";
    		case 209:
    			return "pat_sl_easy";
    		case 2010:
    			return "pat_sl_medium";
    		case 2011:
    			return "pat_sl_hard";
    		case 2016:
    			return "fun";
    		case 2017:
    			return "fun2";
    		case 2018:
    			return "lauberhorn07";
    		default:
    			return null;
    	}
    }

    /**
     * Returns the heading shown above a track's results. 2018 has its own label, and any id not
     * listed falls back to label 134.
     */
    public static final String getTrackTitle(int track)
    {
    	switch(track)
    	{
    		case 206:
    		case 209:
    			return labels[134];
    		case 207:
    		case 2010:
    			return labels[137];
    		case 208:
    		case 2011:
    			return labels[140];
    		case 2018:
    			return labels[133];
    		default:
    			return labels[134];
    	}
    }

    /**
     * Returns 1 for the second track of each pair (209, 2010, 2011) and 0 for all other ids.
     */
    public static final int getTrackVariant(int track)
    {
    	switch(track)
    	{
    		case 209:
    		case 2010:
    		case 2011:
    			return 1;
    		default:
    			return 0;
    	}
    }

    /**
     * Maps a track or group id to its index in the bestTimes and bestNames arrays. The pairs are
     * interleaved: 206→0, 209→1, 207→2 and so on, with groups at 6–9 and 2018 at 10. Ids 2016,
     * 2017 and any unknown id share slot 0 with track 206.
     */
    public static final int getTrackSlot(int track)
    {
    	switch(track)
    	{
    		case 206:
    			return 0;
    		case 207:
    			return 2;
    		case 208:
    			return 4;
    		case 209:
    			return 1;
    		case 2010:
    			return 3;
    		case 2011:
    			return 5;
    		case 2012:
    			return 6;
    		case 2013:
    			return 7;
    		case 2014:
    			return 8;
    		case 2015:
    			return 9;
    		case 2018:
    			return 10;
    		default:
    			return 0;
    	}
    }
}
