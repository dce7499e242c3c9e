/*
 * Frames a rectangle with pieces cut from one sprite sheet: four fixed corners and four edge
 * strips, each edge built from repeated copies of its strip. The constructor divides the sheet
 * into the eight source rectangles from a single piece size. paint first has the wrapped decorator
 * fill the inset interior and then draws the border over it. The piece table is static, so each
 * new BorderFrame replaces it for all instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame decorator using a sprite sheet to paint corners and edge strips.
 * BorderFrame paints the content region (inset from the outer bounds by
 * {@code inset} pixels) and then draws the four corner tiles and tiled
 * edge strips sourced from {@link #image}.
 * The static {@link #pieces} array identifies the sub-rectangle of the sprite
 * for each of the eight frame pieces (four corners + four edges).
 */
public final class BorderFrame extends Decorator {
    /** The sprite sheet. */
    public Image image = null;

    /** Pixel-bounds Rect for each of the eight frame pieces (indices 0-7). */
    public static Rect[] pieces;

    /** Pixel inset from the outer bounds to the content boundary. */
    private int inset;

    /**
     * Creates a new BorderFrame.
     *
     * @param wrappedDecorator the child decorator to draw inside the frame
     * @param image            the sprite sheet containing the eight border pieces
     * @param pieceSize        the width/height in pixels of each corner and edge piece
     * @param inset            the pixel inset from outer bounds to the content area
     */
    public BorderFrame(Decorator wrappedDecorator, Image image, int pieceSize, int inset) {
        super(wrappedDecorator);
        this.image = image;
        this.inset = inset;
        int imgW = this.image.getWidth();
        int imgH = this.image.getHeight();
        // Order of pieces: 0 to 2 are the top row (left corner, edge, right corner), 3 and 4 the
        // left and right edges, 5 to 7 the bottom row. The edge pieces take whatever lies between
        // the corners, so a 24-pixel sheet with pieceSize 8 has 8-pixel-long edge strips.
        pieces = new Rect[]{
            new Rect(0, 0, pieceSize, pieceSize),
            new Rect(pieceSize, 0, imgW - 2 * pieceSize, pieceSize),
            new Rect(imgW - pieceSize, 0, pieceSize, pieceSize),
            new Rect(0, pieceSize, pieceSize, imgH - 2 * pieceSize),
            new Rect(imgW - pieceSize, pieceSize, pieceSize, imgH - 2 * pieceSize),
            new Rect(0, imgH - pieceSize, pieceSize, pieceSize),
            new Rect(pieceSize, imgH - pieceSize, imgW - 2 * pieceSize, pieceSize),
            new Rect(imgW - pieceSize, imgH - pieceSize, pieceSize, pieceSize)
        };
    }

    /**
     * Returns the style code. Delegates to the wrapped decorator; defaults
     * to 2 when no inner decorator is present.
     *
     * @return the style code
     */
    public final int getLevel() {
        if (super.inner != null) {
            return super.inner.getLevel();
        }
        return 2;
    }

    /**
     * Paints the inner content inset by {@link #inset} pixels on all sides,
     * then draws the four corner tiles and tiled edge strips around the
     * perimeter.
     *
     * @param g      the rendering context to draw on
     * @param x      left edge of the frame region in pixels
     * @param y      top edge of the frame region in pixels
     * @param width  total width of the frame region in pixels
     * @param height total height of the frame region in pixels
     * @param flags  value passed on to the wrapped decorator
     * @param active true if the owning component is currently active
     */
    public final void paint(Graphics g, int x, int y, int width, int height, int flags, boolean active) {
        g.setClip(x, y, width, height);
        // The size is raised to at least 13x14 after the clip has been set, so a smaller region is
        // drawn at the minimum size and cut back to the original bounds by the clip.
        if (width < 13) {
            width = 13;
        }
        if (height < 14) {
            height = 14;
        }
        // The interior is painted first so the border pieces drawn afterwards cover its edges.
        super.paint(g, x + inset, y + inset, width - inset - inset, height - inset - inset, flags, active);
        Rect r = pieces[0];
        GraphicsUtil.drawAligned(g, image, r.x, r.y, r.width, r.height, x, y, 20);
        r = pieces[2];
        // The right and bottom corners use x + width and y + height as reference points, each with
        // its own anchor code passed to drawAligned.
        GraphicsUtil.drawAligned(g, image, r.x, r.y, r.width, r.height, x + width, y, 24);
        r = pieces[5];
        GraphicsUtil.drawAligned(g, image, r.x, r.y, r.width, r.height, x, y + height, 36);
        r = pieces[7];
        GraphicsUtil.drawAligned(g, image, r.x, r.y, r.width, r.height, x + width, y + height, 40);
        int hLength = width - pieces[0].width - pieces[2].width;
        // Ceiling division gives the number of strip copies. For width 50, 4-pixel corners and an
        // 8-pixel strip, hLength is 42 and 6 copies are drawn.
        int hTiles = hLength % pieces[1].width != 0 ? hLength / pieces[1].width + 1 : hLength / pieces[1].width;
        int hSpan = 0;
        while (hSpan < hTiles) {
            int tileW = pieces[1].width;
            int drawX = x + pieces[0].width + hSpan * tileW;
            if (hSpan == hTiles - 1) {
                // The last copy is cut to the space that remains, 42 - 40 = 2 pixels in that
                // example, so it ends exactly at the right corner.
                tileW = hLength - (drawX - x - pieces[0].width);
            }
            r = pieces[1];
            GraphicsUtil.drawAligned(g, image, r.x, r.y, tileW, r.height, drawX, y, 20);
            r = pieces[6];
            GraphicsUtil.drawAligned(g, image, r.x, r.y, tileW, r.height, drawX, y + height, 36);
            hSpan++;
        }
        // The vertical edges follow the same scheme, using the left edge strip's height for both
        // sides.
        int vLength = height - pieces[0].height - pieces[5].height;
        int vTiles = vLength % pieces[3].height != 0 ? vLength / pieces[3].height + 1 : vLength / pieces[3].height;
        int vSpan = 0;
        while (vSpan < vTiles) {
            int tileH = pieces[3].height;
            int drawY = y + pieces[0].height + vSpan * tileH;
            if (vSpan == vTiles - 1) {
                tileH = vLength - (drawY - y - pieces[0].height);
            }
            r = pieces[3];
            GraphicsUtil.drawAligned(g, image, r.x, r.y, r.width, tileH, x, drawY, 20);
            r = pieces[4];
            GraphicsUtil.drawAligned(g, image, r.x, r.y, r.width, tileH, x + width, drawY, 24);
            vSpan++;
        }
    }
}
