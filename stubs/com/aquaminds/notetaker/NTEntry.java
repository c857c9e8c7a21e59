/*
 * Stand-in for NoteTaker's applet API. NoteTaker, AquaMinds' notebook program that hosts
 * SketchPad, can't be had here; this file is no part of SketchPad.
 */
package com.aquaminds.notetaker;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;

/*****************************************************************
 *  The entry that holds an applet on a page of a notebook
 ****************************************************************/
public class NTEntry {
    private static final Map<Applet, NTEntry> entries = new HashMap<>();
    private final NTPage page;

    public NTEntry(Applet applet, NTPage page) {
        this.page = page;
        entries.put(applet, this);
    }

    public static NTEntry getHostEntry(Applet applet) throws NoteTakerException {
        NTEntry entry = entries.get(applet);
        if (entry == null) {
            throw new NoteTakerException("The applet is on no NoteTaker page");
        }
        return entry;
    }

    public NTPage getPage() {
        return page;
    }
}
