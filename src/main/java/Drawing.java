/*
 * A freehand stroke that builds itself from mouse drags and then becomes a positioned Swing
 * component. The mouse constructor registers the object as a listener on the event source. Each
 * drag smooths the pointer position into a GeneralPath and paints the newest segment straight onto
 * the target component. Release removes the listeners, moves the component to the padded path
 * bounds and shifts the path into local coordinates. Finished drawings paint the path, optionally
 * inside a dashed selection box, and serialize as location, RGBA color, line width and a point
 * list ended by a negative pair.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class Drawing extends JComponent implements SketchObject, MouseListener, MouseMotionListener {

    /**
     * In the target component's coordinates while drawing, and in this component's own coordinates
     * once the mouse is released.
     */
    GeneralPath path;
    Stroke stroke;
    boolean selected;

    Component mouseComponent;
    Component drawComponent;

    /**
     * Count of points taken in so far; x and y hold the last nSmooth positions, oldest first, as a
     * sliding window for averaging.
     */
    int pointCount;
    float x[], y[];
    /**
     * True from the mouse constructor until mouseReleased; it switches getBounds to the path
     * bounds.
     */
    boolean isDrawing;

    /**
     * Previous raw drag position, in the mouse component's coordinates, used for gap filling and
     * for the incremental line.
     */
    int lastX, lastY, lastX2, lastY2;

    private static float dash[] = {4.0f, 4.0f};

    /**
     * Gray outline of 4-pixel dashes and gaps that paint draws around a selected drawing.
     */
    private static BasicStroke selectionStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);

    // number of recent points averaged into each path point
    private static final int nSmooth = 4;
    private static final float smoothing = 1f / nSmooth;

    /**
     * The smoothing window is allocated only here, so addPoint needs an object built through this
     * constructor or the mouse one that chains to it.
     */
    public Drawing(GeneralPath path, Color color, Stroke stroke) {
        this.path = path;
        setForeground(color);
        this.stroke = stroke;
        x = new float[nSmooth];
        y = new float[nSmooth];
    }

    public Drawing(DataInputStream in) throws IOException {
        read(in);
    }

    /**
     * Starts a live stroke at the press event: the start point is converted into drawComponent
     * coordinates and fills the whole window, so the first averages stay at the press point.
     */
    public Drawing(Component drawComponent, MouseEvent e, Color color, Stroke stroke) {
        this(new GeneralPath(), color, stroke);

        this.drawComponent = drawComponent;
        mouseComponent = (Component) e.getSource();
        mouseComponent.addMouseListener(this);
        mouseComponent.addMouseMotionListener(this);

        int ex = e.getX(), ey = e.getY();

        if (mouseComponent != this.drawComponent) {
            Point p = SwingUtilities.convertPoint(mouseComponent, ex, ey, this.drawComponent);
            ex = p.x;
            ey = p.y;
        }

        for (int i = 0; i < nSmooth; i++) {
            x[i] = ex;
            y[i] = ey;
        }

        path.moveTo(ex, ey);

        lastX2 = lastX = e.getX();
        lastY2 = lastY = e.getY();

        // The press counts as the first point; addPoint appends lineTo only once the count reaches
        // nSmooth.
        pointCount = 1;

        isDrawing = true;
    }

    public int getType() {return DRAWING;}

    public void setSelected(boolean selected) {this.selected = selected;}

    public boolean isSelected() {return selected;}

    public void setStroke(Stroke stroke) {this.stroke = stroke;}

    public Stroke getStroke() {return stroke;}

    long lastPointTime = 0;

    /**
     * Pushes a point into the window and appends the window average to the path. With reset, the
     * first nSmooth-1 slots are overwritten with the new point, which drops older history;
     * otherwise they shift left by one. Example: a window with x values 0, 4, 8 and 12 averages to
     * 6.
     */
    private void addPoint(float ex, float ey, boolean reset) {
        if (mouseComponent != drawComponent) {
            Point p = SwingUtilities.convertPoint(mouseComponent, (int) ex, (int) ey, drawComponent);
            ex = p.x;
            ey = p.y;
        }

        int i, last = nSmooth - 1;

        if (reset) {
            for (i = 0; i < last; i++) {
                x[i] = ex;
                y[i] = ey;
            }
        } else {
            for (i = 0; i < last; i++) {
                x[i] = x[i + 1];
                y[i] = y[i + 1];
            }
        }

        x[last] = ex;
        y[last] = ey;

        pointCount++;

        // The first lineTo comes from the third addPoint after the press, when the count reaches
        // 4.
        if (pointCount >= nSmooth) {
            float cx = 0, cy = 0;
            for (i = 0; i < nSmooth; i++) {
                cx += x[i] * smoothing;
                cy += y[i] * smoothing;
            }
            path.lineTo(cx, cy);
        }
    }

    public void mouseDragged(MouseEvent event) {
        int ex, ey;
        ex = event.getX();
        ey = event.getY();

        long time = System.currentTimeMillis();
        // More than 50 ms since the previous drag resets the smoothing window, so positions from
        // before the pause are not averaged in.
        boolean reset = ((time - lastPointTime) > 50);
        lastPointTime = time;

        // Long jumps are filled with intermediate points about 5 pixels apart. Example: a 23-pixel
        // jump gives nd 4, adding points at one, two and three quarters of the way before the real
        // point; only the first of them may reset the window.
        if (pointCount > 1) { // make sure last point not too far
            float dx = Math.abs((float) ex - lastX);
            float dy = Math.abs((float) ey - lastY);
            int dist = (int) Math.sqrt(dx * dx + dy * dy);

            if (dist >= 10) {
                int nd = dist / 5;
                dx = ((float) ex - lastX) / nd;
                dy = ((float) ey - lastY) / nd;
                for (int i = 1; i < nd; i++) {
                    addPoint(lastX + dx * i, lastY + dy * i, reset);
                    reset = false;
                }
            }
        }

        addPoint(ex, ey, reset);

        // Paints just the newest raw segment onto the target at once; the translation maps
        // mouse-component coordinates, in which lastX and ex are kept, into the target's space.
        Graphics g = drawComponent.getGraphics();
        Point origin = SwingUtilities.convertPoint(mouseComponent, 0, 0, drawComponent);
        g.translate(origin.x, origin.y);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getForeground());
        ((Graphics2D) g).setStroke(stroke);
        if (pointCount >= 2) g.drawLine(lastX, lastY, ex, ey);

        lastX2 = lastX;
        lastY2 = lastY;
        lastX = ex;
        lastY = ey;
    }

    /**
     * Appends the newest raw point so the path reaches the cursor instead of stopping at the
     * lagging average, then detaches from the mouse component and places the component at the
     * padded bounds.
     */
    public void mouseReleased(MouseEvent e) {
        if (pointCount > 1) {
            path.lineTo(x[nSmooth - 1], y[nSmooth - 1]);
            pointCount++;
        }

        mouseComponent.removeMouseListener(this);
        mouseComponent.removeMouseMotionListener(this);

        mouseComponent = null;
        drawComponent = null;

        Rectangle r = getPathBounds();

        setLocation(r.x, r.y);
        setSize(r.width, r.height);

        // Shifts the path by the bounds origin so it is drawn relative to the component's top-left
        // corner; write and paint rely on these local coordinates.
        AffineTransform a = new AffineTransform();
        a.translate(-r.x, -r.y);
        path.transform(a);

        isDrawing = false;
    }

    /**
     * While drawing, the component has no location or size yet, so the bounds come from the path
     * itself.
     */
    public Rectangle getBounds() {return (isDrawing) ? getPathBounds() : super.getBounds();}

    public void mousePressed(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {}

    /**
     * Format: int x and y, four color floats in 0..1, the line width, one x,y float pair per path
     * segment, then a -1,-1 end marker. For the moveTo and lineTo segments this class builds, the
     * first pair is the segment's end point.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(getX());
        out.writeInt(getY());

        float comps[] = {0, 0, 0, 0};
        getForeground().getRGBComponents(comps);
        out.writeFloat(comps[0]);
        out.writeFloat(comps[1]);
        out.writeFloat(comps[2]);
        out.writeFloat(comps[3]);
        out.writeFloat(((BasicStroke) stroke).getLineWidth());

        float seg[] = new float[6];
        PathIterator p = path.getPathIterator(null);

        while (!p.isDone()) {
            p.currentSegment(seg);
            out.writeFloat(seg[0]);
            out.writeFloat(seg[1]);
            p.next();
        }

        out.writeFloat(-1);
        out.writeFloat(-1);
    }

    /**
     * Reverses write. A color out of range is printed to stderr and the foreground is left
     * unchanged; the stroke is always rebuilt with round caps and joins.
     */
    public void read(DataInputStream in) throws IOException {
        Point p = new Point();
        p.x = in.readInt();
        p.y = in.readInt();
        setLocation(p);

        try {
            float red = in.readFloat();
            float green = in.readFloat();
            float blue = in.readFloat();
            float alpha = in.readFloat();
            setForeground(new Color(red, green, blue, alpha));
        } catch (IllegalArgumentException iae) {System.err.println(iae);}

        float lineWidth = in.readFloat();
        stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

        pointCount = 0;

        // The first pair opens the path with moveTo; later pairs are added as lineTo until a
        // coordinate is negative or NaN, which the end marker supplies. Coordinates are truncated
        // to whole pixels.
        while (true) {
            float tx = in.readFloat();
            float ty = in.readFloat();

            if (path == null) {
                path = new GeneralPath();
                path.moveTo((int) tx, (int) ty);
                pointCount++;
            } else {
                if (!(tx >= 0) || !(ty >= 0)) break;
                path.lineTo((int) tx, (int) ty);
                pointCount++;
            }
        }

        setSize(getPathBounds().getSize());
    }

    /**
     * Draws in local coordinates, so it expects a finished drawing whose path was shifted on
     * release.
     */
    public void paint(Graphics g) {
        g.setColor(getForeground());
        ((Graphics2D) g).setStroke(stroke);
        ((Graphics2D) g).draw(path);

        if (selected) { // draw selection
            g.setColor(Color.GRAY);
            ((Graphics2D) g).setStroke(selectionStroke);
            Rectangle b = getBounds();
            // One less than the size, so the right and bottom edges of the box fall inside the
            // component.
            g.drawRect(0, 0, b.width - 1, b.height - 1);
        }
    }

    public int getPointCount() {return pointCount;}

    /**
     * Grows the path bounds by the rounded-up line width on every side so thick strokes are not
     * clipped; a width of 2.5 pads 3 pixels per side and adds 6 to width and height.
     */
    public Rectangle getPathBounds() {
        Rectangle b = path.getBounds();
        int wid = (int) (Math.ceil(((BasicStroke) stroke).getLineWidth()));
        b.x -= wid;
        b.y -= wid;
        b.width += (wid * 2);
        b.height += (wid * 2);
        return b;
    }

}
