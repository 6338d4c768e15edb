package net.mivorio.dev24266.app227188;

/**
 * Copies progress, status, complete and path from an item. The default path is "", not null.
 */
public final class CacheItemBuilder {
	int progress;
	CacheSource status;
	boolean complete;
	String path = "";

	public CacheItemBuilder(CacheItem item) {
		this.progress = item.progress;
		this.status = item.status;
		this.complete = item.complete;
		this.path = item.path;
	}

	public CacheItemBuilder() {
	}

	public final CacheItem build() {
		return new CacheItem(this);
	}
}
