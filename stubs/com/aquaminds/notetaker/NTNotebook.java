/*
 * Stand-in for NoteTaker's applet API. NoteTaker, AquaMinds' notebook program that hosts
 * SketchPad, can't be had here; this file is no part of SketchPad.
 */
package com.aquaminds.notetaker;

import java.util.Vector;

/*****************************************************************
 *  A notebook, handing each of its events to its listeners
 ****************************************************************/
public class NTNotebook {
    private final Vector<NTNotebookEventAdapter> listeners = new Vector<>();
    private boolean editable = true;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void addNotebookEventListener(NTNotebookEventAdapter listener) {
        listeners.add(listener);
    }

    public void fireNotebookEvent(NTEvent event) {
        for (NTNotebookEventAdapter listener : listeners) {
            listener.notebookEvent(event);
        }
    }
}
