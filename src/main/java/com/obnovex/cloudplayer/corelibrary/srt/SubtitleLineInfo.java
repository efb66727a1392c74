/*
 * Holds one subtitle cue as immutable values: start and end times in milliseconds and the text
 * shown between them.
 */
package com.obnovex.cloudplayer.corelibrary.srt;

/**
 * One subtitle cue, shown from start to end (ms).
 */
public class SubtitleLineInfo {

    private final long start;
    private final long end;
    private final String text;

    public SubtitleLineInfo(long start, long end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }
}
