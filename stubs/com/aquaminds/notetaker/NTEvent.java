/*
 * Stand-in for NoteTaker's applet API. NoteTaker, AquaMinds' notebook program that hosts
 * SketchPad, can't be had here; this file is no part of SketchPad.
 */
package com.aquaminds.notetaker;

/*****************************************************************
 *  A notebook event: 1 save, 2 revert (info: a stream name, or null
 *  for all), 10 cut, 11 copy, 12 paste, 13 select all
 ****************************************************************/
public class NTEvent {
    private final int type;
    private final String info;

    public NTEvent(int type, String info) {
        this.type = type;
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }
}
