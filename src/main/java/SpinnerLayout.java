/*
 * Wraps another layout manager and passes every LayoutManager call straight on to it, so the
 * container is sized and laid out exactly as the wrapped layout would do it.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/*****************************************************************
 *  Layout of the font size spinner, handing on to the spinner's
 *  own layout of its editor and arrow buttons
 ****************************************************************/
public class SpinnerLayout implements LayoutManager {
    /**
     * The layout that does all the work; every method calls it without a check, so it must not be
     * null.
     */
    LayoutManager layout;

    public SpinnerLayout(LayoutManager layout) {
        this.layout = layout;
    }

    public void addLayoutComponent(String name, Component component) {
        layout.addLayoutComponent(name, component);
    }

    public void removeLayoutComponent(Component component) {
        layout.removeLayoutComponent(component);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layout.preferredLayoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layout.minimumLayoutSize(parent);
    }

    /**
     * Children are placed by the wrapped layout alone; nothing here changes their sizes or
     * positions.
     */
    public void layoutContainer(Container parent) {
        layout.layoutContainer(parent);
    }
}
