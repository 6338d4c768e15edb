package net.mivorio.dev24266.app227188;

/**
 * Copies index, source, shuffled and title from an item. The default title is "", not null.
 */
public final class CacheItemBuilder {
	int index;
	CacheSource source;
	boolean shuffled;
	String title = "";

	public CacheItemBuilder(CacheItem item) {
		this.index = item.index;
		this.source = item.source;
		this.shuffled = item.shuffled;
		this.title = item.title;
	}

	public CacheItemBuilder() {
	}

	public final CacheItem build() {
		return new CacheItem(this, (byte) 0);
	}
}
