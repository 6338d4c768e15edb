package net.mivorio.dev24266.app227188;

/**
 * How a feed screen opens a tapped entry.
 */
public enum RSSDisplayMode {
	/** In RSSClassicContentActivity, with the entry's title, date, text and link. */
	SHOW_RSS_CONTENT
}
