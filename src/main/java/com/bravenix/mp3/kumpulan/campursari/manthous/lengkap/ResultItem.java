/*
 * Holds one parsed status reply: parse strips the tags from the page, splits the comma list and
 * fills the public counters and the title. empty() gives one shared blank instance for callers
 * that got no reply.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * A SHOUTcast server's state from its 7.html page: current,status,peak,max,unique,bitrate,title.
 */
public class ResultItem {

    /**
     * Created once, with every count 0 and an empty title.
     */
    private static final ResultItem EMPTY = new ResultItem();

    /** 1 while the stream is online. */
    public int online;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    public int bitrate;
    private String songTitle = "";

    /** The one "no result" value; callers compare with it by reference. */
    public static ResultItem empty() {
        return EMPTY;
    }

    /** The title the server plays now, empty when it names none. */
    public String getSongTitle() {
        return songTitle;
    }

    /** Parses the body of a 7.html reply; null when it is not one. */
    static ResultItem parse(String page) {
        // Drops every tag, across line breaks too because of (?s), so
        // "<html><body>1,1,5,100,3,128,Song</body></html>" becomes "1,1,5,100,3,128,Song".
        String body = page.replaceAll("(?s)<[^>]*>", "").trim();
        // A limit of 7 keeps any commas in the title inside the last field: "0,1,2,3,4,5,A, B"
        // gives the title "A, B".
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            ResultItem result = new ResultItem();
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.online = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
            result.songTitle = fields[6].trim();
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
