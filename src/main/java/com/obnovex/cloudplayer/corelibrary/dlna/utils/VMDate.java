package com.obnovex.cloudplayer.corelibrary.dlna.utils;

import java.util.Locale;

public class VMDate {

    /** 90000 ms gives "00:01:30". */
    public static String toTimeString(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** "H+:MM:SS" (a fraction after the seconds is dropped) to seconds; 0 if it is not a time. */
    public static long fromTimeString(String time) {
        String[] parts = time.split("\\.")[0].split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return Long.parseLong(parts[0].trim()) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
