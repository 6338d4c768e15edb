/*
 * Forwards each cache status change first as a broadcast and then to the service's listener. The
 * listener is read on every call, so setting or clearing it takes effect at the next change.
 */
package net.mivorio.dev24266.app227188;

/**
 * Relays status changes of the service's cache as STATUS_CHANGE broadcasts and to the listener
 * set on the service.
 */
class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String fileUri, CacheSource status) {
        this.service.broadcastStatusChange(fileUri, status);
        if (this.service.listener != null) {
            this.service.listener.onStatusChanged(fileUri, status);
        }
    }
}
