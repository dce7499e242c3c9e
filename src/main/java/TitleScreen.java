/*
 * Draws the title screen over a layered background of three horizontally tiled wave images that
 * scroll with the shared static animTime and sit above a gradient sky. Either a splash sequence or
 * normal painting is shown, never both: loadLogos turns the splash on, and from then on update
 * slides the layers up from the bottom edge, paint draws only the splash, and handleKey waits for
 * the splash to finish before leaving the screen. Otherwise layout places the content area and the
 * layers, and paint draws the background, the title, the children through the base class and the
 * softkey hint bar. Which of these parts paint redraws depends on the base class state: 1 redraws
 * only the title bar, 2 and 3 redraw everything. Keys go first to the focused child, then to the
 * softkey commands, then to focus movement.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen rendering with layered alpine background animations.
 * TitleScreen renders the parallax title background with mountain and forest wave
 * layers, an optional splash sequence that slides the layers in and then shows the
 * logo, and softkey hint labels at the bottom. The wave layers shift horizontally
 * over time.
 */
public final class TitleScreen extends Screen {
    /**
     * The left softkey hint label displayed at the bottom-left of the title screen.
     */
    private String leftLabel;

    /**
     * The right softkey hint label displayed at the bottom-right of the title screen.
     */
    private String rightLabel;

    /**
     * The hotkey command code associated with the left softkey.
     */
    private int leftCommand;

    /**
     * The hotkey command code associated with the right softkey.
     */
    private int rightCommand;

    /**
     * True if key 0x2000 may first be offered to the focused child.
     */
    private boolean leftEnabled;

    /**
     * True if key 0x4000 may first be offered to the focused child.
     */
    private boolean rightEnabled;

    /**
     * Pixel height of the softkey hint bar at the bottom of the screen.
     */
    private int barHeight;

    /**
     * Decorator used to paint the hint label backgrounds.
     */
    private Decorator bgFrame;

    /**
     * Insets used as padding around the softkey hint labels.
     */
    private Insets padding = new Insets(2, 2, 2, 2);

    /**
     * Foreground wave image rendered at the bottom of the background.
     */
    public Image bottomWave;

    /**
     * Middle tier wave image scrolled horizontally in the background.
     */
    public Image middleWave;

    /**
     * Top layer wave image drawn at the highest background layer.
     */
    public Image topWave;

    /**
     * The last painted state.
     */
    private int lastState;

    /**
     * Accumulated time in milliseconds used to scroll the waves horizontally.
     */
    public static long animTime;

    /**
     * The optional title text displayed above the content area.
     */
    private String title;

    /**
     * The TextRenderer used to render the title text and the softkey labels.
     */
    private TextRenderer font;

    /**
     * Pixel width of the title text, pre-computed for right-alignment.
     */
    private int titleWidth;

    /**
     * Decorator used to paint the title text background.
     */
    private Decorator titleFrame;

    /**
     * Vertical position of the top wave layer.
     */
    private int topWaveY = 0;

    /**
     * Vertical position of the middle wave layer.
     */
    private int middleWaveY = 0;

    /**
     * Vertical position of the bottom wave layer.
     */
    private int bottomWaveY = 0;

    /**
     * Height of the sky gradient behind the waves.
     */
    private int skyHeight = 0;

    /**
     * True while the splash animation is active and overrides normal painting.
     */
    private boolean splashActive = false;

    /**
     * Elapsed milliseconds since splash activation, used to time the splash sequence.
     */
    private long elapsedMs = 0L;

    /**
     * First logo image layer shown once the splash sequence has finished.
     */
    private Image logoPart1;

    /**
     * Second logo image layer shown once the splash sequence has finished.
     */
    private Image logoPart2;

    /**
     * When true, the background is filled with a solid colour gradient instead of
     * drawing the parallax waves.
     */
    public boolean forceBackground = false;

    /**
     * Cached pixel width of the longest softkey hint label, used to size backgrounds.
     */
    public int labelWidth = 0;

    /**
     * When true, the select key does not trigger the left softkey command.
     */
    public boolean softkeysHidden = false;

    /**
     * Elapsed-millisecond threshold after which the splash logos are drawn;
     * negative until the first splash update.
     */
    private long splashEndMs = -1L;

    /**
     * Creates a new TitleScreen.
     *
     * @param screenId    the id handed to the host with the softkey commands
     * @param action      the screen the host shows on select
     * @param title       the optional title text drawn above the content area
     * @param font        the TextRenderer used to render the title text
     * @param titleFrame  the decorator painted behind the title text
     */
    public TitleScreen(int screenId, int action, String title, TextRenderer font, Decorator titleFrame) {
        super(screenId, action);
        // The hint bar is one font.lineHeight tall plus the top and bottom padding; with a lineHeight
        // of 14 and the 2-pixel insets it is 18 pixels.
        barHeight = font.lineHeight + padding.top + padding.bottom;
        bottomWave = AlpineMain.frontForrestImage;
        middleWave = AlpineMain.backForrestImage;
        topWave = AlpineMain.mountainImage;
        this.title = title;
        this.font = font;
        if (title != null) {
            // Measured once here because drawTitleText uses the width on every repaint to align
            // the title and its frame to the right.
            titleWidth = font.measureText(title);
        }
        this.titleFrame = titleFrame;
    }

    /**
     * Loads the two splash logo image layers and activates the splash animation.
     */
    public final void loadLogos() {
        // The splash turns on before the images load, so if loading throws it still runs and the
        // logo fields keep their previous values.
        splashActive = true;
        try {
            logoPart1 = Image.createImage("/logo_pt1.png");
            logoPart2 = Image.createImage("/logo_pt2.png");
        } catch (IOException e) {
        }
    }

    /**
     * Draws the parallax title background: a vertical gradient sky, the mountain
     * top wave layer, the middle tier forest wave, and solid fills below them.
     * Both wave layers scroll horizontally using the accumulated {@link #animTime}.
     *
     * @param g the rendering context to draw on
     */
    private void drawBackground(Graphics g) {
        // The sky gradient covers rows 0 to skyHeight, which is 50 pixels below the top of the top
        // wave, so the sky carries on behind that layer.
        GraphicsUtil.fillGradient(g, 0, 0, bounds.width, skyHeight, 1193215, 10140927, 2, Graphics.TOP);
        int y = topWaveY;
        // Java's % keeps the sign of the dividend, so the start offset lies strictly between minus
        // one tile width and plus one tile width, and the loop below fills rightward from there
        // until the whole width is covered.
        int x = MathUtil.toInt(MathUtil.wrap(animTime, 50L)) % topWave.getWidth();
        while (x < bounds.width) {
            GraphicsUtil.drawAligned(g, topWave, 0, 0, topWave.getWidth(), topWave.getHeight(), x, y, 0);
            x += topWave.getWidth();
        }
        g.setColor(14214376);
        // Fills everything below the top layer, down past the bottom edge. The middle layer and
        // its fill are then drawn over part of this area.
        g.fillRect(0, y + topWave.getHeight(), bounds.width, bounds.height);
        y = middleWaveY;
        // Each layer passes a different second argument to MathUtil.wrap (50, 40, and 30 for the
        // bottom wave), so the layers shift by different amounts for the same animTime.
        x = MathUtil.toInt(MathUtil.wrap(animTime, 40L)) % middleWave.getWidth();
        while (x < bounds.width) {
            GraphicsUtil.drawAligned(g, middleWave, 0, 0, middleWave.getWidth(), middleWave.getHeight(), x, y, 0);
            x += middleWave.getWidth();
        }
        g.setColor(16777215);
        g.fillRect(0, y + middleWave.getHeight(), bounds.width, y + middleWave.getHeight() - barHeight);
    }

    /**
     * Renders the animated splash screen: background waves, the logo layers (when
     * elapsed time exceeds {@link #splashEndMs}), and label 8 of
     * {@link AlpineMain#labels}, which blinks using a bitmask of {@link #elapsedMs}.
     *
     * @param g the rendering context to draw on
     */
    private void drawSplash(Graphics g) {
        drawBackground(g);
        drawBottomWaves(g);
        // splashEndMs stays at -1 until the first splash update sets it to 2000, so the positive
        // check keeps the logos hidden until then.
        if (elapsedMs > splashEndMs && splashEndMs > 0L) {
            GraphicsUtil.drawAligned(g, logoPart1, 0, 0, logoPart1.getWidth(), logoPart1.getHeight(), bounds.width / 2, bounds.height / 3 + 3, 33);
            GraphicsUtil.drawAligned(g, logoPart2, 0, 0, logoPart2.getWidth(), logoPart2.getHeight(), bounds.width / 2 - 2, bounds.height / 3 - 2, 17);
        }
        // The prompt appears 500 ms after the logos. After that, bit 512 of elapsedMs switches it
        // on and off every 512 ms.
        if (elapsedMs > splashEndMs + 500L && (elapsedMs & 512L) != 0L && splashEndMs > 0L) {
            AlpineMain.theme.drawText(g, AlpineMain.labels[8], bounds.width / 2, bounds.height - AlpineMain.theme.lineHeight, 1);
        }
    }

    /**
     * Paints the title screen to the display graphics.
     * When the splash is active, delegates to {@link #drawSplash}. Otherwise
     * renders the full background, title text, bottom waves, softkey hints,
     * and resets the dirty state.
     *
     * @param g the {@link Graphics} context to render into
     */
    public final void paint(Graphics g) {
        // While the splash is active it replaces all normal painting, whatever the base class
        // state is.
        if (splashActive) {
            drawSplash(g);
            // Paths that draw through a BorderFrame change the clip, so the clip is put back to
            // the whole screen before returning.
            g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
            return;
        }
        // State 0 means nothing needs redrawing.
        if (super.state == 0) {
            return;
        }
        // State 1 redraws only the title and the children and leaves the background and hint bar
        // as they are. Any other non-zero state redraws everything.
        if (super.state == 1) {
            drawTitleBar(g);
        } else {
            if (forceBackground) {
                GraphicsUtil.fillGradient(g, 0, 0, bounds.width, bounds.height, 1193215, 10140927, 2, Graphics.TOP);
            } else {
                drawBackground(g);
                drawBottomWaves(g);
            }
            drawTitleBar(g);
            drawSoftkeys(g);
        }
        // Clearing the state after a repaint means the next paint call does nothing until
        // something calls setState again.
        setState(0);
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Draws the bottom wave layer across the full screen width, scrolling horizontally
     * using {@link #animTime} for a subtle parallax effect.
     *
     * @param g the rendering context to draw on
     */
    private void drawBottomWaves(Graphics g) {
        if (bottomWave != null) {
            int y = bottomWaveY;
            // The bottom layer is the only one checked for null. It uses the smallest wrap
            // argument of the three layers.
            int x = MathUtil.toInt(MathUtil.wrap(animTime, 30L)) % bottomWave.getWidth();
            while (x < bounds.width) {
                GraphicsUtil.drawAligned(g, bottomWave, 0, 0, bottomWave.getWidth(), bottomWave.getHeight(), x, y, 0);
                x += bottomWave.getWidth();
            }
        }
    }

    /**
     * Draws the left and right softkey hint labels at the bottom of the screen,
     * each backed by {@link #bgFrame} when one is set.
     *
     * @param g the rendering context to draw on
     */
    private void drawSoftkeys(Graphics g) {
        // lastState was recorded by drawTitleBar earlier in the same paint call, so the bar is
        // drawn only for full repaints, states 2 and 3.
        if (lastState == 2 || lastState == 3) {
            Rect clipSave = Rect.fromClip(g);
            // Clipping to the bar keeps the label frames, which run past the screen edges, inside
            // the bottom barHeight rows. The saved clip is restored afterwards.
            g.setClip(bounds.x, bounds.y + bounds.height - barHeight, bounds.width, barHeight);
            if (leftLabel != null) {
                if (bgFrame != null) {
                    // The left frame starts 10 pixels off screen and is labelWidth + 20 wide. With
                    // labelWidth 40 it spans x -10 to 50.
                    bgFrame.paint(g, -10, bounds.height - barHeight + 1, labelWidth + 10 + 10, font.lineHeight + 2, 0, false);
                }
                font.drawText(g, leftLabel, bounds.x + padding.left, bounds.y + bounds.height - barHeight + padding.top + font.marginY, 20);
            }
            if (rightLabel != null) {
                if (bgFrame != null) {
                    // Both frames are sized by labelWidth, the longer of the two labels. On a
                    // 176-pixel screen with labelWidth 40 the right frame spans 126 to 181, 5
                    // pixels past the edge.
                    bgFrame.paint(g, bounds.width - 10 - labelWidth, bounds.height - barHeight + 1, labelWidth + 10 + 5, font.lineHeight + 2, 0, false);
                }
                font.drawText(g, rightLabel, bounds.x + bounds.width - padding.right - 1, bounds.y + bounds.height - barHeight + padding.top + font.marginY, 24);
            }
            clipSave.applyClip(g);
        }
    }

    /**
     * Repaints the dirty title bar area: renders the title text then delegates to
     * {@link Screen#paint} for the normal component paint pipeline.
     *
     * @param g the rendering context to draw on
     */
    private void drawTitleBar(Graphics g) {
        drawTitleText(g);
        // Recorded before super.paint so that drawSoftkeys, which runs next in paint, sees the
        // state that started this repaint.
        lastState = super.state;
        super.paint(g);
    }

    /**
     * Renders the title text right-aligned above the content area, backed by
     * {@link #titleFrame} and offset from the area's right edge by the pre-computed
     * {@link #titleWidth}.
     *
     * @param g the rendering context to draw on
     */
    private void drawTitleText(Graphics g) {
        if (title != null) {
            // The width of one "W" is used as a horizontal margin on each side of the title.
            int strW = font.measureText("W");
            // The frame ends at the area's right edge and starts titleWidth + 2W to its left. It
            // sits above area.y, in the band that layout keeps clear by pushing area.y down.
            titleFrame.paint(g, area.x + area.width - titleWidth - 2 * strW, area.y - (font.lineHeight + font.marginY), titleWidth + 2 * strW, font.lineHeight * 2, 0, false);
            font.drawText(g, title, area.x + area.width - titleWidth - strW, area.y - font.lineHeight / 2, 2);
        }
    }

    /**
     * Lays out the content area, the wave layers and the children for the
     * given screen size.
     *
     * @param width the available width in pixels
     * @param height the available height in pixels
     */
    public final void layout(int width, int height) {
        // The base class lays out first. The area values are then overwritten with a 10 percent
        // margin on every side. For a 176x208 screen the area becomes x 17, y 20, width 141,
        // height 167.
        super.layout(width, height);
        area.x = width / 10;
        area.y = height / 10;
        area.width = width - 2 * width / 10;
        area.height = height - 2 * height / 10;
        // Keeps room above the area for the title frame drawn by drawTitleText.
        if (area.y < font.lineHeight + font.marginY) {
            area.y = font.lineHeight + font.marginY + 2;
        }
        // Shrinks the area so that it and the hint bar both fit, with 2 pixels to spare, above the
        // bottom edge.
        if (area.y + area.height + barHeight > height) {
            area.height = height - area.y - barHeight - 2;
        }
        // A narrow area is widened to 120 pixels and centred. For a width of 128 the area gets x 4
        // and width 120, and for a screen narrower than 120 area.x becomes negative.
        if (area.width < 120) {
            area.x = (width - 120) / 2;
            area.width = width - 2 * area.x;
        }
        // The bottom wave sits at the bottom edge and shows at most one third of the screen
        // height. update uses the same formulas during the splash.
        bottomWaveY = height - (height / 3 > bottomWave.getHeight() ? bottomWave.getHeight() : height / 3);
        middleWaveY = height - bottomWave.getHeight() / 2 - middleWave.getHeight();
        // The middle layer overlaps half of the bottom wave and is never placed above mid-screen.
        // The top layer sits on the middle one and is never above one third of the height.
        if (middleWaveY < height / 2) {
            middleWaveY = height / 2;
        }
        topWaveY = middleWaveY - topWave.getHeight();
        if (topWaveY < height / 3) {
            topWaveY = height / 3;
        }
        skyHeight = topWaveY + 50;
        // Focus is chosen again on every layout: the first ready child gets it.
        super.focusIndex = -1;
        Component child = null;
        int overlayIdx = -1;
        for (int i = 0; i < children.size(); i++) {
            Component c = getItem(i);
            // This check runs before the layer test, so a ready layer-1 child that comes first in
            // the list is already focused here.
            if (super.focusIndex == -1 && c.isReady()) {
                super.focusIndex = i;
            }
            // Only the first child on layer 1 is held back and laid out after all the others.
            // Later layer-1 children are laid out in order.
            if (c.getLayer() == 1 && overlayIdx < 0) {
                overlayIdx = i;
                continue;
            }
            c.layout(area.width, area.height);
        }
        if (overlayIdx >= 0) {
            child = getItem(overlayIdx);
            child.layout(area.width, area.height);
            // The held-back child gets focus only if no other child was ready. It is then
            // activated and the screen is marked ready.
            if (super.focusIndex == -1 && child.isReady()) {
                super.focusIndex = overlayIdx;
                child.setActive(true);
                ready = true;
            }
        }
        // State 3 makes the next paint a full repaint.
        setState(3);
    }

    /**
     * Routes a key event to the focused child component, handling splash dismissal
     * and softkey navigation as a final fallback.
     *
     * @param keyCode the key bitmask
     * @param eventType additional key value passed on to the focused child
     * @return 0 if the event was consumed, 1 if it was not handled
     */
    public final int handleKey(int keyCode, int eventType) {
        if (splashActive) {
            // During the splash every key is consumed. Keys leave the screen only once the prompt
            // time, 2500 ms, has passed, and screenId is passed as both arguments.
            if (elapsedMs > splashEndMs + 500L && splashEndMs > 0L) {
                host.navigateTo(this.screenId, this.screenId);
            }
            return 0;
        }
        Component child = null;
        // The focused child sees a key with bit 0x2000 or 0x4000 only if the matching enabled flag
        // allows it. Otherwise the key goes straight to the softkey handling below.
        if (super.focusIndex != -1 && ((keyCode & 0x2000) == 0 || leftEnabled) && ((keyCode & 0x4000) == 0 || rightEnabled)) {
            child = getItem(super.focusIndex);
            if (child.handleKey(keyCode, eventType) == 0) {
                // The screen's repaint state follows the state of the child that consumed the key.
                adjustState(child.getState());
                return 0;
            }
        }
        // Softkey bits go to the host as the stored commands. A command is -1 when its label was
        // null.
        if (host != null) {
            if ((keyCode & 0x2000) != 0) {
                host.navigateTo(this.screenId, leftCommand);
                return 0;
            }
            if ((keyCode & 0x4000) != 0) {
                host.navigateBack(this.screenId, rightCommand);
                return 0;
            }
        }
        // Bits 2 and 0x40 move focus to the previous or next focusable child and tell the host
        // about the new index.
        int newFocus = -1;
        if ((keyCode & 2) != 0) {
            newFocus = findPrevFocus(0);
        } else if ((keyCode & 0x40) != 0) {
            newFocus = findNextFocus(0);
        }
        if (newFocus != -1) {
            setFocusIndex(newFocus);
            if (host != null) {
                host.onFocusChanged(this.screenId, super.focusIndex);
            }
            return 0;
        }
        // When softkeysHidden is false, bit 0x100 also triggers the left command. This only runs
        // after the child and focus handling have declined the key.
        if (host != null && (keyCode & 0x100) != 0 && !softkeysHidden) {
            host.navigateTo(this.screenId, leftCommand);
            return 0;
        }
        // Returning 1 lets the caller handle the key some other way.
        return 1;
    }

    /**
     * Returns the minimum width this screen requires.
     *
     * @return minimum width in pixels (always 100)
     */
    public final int getMinWidth() {
        return 100;
    }

    /**
     * Returns the minimum height this screen requires.
     *
     * @return minimum height in pixels (always 125)
     */
    public final int getMinHeight() {
        return 125;
    }

    /**
     * Returns the preferred height for this screen.
     *
     * @return preferred height in pixels (always 40)
     */
    public final int getPreferredHeight() {
        return 40;
    }

    /**
     * Marks this screen as needing a full redraw.
     */
    public final void refresh() {
        setState(3);
    }

    /**
     * Returns true if the splash animation is currently active.
     *
     * @return true if the splash screen is being displayed
     */
    public final boolean isSplashActive() {
        return splashActive;
    }

    /**
     * Sets the softkey hint labels, keeping the current command codes and flags.
     *
     * @param leftLabel the label for the left softkey, or null to disable it
     * @param rightLabel the label for the right softkey, or null to disable it
     */
    public final void setSoftkeys(String leftLabel, String rightLabel) {
        setSoftkeyLabels(leftLabel, rightLabel, leftCommand, rightCommand, leftEnabled, rightEnabled);
    }

    /**
     * Configures the softkey hint bar with explicit labels, command codes, and enabled flags.
     *
     * @param leftLabel the left softkey label, or null to disable
     * @param rightLabel the right softkey label, or null to disable
     * @param leftCmd the command code for the left softkey
     * @param rightCmd the command code for the right softkey
     * @param leftEn true to enable the left softkey
     * @param rightEn true to enable the right softkey
     */
    public final void setSoftkeyLabels(String leftLabel, String rightLabel, int leftCmd, int rightCmd, boolean leftEn, boolean rightEn) {
        // Everything is reset first, so a null label always leaves its command at -1. The enabled
        // flags are stored either way.
        this.leftLabel = null;
        this.rightLabel = null;
        leftCommand = -1;
        rightCommand = -1;
        leftEnabled = leftEn;
        rightEnabled = rightEn;
        if (leftLabel != null) {
            leftCommand = leftCmd;
            this.leftLabel = leftLabel;
        }
        if (rightLabel != null) {
            rightCommand = rightCmd;
            this.rightLabel = rightLabel;
        }
        // labelWidth is the wider of the two labels, or 0 when both are null. drawSoftkeys sizes
        // both frames from it.
        labelWidth = 0;
        if (this.leftLabel != null) {
            labelWidth = font.measureText(this.leftLabel);
        }
        if (this.rightLabel != null) {
            int rw = font.measureText(this.rightLabel);
            if (rw > labelWidth) {
                labelWidth = rw;
            }
        }
        // State 2 causes a full repaint that includes the hint bar.
        setState(2);
    }

    /**
     * Sets the decorator used to paint the softkey hint label backgrounds.
     *
     * @param frame the background decorator to use
     */
    public final void setBackgroundFrame(Decorator frame) {
        bgFrame = frame;
        setState(2);
    }

    /**
     * Updates the base class and, while the splash is active, advances the splash
     * timeline: the wave layers slide up from the bottom edge one after another.
     *
     * @param delta milliseconds elapsed since the last frame
     * @param time second value passed to the base class
     */
    public final void update(long delta, long time) {
        super.update(delta, time);
        if (splashActive) {
            int screenH = bounds.height;
            // elapsedMs drives the splash timeline. animTime is static, so decreasing it here
            // moves the waves of every TitleScreen.
            elapsedMs += delta;
            animTime -= delta;
            // The resting positions are recomputed from the screen height every frame, using the
            // same formulas as layout. The code below then moves the layers away from them.
            bottomWaveY = screenH - (screenH / 3 > bottomWave.getHeight() ? bottomWave.getHeight() : screenH / 3);
            middleWaveY = screenH - bottomWave.getHeight() / 2 - middleWave.getHeight();
            if (middleWaveY < screenH / 2) {
                middleWaveY = screenH / 2;
            }
            topWaveY = middleWaveY - topWave.getHeight();
            if (topWaveY < screenH / 3) {
                topWaveY = screenH / 3;
            }
            skyHeight = topWaveY + 50;
            // Logos appear after 2000 ms and the prompt and dismissal after 2500 ms.
            splashEndMs = 2000L;
            // In the first 500 ms only the top layer moves, sliding up from one screen height
            // below its rest position. The other two stay at the bottom edge. For screenH 200,
            // rest 80 and elapsed 250, topWaveY is 80 + 200*250/500 = 180.
            if (elapsedMs < 500L) {
                topWaveY = (int)(topWaveY + screenH * (500L - elapsedMs) / 500L);
                skyHeight = topWaveY + 50;
                middleWaveY = screenH;
                bottomWaveY = screenH;
            } else if (elapsedMs < 1000) {
                // From 500 to 1000 ms the middle layer closes the gap from the bottom edge to its
                // rest position. The remaining offset is (screenH - rest) * (1000 - elapsed) /
                // 500, so at 750 ms half the gap is left.
                middleWaveY += (int)((screenH - middleWaveY) * (1000 - elapsedMs) / 500L);
                bottomWaveY = screenH;
            } else if (elapsedMs < 1500) {
                // From 1000 to 1500 ms the bottom layer slides in the same way. From 1500 ms on
                // all layers stay at rest.
                bottomWaveY += (int)((screenH - bottomWaveY) * (1500 - elapsedMs) / 500L);
            }
        }
    }
}
