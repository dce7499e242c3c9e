/*
 * A name-entry component for a slot in a shared name array held by Engine. It shows the title and
 * the current name, a 13-column grid of letters, and one button row below. paint draws these three
 * bands from rectangles that layout computes from the font width and padding. handleKey moves a
 * row/column cursor that wraps around, where row rowCount is the button row, and edits the name in
 * place in the Engine array. update advances a blink clock and forces a repaint every frame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Alphabetical name-entry panel drawn within a fixed-size panel region.
 * NameInputPanel draws a two-row grid of uppercase letters (A-Z), an editable
 * text row showing the name being typed, and a bottom button row. Cursor
 * navigation (row and column) steps through the grid and wraps at the edges.
 */
public final class NameInputPanel extends Component {
    /** Index of the name slot this panel is editing (0-based). */
    private int selectedIndex;

    /** Title text drawn in the header row before the name value. */
    private String title;

    /** Array of name strings for all slots, indexed by {@link #selectedIndex}. */
    private String[] values;

    /** Number of letter rows in the grid (0..{@link #rowCount}). */
    private static int rowCount = 2;

    /** Pixel width of a single character cell in the grid. */
    private static int charWidth = 0;

    /** Text renderer whose metrics size the letter grid. */
    private TextRenderer font;

    /** Text renderer for the name value, the selected letter and the selected button. */
    private TextRenderer valueFont;

    /** Text renderer for the title and the unselected button. */
    private TextRenderer titleFont;

    /** Current column of the selection cursor in the letter grid (0-12). */
    public int cursorCol = 0;

    /** Current row of the selection cursor (0-1 for grid rows, 2 for bottom row). */
    public int cursorRow = 0;

    /** Pixel bounds of the header (title) row; populated by {@link #layout}. */
    public Rect headerRect;

    /** Pixel bounds of the letter-grid row; populated by {@link #layout}. */
    public Rect gridRect;

    /** Pixel bounds of the bottom button row; populated by {@link #layout}. */
    public Rect footerRect;

    /**
     * Cumulative elapsed milliseconds, used for cursor blinking.
     */
    private long blinkMs = 0;

    /**
     * When true, the next edit clears the existing name first.
     */
    public boolean resetPending;

    /**
     * Label rendered on the bottom button row.
     */
    private String label;

    /**
     * Pixel padding applied inside each panel row.
     */
    private int rowPadding;

    /**
     * Creates a new NameInputPanel.
     *
     * @param id            the id handed to the host
     * @param action        the action handed to the host
     * @param normalFont    the text renderer whose metrics size the letter grid
     * @param title         the title text drawn in the header row
     * @param index         the slot to edit; negative edits slot 0 of the default names
     * @param label         the label of the bottom button row
     * @param padding       pixel padding inside each panel row
     * @param valueFont     the text renderer used for the current name value text
     * @param titleFont     the text renderer used for the title label and bottom-row button
     */
    public NameInputPanel(int id, int action, TextRenderer normalFont, String title, int index, String label, int padding, TextRenderer valueFont, TextRenderer titleFont) {
        super(id, action);
        this.label = label;
        this.title = title;
        font = normalFont;
        rowPadding = padding;
        this.valueFont = valueFont;
        this.titleFont = titleFont;
        super.ready = true;
        // A negative index edits slot 0 of the default names, otherwise the given slot of the
        // saved names. Edits write into Engine's array directly, not into a copy.
        if (index < 0) {
            selectedIndex = 0;
            values = Engine.get().defaultNames;
        } else {
            selectedIndex = index;
            values = Engine.get().savedNames;
        }
    }

    /**
     * Advances the panel state and re-arms the state machine each frame so the
     * cursor blink animation continues. Accumulates {@code delta} into
     * {@link #blinkMs} for bitmask-based blink timing.
     *
     * @param delta milliseconds elapsed since the last frame
     * @param time  second value passed to the base class
     */
    public final void update(long delta, long time) {
        super.update(delta, time);
        // Only bit 512 of blinkMs is read, so the cursor and name underscore toggle every 512 ms.
        blinkMs += delta;
        // Setting state 2 every frame keeps the panel repainting so the blink stays visible.
        setState(2);
    }

    /**
     * Renders the name input panel: a bordered header row, the letter grid with
     * a highlighted cursor cell, and a bordered bottom button row. Draws
     * directly into pixel rects computed in {@link #layout}.
     *
     * @param g the rendering context to draw on
     */
    public final void paint(Graphics g) {
        super.paint(g);
        BorderFrame border = AlpineMain.ledFrame;
        // Each band gets a frame 3 pixels wider on each side and 1 pixel taller at the top than
        // its rect.
        border.paint(g, headerRect.x - 3, headerRect.y - 1, headerRect.width + 6, headerRect.height + 1, 0, false);
        titleFont.drawText(g, title, headerRect.x + rowPadding + 3, headerRect.y + rowPadding, 20);
        // The name follows the title at the title's measured width, with an underscore added while
        // the blink bit is set.
        valueFont.drawText(g, new StringBuffer().append(values[selectedIndex]).append((blinkMs & 512L) != 0L ? "_" : "").toString(), headerRect.x + rowPadding + 3 + titleFont.measureText(title), headerRect.y + rowPadding, 20);
        border.paint(g, gridRect.x - 3, gridRect.y - 1, gridRect.width + 6, gridRect.height + 1, 0, false);
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < 13; col++) {
                drawLetter(g, AlpineMain.dimTheme, col, row);
            }
        }
        // The letter under the cursor is drawn again in valueFont over its dimmed copy, which
        // highlights it; on the button row no letter is under the cursor.
        if (cursorRow < rowCount) {
            drawLetter(g, valueFont, cursorCol, cursorRow);
        }
        border.paint(g, footerRect.x - 3, footerRect.y - 1, footerRect.width + 6, footerRect.height + 1, 0, false);
        // The button label switches to valueFont when the cursor is on the button row, that is, on
        // row rowCount.
        if (cursorRow < rowCount) {
            titleFont.drawText(g, label, footerRect.x + footerRect.width / 2, footerRect.y + rowPadding, 17);
        } else {
            valueFont.drawText(g, label, footerRect.x + footerRect.width / 2, footerRect.y + rowPadding, 17);
        }
        // Clearing the state here has no lasting effect, because the next update sets it back to
        // 2.
        setState(0);
    }

    /**
     * Draws a single letter cell in the grid at the given column and row using
     * the provided text renderer. Row 0 displays letters A-M and row 1 letters
     * N-Z; rows from 2 on are shifted 6 characters further. The letter is
     * centre-aligned in its cell.
     *
     * @param g      the rendering context to draw on
     * @param style  the text renderer to draw with (normal or highlighted)
     * @param col    the column index (0-12)
     * @param row    the row index (0 for A-M, 1 for N-Z)
     */
    private void drawLetter(Graphics g, TextRenderer style, int col, int row) {
        if (row < 2) {
            // Letters are worked out from ASCII: 65 + col + row * 13, so row 0 col 3 is 'D' and
            // row 1 col 3 is 'Q'. Each letter is placed at the centre of its charWidth-wide cell.
            style.drawText(g, String.valueOf((char)(65 + col + row * 13)), gridRect.x + rowPadding + charWidth / 2 + 1 + col * charWidth, gridRect.y + rowPadding + row * font.lineHeight, 17);
        } else {
            style.drawText(g, String.valueOf((char)(71 + col + row * 13)), gridRect.x + rowPadding + charWidth / 2 + 1 + col * charWidth, gridRect.y + rowPadding + row * font.lineHeight, 17);
        }
    }

    /**
     * Sizes the panel to hold 13 letter cells across and lays out the header,
     * grid and footer rows; the given size is not used.
     *
     * @param width the available width in pixels
     * @param height the available height in pixels
     */
    public final void layout(int width, int height) {
        // charWidth is static, so every panel shares the width measured by the most recent layout.
        charWidth = font.measureText("W");
        // The width holds 13 cells of width "W", padding on both sides, the margins and 2 extra
        // pixels. The arguments to layout are ignored.
        bounds.width = 13 * charWidth + 2 * rowPadding + padding.left + padding.right + 2;
        // The header and footer bands are each one font.lineHeight line plus padding. The grid band
        // holds rowCount lines.
        headerRect = new Rect(padding.left, padding.top, bounds.width - padding.left - padding.right, font.lineHeight + 2 * rowPadding);
        gridRect = new Rect(padding.left, padding.top + headerRect.height, bounds.width - padding.left - padding.right, rowCount * font.lineHeight + 2 * rowPadding);
        footerRect = new Rect(padding.left, padding.top + headerRect.height + gridRect.height, bounds.width - padding.left - padding.right, font.lineHeight + 2 * rowPadding);
        bounds.height = padding.top + headerRect.height + gridRect.height + footerRect.height + padding.bottom;
        // The height is the sum of the three bands plus margins, and area is that box inset by the
        // margins.
        super.area = padding.inset(0, 0, bounds.width, bounds.height);
    }

    /**
     * Handles navigation and letter-selection key events. Keys 2 and 0x40 move
     * the row and keys 4 and 0x20 the column, with wrapping. Keys 0x100, 0x2000
     * and 0x8000 edit the name (clearing it first if {@link #resetPending} is
     * set): on a letter row without 0x8000 the selected letter is appended,
     * replacing the last one once the name has seven characters; otherwise the
     * last character is removed. The state machine is set to 2 after every key
     * event.
     *
     * @param keyCode the key bitmask
     * @param eventType additional key value (not used here)
     * @return 0 if the event was consumed, 1 if it was not handled
     */
    public final int handleKey(int keyCode, int eventType) {
        int result = 1;
        if ((keyCode & 2) != 0) {
            // Moving up from row 0 goes to the button row, rowCount, and moving down from there
            // goes back to row 0, so there are rowCount + 1 positions in the cycle.
            cursorRow = cursorRow > 0 ? cursorRow - 1 : rowCount;
            result = 0;
        }
        if ((keyCode & 0x40) != 0) {
            cursorRow = cursorRow < rowCount ? cursorRow + 1 : 0;
            result = 0;
        }
        // Column moves only apply on letter rows and wrap between 0 and 12. On the button row the
        // column stays as it was.
        if ((keyCode & 4) != 0 && cursorRow < rowCount) {
            cursorCol = cursorCol > 0 ? cursorCol - 1 : 12;
            result = 0;
        }
        if ((keyCode & 0x20) != 0 && cursorRow < rowCount) {
            cursorCol = cursorCol < 12 ? cursorCol + 1 : 0;
            result = 0;
        }
        if ((keyCode & 0x100) != 0 || (keyCode & 0x2000) != 0 || (keyCode & 0x8000) != 0) {
            // The first edit after resetPending is set clears the name, so the first letter starts
            // a new name.
            if (resetPending) {
                resetPending = false;
                values[selectedIndex] = "";
            }
            // A letter is added only on a letter row and without bit 0x8000. Bit 0x8000, or
            // pressing on the button row, deletes the last character instead.
            if (cursorRow < rowCount && (keyCode & 0x8000) == 0) {
                // Names hold at most 7 characters. Below 7 the array grows by one. At 7 it keeps
                // its length and the last character is overwritten, so "ABCDEFG" with 'X' selected
                // becomes "ABCDEFX".
                byte[] chars = new byte[values[selectedIndex].length() < 7 ? (values[selectedIndex].length() + 1) : values[selectedIndex].length()];
                for (int i = 0; i < values[selectedIndex].length(); i++) {
                    chars[i] = values[selectedIndex].getBytes()[i];
                }
                // The same ASCII formula as drawLetter, so the character stored is the one shown
                // under the cursor.
                chars[chars.length - 1] = (byte)(65 + cursorCol + cursorRow * 13);
                if (cursorRow > 1) {
                    chars[chars.length - 1] += 6;
                }
                values[selectedIndex] = new String(chars);
            } else if (values[selectedIndex].length() > 0) {
                byte[] chars = new byte[values[selectedIndex].length() - 1];
                for (int i = 0; i < values[selectedIndex].length() - 1; i++) {
                    chars[i] = values[selectedIndex].getBytes()[i];
                }
                values[selectedIndex] = new String(chars);
            }
            result = 0;
        }
        // Every key, including unhandled ones, sets state 2 so the panel repaints.
        setState(2);
        return result;
    }
}
