/*
 * Stand-in for NoteTaker, AquaMinds' notebook program that hosts SketchPad as an entry on a
 * page of a notebook. NoteTaker can't be had here: this window does the host's part and no
 * more. It is no part of SketchPad.
 *
 *   java -cp target/classes NoteTaker [--web] [name=value ...] [folder]
 *
 * The applet's streams are kept as files in the notebook folder (the working folder when none
 * is named). With --web the applet is on a plain web page instead: on no notebook page, and
 * with no notebook menus.
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebook;
import com.aquaminds.notetaker.NTPage;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class NoteTaker extends JFrame implements AppletStub, AppletContext {
    final File folder;
    final URL base;
    final Map<String, String> parameters;
    final NTNotebook notebook = new NTNotebook();
    final NTPage page = new NTPage(notebook, Color.white);
    final SketchPad pad = new SketchPad();

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    open(args);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*********************************************************************************
     * Open the window on the command line's arguments, and load the pad as NoteTaker does
     ********************************************************************************/
    public static NoteTaker open(String[] args) throws MalformedURLException {
        boolean web = false;
        String folderName = ".";
        Map<String, String> parameters = new HashMap<>();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (arg.equals("--web")) {
                web = true;
            } else if (equals > 0) {
                parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
            } else {
                folderName = arg;
            }
        }
        NoteTaker host = new NoteTaker(new File(folderName), web, parameters);
        host.pad.init();
        host.setVisible(true);
        host.pad.start();
        return host;
    }

    NoteTaker(File folder, boolean web, Map<String, String> parameters) throws MalformedURLException {
        super("NoteTaker");
        this.folder = folder;
        this.parameters = parameters;
        base = new File("").getAbsoluteFile().toURI().toURL();
        pad.setStub(this);
        if (!web) {
            new NTEntry(pad, page);
            setJMenuBar(createMenuBar());
            page.addPropertyChangeListener("edited", event -> setTitle(page.isEdited() ? "NoteTaker *" : "NoteTaker"));
        }
        add(pad);
        setSize(760, 520);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(eventItem("Save", 1)).addActionListener(event -> page.setEdited(false));
        file.add(eventItem("Revert", 2));
        menuBar.add(file);
        JMenu edit = new JMenu("Edit");
        edit.add(eventItem("Cut", 10));
        edit.add(eventItem("Copy", 11));
        edit.add(eventItem("Paste", 12));
        edit.add(eventItem("Select All", 13));
        menuBar.add(edit);
        JMenu notebookMenu = new JMenu("Notebook");
        JCheckBoxMenuItem locked = new JCheckBoxMenuItem("Locked");
        locked.addActionListener(event -> notebook.setEditable(!locked.isSelected()));
        notebookMenu.add(locked);
        notebookMenu.add(new JMenuItem("Page Colour…")).addActionListener(event -> {
            Color color = JColorChooser.showDialog(this, "Page Colour", page.getBackground());
            if (color != null) {
                page.setBackground(color);
            }
        });
        menuBar.add(notebookMenu);
        return menuBar;
    }

    /** A menu item that sends the notebook event of the given type */
    private JMenuItem eventItem(String label, int type) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(event -> notebook.fireNotebookEvent(new NTEvent(type, null)));
        return item;
    }

    /* --- AppletStub ----------------------------------------------- */
    public boolean isActive() {
        return isVisible();
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {}

    /* --- AppletContext: the streams are the notebook's files ------- */
    public void setStream(String name, InputStream stream) throws IOException {
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), stream.readAllBytes());
    }

    public InputStream getStream(String name) {
        try {
            return new ByteArrayInputStream(Files.readAllBytes(new File(folder, name).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return null;
    }

    public void showDocument(URL url) {}

    public void showDocument(URL url, String target) {}

    public void showStatus(String status) {}
}
