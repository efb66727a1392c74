package com.obnovex.cloudplayer.corelibrary.srt;

import java.util.ArrayList;
import java.util.List;

/**
 * The cues of one SRT file.
 */
public class SubtitleInfo {

    private final List<SubtitleLineInfo> subtitleLineInfos;

    public SubtitleInfo(List<SubtitleLineInfo> subtitleLineInfos) {
        this.subtitleLineInfos = subtitleLineInfos;
    }

    public List<SubtitleLineInfo> getSubtitleLineInfos() {
        return subtitleLineInfos;
    }

    /**
     * Parses SRT text: a cue number, "HH:MM:SS,mmm --> HH:MM:SS,mmm", then text lines up to a
     * blank line. Lines outside a cue (the numbers) are skipped.
     */
    public static SubtitleInfo parse(String srt) {
        List<SubtitleLineInfo> list = new ArrayList<>();
        if (srt.startsWith("\uFEFF")) {
            srt = srt.substring(1);
        }
        String[] lines = srt.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        for (int i = 0; i < lines.length; i++) {
            int arrow = lines[i].indexOf("-->");
            if (arrow < 0) {
                continue;
            }
            long start = toMs(lines[i].substring(0, arrow));
            long end = toMs(lines[i].substring(arrow + 3).trim().split("\\s+")[0]);
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(lines[++i].trim());
            }
            list.add(new SubtitleLineInfo(start, end, text.toString()));
        }
        return new SubtitleInfo(list);
    }

    /**
     * The text of the cue showing at positionMs, or null between cues.
     */
    public static String getTextAt(List<SubtitleLineInfo> lines, long positionMs) {
        if (lines == null) {
            return null;
        }
        for (SubtitleLineInfo line : lines) {
            if (positionMs >= line.getStart() && positionMs < line.getEnd()) {
                return line.getText();
            }
        }
        return null;
    }

    // "HH:MM:SS,mmm" (a "." before the ms is taken too)
    private static long toMs(String time) {
        String[] p = time.trim().split("[:,.]");
        return ((Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 1000
                + Long.parseLong(p[3]);
    }
}
