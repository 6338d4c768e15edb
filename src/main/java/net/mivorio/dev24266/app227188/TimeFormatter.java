/*
 * Static formatter that turns a millisecond count into clock-style text.
 */
package net.mivorio.dev24266.app227188;

/**
 * Formats a playback time in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Partial seconds are dropped, and minutes are padded only when hours show: 3725000 ms is 3725
     * s, that is 1 h 2 min 5 s, giving "1:02:05"; 61000 ms gives "1:01"; 999 ms gives "0:00".
     */
    static String format(int millis) {
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        String ss = (seconds < 10 ? "0" : "") + seconds;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + ss;
        }
        return minutes + ":" + ss;
    }
}
