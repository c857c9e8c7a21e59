/*
 * Runs a Swing applet that keeps an ordered list of sketch panes, shows one at a time in a scroll
 * pane, and drives it from a toolbar of navigation, edit, mode, color, line-width and font
 * controls. The toolbar controls hold the current drawing settings. setCurrentSketch pushes those
 * settings into whichever sketch becomes current. Property-change events from that sketch flow
 * back to refresh the buttons and mark the host page edited. On the first start the applet
 * attaches to a NoteTaker host entry if there is one, then restores settings and sketches from two
 * named streams and makes sure at least one sketch exists. After that, notebook events from the
 * host trigger save, revert and clipboard actions. The restored flag blocks edits and edit-marking
 * while state is being loaded.
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebook;
import com.aquaminds.notetaker.NTNotebookEventAdapter;
import com.aquaminds.notetaker.NTPage;
import com.aquaminds.notetaker.NoteTakerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*****************************************************************
 *  Sketch pad applet holding a list of sketches and a toolbar
 ****************************************************************/
public class SketchPad extends JApplet implements PropertyChangeListener {
    JComponent contentPane;
    JScrollPane scrollPane;
    SketchPane sketchPane;
    /**
     * Position of the current sketch in sketchPanes. It is set before each switch, written by save
     * and read back by restore, where it is clamped to the loaded list.
     */
    int sketchPaneIndex;
    /**
     * Ordered sketches that the back and forward buttons step through. After start, the list holds
     * at least one sketch, because Delete clears the last sketch instead of removing it.
     */
    Vector sketchPanes;
    JToolBar toolbar;
    /**
     * Replaces the full toolbar in the NORTH slot when it is minimized, so at most one of the two
     * is attached at a time. save records which one is attached.
     */
    JPanel minimizedToolbar;
    JColorChooser colorChooser;
    JFrame colorChooserFrame;
    JButton colorButton;
    JButton backButton;
    JButton forwardButton;
    JButton clearButton;
    JButton copyButton;
    JComboBox lineMenu;
    JComboBox fontMenu;
    JSpinner fontSizeMenu;
    JToggleButton boldButton;
    JToggleButton italicButton;
    /**
     * Last mode chosen, kept so that every sketch made current later receives the same mode.
     */
    int mode;
    /**
     * False until the first restore finishes and again during each restore. While false,
     * isEditable and setEdited do nothing, so control updates made during loading neither change
     * sketches nor mark the page edited.
     */
    boolean restored;
    /**
     * The host entry, page and notebook stay null when the applet runs outside NoteTaker. The code
     * tests for null to choose standalone behaviour.
     */
    NTEntry hostEntry;
    NTPage hostPage;
    NTNotebook hostNotebook;
    /**
     * Default toolbar color, replaced by the host page background once connected.
     */
    private static Color toolbarBackground = new Color(208, 208, 216);

    /**
     * Editing is refused until restore has finished. Without a host notebook, the applet is
     * editable as soon as it is restored.
     */
    public boolean isEditable() {
        return restored && (hostNotebook == null || hostNotebook.isEditable());
    }

    /*********************************************************************************
     * Build the toolbar, the minimized toolbar and the scrolling sketch area
     ********************************************************************************/
    public void initGUI() {
        // A failure to install the system look and feel is only printed, and Swing keeps its
        // default look and feel.
        String systemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(systemLookAndFeelClassName);
        } catch (UnsupportedLookAndFeelException e) {
            System.err.println("Warning: UnsupportedLookAndFeel: " + systemLookAndFeelClassName);
        } catch (Exception e) {
            System.err.println("Error loading " + systemLookAndFeelClassName + ": " + e);
        }
        ClassLoader classLoader = getClass().getClassLoader();
        contentPane = (JComponent) getContentPane();
        contentPane.setLayout(new BorderLayout());
        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        Font font = new Font("Lucida Grande", Font.PLAIN, 11);
        toolbar.setFont(font);
        toolbar.setBackground(toolbarBackground);
        contentPane.add(toolbar, BorderLayout.NORTH);
        scrollPane = new JScrollPane();
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.setFont(UIManager.getDefaults().getFont("TextArea.font"));
        Dimension navButtonSize = new Dimension(24, 19);
        // Recomputes the position with indexOf rather than trusting sketchPaneIndex, and does
        // nothing on the first sketch. For example, from index 2 it shows index 1.
        backButton = new JButton(new AbstractAction(null) {
            public void actionPerformed(ActionEvent event) {
                int index = sketchPanes.indexOf(sketchPane);
                if (index > 0) {
                    sketchPaneIndex = index - 1;
                    setCurrentSketch((SketchPane) sketchPanes.elementAt(sketchPaneIndex));
                }
            }
        });
        backButton.setIcon(new ImageIcon(classLoader.getResource("back.png")));
        backButton.setToolTipText("Show previous sketch");
        backButton.setPreferredSize(navButtonSize);
        backButton.setMaximumSize(navButtonSize);
        backButton.setOpaque(false);
        backButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        toolbar.add(backButton);
        // Moves one sketch forward unless the current sketch is the last. With 3 sketches, index 2
        // is the limit.
        forwardButton = new JButton(new AbstractAction(null) {
            public void actionPerformed(ActionEvent event) {
                int index = sketchPanes.indexOf(sketchPane);
                if (index < sketchPanes.size() - 1) {
                    sketchPaneIndex = index + 1;
                    setCurrentSketch((SketchPane) sketchPanes.elementAt(sketchPaneIndex));
                }
            }
        });
        forwardButton.setIcon(new ImageIcon(classLoader.getResource("forward.png")));
        forwardButton.setToolTipText("Show next sketch");
        forwardButton.setPreferredSize(navButtonSize);
        forwardButton.setMaximumSize(navButtonSize);
        forwardButton.setOpaque(false);
        forwardButton.setBorder(new EmptyBorder(0, 0, 0, 0));
        toolbar.add(forwardButton);
        toolbar.add(new JToolBar.Separator(new Dimension(8, 20)));
        JButton newButton = new JButton("New");
        // Inserts the new sketch right after the current one and shows it. If the current sketch
        // is not in the list, indexOf gives -1, so the new sketch goes in at index 0.
        newButton.setAction(new AbstractAction("New") {
            public void actionPerformed(ActionEvent event) {
                if (isEditable()) {
                    int index = sketchPanes.indexOf(sketchPane) + 1;
                    sketchPanes.add(index, new SketchPane(SketchPad.this));
                    sketchPaneIndex = index;
                    setCurrentSketch((SketchPane) sketchPanes.elementAt(sketchPaneIndex));
                }
            }
        });
        newButton.setToolTipText("Add new sketch");
        newButton.setBackground(null);
        newButton.setFont(font);
        toolbar.add(newButton);
        copyButton = new JButton("Copy");
        copyButton.setAction(new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent event) {
                sketchPane.copy();
            }
        });
        copyButton.setBackground(null);
        copyButton.setToolTipText("Copy current sketch to clipboard");
        copyButton.setFont(font);
        toolbar.add(copyButton);
        JButton deleteButton = new JButton("Delete");
        // Removes the current sketch and shows the one that slid into its place, or the new last
        // one. Example with 3 sketches: deleting index 2 leaves size 2, and since 2 < 2 is false
        // the index becomes 1; deleting index 0 keeps index 0, which is now the old second sketch.
        // With a single sketch it is cleared instead, so the list never becomes empty.
        deleteButton.setAction(new AbstractAction("Delete") {
            public void actionPerformed(ActionEvent event) {
                if (isEditable()) {
                    int size = sketchPanes.size();
                    if (size == 1) {
                        sketchPane.clear();
                    } else {
                        int index = sketchPanes.indexOf(sketchPane);
                        sketchPanes.remove(sketchPane);
                        size--;
                        sketchPaneIndex = index < size ? index : index - 1;
                        setCurrentSketch((SketchPane) sketchPanes.elementAt(sketchPaneIndex));
                    }
                }
            }
        });
        deleteButton.setBackground(null);
        deleteButton.setFont(font);
        deleteButton.setToolTipText("Delete current sketch");
        toolbar.add(deleteButton);
        clearButton = new JButton("Clear");
        // Refreshes the buttons right away so Clear disables once the sketch has no objects.
        clearButton.setAction(new AbstractAction("Clear") {
            public void actionPerformed(ActionEvent event) {
                sketchPane.clear();
                updateButtons();
            }
        });
        clearButton.setFont(font);
        clearButton.setBackground(null);
        clearButton.setToolTipText("Clear current sketch");
        toolbar.add(clearButton);
        toolbar.add(new JToolBar.Separator(new Dimension(8, 20)));
        // The group makes the three mode buttons mutually exclusive. Draw is preselected to match
        // the setMode(MODE_DRAW) call near the end of initGUI.
        ButtonGroup group = new ButtonGroup();
        JToggleButton selectButton = new JToggleButton(new AbstractAction(null) {
            public void actionPerformed(ActionEvent event) {
                setMode(SketchPane.MODE_SELECT);
            }
        });
        selectButton.setIcon(new ImageIcon(classLoader.getResource("select.gif")));
        Dimension modeButtonSize = new Dimension(22, 22);
        selectButton.setPreferredSize(modeButtonSize);
        selectButton.setMinimumSize(modeButtonSize);
        selectButton.setMaximumSize(modeButtonSize);
        selectButton.setToolTipText("Enter selection mode");
        toolbar.add(selectButton);
        group.add(selectButton);
        JToggleButton drawButton = new JToggleButton(new AbstractAction(null) {
            public void actionPerformed(ActionEvent event) {
                setMode(SketchPane.MODE_DRAW);
            }
        });
        drawButton.setIcon(new ImageIcon(classLoader.getResource("pencil.gif")));
        drawButton.setPreferredSize(modeButtonSize);
        drawButton.setMinimumSize(modeButtonSize);
        drawButton.setMaximumSize(modeButtonSize);
        drawButton.setToolTipText("Enter drawing mode");
        toolbar.add(drawButton);
        group.add(drawButton);
        drawButton.setSelected(true);
        JToggleButton textButton = new JToggleButton("T");
        textButton.setFont(new Font("Serif", Font.PLAIN, 16));
        textButton.setAction(new AbstractAction("T") {
            public void actionPerformed(ActionEvent event) {
                setMode(SketchPane.MODE_TEXT);
            }
        });
        textButton.setMargin(new Insets(2, 0, 0, 0));
        textButton.setPreferredSize(modeButtonSize);
        textButton.setMinimumSize(modeButtonSize);
        textButton.setMaximumSize(modeButtonSize);
        textButton.setToolTipText("Enter text mode");
        toolbar.add(textButton);
        group.add(textButton);
        toolbar.add(new JToolBar.Separator(new Dimension(10, 20)));
        // The color button paints its background as a color well
        colorButton = new JButton("Color") {
            // Fills the area inside a 2-pixel inset with the chosen color before the normal
            // painting draws the label on top of it.
            public void paintComponent(Graphics graphics) {
                graphics.setColor(getBackground());
                graphics.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
                super.paintComponent(graphics);
            }
        };
        colorButton.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.DARK_GRAY));
        // Without a filled content area, the default button painting does not cover the color fill
        // above.
        colorButton.setContentAreaFilled(false);
        colorButton.setMargin(new Insets(0, 8, 0, 8));
        colorButton.setAction(new AbstractAction("Color") {
            // The chooser window is created once, on first use, starting from the current sketch's
            // foreground. Later clicks only show the existing window and bring it to the front.
            public void actionPerformed(ActionEvent event) {
                if (colorChooserFrame == null) {
                    colorChooserFrame = new JFrame("Colors");
                    colorChooserFrame.setBounds(100, 100, 440, 365);
                    colorChooserFrame.setLocationRelativeTo(SketchPad.this);
                    colorChooser = new JColorChooser(sketchPane.getForeground());
                    colorChooserFrame.setContentPane(colorChooser);
                    colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
                        // Reads the sketchPane field at the moment of each change, so the color
                        // goes to whichever sketch is current then, not the one current when the
                        // chooser was created.
                        public void stateChanged(ChangeEvent event) {
                            Color selectedColor = ((ColorSelectionModel) event.getSource()).getSelectedColor();
                            sketchPane.setForeground(selectedColor);
                            setColorWellColor(selectedColor);
                        }
                    });
                }
                colorChooserFrame.show();
                colorChooserFrame.toFront();
            }
        });
        colorButton.setFocusable(false);
        // Width is the preferred label width plus 4, which leaves room for the 2-pixel inset on
        // each side of the color fill. Height is fixed at 20.
        Dimension colorButtonSize = new Dimension(colorButton.getPreferredSize().width + 4, 20);
        colorButton.setMinimumSize(colorButtonSize);
        colorButton.setMaximumSize(colorButtonSize);
        colorButton.setToolTipText("Show color chooser");
        colorButton.setFont(font);
        toolbar.add(colorButton);
        // Items are added near the end of initGUI, after sketchPanes exists.
        lineMenu = new JComboBox<>();
        lineMenu.setMaximumRowCount(10);
        lineMenu.setPreferredSize(new Dimension(80, 24));
        lineMenu.setMinimumSize(new Dimension(80, 24));
        lineMenu.setMaximumSize(new Dimension(80, 24));
        lineMenu.setFocusable(false);
        lineMenu.setToolTipText("Select line thickness");
        lineMenu.setOpaque(false);
        toolbar.add(lineMenu);
        toolbar.add(new JToolBar.Separator(new Dimension(8, 20)));
        // Lists every font family installed on the local graphics environment. The first family is
        // selected until updateFontButtons picks the content pane's family.
        fontMenu = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        fontMenu.setMaximumRowCount(10);
        fontMenu.setPreferredSize(new Dimension(120, 24));
        fontMenu.setMinimumSize(new Dimension(90, 24));
        fontMenu.setMaximumSize(new Dimension(140, 24));
        fontMenu.setFocusable(false);
        fontMenu.setToolTipText("Select font family");
        fontMenu.setOpaque(false);
        fontMenu.setFont(font);
        toolbar.add(fontMenu);
        // The step size grows with the font size
        fontSizeMenu = new JSpinner(new SpinnerNumberModel(new Float(12.0F), new Float(6.0F), new Float(128.0F),
                new Float(1.0F)) {
            private void updateIncrement() {}

            // Picks the step from the current size before the superclass adds it: 1 below 24, 2
            // below 48, 4 below 72, otherwise 8. For example, 24 goes up to 26 and 72 goes up to
            // 80.
            public Object getNextValue() {
                float fontSize = (Float) getValue();
                setStepSize(new Float(fontSize < 24.0F ? 1.0F
                        : fontSize < 48.0F ? 2.0F : fontSize < 72.0F ? 4.0F : 8.0F));
                return super.getNextValue();
            }

            // Uses <= so stepping down mirrors stepping up. From 26 the step is 2 and gives 24.
            // From 24 the step is 1 and gives 23. From 80 it gives 72, and from 72 it gives 68.
            public Object getPreviousValue() {
                float fontSize = (Float) getValue();
                setStepSize(new Float(fontSize <= 24.0F ? 1.0F
                        : fontSize <= 48.0F ? 2.0F : fontSize <= 72.0F ? 4.0F : 8.0F));
                return super.getPreviousValue();
            }
        });
        // Applies the toolbar font, non-focusability and tool tip to the spinner and its child
        // parts as well.
        setAll(fontSizeMenu, font, false, "Select font size");
        fontSizeMenu.setPreferredSize(new Dimension(42, 22));
        fontSizeMenu.setMinimumSize(new Dimension(42, 22));
        fontSizeMenu.setMaximumSize(new Dimension(42, 22));
        fontSizeMenu.setLayout(new SpinnerLayout(fontSizeMenu.getLayout()));
        fontSizeMenu.setOpaque(false);
        toolbar.add(fontSizeMenu);
        boldButton = new JToggleButton("B");
        boldButton.setFont(new Font("Serif", Font.BOLD, 14));
        boldButton.setFocusable(false);
        boldButton.setMargin(new Insets(0, 2, 0, 0));
        boldButton.setToolTipText("Toggle bold font style");
        boldButton.setHorizontalAlignment(SwingConstants.RIGHT);
        boldButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        toolbar.add(boldButton);
        italicButton = new JToggleButton("I");
        italicButton.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 15));
        italicButton.setFocusable(false);
        italicButton.setMargin(new Insets(0, 0, 0, 0));
        italicButton.setToolTipText("Toggle italic font style");
        italicButton.setHorizontalAlignment(SwingConstants.LEFT);
        italicButton.setHorizontalTextPosition(SwingConstants.LEFT);
        toolbar.add(italicButton);
        // Right-aligned panel at the end of the toolbar holding the small button that collapses
        // the toolbar.
        JPanel minimizePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 1));
        minimizePanel.setPreferredSize(new Dimension(24, 24));
        minimizePanel.setMinimumSize(new Dimension(24, 24));
        minimizePanel.setBackground(null);
        JButton minimizeButton = new JButton("");
        minimizeButton.setPreferredSize(new Dimension(16, 8));
        minimizeButton.setMinimumSize(new Dimension(16, 8));
        minimizePanel.add(minimizeButton);
        toolbar.add(minimizePanel);
        // Swap the full toolbar for the minimized one
        minimizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Acts only while the full toolbar is attached, so repeated clicks cannot add the
                // minimized panel twice. validate and repaint are needed for the swapped component
                // to be laid out and drawn.
                if (toolbar.getParent() == getContentPane()) {
                    Container contentPane = getContentPane();
                    contentPane.remove(toolbar);
                    contentPane.add(minimizedToolbar, BorderLayout.NORTH);
                    contentPane.validate();
                    contentPane.repaint();
                }
            }
        });
        // A right-aligned strip holding only the expand button. It uses the same background as the
        // full toolbar.
        minimizedToolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2), false);
        minimizedToolbar.setBackground(toolbarBackground);
        JButton expandButton = new JButton("");
        minimizedToolbar.add(expandButton);
        expandButton.setPreferredSize(new Dimension(16, 8));
        expandButton.setMinimumSize(new Dimension(16, 8));
        // Swap the minimized toolbar back for the full one
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Container contentPane = getContentPane();
                contentPane.remove(minimizedToolbar);
                contentPane.add(toolbar, BorderLayout.NORTH);
                contentPane.validate();
                contentPane.repaint();
            }
        });
        // Runs before the font listeners are attached further down, so setting the controls to the
        // content pane font here does not call fontChanged.
        updateFontButtons(contentPane.getFont());
        sketchPanes = new Vector<>();
        setMode(SketchPane.MODE_DRAW);
        setColorWellColor(Color.black);
        // Adds 10 thicknesses from 0.5 to 5.0 in steps of 0.5, matching the 10 visible rows. 0.5
        // is exact in binary, so the comparison with 2.0 matches exactly once. The listener is
        // attached only afterwards, so this default selection changes no sketch.
        for (float f = 0.5F; f <= 5.0F; f += 0.5F) {
            LineIcon icon = new LineIcon(f);
            lineMenu.addItem(icon);
            if (f == 2.0) {
                lineMenu.setSelectedItem(icon);
            }
        }
        lineMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Applies the chosen thickness to the current sketch. Sketches made current later
                // get it through setCurrentSketch.
                float thickness = ((LineIcon) ((JComboBox) event.getSource()).getSelectedItem()).getThickness();
                if (sketchPane != null) {
                    sketchPane.setLineWidth(thickness);
                }
            }
        });
        // One listener serves the family menu and both style toggles. Each of them calls
        // fontChanged, which builds the font from all the controls together.
        ActionListener fontListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fontChanged();
            }
        };
        fontMenu.addActionListener(fontListener);
        boldButton.addActionListener(fontListener);
        italicButton.addActionListener(fontListener);
        // The spinner reports through ChangeEvents, so it needs its own listener. Setting its
        // value from code fires this listener as well.
        fontSizeMenu.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                fontChanged();
            }
        });
        // Show the font of the focused text box, or of the current sketch
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addPropertyChangeListener("focusOwner", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // The new focus owner can be null when focus leaves the application. null is not a
                // TextBox, so the controls then show the current sketch's font, or the content
                // pane font before any sketch exists.
                Component focusOwner = (Component) event.getNewValue();
                updateFontButtons(focusOwner instanceof TextBox ? focusOwner.getFont()
                        : sketchPane != null ? sketchPane.getFont()
                        : contentPane.getFont());
            }
        });
    }

    /*********************************************************************************
     * Attach to the hosting NoteTaker entry and follow its notebook events
     ********************************************************************************/
    public void connectToNoteTaker() {
        // Connects only once. If the lookup fails in getHostEntry, hostEntry stays null and a
        // later call tries again.
        if (hostEntry == null) {
            try {
                hostEntry = NTEntry.getHostEntry(this);
                hostPage = hostEntry.getPage();
                hostNotebook = hostPage.getNotebook();
                hostPage.getNotebook().addNotebookEventListener(new NTNotebookEventAdapter(this) {
                    public void notebookEvent(NTEvent event) {
                        // Forwards notebook events to this applet: type 1 saves, type 2 reverts
                        // the stream named in the event info, and types 10 to 13 cut, copy, paste
                        // and select all in the current sketch. Other types are ignored.
                        switch (event.getType()) {
                            case 1:
                                SketchPad.this.save();
                                break;
                            case 2:
                                SketchPad.this.revert(event.getInfo());
                                break;
                            case 10:
                                SketchPad.this.sketchPane.cut();
                                break;
                            case 11:
                                SketchPad.this.sketchPane.copy();
                                break;
                            case 12:
                                SketchPad.this.sketchPane.paste();
                                break;
                            case 13:
                                SketchPad.this.sketchPane.selectAll();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The toolbars take the page background now and follow every later change of it
                // through the listener below.
                Color background = hostPage.getBackground();
                toolbar.setBackground(background);
                minimizedToolbar.setBackground(background);
                hostPage.addPropertyChangeListener("background", new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        Color pageBackground = hostPage.getBackground();
                        toolbar.setBackground(pageBackground);
                        minimizedToolbar.setBackground(pageBackground);
                    }
                });
            } catch (NoteTakerException e) {
                // Without a host, the error is printed and Copy is disabled. The rest of the
                // applet keeps working standalone.
                System.err.println(e);
                copyButton.setEnabled(false);
            }
        }
    }

    public void init() {
        initGUI();
    }

    /**
     * The applet lifecycle can call start many times, so connecting and restoring happen only the
     * first time. If restore loaded no sketch, an empty one is created so a current sketch always
     * exists afterwards.
     */
    public void start() {
        if (!restored) {
            connectToNoteTaker();
            restore();
            if (sketchPane == null) {
                setCurrentSketch(new SketchPane(this));
                sketchPanes.add(sketchPane);
            }
            restored = true;
            updateButtons();
        }
    }

    public void stop() {}

    /**
     * A null font leaves the controls unchanged. Setting the controls fires their listeners, and
     * fontChanged then ignores values equal to the sketch's font.
     */
    private void updateFontButtons(Font font) {
        if (font != null) {
            fontMenu.setSelectedItem(font.getFamily());
            fontSizeMenu.setValue(new Float(font.getSize()));
            boldButton.setSelected((font.getStyle() & Font.BOLD) != 0);
            italicButton.setSelected((font.getStyle() & Font.ITALIC) != 0);
        }
    }

    /*********************************************************************************
     * Apply font, focusability and tool tip to a component and all its children
     ********************************************************************************/
    private void setAll(JComponent component, Font font, boolean focusable, String toolTip) {
        // Recurses through the whole child tree and casts each child to JComponent, so every
        // descendant must be one or the cast throws ClassCastException.
        component.setFont(font);
        component.setFocusable(focusable);
        component.setToolTipText(toolTip);
        Component[] components = component.getComponents();
        for (int i = 0; i < components.length; i++) {
            setAll((JComponent) components[i], font, focusable, toolTip);
        }
    }

    /**
     * Passes the mode to the current sketch now and to later sketches through setCurrentSketch.
     * Only text mode gets the text cursor; every other mode uses the default cursor.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (sketchPane != null) {
            sketchPane.setMode(mode);
        }
        switch (mode) {
            case SketchPane.MODE_TEXT:
                getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                break;
            default:
                getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;
        }
    }

    public void setEdited() {
        // Marks the host page edited only after restore and only inside NoteTaker, so loading
        // state does not count as an edit.
        if (restored && hostPage != null) {
            hostPage.setEdited();
        }
    }

    /*********************************************************************************
     * Show the color in the color well, with a label readable on it
     ********************************************************************************/
    public void setColorWellColor(Color color) {
        colorButton.setBackground(color);
        // Converts the color to gray and picks a label that contrasts with it: black gives gray 0
        // and a white label, white gives gray 1 and a black label.
        float[] colorComponents = color.getColorComponents(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
        colorButton.setForeground(colorComponents[0] >= 0.5 ? Color.BLACK : Color.WHITE);
        setEdited();
    }

    /**
     * Builds a font from the current state of the controls: family, bold or regular weight,
     * oblique or regular posture, and the spinner value as size.
     */
    private Font getSelectedFont() {
        HashMap map = new HashMap<>();
        map.put(TextAttribute.FAMILY, fontMenu.getSelectedItem());
        map.put(TextAttribute.WEIGHT,
                boldButton.isSelected() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        map.put(TextAttribute.POSTURE,
                italicButton.isSelected() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        map.put(TextAttribute.SIZE, fontSizeMenu.getValue());
        return Font.getFont(map);
    }

    /**
     * Changes the sketch and marks the page edited only when the composed font differs from the
     * sketch's current font. Repeated events with the same settings therefore cause no edit.
     */
    public void fontChanged() {
        if (sketchPane != null && isEditable()) {
            Font selectedFont = getSelectedFont();
            if (selectedFont != null && !selectedFont.equals(sketchPane.getFont())) {
                sketchPane.setFont(getSelectedFont());
                setEdited();
            }
        }
    }

    /*********************************************************************************
     * Show the given sketch and apply the current toolbar settings to it
     ********************************************************************************/
    protected void setCurrentSketch(SketchPane sketchPane) {
        // Detaches this applet from the sketch being replaced, so its events no longer update
        // buttons or mark edits.
        if (this.sketchPane != null) {
            this.sketchPane.removePropertyChangeListener("objectCount", this);
            this.sketchPane.removePropertyChangeListener("bounds", this);
            this.sketchPane.removePropertyChangeListener("text", this);
        }
        this.sketchPane = sketchPane;
        // Showing the sketch in the viewport replaces any previously shown sketch.
        scrollPane.setViewportView(this.sketchPane);
        // Pushes every toolbar setting into the newly current sketch: the color-well color, the
        // selected line width if any, the composed font and the stored mode.
        this.sketchPane.setForeground(colorButton.getBackground());
        LineIcon selectedItem = (LineIcon) lineMenu.getSelectedItem();
        if (selectedItem != null) {
            this.sketchPane.setLineWidth(selectedItem.getThickness());
        }
        this.sketchPane.setFont(getSelectedFont());
        this.sketchPane.setMode(mode);
        // The buttons are refreshed before the listeners are attached. Later property changes of
        // this sketch then keep them current through propertyChange.
        updateButtons();
        this.sketchPane.addPropertyChangeListener("objectCount", this);
        this.sketchPane.addPropertyChangeListener("bounds", this);
        this.sketchPane.addPropertyChangeListener("text", this);
        // Marks an edit because the current sketch position is part of the saved state.
        setEdited();
    }

    /**
     * Worked cases: with 3 sketches at index 1, both back and forward are enabled. With index -1
     * (current sketch not in the list) and size 0, both are disabled. Clear is enabled only when
     * the current sketch has objects.
     */
    public void updateButtons() {
        int size = sketchPanes.size();
        int index = sketchPanes.indexOf(sketchPane);
        backButton.setEnabled(index > 0);
        forwardButton.setEnabled(index < size - 1);
        if (sketchPane != null) {
            clearButton.setEnabled(sketchPane.getObjectCount() > 0);
        }
    }

    /**
     * Receives objectCount, bounds and text changes from the current sketch only.
     */
    public void propertyChange(PropertyChangeEvent event) {
        updateButtons();
        setEdited();
    }

    /*********************************************************************************
     * Write the settings to "appletInfo" and all sketches to "sketchPanes"
     ********************************************************************************/
    public void save() {
        // The appletInfo layout is: int version, int current index, boolean full toolbar attached,
        // four floats for the color's RGBA, float line thickness, UTF font family, int style,
        // float size. restore reads these fields in this same order, so the two methods must
        // change together.
        try {
            ByteArrayOutputStream infoBytes = new ByteArrayOutputStream();
            DataOutputStream infoOut = new DataOutputStream(infoBytes);
            infoOut.writeInt(1);
            infoOut.writeInt(sketchPanes.indexOf(sketchPane));
            // True when the full toolbar is attached. Minimizing removes it from the content pane,
            // which leaves its parent null.
            infoOut.writeBoolean(toolbar.getParent() != null);
            float[] rgba = new float[4];
            colorButton.getBackground().getRGBComponents(rgba);
            infoOut.writeFloat(rgba[0]);
            infoOut.writeFloat(rgba[1]);
            infoOut.writeFloat(rgba[2]);
            infoOut.writeFloat(rgba[3]);
            infoOut.writeFloat(((LineIcon) lineMenu.getSelectedItem()).getThickness());
            Font selectedFont = getSelectedFont();
            infoOut.writeUTF(selectedFont.getFamily());
            infoOut.writeInt(selectedFont.getStyle());
            infoOut.writeFloat(selectedFont.getSize());
            ByteArrayInputStream infoIn = new ByteArrayInputStream(infoBytes.toByteArray());
            getAppletContext().setStream("appletInfo", infoIn);
            // Writes the count, then each sketch in list order through its write method, matching
            // the reading loop in restore. With no sketches, no sketchPanes stream is written.
            int size = sketchPanes.size();
            if (size > 0) {
                ByteArrayOutputStream sketchBytes = new ByteArrayOutputStream();
                DataOutputStream sketchOut = new DataOutputStream(sketchBytes);
                sketchOut.writeInt(size);
                for (int i = 0; i < size; i++) {
                    ((SketchPane) sketchPanes.elementAt(i)).write(sketchOut);
                }
                ByteArrayInputStream sketchIn = new ByteArrayInputStream(sketchBytes.toByteArray());
                getAppletContext().setStream("sketchPanes", sketchIn);
            }
            updateButtons();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*********************************************************************************
     * Without a host entry, read from the "appletData" location first,
     * otherwise from the applet context
     ********************************************************************************/
    protected InputStream getInputStream(String name) throws IOException {
        // Outside NoteTaker, the name is appended to the appletData parameter and resolved against
        // the code base. A malformed URL is printed and falls back to the applet context. Other
        // I/O failures from openStream propagate to the caller.
        InputStream stream = null;
        if (hostEntry == null) {
            try {
                stream = new URL(getCodeBase(), getParameter("appletData") + name).openStream();
            } catch (MalformedURLException e) {
                System.err.println(e);
            }
        }
        // Also covers the case of a host entry, which always reads from the applet context.
        if (stream == null) {
            stream = getAppletContext().getStream(name);
        }
        return stream;
    }

    /*********************************************************************************
     * Read back the named stream, or both streams when the name is null
     ********************************************************************************/
    public void restore(String streamName) {
        // Clearing the flag makes isEditable false. The control changes below then reach
        // fontChanged without altering the sketch, and setEdited does nothing until the flag is
        // set again at the end.
        restored = false;
        if (streamName == null || streamName.equals("appletInfo")) {
            try {
                InputStream inputStream = getInputStream("appletInfo");
                if (inputStream != null) {
                    DataInputStream stream = new DataInputStream(inputStream);
                    // The toolbar flag is read only when the version is above 0, so data written
                    // with version 0 must not contain that boolean.
                    int version = stream.readInt();
                    sketchPaneIndex = stream.readInt();
                    if (version > 0) {
                        Container contentPane = getContentPane();
                        if (stream.readBoolean()) {
                            if (toolbar.getParent() == null) {
                                contentPane.remove(minimizedToolbar);
                                contentPane.add(toolbar, BorderLayout.NORTH);
                                contentPane.validate();
                                contentPane.repaint();
                            }
                        } else if (toolbar.getParent() != null) {
                            contentPane.remove(toolbar);
                            contentPane.add(minimizedToolbar, BorderLayout.NORTH);
                            contentPane.validate();
                            contentPane.repaint();
                        }
                    }
                    // The color is set before the font fields are read, so a failure part way
                    // through leaves the earlier settings applied and the rest unchanged.
                    float red = stream.readFloat();
                    float green = stream.readFloat();
                    float blue = stream.readFloat();
                    float alpha = stream.readFloat();
                    setColorWellColor(new Color(red, green, blue, alpha));
                    float thickness = stream.readFloat();
                    // Selects the stored thickness in the line menu, whose listener passes it to
                    // the current sketch.
                    lineMenu.setSelectedItem(new LineIcon(thickness));
                    String family = stream.readUTF();
                    int style = stream.readInt();
                    float fontSize = stream.readFloat();
                    // These settings fire the font listeners, which do nothing while restored is
                    // false. setCurrentSketch below applies the composed font.
                    fontMenu.setSelectedItem(family);
                    fontSizeMenu.setValue(new Float(fontSize));
                    boldButton.setSelected((style & Font.BOLD) != 0);
                    italicButton.setSelected((style & Font.ITALIC) != 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (streamName == null || streamName.equals("sketchPanes")) {
            try {
                InputStream inputStream = getInputStream("sketchPanes");
                if (inputStream != null) {
                    DataInputStream stream = new DataInputStream(inputStream);
                    // A count of 0 or less keeps the existing sketches. Otherwise the list is
                    // replaced and the current sketch reset to null, so the selection step below
                    // always switches to a loaded sketch.
                    int count = stream.readInt();
                    if (count > 0) {
                        sketchPanes.clear();
                        sketchPane = null;
                        for (int i = 0; i < count; i++) {
                            sketchPanes.add(new SketchPane(this, stream));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clamps the saved index to the list. For example, saved index 4 with 3 sketches gives 2.
        // An empty list gives -1, which only refreshes the buttons.
        int index = Math.min(sketchPaneIndex, sketchPanes.size() - 1);
        if (index >= 0 && (sketchPane == null || index != sketchPanes.indexOf(sketchPane))) {
            setCurrentSketch((SketchPane) sketchPanes.elementAt(index));
        } else {
            updateButtons();
        }
        restored = true;
    }

    /**
     * Restores both streams.
     */
    public void restore() {
        restore(null);
    }

    /**
     * Reloads the named stream, or both when the name is null. If no sketch is current afterwards,
     * an empty one is added so the pane always has a sketch to show.
     */
    public void revert(String streamName) {
        restore(streamName);
        if (sketchPane == null) {
            setCurrentSketch(new SketchPane(this));
            sketchPanes.add(sketchPane);
        }
        updateButtons();
    }

    /**
     * Asks for at least 400 pixels of width and puts no limit on height.
     */
    public Dimension getMinimumSize() {
        return new Dimension(400, 0);
    }
}
