/*
 * Carries the URI and path of one delete request from AudioCacheService through FileDeleteTask and
 * back. It holds the service so that the result can update that entry and send the right
 * broadcast.
 */
package net.mivorio.dev24266.app227188;

/**
 * Ends AudioCacheService.deleteCachedFile on the main thread: a deleted file puts its entry back
 * to READY and is broadcast as DELETED; a file that could not be deleted is broadcast as ERROR.
 */
final class DeleteCallback {
    final AudioCacheService service;
    final String fromUri;
    final String deletedPath;

    DeleteCallback(AudioCacheService service, String fromUri, String deletedPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.deletedPath = deletedPath;
    }

    final void onDeleteFinished(boolean deleted) {
        if (deleted) {
            // Cleared first, so the entry is no longer marked complete by the time its status
            // reads READY.
            this.service.setComplete(this.fromUri, false);
            this.service.setStatus(this.fromUri, CacheSource.READY);
            this.service.broadcastDeleted(this.fromUri, this.deletedPath);
        } else {
            this.service.broadcastFileError(this.fromUri);
        }
    }
}
