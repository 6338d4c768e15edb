/*
 * Built from the loader receiver; it uses the receiver's service and keeps ServiceCacheListener's
 * relaying unchanged.
 */
package net.mivorio.dev24266.app227188;

/**
 * The listener a freshly loaded cache gets; it relays like the service's own.
 */
final class LoaderCacheListener extends ServiceCacheListener {

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
