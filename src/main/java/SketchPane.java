import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** The content of an individual page in a SketchPad.
  * An empty SketchPane in editable mode responds to mouse events
  * by starting a drawing or a box of text.
  * Each new object is a child component of the SketchPane.
  *
  * A SketchPane fires the following PropertyChangeEvents to its listeners:
  * <ul>
  * <li>propertyName "objectCount"</li>
  *    <ul><li>caused by insertion or removal of an element</li>
  *        <li>{@link java.beans.PropertyChangeEvent#getNewValue} returns object count after operation
  *  </ul>
  *  <li>propertyName "bounds"</li>
  *    <ul><li>caused by completion of drag operation of selection</li>
  *    </ul>
  * <li>propertyName "text" - fired when focus on textbox is lost, following modification
  *    of text</li>
  *    <ul>
  *      <li>oldValue and newValue are null</li>
  *      <ul>
  * </ul>
  * 
  * @see SketchPad
  */ 
public class SketchPane extends JPanel 
  implements MouseListener, Scrollable, Transferable, ClipboardOwner
{
  /** All the objects currently on this page.
    * Each object is an instance of Drawing or TextBox.
    */
  Vector objects = new Vector();

  /** the object currently being drawn */
  Drawing currentDrawing;

  /** the text box which currently has focus,
    * or null if no textbox has focus.
    */ 
  TextBox currentTextBox;

  /** the line width currently in effect for new drawings */
  java.awt.BasicStroke stroke;

  /** "tool" mode currently in effect: draw, select or text */
  int mode = -1;

  /** positions of the objects when drag operation started */
  int[][] dragStartPos;

  /** mouse motion listener being used to drag selected objects, or null */
  MouseMotionListener dragListener;

  /** the most recently selected object */
  SketchObject lastSelected;

  /** indicates whether a mouseDrag ocurred since last mousePressed */
  boolean dragged;

  /** indicates whether text has been typed in currentTextBox */
  boolean textChanged = false;

  /** the pad of which this page is a part */
  SketchPad sketchPad;

  public static final int MODE_SELECT = 0;
  public static final int MODE_DRAW   = 1;
  public static final int MODE_TEXT   = 2;

  /**
   * The layout is null, so every child keeps the location and size set on it. sketchPad is
   * assigned last, so nothing earlier in this constructor may call isEditable.
   */
  public SketchPane(SketchPad sketchPad)
  {
    super();
    setLayout(null);
    setBackground(Color.white);
    setForeground(Color.BLACK);
    // stroke must be non-null before getLineWidth or startDrawing runs. mode is still -1 here, so
    // no selected drawing is touched.
    setLineWidth(2f);
    setFont(UIManager.getDefaults().getFont("TextArea.font"));
    addMouseListener(this);
    getActionMap().put( "DeleteSelect", new AbstractAction("DeleteSelect") {
        public void actionPerformed(ActionEvent e) {
          deleteSelection();
        }});
    // Bound at window level, so Delete and Backspace reach deleteSelection without this pane
    // holding focus.
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( deleteKey, "DeleteSelect");
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( backspaceKey, "DeleteSelect");
    this.sketchPad = sketchPad;
  }

  public boolean isEditable()
  {
    return sketchPad.isEditable();
  }

  /** Deletes all objects on the page, respects editable flag. */
  public void clear()
  {
    if ( !isEditable() ) {
      return;
    }
    int count = objects.size();
    if ( count<=0 ) {
      return;
    }
    removeAll();
    objects.clear();
    sizeToFit();
    repaint();
    if ( objects.size()!=count) {
      firePropertyChange( "objectCount", count, 0);
    }
  }

  /** Deletes currently selected objects. */
  private void deleteSelection()
  {
    if ( !sketchPad.isEditable() ) {
      return;
    }
    int count = objects.size();
    // Walks backwards so that removing an element does not shift the indices still to be visited.
    for( int i=count; --i>=0; ) {
      SketchObject object = (SketchObject) objects.elementAt(i);
      if ( object.isSelected() ) {
        objects.removeElementAt(i);
        remove((java.awt.Component)object);
        // Uses the removed object's bounds, so only its former area is redrawn.
        repaint( object.getBounds());
      }
    }
    if ( objects.size()!=count) {
      firePropertyChange( "objectCount", count, objects.size());
    }
  }

  /** Sets the mode of this sketchPane:
    * {@link #MODE_SELECT}, {@link #MODE_DRAW} or {@link #MODE_TEXT}
    */
  public void setMode(int mode)
  {
    // Setting the same mode again returns early and keeps the current selection.
    if ( mode==this.mode) {
      return;
    }
    this.mode = mode;
    clearSelection();
    boolean textMode = (mode==MODE_TEXT);
    boolean drawMode = (mode==MODE_DRAW);
    boolean selectMode = (mode==MODE_SELECT);
    int size = objects.size();
    for( int i=0; i<size; i++) {
      SketchObject object = (SketchObject) objects.elementAt(i);
      switch (object.getType()) {
      case SketchObject.TEXT:
        ((TextBox)object).setEnabled( textMode);
        // Removing before adding keeps this pane registered at most once on each text box. In text
        // mode the pane stops listening, so clicks go only to the text box for editing.
        if ( selectMode || drawMode) {
          ((TextBox)object).removeMouseListener( this);
          ((TextBox)object).addMouseListener( this);
        } else {
          ((TextBox)object).removeMouseListener( this);
        }
        break;
      }
    }
  }

  /** Overridden to set foreground color of text box
    * and selected object.
    */
  public void setForeground(Color c)
  {
    Color curColor = getForeground();
    if ( curColor==null || !curColor.equals(c))
    {
      super.setForeground(c);
      if ( currentTextBox!=null)
      {
        currentTextBox.setForeground(c);
      }
    }
    // Outside select mode, a new color only affects the pane, the focused text box and future
    // objects.
    if ( mode!=MODE_SELECT)
    {
      return;
    }
    // When this runs before field initializers, as from the superclass constructor, objects is
    // still null and mode is still 0, which equals MODE_SELECT. This check is what ends the call.
    if ( objects==null)
    {
      return;
    }
    int size = objects.size();
    for( int i=0; i<size; i++)
    {
      SketchObject object = (SketchObject) objects.elementAt(i);
      if ( object.isSelected())
      {
        ((java.awt.Component)object).setForeground( c);
      }
    }
  }

  /** Sets the line width that will be used for future drawings,
    * and for already selected drawings.
    */
  public void setLineWidth(float width)
  {
    if ( stroke==null || width!=stroke.getLineWidth())
    {
      stroke = new java.awt.BasicStroke(
        width, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND);
    }
    // Only selected drawings take the new stroke; text boxes ignore line width.
    if ( mode!=MODE_SELECT)
    {
      return;
    }
    int size = objects.size();
    for( int i=0; i<size; i++)
    {
      SketchObject object = (SketchObject) objects.elementAt(i);
      if ( object.isSelected())
      {
        if ( object instanceof Drawing)
        {
          ((Drawing)object).setStroke( stroke);
        }
      }
    }
  }

  /** Returns the line width that will be used for the next drawing. */
  public float getLineWidth()
  {
    return stroke.getLineWidth();
  }

  /** Sets the font which will be used for future text boxes, and
    * already selected text boxes.
    */
  public void setFont(Font font)
  {
    Font curFont = getFont();
    if ( curFont==null || !curFont.equals(font))
    {
      super.setFont(font);
      if ( currentTextBox!=null)
      {
        currentTextBox.setFont(font);
        currentTextBox.sizeToFit();
      }
    }
    if ( mode!=MODE_SELECT)
    {
      return;
    }
    // Same case as in setForeground: objects may still be null during superclass construction.
    if ( objects==null)
    {
      return;
    }
    int size = objects.size();
    for( int i=0; i<size; i++)
    {
      SketchObject object = (SketchObject) objects.elementAt(i);
      if ( object.isSelected())
      {
        ((java.awt.Component)object).setFont( font);
      }
    }
  }

  /** Returns the number of objects on this page. */
  public int getObjectCount()
  {
    return objects.size();
  }

  /** Sets size of this page to the minimum size necessary to display all objects. */
  public void sizeToFit()
  {
    setSize( getPreferredSize());
  }

  /** Enables antialiasing during paint, and restores graphic settings when finished.
    * Invokes superclass paint to do the actual painting.
    */
  public void paint(java.awt.Graphics g)
  {
    // Stroke and color are saved because children such as TextBox change them while painting. The
    // antialiasing hint is left on.
    java.awt.Stroke stroke = ((java.awt.Graphics2D)g).getStroke();
    java.awt.Color color = g.getColor();
    ((java.awt.Graphics2D)g).setRenderingHint(
        java.awt.RenderingHints.KEY_ANTIALIASING,
        java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
    super.paint(g);
    ((java.awt.Graphics2D)g).setStroke(stroke);
    g.setColor(color);
  }

  /** Marks all objects which are at the given coordinates as selected.
    * Clears selection and dragging properties, unless request has the meta
    * modifier bit set, which extends the selection instead.
    */
  private void select(int x, int y, int modifiers, boolean mousePressed)
  {
    // The meta modifier, not shift, extends the selection.
    boolean shiftSelect = (modifiers & java.awt.event.InputEvent.META_MASK)!=0;
    int cnt = objects.size();
    // The array only grows. It holds one start position per object index, as of the last press.
    if ( dragStartPos==null || dragStartPos.length<cnt ) {
      dragStartPos = new int[ cnt][2];
    }
    for( int i=0; i<cnt; i++)
    {
      SketchObject object = (SketchObject) objects.elementAt(i);
      boolean isSelected = object.isSelected();
      Rectangle bounds = object.getBounds();
      if ( bounds.contains( x, y))
      {
        if ( shiftSelect)
        {
          // With meta, a press selects an unselected hit object and remembers it as lastSelected.
          // A later release without a drag deselects a hit object only if it is not the one just
          // selected, so one meta-click toggles.
          if ( !isSelected && mousePressed) {
            object.setSelected( true);
            lastSelected = object;
            repaint( bounds);
          } else if ( isSelected && !mousePressed && object!=lastSelected) {
            object.setSelected( false);
            repaint( bounds);
          }
        }
        else if ( !isSelected)
        {
          // Without meta, every hit object becomes selected and every other one is deselected
          // below.
          object.setSelected( true);
          repaint( bounds);
        }
      }
      else if ( !shiftSelect && isSelected)
      {
        object.setSelected( false);
        repaint( bounds);
      }
      // Start positions are recorded for all objects, selected or not, so indices match objects
      // during the drag.
      if ( mousePressed)
      {
        dragStartPos[ i][0] = bounds.x;
        dragStartPos[ i][1] = bounds.y;
      }
    }
    // A release ends the meta toggle sequence.
    if ( !mousePressed)
    {
      lastSelected = null;
    }
    repaint();
  }

  /** Clears selection of all objects. */
  private void clearSelection()
  {
    lastSelected = null;
    // A point far from any object, with no modifiers, deselects every object that does not contain
    // it. Passing mousePressed false leaves dragStartPos alone.
    select( -999999, -999999, 0, false);
  }

  /** Marks all objects as selected. */
  public void selectAll()
  {
    int size = objects.size();
    for( int i=0; i<size; i++)
    {
      SketchObject object = (SketchObject) objects.elementAt(i);
      object.setSelected(true);
    }
    repaint();
  }

  /* --- BEGIN EVENT HANDLING -------------------------------------- */
  /** Moves objects by dragging.
    */
  class DragListener implements MouseMotionListener
  {
    /**
     * The press point, in this pane's coordinates.
     */
    int X, Y;

    public DragListener( int x, int y)
    {
      super();
      X = x;
      Y = y;
    }

    public void mouseDragged(MouseEvent me)
    {
      int newX = me.getX();
      int newY = me.getY();
      Component c = me.getComponent();
      // Events from a child text box are in its coordinates; adding its location converts them to
      // pane coordinates.
      if ( c!=null && c!=SketchPane.this)
      {
        newX += c.getX();
        newY += c.getY();
      }
      // The offset is taken from the press point and applied to the recorded start positions, so
      // moves do not accumulate. Example: press at (100, 50), drag to (130, 40), offset (30, -10);
      // an object that started at (20, 20) goes to (50, 10).
      newX -= X;
      newY -= Y;
      int size = objects.size();
      // Objects added since the press have no start position and are not moved.
      if ( dragStartPos.length<size)
      {
        size = dragStartPos.length;
      }
      for( int i=0; i<size; i++)
      {
        SketchObject object = (SketchObject) objects.elementAt(i);
        if ( object.isSelected())
        {
          object.setLocation( dragStartPos[ i][0]+newX, dragStartPos[ i][1]+newY);
        }
      }
      dragged = true;
    }

    public void mouseMoved(MouseEvent me)
    {
    }
  }

  /** Creates an empty drawing object at the specified starting point
    * (coordinates of the mousePressed event).
    */
  public void startDrawing(java.awt.event.MouseEvent me)
  {
    currentDrawing = new Drawing( this, me, getForeground(), stroke);
  }

  /** Returns the mode for this sketchpane, one of {@link #MODE_DRAW},
    * {@link #MODE_SELECT} and {@link #MODE_TEXT}
    */
  public int getMode()
  {
    return mode;
  }

  /** <ul>
    * <li>{@link #MODE_DRAW}: creates a new drawing object</li>
    * <li>{@link #MODE_SELECT}: selects the objects on which the
    *     mouse was pressed and starts dragging the selection.</li>
    * <li>{@link #MODE_TEXT}: creates a text box at the point
    *     and gives it the keyboard focus.</li>
    * </ul>
    */
  public void mousePressed(java.awt.event.MouseEvent me)
  {
    // Runs even when the page is not editable. It takes focus from any text box being edited, so
    // that box's focus-lost handling commits or drops it.
    getParent().requestFocus();
    if ( !sketchPad.isEditable() ) {
      return;
    }
    if ( mode==MODE_DRAW)
    {
      startDrawing(me);
    }
    else if ( mode==MODE_SELECT)
    {
      Component c = me.getComponent();
      int X = me.getX();
      int Y = me.getY();
      // In select and draw mode this pane also listens to text boxes, so the event may come from a
      // child and must be converted to pane coordinates.
      if ( c!=null && c!=this)
      {
        X += c.getX();
        Y += c.getY();
      }
      select( X, Y, me.getModifiers(), true);
      dragged = false;
      // The motion listener goes on the pressed component, which receives the drag events;
      // mouseReleased removes it from the same component.
      c.addMouseMotionListener( dragListener = new DragListener( X, Y));
    }
    else if ( mode==MODE_TEXT)
    {
      // A new box is only a child here; it joins objects when it loses focus with text. In text
      // mode this pane does not listen to text boxes, so the event coordinates are already pane
      // coordinates.
      TextBox textBox = new TextBox( "", getForeground(), getFont());
      textBox.setLocation( me.getX(), me.getY());
      textBox.addFocusListener( new TextBoxFocusListener());
      textBox.getDocument().addDocumentListener( new TextBoxDocumentListener());
      add(textBox);
      textBox.requestFocus();
    }
  }

  class TextBoxFocusListener implements FocusListener
  {
    public TextBoxFocusListener() {}

    public void focusLost(FocusEvent fe)
    {
      TextBox textBox = (TextBox) fe.getComponent();
      int len = textBox.getText().length();
      // A box is added at most once, and only when it has text.
      if ( len>0 && !objects.contains( textBox))
      {
        objects.add( textBox);
        firePropertyChange( "objectCount", objects.size()-1, objects.size());
      }
      else if ( len==0)
      {
        // An emptied box is removed from objects and from the page, with no objectCount event.
        int idx = objects.indexOf( textBox);
        if ( idx>=0) {
          objects.removeElementAt( idx);
        }
        remove( textBox);
        repaint( textBox.getBounds());
      }
      // A temporary loss, such as switching windows, keeps currentTextBox, so cut, copy and paste
      // still target it. "text" fires once per editing session, and only if typing occurred.
      if ( !fe.isTemporary())
      {
        if ( textChanged) {
          firePropertyChange( "text", null, null);
        }
        currentTextBox = null;
        textChanged = false;
      }
    }

    public void focusGained(FocusEvent fe)
    {
      currentTextBox = (TextBox) fe.getComponent();
      // Each focus gain starts a new editing session.
      textChanged = false;
    }
  }

  /* ---------------------------------------------------------------- */
  class TextBoxDocumentListener implements DocumentListener
  {
    public TextBoxDocumentListener() {
    }

    public void changedUpdate(DocumentEvent event)
    {
      // Any document change marks the box as changed and the pad as edited.
      textChanged = true;
      sketchPad.setEdited();
    }

    public void insertUpdate(DocumentEvent event)
    {
      textChanged = true;
      sketchPad.setEdited();
    }

    public void removeUpdate(DocumentEvent event)
    {
      textChanged = true;
      sketchPad.setEdited();
    }
  }

  /**
    * <ul>
    * <li>{@link #MODE_DRAW}: adds the finished drawing to the page
    *     if it has more than one point</li>
    * <li>{@link #MODE_SELECT}: stops moving selected objects
    *     with subsequent drags</li>
    * <li>{@link #MODE_TEXT}: nothing - handled in mousePressed</li>
    * </ul>
    */
  public void mouseReleased(MouseEvent me)
  {
    if ( !sketchPad.isEditable() ) {
      return;
    }

    if ( mode==MODE_DRAW)
    {
      // Deferred until the current event has been dispatched to all listeners. A drawing with one
      // point or none is dropped.
      SwingUtilities.invokeLater( new Runnable() {
        public void run() {
          currentDrawing.getPathBounds();
          if ( currentDrawing.getPointCount()>1)
          {
            objects.add( currentDrawing);
            add(currentDrawing);
            firePropertyChange( "objectCount", objects.size()-1, objects.size());
          }
          sizeToFit();
          repaint();
        }});
    }
    else if ( mode==MODE_SELECT)
    {
      Component c = me.getComponent();
      int X = me.getX();
      int Y = me.getY();
      if ( c!=null && c!=this)
      {
        X += c.getX();
        Y += c.getY();
      }
      if ( dragListener!=null)
      {
        c.removeMouseMotionListener( dragListener);
        // "bounds" is fired only when the selection actually moved.
        if ( dragged) {
          sizeToFit();
          firePropertyChange( "bounds", null, getBounds());
        }
      }
      // A click without a drag runs selection again as a release, which completes the meta toggle
      // and clears lastSelected.
      if ( !dragged)
      {
        select( X, Y, me.getModifiers(), false);
      }
    }
  }

  /** Not used - handled in mousePressed/Released. */
  public void mouseClicked(MouseEvent me) {}

  /** Not used. */
  public void mouseEntered(MouseEvent me) {}

  /** Not used. */
  public void mouseExited(MouseEvent me) {}
  /* --- END EVENT HANDLING ---------------------------------------- */

  public void write( java.io.OutputStream stream) throws java.io.IOException
  {
    // Stream format: int page type (always 0), int object count, then for each object its int type
    // followed by its own data.
    int count = objects.size();
    java.io.DataOutputStream dos = (stream instanceof java.io.DataOutputStream)
      ? (java.io.DataOutputStream) stream
      : new java.io.DataOutputStream( stream);
    // A focused box with text that has not yet been added to objects is written last, so typing is
    // saved before focus is lost.
    boolean writeCurrent = currentTextBox!=null
      && !objects.contains( currentTextBox)
      && currentTextBox.getText().length()>0;
    dos.writeInt( 0);
    dos.writeInt( writeCurrent ? count+1 : count);
    for( int i=0; i<count; i++)
    {
      SketchObject object = (SketchObject) objects.elementAt(i);
      dos.writeInt( object.getType());
      object.write(dos);
    }
    if ( writeCurrent)
    {
      dos.writeInt( currentTextBox.getType());
      currentTextBox.write(dos);
    }
    // Resets textChanged so a later focus loss does not fire "text" for content already written.
    textChanged = false;
  }

  public SketchPane( SketchPad sketchPad, java.io.InputStream stream) throws java.io.IOException
  {
    this( sketchPad);
    java.io.DataInputStream dis = (stream instanceof java.io.DataInputStream)
      ? (java.io.DataInputStream) stream
      : new java.io.DataInputStream( stream);
    clear();
    dis.readInt();      // page type, ignored
    int count = dis.readInt();
    for( int i=0; i<count; i++)
    {
      JComponent object = null;
      switch (dis.readInt())
      {
      case SketchObject.DRAWING:
        object = new Drawing( dis);
        break;
      case SketchObject.TEXT:
        object = new TextBox(dis);
        // Loaded text boxes get the same focus and document listeners as boxes created by a click.
        object.addFocusListener( new TextBoxFocusListener());
        ((TextBox)object).getDocument().addDocumentListener( new TextBoxDocumentListener());
        break;
      }
      if ( object!=null)
      {
        objects.add( object);
        add(object);
      }
    }
  }

  /** Returns the minimum bounding rectangle which includes all objects
    * on the page (minimum overall x, y and maximum overall x2, y2).
    * Never returns null. If no objects are contained, empty rectangle is returned.
    * Approximates size of a text box which has current keyboard focus.
    */
  public Rectangle getMinimumBounds()
  {
    int count = objects.size();
    Rectangle rect = null;
    if ( count>0) {
      for( int i=0; i<count; i++) {
        Object object = objects.elementAt(i);
        Rectangle bounds = ((SketchObject)object).getBounds();
        // While a text box has focus, sizeToFit makes it as wide as its maximum size, so its
        // measured text width is used instead.
        if ( object instanceof TextBox && ((TextBox)object).hasFocus()) {
          bounds.width = ((TextBox)object).getCurrentWidth();
        }
        if ( rect==null) {
          rect = bounds;
        } else {
          rect.add( bounds);
        }
      }
    }
    return rect!=null
      ? rect
      : new java.awt.Rectangle( 0, 0, 0, 0);
  }

  public Dimension getMinimumSize()
  {
    Rectangle rect = getMinimumBounds();
    // Adds a 4 pixel margin and unites with the parent's area, so the page fills at least the
    // visible area.
    int add = 4;
    Container parent = getParent();
    rect.width += add;
    rect.height += add;
    if ( parent!=null) {
      Dimension parentSize = parent.getSize();
      Rectangle parentRect = new Rectangle( 0, 0, parentSize.width, parentSize.height);
      rect.add( parentRect);
    }
    // Content at negative coordinates cannot be scrolled to, so that part is subtracted. Example:
    // objects from x=-10 to 90 give width 104 with the margin; united with a 500 wide parent this
    // becomes x=-10, width 510, and the reported width is 500.
    if ( rect.x<0) {
      rect.width += rect.x;
    }
    if ( rect.y<0) {
      rect.height += rect.y;
    }
    return rect.getSize();
  }

  public Dimension getPreferredSize()
  {
    return getMinimumSize();
  }

  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle rect, int orientation, int direction)
  {
    // Scrolls 5 pixels per unit step.
    return 5;
  }

  public int getScrollableBlockIncrement(Rectangle rect, int orientation, int direction)
  {
    // One block step moves by the full visible height or width.
    return orientation==SwingConstants.VERTICAL
      ? rect.height
      : rect.width;
  }

  /**
   * The pane keeps its own size, so the viewport shows scrollbars instead of shrinking it.
   */
  public boolean getScrollableTracksViewportWidth() {
    return false;
  }

  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

  private static java.awt.datatransfer.DataFlavor[] dataFlavors = {
      java.awt.datatransfer.DataFlavor.imageFlavor,
      java.awt.datatransfer.DataFlavor.stringFlavor};

  public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors()
  {
    return dataFlavors;
  }

  public boolean isDataFlavorSupported( java.awt.datatransfer.DataFlavor flavor)
  {
    if ( java.awt.datatransfer.DataFlavor.imageFlavor.equals(flavor)
         || java.awt.datatransfer.DataFlavor.stringFlavor.equals(flavor)) {
      return true;
    }
    return false;
  }
  public boolean hasSelection()
  {
    int count = objects.size();
    for( int i=0; i<count; i++) {
      SketchObject object = (SketchObject) objects.elementAt(i);
      if ( object.isSelected()) {
        return true;
      }
    }
    return false;
  }

  public java.awt.Rectangle getSelectedBounds()
  {
    int count = objects.size();
    java.awt.Rectangle rect = null;
    for( int i=0; i<count; i++) {
      SketchObject object = (SketchObject) objects.elementAt(i);
      if ( object.isSelected()) {
        if ( rect==null) {
          rect = new Rectangle( object.getBounds());
        } else {
          rect.add( object.getBounds());
        }
      }
    }
    return ( rect!=null)
      ? rect
      : getMinimumBounds();
  }

  public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws
    java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException
  {
    if ( java.awt.datatransfer.DataFlavor.imageFlavor.equals(flavor)) {
      // Bounds of the selection, or of all objects when none is selected.
      Rectangle bounds = getSelectedBounds();
      // Adds a 4 pixel margin on each side, then rounds the width up to a multiple of 8. Example:
      // a selection 53 wide becomes 61, then 64.
      bounds.grow( 4, 4);
      final int align = 8;
      bounds.width = align*((int)Math.ceil(bounds.width/((double)align)));
      BufferedImage image = new BufferedImage(
        bounds.width, bounds.height,
        BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D g2d = image.createGraphics();
      // Shifts drawing so the region's top-left corner lands at the image origin. Unselected
      // objects inside the region are painted too.
      g2d.translate( -bounds.x, -bounds.y);
      paint(g2d);
      g2d.dispose();
      return image;
    }
    else if ( java.awt.datatransfer.DataFlavor.stringFlavor.equals(flavor)) {
      StringBuffer buffer = new StringBuffer();
      int size = objects.size();
      boolean hasSelection = hasSelection();
      for( int i=0; i<size; i++) {
        SketchObject object = (SketchObject) objects.elementAt(i);
        // Collects the text of selected text boxes, or of all text boxes when none is selected,
        // joined by newlines in object order. Drawings contribute nothing.
        if ( object.getType()==SketchObject.TEXT
             && ( !hasSelection || object.isSelected())) {
          if ( buffer.length()>0) {
            buffer.append('\n');
          }
          buffer.append( ((TextBox)object).getText());
        }
      }
      return buffer.toString();
    } else {
      return null;
    }
  }
  /* ---------------------------------------------------------------- */
  private static final KeyStroke deleteKey = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0);
  private static final KeyStroke backspaceKey = KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0);

  /** Either cuts text from the current text box or puts this page on
    * the clipboard and deletes the selected SketchObjects.
    */
  public void cut()
  {
    if ( !sketchPad.isEditable() ) {
      return;
    }
    // A focused text box takes precedence over the page selection.
    if ( currentTextBox!=null) {
      currentTextBox.cut();
    } else {
      Clipboard c = getToolkit().getSystemClipboard();
      // The clipboard holds this pane itself, so image and text are produced from the pane's state
      // at the time they are requested.
      c.setContents( this, this);
      deleteSelection();
    }
  }

  /** Either copies text from the current text box or puts this page on
    * the clipboard.
    */
  public void copy()
  {
    // Copying does not check the editable flag.
    if ( currentTextBox!=null) {
      currentTextBox.copy();
    } else {
      Clipboard c = getToolkit().getSystemClipboard();
      c.setContents( this, this);
    }
  }

  /** Pastes text into the current text box, if there is one. */
  public void paste()
  {
    if (!sketchPad.isEditable() ) {
      return;
    }
    // Pasting does nothing unless a text box has focus.
    if ( currentTextBox!=null) {
      currentTextBox.paste();
    }
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }
  /* ---------------------------------------------------------------- */
}
