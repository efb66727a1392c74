package com.obnovex.cloudplayer.corelibrary.dlna.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Renderer times: milliseconds to the seek target and the reported "H+:MM:SS" back to seconds. */
public class VMDateTest {

    @Test
    public void timesGoBothWays() {
        assertEquals("00:00:00", VMDate.toTimeString(999));
        assertEquals("01:02:03", VMDate.toTimeString(3723999));
        assertEquals("27:46:40", VMDate.toTimeString(100000000));
        assertEquals(3723, VMDate.fromTimeString("01:02:03"));
        assertEquals(100000, VMDate.fromTimeString("27:46:40"));
        // a fraction is dropped; an unknown or short time counts as 0
        assertEquals(5, VMDate.fromTimeString("0:00:05.500"));
        assertEquals(0, VMDate.fromTimeString("NOT_IMPLEMENTED"));
        assertEquals(0, VMDate.fromTimeString("01:30"));
    }
}
