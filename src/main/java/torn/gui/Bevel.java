package torn.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * An etched line across its width, as a separator.
 */
public class Bevel extends JComponent {

    private final int thickness;
    private final int style;

    /**
     * @param thickness the height of the line, half of it dark and half light.
     * @param style 1 for a line cut in, dark above light; 2 for a raised one, light above dark.
     */
    public Bevel(int thickness, int style) {
        this.thickness = thickness;
        this.style = style;
    }

    public Dimension getMinimumSize() {
        return new Dimension(0, thickness);
    }

    public Dimension getPreferredSize() {
        return new Dimension(thickness, thickness);
    }

    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, thickness);
    }

    protected void paintComponent(Graphics g) {
        Color shadow = UIManager.getColor("controlShadow");
        Color highlight = UIManager.getColor("controlLtHighlight");
        int top = (getHeight() - thickness) / 2;
        int half = Math.max(1, thickness / 2);
        g.setColor(style == 2 ? highlight : shadow);
        g.fillRect(0, top, getWidth(), half);
        g.setColor(style == 2 ? shadow : highlight);
        g.fillRect(0, top + half, getWidth(), thickness - half);
    }
}
