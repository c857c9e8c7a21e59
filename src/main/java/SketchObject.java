/*
 * Common contract for sketch items: a type code from the constants below, a selection flag, bounds
 * and position, and binary save and load through data streams.
 */
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface SketchObject {

    public static final int DRAWING = 1;
    public static final int TEXT = 2;

    public int getType();

    public void setSelected(boolean value);

    public boolean isSelected();

    public Rectangle getBounds();

    public void setLocation(int x, int y);

    public void write(DataOutputStream out) throws IOException;

    public void read(DataInputStream in) throws IOException;

}
