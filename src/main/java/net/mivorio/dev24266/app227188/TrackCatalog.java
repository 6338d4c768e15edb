package net.mivorio.dev24266.app227188;

/**
 * The catalog a TrackInfo belongs to; TrackInfo only names it as its owner.
 */
final class TrackCatalog {
}
