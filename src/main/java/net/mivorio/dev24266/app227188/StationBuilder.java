/*
 * Mutable counterpart of Station. Fields start at their defaults or are copied from a station, and
 * each setter replaces one field and returns this for chaining. build() copies the current values
 * into a new Station, so it can be called repeatedly.
 */
package net.mivorio.dev24266.app227188;

/**
 * Builds a Station, starting empty or from a copy of another one.
 */
public final class StationBuilder {

	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";
	/**
	 * url and streamUrl have no setters and are set directly through these public fields.
	 */
	public String url = "";
	public String streamUrl = "";

	public StationBuilder() {
	}

	// A null station gives an empty builder.
	public StationBuilder(Station station) {
		if (station != null) {
			this.title = station.title;
			this.artist = station.artist;
			this.album = station.album;
			this.year = station.year;
			this.duration = station.duration;
			this.genre = station.genre;
			this.url = station.url;
			this.streamUrl = station.streamUrl;
		}
	}

	/**
	 * Setters store the value as given, null included, and build does not check it.
	 */
	public final StationBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final StationBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	public final StationBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	public final StationBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	public final StationBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	public final StationBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	public final Station build() {
		return new Station(this);
	}
}
