/*
 * Callback through which a background lookup hands the Station it produced back to its caller.
 */
package net.mivorio.dev24266.app227188;

/**
 * Receives the Station a lookup produced; Station.empty() or null when nothing was found.
 */
public interface StationChangeListener {
	void onStationChanged(Station station);
}
