/*
 * Immutable value whose constructor copies the eight string fields from a StationBuilder. The
 * fields are package-visible so StationBuilder can copy them back into a new builder.
 */
package net.mivorio.dev24266.app227188;

/**
 * What is known of a station or track: its tags, the address it was read from (url) and the stream
 * address it leads to (streamUrl). Built with StationBuilder; Station.empty() stands for "nothing
 * found".
 */
public final class Station {

	/**
	 * Built once from a fresh builder, so it carries the builder's default values. empty() returns
	 * this one shared instance every time.
	 */
	private static final Station EMPTY = new StationBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;
	final String url;
	final String streamUrl;

	Station(StationBuilder builder) {
		this.title = builder.title;
		this.artist = builder.artist;
		this.album = builder.album;
		this.year = builder.year;
		this.duration = builder.duration;
		this.genre = builder.genre;
		this.url = builder.url;
		this.streamUrl = builder.streamUrl;
	}

	public static Station empty() {
		return EMPTY;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getArtist() {
		return this.artist;
	}

	public final String getAlbum() {
		return this.album;
	}

	public final String getYear() {
		return this.year;
	}

	public final String getUrl() {
		return this.url;
	}

	public final String getStreamUrl() {
		return this.streamUrl;
	}
}
