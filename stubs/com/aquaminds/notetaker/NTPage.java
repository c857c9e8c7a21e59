/*
 * Stand-in for NoteTaker's applet API. NoteTaker, AquaMinds' notebook program that hosts
 * SketchPad, can't be had here; this file is no part of SketchPad.
 */
package com.aquaminds.notetaker;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/*****************************************************************
 *  A page of a notebook; fires "background" and "edited" changes
 ****************************************************************/
public class NTPage {
    private final NTNotebook notebook;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private Color background;
    private boolean edited;

    public NTPage(NTNotebook notebook, Color background) {
        this.notebook = notebook;
        this.background = background;
    }

    public NTNotebook getNotebook() {
        return notebook;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        Color old = this.background;
        this.background = background;
        changes.firePropertyChange("background", old, background);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(propertyName, listener);
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        boolean old = this.edited;
        this.edited = edited;
        changes.firePropertyChange("edited", old, edited);
    }

    public void setEdited() {
        setEdited(true);
    }
}
