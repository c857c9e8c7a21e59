/*
 * Exercises SketchPad end to end by opening a NoteTaker window for each test, then feeding it
 * synthetic mouse and key events, toolbar button clicks and menu choices, and checking the pad's
 * sketches, objects, toolbars and saved streams. All Swing work goes through edt, which runs it on
 * the event dispatch thread and then lets whatever it queued run, so each assertion sees settled
 * state. The gesture helpers stroke, selectClick and typeText are built from mouse and press, and
 * waitFor polls for focus changes that arrive later. Every window opened, including ones reopened
 * on the same temp folder to read saved streams back, is kept in hosts so closePads disposes all
 * of them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*****************************************************************
 *  SketchPad's jobs, driven through the stand-in NoteTaker window
 *  as a user drives them
 ****************************************************************/
public class SketchPadTest {
    /**
     * JUnit hands each test a fresh empty folder; it is the notebook folder where NoteTaker writes
     * the pad's streams as files, so save-and-reopen tests see only their own files.
     */
    @TempDir
    Path folder;
    /**
     * Every window opened through open, the first one and any reopened ones alike, so closePads
     * can dispose them all.
     */
    List<NoteTaker> hosts = new ArrayList<>();
    NoteTaker host;
    SketchPad pad;

    @BeforeEach
    void openPad() throws Exception {
        // The folder path is the only argument; it has no '=' and is not --web, so NoteTaker.open
        // takes it as the folder name.
        host = open(folder.toString());
        pad = host.pad;
    }

    @AfterEach
    void closePads() throws Exception {
        // Runs on the event dispatch thread. The pad's colour chooser frame is disposed separately
        // from its host, and the null check covers a pad that has no such frame.
        edt(() -> {
            for (NoteTaker each : hosts) {
                if (each.pad.colorChooserFrame != null) {
                    each.pad.colorChooserFrame.dispose();
                }
                each.dispose();
            }
            return null;
        });
    }

    @Test
    void startShowsOneEmptySketchInDrawMode() {
        assertEquals(1, pad.sketchPanes.size());
        assertEquals(0, pad.sketchPane.getObjectCount());
        assertEquals(SketchPane.MODE_DRAW, pad.sketchPane.getMode());
        assertFalse(pad.backButton.isEnabled());
        assertFalse(pad.forwardButton.isEnabled());
        assertFalse(pad.clearButton.isEnabled());
    }

    @Test
    void strokeAddsDrawingCoveringIt() throws Exception {
        // Saving first clears the page's edited flag, so the later isEdited check shows that the
        // stroke itself marked the page edited.
        click(menu("Save"));
        assertFalse(host.page.isEdited());
        stroke(40, 50, 90, 70, 140, 120);
        assertEquals(1, pad.sketchPane.getObjectCount());
        Rectangle bounds = ((Drawing) pad.sketchPane.objects.get(0)).getBounds();
        assertTrue(bounds.contains(40, 50) && bounds.contains(140, 120), bounds.toString());
        assertTrue(pad.clearButton.isEnabled());
        assertTrue(host.page.isEdited());
        // a click without a drag draws nothing
        stroke(300, 300);
        assertEquals(1, pad.sketchPane.getObjectCount());
        // a fast drag is filled with evenly spaced points
        stroke(40, 200, 42, 200, 142, 200);
        List<Float> xs = new ArrayList<>();
        float[] point = new float[6];
        // Walks every segment of the second drawing's path and records the x of each segment's
        // point; all points lie at y 200, so x must rise by more than 0 and at most 10 each time.
        for (PathIterator p = ((Drawing) pad.sketchPane.objects.get(1)).path.getPathIterator(null); !p.isDone(); p.next()) {
            p.currentSegment(point);
            xs.add(point[0]);
        }
        for (int i = 1; i < xs.size(); i++) {
            float step = xs.get(i) - xs.get(i - 1);
            assertTrue(step > 0 && step <= 10, "step " + step + " in " + xs);
        }
    }

    @Test
    void typedTextBoxIsKeptAndEmptyBoxDropped() throws Exception {
        TextBox box = typeText(100, 80, "Hello");
        assertEquals(List.of(box), pad.sketchPane.objects);
        assertEquals("Hello", box.getText());
        assertEquals(100, box.getX());
        // A box left empty when focus moves away is dropped, so objects still holds only the first
        // box.
        typeText(250, 200, "");
        assertEquals(List.of(box), pad.sketchPane.objects);
        // The pane's Swing child count shows that the empty box is also gone from the component
        // tree, not only from objects.
        assertEquals(1, pad.sketchPane.getComponentCount());
    }

    @Test
    void selectionMovesAndDeleteKeyRemovesIt() throws Exception {
        stroke(40, 40, 80, 80, 120, 120);
        Drawing drawing = (Drawing) pad.sketchPane.objects.get(0);
        Rectangle before = drawing.getBounds();
        click(button("Enter selection mode"));
        // In selection mode, pressing at (80, 80) on the stroke's path selects the drawing.
        press(80, 80, 0);
        assertTrue(drawing.isSelected());
        // Dragging from (80, 80) to (110, 100) moves the drawing by (30, 20), which is what the
        // two location checks expect.
        mouse(MouseEvent.MOUSE_DRAGGED, 110, 100, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, 110, 100, 0);
        assertEquals(before.x + 30, drawing.getX());
        assertEquals(before.y + 20, drawing.getY());
        // The key goes to the current focus owner; Delete removes the selected drawing.
        key(KeyEvent.VK_DELETE);
        assertEquals(0, pad.sketchPane.getObjectCount());
    }

    @Test
    void toolbarStyleAppliesToNewAndSelectedObjects() throws Exception {
        click(pad.colorButton);
        // The colour is set straight on the chooser, with no further click, and the drawing and
        // box made afterwards still take it.
        edt(() -> { pad.colorChooser.setColor(Color.red); return null; });
        edt(() -> { pad.lineMenu.setSelectedItem(new LineIcon(4.0F)); return null; });
        edt(() -> { pad.fontMenu.setSelectedItem("Serif"); return null; });
        click(pad.boldButton);
        stroke(40, 40, 100, 60);
        Drawing drawing = (Drawing) pad.sketchPane.objects.get(0);
        assertEquals(Color.red, drawing.getForeground());
        assertEquals(4.0F, ((BasicStroke) drawing.getStroke()).getLineWidth());
        TextBox box = typeText(200, 200, "Styled");
        assertEquals("Serif", box.getFont().getFamily());
        assertTrue(box.getFont().isBold());
        assertEquals(Color.red, box.getForeground());

        // Once everything is selected in selection mode, each later style change restyles every
        // selected object, drawings and text boxes alike.
        click(button("Enter selection mode"));
        click(menu("Select All"));
        edt(() -> { pad.colorChooser.setColor(Color.blue); return null; });
        edt(() -> { pad.lineMenu.setSelectedItem(new LineIcon(1.0F)); return null; });
        click(pad.italicButton);
        assertEquals(Color.blue, drawing.getForeground());
        assertEquals(1.0F, ((BasicStroke) drawing.getStroke()).getLineWidth());
        assertEquals(Color.blue, box.getForeground());
        assertTrue(box.getFont().isItalic());
    }

    @Test
    void sketchButtonsMoveThroughTheList() throws Exception {
        SketchPane first = pad.sketchPane;
        // Trace: the new sketch goes after first and becomes current; going back to first and
        // adding again puts middle between them, giving [first, middle, last].
        click(button("Add new sketch"));
        SketchPane last = pad.sketchPane;
        click(pad.backButton);
        click(button("Add new sketch")); // goes in after the current sketch
        SketchPane middle = pad.sketchPane;
        assertEquals(List.of(first, middle, last), pad.sketchPanes);
        click(pad.forwardButton);
        assertSame(last, pad.sketchPane);
        assertFalse(pad.forwardButton.isEnabled());
        // Deleting last makes the sketch before it current. Deleting first then makes middle
        // current, because nothing comes before it, and back is disabled.
        click(button("Delete current sketch"));
        assertSame(middle, pad.sketchPane);
        click(pad.backButton);
        click(button("Delete current sketch"));
        assertSame(middle, pad.sketchPane);
        assertFalse(pad.backButton.isEnabled());

        stroke(40, 40, 80, 80);
        click(button("Delete current sketch")); // the only sketch is cleared
        assertEquals(List.of(middle), pad.sketchPanes);
        assertEquals(0, middle.getObjectCount());
        stroke(40, 40, 80, 80);
        // The clear button empties the sketch and then disables itself until there is something to
        // clear.
        click(pad.clearButton);
        assertEquals(0, middle.getObjectCount());
        assertFalse(pad.clearButton.isEnabled());
    }

    @Test
    void clipboardCopiesCutsPastesAndSelectsAll() throws Exception {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        stroke(40, 40, 100, 90);
        TextBox box = typeText(150, 150, "Note");
        click(button("Enter selection mode"));
        // Copy is clicked before anything is selected, yet the clipboard gets the box's text and
        // an image reaching from the drawing's top left to the box's bottom right.
        click(pad.copyButton);
        assertEquals("Note", clipboard.getData(DataFlavor.stringFlavor));
        Drawing drawing = (Drawing) pad.sketchPane.objects.get(0);
        BufferedImage image = (BufferedImage) clipboard.getData(DataFlavor.imageFlavor);
        assertTrue(image.getWidth() >= box.getX() + box.getWidth() - drawing.getX());
        assertTrue(image.getHeight() >= box.getY() + box.getHeight() - drawing.getY());

        // (70, 65) lies on the 40,40 to 100,90 stroke, so a plain click selects only the drawing,
        // and Copy then gives empty text.
        selectClick(70, 65, 0);
        click(menu("Copy"));
        assertEquals("", clipboard.getData(DataFlavor.stringFlavor));
        click(menu("Cut"));
        assertEquals(List.of(box), pad.sketchPane.objects);
        click(menu("Select All"));
        assertTrue(box.isSelected());

        // The clipboard is set on the event dispatch thread, like all other Swing work here.
        edt(() -> { clipboard.setContents(new StringSelection(" pasted"), null); return null; });
        click(button("Enter text mode"));
        // Caret position 4 is just after "Note", so the pasted " pasted" lands there, giving "Note
        // pasted".
        edt(() -> { box.requestFocus(); box.setCaretPosition(4); return null; });
        // Paste is sent only after the pane reports this box as its current text box, which
        // follows the focus request asynchronously.
        waitFor(() -> pad.sketchPane.currentTextBox == box);
        click(menu("Paste"));
        assertEquals("Note pasted", box.getText());
    }

    @Test
    void minimizeAndExpandSwapToolbarsAndSaveRecordsIt() throws Exception {
        // The toolbar's last child is a panel whose first child is the minimize button.
        JPanel minimizePanel = (JPanel) pad.toolbar.getComponent(pad.toolbar.getComponentCount() - 1);
        click((AbstractButton) minimizePanel.getComponent(0));
        // Minimizing takes the full toolbar out of the window and puts minimizedToolbar into the
        // content pane in its place.
        assertNull(pad.toolbar.getParent());
        assertSame(pad.getContentPane(), pad.minimizedToolbar.getParent());
        click(menu("Save"));
        // A second window on the same folder reads the saved streams, so it opens with the toolbar
        // already minimized.
        SketchPad reopened = open(folder.toString()).pad;
        assertNull(reopened.toolbar.getParent());
        // The first child of the minimized toolbar expands it, swapping the two toolbars back.
        click((AbstractButton) reopened.minimizedToolbar.getComponent(0));
        assertSame(reopened.getContentPane(), reopened.toolbar.getParent());
        assertNull(reopened.minimizedToolbar.getParent());
    }

    @Test
    void saveWritesStreamsThatRestoreAndRevertReadBack() throws Exception {
        // Colour, line width and font size are set before drawing, so the saved objects and the
        // saved toolbar state both carry them.
        click(pad.colorButton);
        edt(() -> { pad.colorChooser.setColor(Color.green); return null; });
        edt(() -> { pad.lineMenu.setSelectedItem(new LineIcon(3.0F)); return null; });
        edt(() -> { pad.fontSizeMenu.setValue(20.0F); return null; });
        stroke(40, 40, 100, 60, 130, 140);
        TextBox box = typeText(200, 120, "Kept");
        click(button("Add new sketch"));
        stroke(60, 60, 90, 90);
        click(pad.backButton);
        click(menu("Save"));
        // Save writes two streams, appletInfo and sketchPanes, each as a file in the folder.
        assertTrue(new File(folder.toFile(), "appletInfo").isFile());
        assertTrue(new File(folder.toFile(), "sketchPanes").isFile());
        assertFalse(host.page.isEdited());

        SketchPad restored = open(folder.toString()).pad;
        assertEquals(2, restored.sketchPanes.size());
        assertSame(restored.sketchPanes.get(0), restored.sketchPane);
        // Compares the original pad's drawing with the one the reopened pad read back.
        Drawing drawing = (Drawing) pad.sketchPane.objects.get(0);
        Drawing restoredDrawing = (Drawing) restored.sketchPane.objects.get(0);
        assertEquals(drawing.getLocation(), restoredDrawing.getLocation());
        assertEquals(Color.green, restoredDrawing.getForeground());
        assertEquals(3.0F, ((BasicStroke) restoredDrawing.getStroke()).getLineWidth());
        TextBox restoredBox = (TextBox) restored.sketchPane.objects.get(1);
        assertEquals("Kept", restoredBox.getText());
        assertEquals(box.getLocation(), restoredBox.getLocation());
        assertEquals(box.getFont(), restoredBox.getFont());
        assertEquals(1, ((SketchPane) restored.sketchPanes.get(1)).getObjectCount());
        assertEquals(Color.green, restored.colorButton.getBackground());
        assertEquals(3.0F, ((LineIcon) restored.lineMenu.getSelectedItem()).getThickness());
        assertEquals(20.0F, restored.fontSizeMenu.getValue());
        assertEquals(20, restored.sketchPane.getFont().getSize());

        stroke(300, 300, 350, 320);
        click(button("Add new sketch"));
        // After a new stroke and an added sketch, Revert reads the saved streams back: two
        // sketches, and the current one holds the two saved objects again.
        click(menu("Revert"));
        assertEquals(2, pad.sketchPanes.size());
        assertEquals(2, pad.sketchPane.getObjectCount());
        assertEquals("Kept", ((TextBox) pad.sketchPane.objects.get(1)).getText());
    }

    @Test
    void lockedNotebookBlocksEditsAndPageColourColoursToolbar() throws Exception {
        stroke(40, 40, 80, 80);
        // The Locked item makes the notebook not editable; while it is ticked, stroke, add, delete
        // and clear all leave the sketches unchanged.
        click(menu("Locked"));
        stroke(100, 100, 150, 150);
        click(button("Add new sketch"));
        click(button("Delete current sketch"));
        click(pad.clearButton);
        assertEquals(1, pad.sketchPanes.size());
        assertEquals(1, pad.sketchPane.getObjectCount());
        click(menu("Locked"));
        stroke(100, 100, 150, 150);
        assertEquals(2, pad.sketchPane.getObjectCount());

        // The toolbar follows the page's background colour, and so does the hidden minimized
        // toolbar, through the page's background change.
        assertEquals(host.page.getBackground(), pad.toolbar.getBackground());
        edt(() -> { host.page.setBackground(Color.orange); return null; });
        assertEquals(Color.orange, pad.toolbar.getBackground());
        assertEquals(Color.orange, pad.minimizedToolbar.getBackground());
    }

    @Test
    void webPageReadsAppletDataWithCopyDisabled() throws Exception {
        stroke(40, 40, 80, 80);
        click(menu("Save"));
        // With --web the pad is on no notebook page and has no menus; appletData names the folder
        // the first pad saved to, and the pad loads its sketch from there.
        SketchPad web = open("--web", "appletData=" + folder.toUri()).pad;
        assertFalse(web.copyButton.isEnabled());
        // On a web page no host entry is found, so hostEntry stays null.
        assertNull(web.hostEntry);
        assertEquals(1, web.sketchPane.getObjectCount());
    }

    /* --- rules the jobs rest on ------------------------------------ */

    @Test
    void fontSizeStepGrowsWithSize() throws Exception {
        JSpinner spinner = pad.fontSizeMenu;
        // Each row gives a size, its next value and its previous value. Steps widen as sizes grow:
        // 12 steps by 1, 24 goes up by 2 but down by 1, and 72 goes up by 8 but down by 4.
        float[][] upDown = {{12, 13, 11}, {24, 26, 23}, {26, 28, 24}, {48, 52, 46}, {72, 80, 68}, {80, 88, 72}};
        for (float[] sizes : upDown) {
            edt(() -> { spinner.setValue(sizes[0]); return null; });
            assertEquals(sizes[1], spinner.getNextValue(), "after " + sizes[0]);
            assertEquals(sizes[2], spinner.getPreviousValue(), "before " + sizes[0]);
        }
        // 128 has no next value, so the spinner goes no higher.
        edt(() -> { spinner.setValue(128.0F); return null; });
        assertNull(spinner.getNextValue());
    }

    @Test
    void metaClickAddsToAndTakesFromSelection() throws Exception {
        stroke(40, 40, 80, 80);
        stroke(200, 40, 240, 80);
        Drawing left = (Drawing) pad.sketchPane.objects.get(0);
        Drawing right = (Drawing) pad.sketchPane.objects.get(1);
        click(button("Enter selection mode"));
        selectClick(60, 60, 0);
        // A meta-click adds to the selection; a second meta-click on a selected object removes it
        // again.
        selectClick(220, 60, InputEvent.META_DOWN_MASK);
        assertTrue(left.isSelected() && right.isSelected());
        selectClick(60, 60, InputEvent.META_DOWN_MASK);
        assertFalse(left.isSelected());
        assertTrue(right.isSelected());
        // A plain click selects only what was clicked, and a click on empty space at (400, 300)
        // clears the selection.
        selectClick(60, 60, 0);
        assertTrue(left.isSelected());
        assertFalse(right.isSelected());
        selectClick(400, 300, 0);
        assertFalse(left.isSelected() || right.isSelected());
    }

    @Test
    void strokeBegunOnTextBoxAfterModeSwitchesIsKeptOnce() throws Exception {
        TextBox box = typeText(100, 80, "Text");
        click(button("Enter selection mode"));
        click(button("Enter drawing mode"));
        // After the mode switches, the press is sent to the box itself, at (5, 5) in the box's own
        // coordinates.
        mouse(box, MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON1_DOWN_MASK);
        mouse(box, MouseEvent.MOUSE_DRAGGED, 60, 40, InputEvent.BUTTON1_DOWN_MASK);
        // the line shown while drawing runs from the box's (5, 5) to its (60, 40)
        Point screen = edt(() -> pad.sketchPane.getLocationOnScreen());
        Toolkit.getDefaultToolkit().sync();
        // The box sits at (100, 80), so the line runs from pane (105, 85) to (160, 120); (132,
        // 102) lies about halfway along it. sync flushes the painting so Robot reads real screen
        // pixels.
        assertNotEquals(Color.white, new Robot().getPixelColor(screen.x + 132, screen.y + 102));
        mouse(box, MouseEvent.MOUSE_RELEASED, 60, 40, 0);
        // The release keeps exactly one drawing beside the box, so the count is 2, not 3.
        assertEquals(2, pad.sketchPane.getObjectCount());
    }

    /* --- helpers --------------------------------------------------- */

    NoteTaker open(String... args) throws Exception {
        // Opened on the event dispatch thread. The focus wait matters because key and focus-based
        // helpers need the window to own focus.
        NoteTaker opened = edt(() -> NoteTaker.open(args));
        hosts.add(opened);
        waitFor(opened::isFocused);
        return opened;
    }

    /**
     * The callable runs on the event dispatch thread. A checked exception is caught there and
     * rethrown on the test thread; anything else thrown makes invokeAndWait throw
     * InvocationTargetException.
     */
    static <T> T edt(Callable<T> action) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = action.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        SwingUtilities.invokeAndWait(() -> {}); // let what the action queued run
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 100 times, 20 ms apart, about two seconds in all, checking the condition on
        // the event dispatch thread each time.
        for (int i = 0; i < 100 && !edt(condition::getAsBoolean); i++) {
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that came true on the last sleep still
        // passes.
        assertTrue(edt(condition::getAsBoolean), "timed out");
    }

    static void click(AbstractButton button) throws Exception {
        // doClick(0) presses and releases with no hold time, firing the button's action listeners
        // right away.
        edt(() -> { button.doClick(0); return null; });
    }

    /**
     * Searches only the toolbar's direct children by tooltip, so buttons nested inside panels,
     * such as minimize, are not found here.
     */
    AbstractButton button(String toolTip) {
        for (Component component : pad.toolbar.getComponents()) {
            if (component instanceof AbstractButton && toolTip.equals(((AbstractButton) component).getToolTipText())) {
                return (AbstractButton) component;
            }
        }
        throw new AssertionError(toolTip);
    }

    JMenuItem menu(String label) {
        // Breadth-first walk of the menu bar. The list grows while it is read by index, so
        // submenus are searched after their parents.
        List<MenuElement> elements = new ArrayList<>(List.of(host.getJMenuBar().getSubElements()));
        for (int i = 0; i < elements.size(); i++) {
            MenuElement element = elements.get(i);
            // A JMenu is also a JMenuItem, so a menu title such as "File" would match as well.
            if (element instanceof JMenuItem && label.equals(((JMenuItem) element).getText())) {
                return (JMenuItem) element;
            }
            elements.addAll(List.of(element.getSubElements()));
        }
        throw new AssertionError(label);
    }

    void mouse(int id, int x, int y, int modifiers) throws Exception {
        mouse(pad.sketchPane, id, x, y, modifiers);
    }

    static void mouse(Component target, int id, int x, int y, int modifiers) throws Exception {
        edt(() -> {
            // The event is dispatched straight to the component, with click count 1 and button 1,
            // and does not go through the system event queue.
            target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
                    MouseEvent.BUTTON1));
            return null;
        });
    }

    void press(int x, int y, int modifiers) throws Exception {
        // The button mask is ORed into the caller's modifiers, so a meta-press keeps both.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK);
    }

    void selectClick(int x, int y, int modifiers) throws Exception {
        press(x, y, modifiers);
        // The release carries only the caller's modifiers, because the button is no longer down.
        mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers);
    }

    /** Press at the first point, drag through the others and release at the last */
    void stroke(int... points) throws Exception {
        // Needs an even count of at least two; with a single point it is a press and release in
        // one place, which is a click that draws nothing.
        press(points[0], points[1], 0);
        for (int i = 2; i < points.length; i += 2) {
            mouse(MouseEvent.MOUSE_DRAGGED, points[i], points[i + 1], InputEvent.BUTTON1_DOWN_MASK);
        }
        mouse(MouseEvent.MOUSE_RELEASED, points[points.length - 2], points[points.length - 1], 0);
    }

    TextBox focusedTextBox() throws Exception {
        // In text mode the press makes the box, but focus reaches it later, hence the wait.
        waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof TextBox);
        return (TextBox) KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    /** Type text into a new text box at the point, in text mode, then click aside in draw mode */
    TextBox typeText(int x, int y, String text) throws Exception {
        click(button("Enter text mode"));
        press(x, y, 0);
        TextBox box = focusedTextBox();
        for (char c : text.toCharArray()) {
            edt(() -> {
                // Only KEY_TYPED events are sent, each carrying one character, which is enough for
                // the box to insert text.
                box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_UNDEFINED, c));
                return null;
            });
        }
        // Switching to draw mode and clicking at (1, 1) draws nothing but takes focus from the
        // box; waiting for that means an empty box has already been dropped.
        click(button("Enter drawing mode"));
        stroke(1, 1);
        waitFor(() -> !box.isFocusOwner());
        return box;
    }

    void key(int keyCode) throws Exception {
        // KEY_PRESSED alone is sent to whatever owns focus, and the test fails if nothing owns it.
        Component focusOwner = edt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        assertNotNull(focusOwner);
        edt(() -> {
            focusOwner.dispatchEvent(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    keyCode, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }
}
