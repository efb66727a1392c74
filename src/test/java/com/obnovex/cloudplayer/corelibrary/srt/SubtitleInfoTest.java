/*
 * Parses one SRT text, which starts with a byte order mark and uses CRLF line ends, into two cues,
 * then probes SubtitleInfo.getTextAt at each cue's edges.
 */
package com.obnovex.cloudplayer.corelibrary.srt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;

public class SubtitleInfoTest {

    @Test
    public void parsesCuesAndShowsEachOnlyInsideItsSpan() {
        List<SubtitleLineInfo> lines = SubtitleInfo.parse("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\nWorld\r\n\r\n"
                + "2\r\n01:02:03,004 --> 01:02:04,000\r\nBye\r\n").getSubtitleLineInfos();
        assertEquals(2, lines.size());
        assertEquals(1000, lines.get(0).getStart());
        assertEquals(2500, lines.get(0).getEnd());
        // 01:02:03,004 gives 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(3723004, lines.get(1).getStart());
        assertNull(SubtitleInfo.getTextAt(lines, 999));
        assertEquals("Hello\nWorld", SubtitleInfo.getTextAt(lines, 1000));
        assertEquals("Hello\nWorld", SubtitleInfo.getTextAt(lines, 2499));
        // The end is exclusive: 2500 is the first millisecond past the first cue, as 999 is the
        // last one before it.
        assertNull(SubtitleInfo.getTextAt(lines, 2500));
        assertEquals("Bye", SubtitleInfo.getTextAt(lines, 3723500));
        assertNull(SubtitleInfo.getTextAt(lines, 3724000));
        assertNull(SubtitleInfo.getTextAt(null, 1000));
    }
}
