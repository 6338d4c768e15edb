/*
 * Reacts to a resolved stream URL by updating the station when the URL differs, counting failed
 * resolves in retryCount and scheduling the next resolve. A usable playlist URL resets retryCount
 * and uses the refresh delay, raised to at least 10 s. Without one, an offline file URL may
 * replace the station URL, retryCount rises and the retry delay is used instead. Online or offline
 * constants are picked by the current network state.
 */
package net.mivorio.dev24266.app227188;

final class StreamUrlListener implements UrlResolveListener {

	final AudioService service;

	StreamUrlListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onStreamUrlChanged(String playlistUrl, String offlineFileUrl) {
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this.service);
		long retryDelay = isNetworkAvailable ? AudioService.onlineRefreshDelay : AudioService.offlineRefreshDelay;
		if (retryDelay < 10000) retryDelay = 10000;

		// null, empty and "unspecified" in any letter case all count as no playlist URL.
		if (playlistUrl == null || "".equals(playlistUrl) || "unspecified".equalsIgnoreCase(playlistUrl)) {
			if (offlineFileUrl != null && !"".equals(offlineFileUrl) && !"unspecified".equalsIgnoreCase(offlineFileUrl)) {
				if (this.service.station == null || !offlineFileUrl.equals(this.service.station.getUrl())) {
					StationBuilder builder = new StationBuilder(this.service.station);
					builder.url = offlineFileUrl;
					this.service.station = builder.build();
					AudioService audioService = this.service;
					audioService.updateDisplay(this.service.getDisplayInfo());
					this.service.onStationChanged();
				}
			}
			this.service.retryCount++;
			if (isNetworkAvailable) {
				retryDelay = AudioService.onlineRetryDelay;
			} else {
				retryDelay = AudioService.offlineRetryDelay;
			}
			// the retry delay is capped at one minute
			if (retryDelay > 60000) retryDelay = 60000;
		} else {
			if (this.service.station == null || !playlistUrl.equals(this.service.station.getUrl())) {
				StationBuilder builder = new StationBuilder(this.service.station);
				builder.url = playlistUrl;
				this.service.station = builder.build();
				AudioService audioService = this.service;
				audioService.updateDisplay(this.service.getDisplayInfo());
				this.service.onStationChanged();
			}
			this.service.retryCount = 0;
		}
		this.service.cancelUrlRefresh();

		int maxRetries;
		if (isNetworkAvailable) {
			maxRetries = AudioService.onlineMaxRetries;
		} else {
			maxRetries = AudioService.offlineMaxRetries;
		}
		// The next resolve is scheduled only while retryCount is below the limit for the current
		// network; readStreamStatus runs either way.
		if (this.service.retryCount < maxRetries) this.service.scheduleUrlRefresh(this.service.station.getStreamUrl(), retryDelay);
		this.service.readStreamStatus();
	}
}
