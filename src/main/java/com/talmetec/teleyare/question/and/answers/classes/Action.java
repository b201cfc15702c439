/*
 * Named playback and download commands, each with a label returned by toString and a number
 * returned by code; for example STOP gives "Stop" and 3.
 */
package com.talmetec.teleyare.question.and.answers.classes;

public enum Action {
    PLAY("Play", 1),
    PAUSE("Pause", 2),
    STOP("Stop", 3),
    CANCEL("Cancel", 4),
    DOWNLOAD("Download", 5);


    private String stringValue;
    private int intValue;

    Action(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    public int code() {
        return intValue;
    }


}
