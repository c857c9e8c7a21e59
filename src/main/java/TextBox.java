/*
 * A transparent, word-wrapping text area that is one text object on a page, resizing itself on
 * focus changes and on every typed key. A selected flag makes paint outline the box with a gray
 * dashed rectangle. write and read handle position, RGBA foreground, font family, style and size,
 * then text, in that fixed order, so both must change together. sizeToFit measures empty boxes
 * with placeholder text and gives a focused box the maximum width so it can grow while typing.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.border.EmptyBorder;

/** Draws a box of text.
  * An enabled text box shows a text cursor when the mouse is moved over it,
  * a disabled one shows the default cursor.
  */
public class TextBox extends javax.swing.JTextArea implements SketchObject
{
  /**
   * Set only through setSelected; paint reads it to decide whether to draw the outline.
   */
  boolean selected;

  /** Dash pattern used for the rectangle locating a selected TextBox. */
  private static float[] dash = {4f, 4f};

  /**
   * One-pixel line dashed four pixels on, four off.
   */
  private static java.awt.BasicStroke selectionStroke = new java.awt.BasicStroke(1.0f,
    java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_MITER, 10.0f, dash, 0f);

  public TextBox( String text, Color color, Font font)
  {
    super(text);
    setBorder( new EmptyBorder(1, 1, 1, 1));
    if ( color!=null) {
      setForeground( color);
    }
    // A null background together with setOpaque(false) lets objects beneath the box show through.
    setBackground( null);
    if ( font!=null) {
      setFont( font);
    }
    setOpaque( false);
    setLineWrap( true);
    setWrapStyleWord( true);
    setAutoscrolls(false);
    setMaximumSize( new Dimension(10000, 10000));
    sizeToFit();
    addFocusListener( new FocusListener() {
      public void focusGained(FocusEvent event)
      {
        sizeToFit();
      }

      public void focusLost(FocusEvent event)
      {
        sizeToFit();
      }
    });
    addKeyListener( new KeyAdapter()
    {
      public void keyTyped(KeyEvent event)
      {
        super.keyTyped(event);
        // Grows or shrinks the box to the text after each keystroke.
        setSize( getPreferredSize());
      }
    });
  }

  public TextBox(java.io.DataInputStream dis) throws java.io.IOException
  {
    this( "", null, null);
    read(dis);
  }

  public TextBox()
  {
    this( "", null, null);
  }

  /** Overridden to prevent editing of text box when the page is not editable. */
  protected void processMouseEvent(MouseEvent me)
  {
    // The parent must be a SketchPane; editability is refreshed from the pad's flag on every mouse
    // event.
    setEditable( ((SketchPane)getParent()).isEditable());
    super.processMouseEvent(me);
  }

  /** Overrides setForeground to set disabled foreground color as well as enabled color. */
  public void setForeground(Color color)
  {
    super.setForeground(color);
    // Keeps disabled boxes (outside text mode) the same color as enabled ones.
    setDisabledTextColor(color);
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    setCursor( enabled
      ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.TEXT_CURSOR)
      : java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR)
      );
  }

  /**
    * SketchObject interface method.
    */
  public void setSelected(boolean selected)
  {
    this.selected = selected;
    repaint();
  }

  /**
    * SketchObject interface method.
    */
  public boolean isSelected()
  {
    return selected;
  }

  public int getCurrentWidth()
  {
    int end = getText().length();
    int width = 20;
    try {
      // Takes the rightmost edge over every character's view rectangle, starting from 20; an
      // exception keeps the width found so far. Example: edge 130, font size 12 gives 142; empty
      // text gives 32.
      for( int pos=0; pos<end; pos++) {
        Rectangle rect = modelToView( pos);
        if ( rect.x + rect.width > width) {
          width = rect.x + rect.width;
        }
      }
    } catch ( Exception ignored) {}
    // add the size of one character
    return width+getFont().getSize();
  }

  public void sizeToFit()
  {
    String text = getText();
    int len = text!=null ? text.length() : 0;
    if ( text==null || text.length()==0) {
      // Without text the preferred height could be zero; the placeholder yields one line's height
      // and is removed again below.
      setText("Hj"); // placeholder text for measuring the preferred size
    }
    Dimension pref = getPreferredSize();
    // A focused box takes the full 10000 maximum width, so typing never wraps early.
    pref.width = hasFocus() ? getMaximumSize().width : getCurrentWidth();
    if ( len==0) {
      setText("");
    }
    setSize( pref);
  }

  public int getType()
  {
    return TEXT;
  }

  public void write(java.io.DataOutputStream dos) throws java.io.IOException
  {
    dos.writeInt( getX());
    dos.writeInt( getY());
    float[] color = new float[] { 0f, 0f, 0f, 0f};
    // Components come out as floats from 0 to 1.
    getForeground().getRGBComponents( color);
    dos.writeFloat( color[0]); // red
    dos.writeFloat( color[1]); // green
    dos.writeFloat( color[2]); // blue
    dos.writeFloat( color[3]); // alpha
    java.awt.Font font = getFont();
    dos.writeUTF( font.getFamily());
    dos.writeInt( font.getStyle());
    dos.writeInt( font.getSize());
    dos.writeUTF( getText());
  }

  public void read(java.io.DataInputStream dis) throws java.io.IOException
  {
    // Reads fields in exactly the order write stores them.
    setLocation( dis.readInt(), dis.readInt());
    try {
      float red   = dis.readFloat();
      float green = dis.readFloat();
      float blue  = dis.readFloat();
      float alpha = dis.readFloat();
      java.awt.Color color = new java.awt.Color( red, green, blue, alpha);
      setForeground( color);
    } catch ( IllegalArgumentException iae) {
      System.err.println(iae);
    }
    String family = dis.readUTF();
    int style = dis.readInt();
    int size = dis.readInt();
    java.awt.Font font = new java.awt.Font( family, style, size);
    setFont( font);
    setText( dis.readUTF());
    // Widening first lets layout place long lines unwrapped before sizeToFit measures them.
    setSize( getMaximumSize());
    sizeToFit();
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    if ( selected) {
      g.setColor( Color.GRAY);
      ((java.awt.Graphics2D)g).setStroke( selectionStroke);
      Rectangle bounds = getBounds();
      // Drawn in the box's own coordinates, one pixel in so the right and bottom edges stay
      // visible.
      g.drawRect( 0, 0, bounds.width-1, bounds.height-1);
    }
  }
}
