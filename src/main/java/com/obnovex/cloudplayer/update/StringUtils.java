package com.obnovex.cloudplayer.update;

public class StringUtils {

    /**
     * True for null or for an object whose toString() is empty or only whitespace.
     */
    public static boolean isBlank(Object object) {
        return object == null || object.toString().trim().isEmpty();
    }
}
