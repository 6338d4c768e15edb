/*
 * Fluent builder. The setters store metadata and modes, and addTracks or setTrackResources queue
 * one four-string entry per track. build() turns the entries into AudioItems, creates the
 * Playlist, then applies the stored order and repeat modes. A volatile state moves from PENDING to
 * RUNNING to FINISHED through moveOn, while cancel can switch it to CANCELLED at any point. build
 * checks for cancellation between entries and between parser events.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist from the parallel track arrays (files, titles, descriptions, types). With the
 * AUTOMATIC build mode each podcast entry is replaced by the audio enclosures of its RSS 2.0 feed,
 * fetched during build(); a feed that cannot be read adds no tracks. cancel() may be called from
 * another thread while build() runs; build() then stops early and its result is to be discarded.
 */
final class PlaylistBuilder {

    /**
     * Matches the first group of exactly four digits between word boundaries; in an RSS pubDate
     * that is the year, since the day and time parts have fewer digits.
     */
    private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

    private String id;
    private String owner;
    private String title = "";
    private String description = "";
    private String imageUri = "";
    private int options;
    private Bundle extras;
    private PlaybackOrder playlistMode = PlaybackOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistBuildMode buildMode = PlaylistBuildMode.AUTOMATIC;
    /**
     * Each entry is {file or feed URL, title, description, type name}; build reads index 0 and
     * index 3.
     */
    private final List<String[]> entries = new ArrayList<String[]>();
    /**
     * Volatile, so the build loop sees a cancel from another thread without locking; writes go
     * through synchronized methods.
     */
    private volatile CancelState state = CancelState.PENDING;

    /**
     * The context's class is the playlist's owner unless setOwner names another.
     */
    PlaylistBuilder(Context context) {
        owner = context.getClass().getName();
    }

    PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        owner = activityClassName;
    }

    String getId() {
        return id;
    }

    PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    PlaylistBuilder setOwner(String activityClassName) {
        owner = activityClassName;
        return this;
    }

    PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistBuilder setImageUri(String imageUri) {
        this.imageUri = imageUri;
        return this;
    }

    PlaylistBuilder setOptions(int options) {
        this.options = options;
        return this;
    }

    PlaylistBuilder setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaybackOrder mode) {
        playlistMode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistBuilder setBuildMode(PlaylistBuildMode mode) {
        buildMode = mode;
        return this;
    }

    PlaylistBuilder setTrackResources(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
    }

    /**
     * Entry i is files[i] with titles[i], descriptions[i] and types[i]; a missing title or
     * description is empty.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // types must have at least as many entries as files. Extra titles, descriptions or types
        // are ignored.
        for (int i = 0; i < files.length; i++) {
            entries.add(new String[] { files[i], i < titles.length ? titles[i] : "",
                    i < descriptions.length ? descriptions[i] : "", types[i] });
        }
        return this;
    }

    boolean isPending() {
        return state == CancelState.PENDING;
    }

    boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    synchronized void cancel() {
        // Has no effect once the state is FINISHED, so a completed build is never marked
        // cancelled.
        if (state == CancelState.PENDING || state == CancelState.RUNNING) {
            state = CancelState.CANCELLED;
        }
    }

    /**
     * Compare-and-set under the lock, so a transition cannot overwrite a CANCELLED state that
     * cancel set in between.
     */
    private synchronized boolean moveOn(CancelState from, CancelState to) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }

    Playlist build() {
        // The result is ignored. If the builder is already cancelled, the state stays CANCELLED
        // and the loop below exits at once.
        moveOn(CancelState.PENDING, CancelState.RUNNING);
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (String[] entry : entries) {
            if (isCancelled()) {
                break;
            }
            AudioItem.TrackType type = AudioItem.TrackType.fromName(entry[3]);
            // Feeds are fetched only in AUTOMATIC mode; otherwise the entry stays a single track
            // of its own type.
            if (type.isExpandable() && buildMode == PlaylistBuildMode.AUTOMATIC) {
                try {
                    readFeed(entry[0], items);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-feed tracks get an empty album, artist and year.
                items.add(new AudioItem(entry[0], entry[1], entry[2], type, "", "", ""));
            }
        }
        // The playlist is built even after a cancel, holding only the tracks gathered up to that
        // point.
        Playlist playlist = new Playlist(id, owner, title, description, imageUri, options, extras, items);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        // Only RUNNING becomes FINISHED, so a cancel during the build leaves CANCELLED for callers
        // to check.
        moveOn(CancelState.RUNNING, CancelState.FINISHED);
        return playlist;
    }

    /**
     * Adds each RSS item that has an audio enclosure, as a remote track whose album is the
     * channel's title.
     */
    private void readFeed(String feedUrl, List<AudioItem> items) throws IOException {
        // Connect and read timeouts of 15 seconds each make a stalled server fail this entry
        // instead of blocking build indefinitely.
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        InputStream in = null;
        try {
            // Any status other than 200 ends the feed with an IOException before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
            }
            in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);
            String channelTitle = "";
            String[] item = null; // title, description, author, date, enclosure url
            int event;
            // Checked on every parser event, so a long feed stops soon after cancel; tracks
            // already added are kept.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT && !isCancelled()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("item".equals(name)) {
                        item = new String[] { "", "", "", "", null };
                    } else if ("enclosure".equals(name) && item != null) {
                        String type = parser.getAttributeValue(null, "type");
                        // An enclosure without a type is also accepted, and a later audio
                        // enclosure in the same item replaces an earlier one.
                        if (type == null || type.startsWith("audio/")) {
                            item[4] = parser.getAttributeValue(null, "url");
                        }
                    } else if ("title".equals(name)) {
                        // Titles outside any item belong to the channel. Only the first one is
                        // kept, so later channel-level titles are ignored.
                        String text = parser.nextText().trim();
                        if (item != null) {
                            item[0] = text;
                        } else if (channelTitle.length() == 0) {
                            channelTitle = text;
                        }
                    } else if (item != null && "description".equals(name)) {
                        item[1] = parser.nextText().trim();
                    } else if (item != null && ("author".equals(name) || "itunes:author".equals(name))) {
                        item[2] = parser.nextText().trim();
                    } else if (item != null && "pubDate".equals(name)) {
                        // Keeps only a four-digit year from the date; when none is found, the year
                        // stays empty.
                        Matcher m = YEAR.matcher(parser.nextText());
                        item[3] = m.find() ? m.group(1) : "";
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                    // Items without an enclosure URL are dropped.
                    if (item[4] != null && item[4].length() > 0) {
                        items.add(new AudioItem(item[4], item[0], item[1], AudioItem.TrackType.REMOTE,
                                channelTitle, item[2], item[3]));
                    }
                    // Reset so that tags between items count as channel-level again.
                    item = null;
                }
            }
        } catch (XmlPullParserException e) {
            // Converted to IOException, so build handles network and parse failures in one catch.
            throw new IOException("Unreadable feed " + feedUrl + ": " + e.getMessage());
        } finally {
            if (in != null) {
                in.close();
            }
            // Runs on every path, including the status failure, releasing the connection.
            connection.disconnect();
        }
    }
}
