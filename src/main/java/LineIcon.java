/*
 * An icon that shows a stroke width as its number, followed by a short horizontal sample line
 * drawn in black with that width and with antialiasing.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class LineIcon implements Icon {

    float thickness;
    BasicStroke stroke;
    private static final int width = 15;
    private static Font font = new Font("SansSerif", Font.PLAIN, 10);

    public LineIcon(float thickness) {
        this.thickness = thickness;
        stroke = new BasicStroke(thickness);
    }

    public int getIconWidth() {return width;}

    /**
     * The line width rounded up, so 2.5 gives 3.
     */
    public int getIconHeight() {return (int) Math.ceil(thickness);}

    public float getThickness() {return thickness;}

    public boolean equals(Object o) {return (((LineIcon) o).thickness == thickness);}

    /**
     * Consistent with equals, since equal thickness gives equal codes; 1.5 maps to 3.
     */
    public int hashCode() {return (int) (thickness * 2);}

    public void paintIcon(Component c, Graphics g, int x, int y) {
        ((Graphics2D) g).setStroke(stroke);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(Color.black);
        // The label sits at x and the line starts 20 pixels to its right, both lowered by half the
        // thickness, truncated.
        int off = (int) (thickness * .5);
        g.drawString("" + thickness, x, y + 4 + off);
        g.drawLine(x + 20, y + off, x + 20 + width, y + off);
    }

}
