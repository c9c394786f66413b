/*
 * Fills its area, less a margin, with a repeating dot pattern, tiling one shared 64x64 image that
 * is built on the first paint. paint passes the margin-reduced rectangle and the current alignment
 * to the static paintDots, which tiles from the aligned corner and cuts the last tile on each axis
 * at the far edge. Orientation only picks the initial size hints: 4 pixels thick along the chosen
 * axis and 0 along the other.
 */
package torn.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Transparency;

import javax.swing.UIManager;

public class DottedBar extends Component {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int NORTH = 1;
    public static final int SOUTH = 2;
    public static final int EAST = 3;
    public static final int WEST = 4;
    /**
     * Defaults start the tiling at the top-left corner; setAlign can move the start to the right
     * or bottom edge.
     */
    private int horizontalAlign = WEST;
    private int verticalAlign = NORTH;


    private static final Insets defaultMargin = new Insets(0, 0, 0, 0);

    private Insets margin = defaultMargin;
    private int orientation;

    private static final Color highlight = UIManager.getColor("controlHighlight");
    private static final Color shadow = UIManager.getColor("controlDkShadow");
    private static final Color background = UIManager.getColor("control");
    private static final int IMAGE_SIZE = 64;
    /**
     * Shared by all instances and built from the device configuration of the first Graphics that
     * paints; later paints on any device reuse it.
     */
    private static Image image;
    private Dimension minSize;
    private Dimension prefSize;
    private Dimension maxSize;

    public DottedBar(int orientation) {
        this(orientation, defaultMargin);
    }

    public DottedBar(int orientation, Insets margin) {
        assert orientation == HORIZONTAL || orientation == VERTICAL;
        this.orientation = orientation;
        this.margin = margin;
        // The bar is 4 pixels thick by default, one full period of the 4x4 dot cell drawn into the
        // buffer.
        minSize = (orientation == HORIZONTAL) ? new Dimension(0, 4) : new Dimension(4, 0);
        prefSize = minSize;
        maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void setMargin(Insets margin) {
        this.margin = margin;
    }

    public void paint(Graphics g) {
        Dimension size = getSize();

        // The right and bottom bounds are exclusive edges, not sizes: for width 100 with left
        // margin 2 and right margin 3, x1 = 2 and x2 = 97.
        paintDots(g, margin.left, margin.top, size.width - margin.right, size.height - margin.bottom,
                horizontalAlign, verticalAlign);
    }

    /**
     * Steps by whole image sizes from the aligned edge and cuts the final tile so nothing is drawn
     * past the bounds. Example with x1 = 0, x2 = 150, image width 64: WEST draws at x = 0, 64 and
     * 128, the last one 22 wide from source columns 0..22. EAST draws 86..150, then 22..86, then
     * 0..22 from source columns 42..64. Because cut tiles come from the image's right or bottom
     * side, the dot phase stays fixed to the aligned edge.
     */
    public static void paintDots(Graphics g, int x1, int y1, int x2, int y2, int hAlign, int vAlign) {

        // getBuffer casts g to Graphics2D, so a Graphics that is not a Graphics2D fails here with
        // ClassCastException.
        Image image = getBuffer(g);
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        int dw, dh;

        if (vAlign == SOUTH) {
            for (int y = y2; y > y1; y -= ih) {
                dh = Math.min(y - y1, ih);
                if (hAlign == EAST) {
                    for (int x = x2; x > x1; x -= iw) {
                        dw = Math.min(x - x1, iw);
                        // Walking up from the bottom edge, each cut tile takes the bottom-right
                        // part of the image (source from iw - dw, ih - dh).
                        g.drawImage(image, x - dw, y - dh, x, y, iw - dw, ih - dh, iw, ih, null);
                    }
                } else {
                    for (int x = x1; x < x2; x += iw) {
                        dw = Math.min(x2 - x, iw);
                        g.drawImage(image, x, y - dh, x + dw, y, 0, ih - dh, dw, ih, null);
                    }
                }
            }
        } else {
            for (int y = y1; y < y2; y += ih) {
                dh = Math.min(y2 - y, ih);
                if (hAlign == EAST) {
                    for (int x = x2; x > x1; x -= iw) {
                        dw = Math.min(x - x1, iw);
                        g.drawImage(image, x - dw, y, x, y + dh, iw - dw, 0, iw, dh, null);
                    }
                } else {
                    for (int x = x1; x < x2; x += iw) {
                        dw = Math.min(x2 - x, iw);
                        // NORTH/WEST case: every tile, cut or full, takes the image's top-left
                        // part starting at source 0,0.
                        g.drawImage(image, x, y, x + dw, y + dh, 0, 0, dw, dh, null);
                    }
                }
            }
        }
    }

    /**
     * Creates the image once, on the first call, and returns that same instance on every later
     * call.
     */
    protected static Image getBuffer(Graphics g) {
        if (image == null) {
            image = createBuffer(((Graphics2D) g).getDeviceConfiguration());
        }
        return image;
    }

    private static Image createBuffer(GraphicsConfiguration config) {
        // IMAGE_SIZE, 64, is a multiple of the 4-pixel cell, so adjacent tiles continue the
        // pattern with no seam.
        Image image = config.createCompatibleImage(IMAGE_SIZE, IMAGE_SIZE, Transparency.OPAQUE);
        Graphics g = image.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, IMAGE_SIZE, IMAGE_SIZE);
        g.setColor(highlight);
        // Each 4x4 cell gets highlight pixels at (0,0) and (2,2). drawLine with equal end points
        // sets one pixel.
        for (int x = 0; x < IMAGE_SIZE; x += 4) {
            for (int y = 0; y < IMAGE_SIZE; y += 4) {
                int xx = x + 0;
                int yy = y + 0;
                g.drawLine(xx, yy, xx, yy);
                xx += 2;
                yy += 2;
                g.drawLine(xx, yy, xx, yy);
            }
        }

        g.setColor(shadow);

        // Shadow pixels go at (1,1) and (3,3), each one step down and to the right of a highlight
        // pixel.
        for (int x = 0; x < IMAGE_SIZE; x += 4) {
            for (int y = 0; y < IMAGE_SIZE; y += 4) {
                int xx = x + 1;
                int yy = y + 1;
                g.drawLine(xx, yy, xx, yy);
                xx += 2;
                yy += 2;
                g.drawLine(xx, yy, xx, yy);
            }
        }

        // Releases the buffer's Graphics. The image keeps what was drawn.
        g.dispose();
        return image;
    }

    /**
     * Returns the stored Dimension itself, so a caller that changes it also changes this bar's
     * size hint.
     */
    public Dimension getMinimumSize() {
        return minSize;
    }

    public Dimension getPreferredSize() {
        return prefSize;
    }

    public Dimension getMaximumSize() {
        return maxSize;
    }

    public void setMinimumSize(Dimension minSize) {
        this.minSize = minSize;
    }

    public void setPreferredSize(Dimension prefSize) {
        this.prefSize = prefSize;
    }

    public void setMaximumSize(Dimension maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * These checks run only with assertions enabled; otherwise any other value is stored, and
     * paintDots treats anything but EAST or SOUTH like WEST or NORTH.
     */
    public void setAlign(int horizontalAlign, int verticalAlign) {
        assert horizontalAlign == EAST || horizontalAlign == WEST;
        assert verticalAlign == NORTH || verticalAlign == SOUTH;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
    }
}
