package net.mivorio.dev24266.app227188;

/**
 * Reacts to a station choice by moving the service to that station's stream URL.
 */
final class StationListener implements StationChangeListener {

	final AudioService service;

	StationListener(AudioService service) {
		this.service = service;
	}

	@Override
	public final void onStationChanged(Station station) {
		// Null and the shared empty station leave the current station as it is.
		if (station != null && station != Station.empty()) {
			StationBuilder builder = new StationBuilder(this.service.station);
			builder.url = station.getStreamUrl();
			this.service.station = builder.build();
			AudioService audioService = this.service;
			audioService.updateDisplay(this.service.getDisplayInfo());
			this.service.onStationChanged();
		}
		// This runs whether or not the station changed: a live stream waiting to start goes on.
		this.service.readStreamStatus();
	}
}
