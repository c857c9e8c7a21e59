/*
 * Stand-in for NoteTaker's applet API. NoteTaker, AquaMinds' notebook program that hosts
 * SketchPad, can't be had here; this file is no part of SketchPad.
 */
package com.aquaminds.notetaker;

/*****************************************************************
 *  Thrown when NoteTaker can't give an applet what it asks for
 ****************************************************************/
public class NoteTakerException extends Exception {

    public NoteTakerException(String message) {
        super(message);
    }
}
