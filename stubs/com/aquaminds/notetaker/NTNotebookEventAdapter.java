/*
 * Stand-in for NoteTaker's applet API. NoteTaker, AquaMinds' notebook program that hosts
 * SketchPad, can't be had here; this file is no part of SketchPad.
 */
package com.aquaminds.notetaker;

import java.applet.Applet;

/*****************************************************************
 *  Listener of an applet for the events of its notebook
 ****************************************************************/
public class NTNotebookEventAdapter {

    public NTNotebookEventAdapter(Applet applet) {}

    public void notebookEvent(NTEvent event) {}
}
