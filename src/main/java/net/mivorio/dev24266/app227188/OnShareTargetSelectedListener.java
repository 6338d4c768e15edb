package net.mivorio.dev24266.app227188;

/**
 * The callback a ShareActionProvider may hold. While one is set, setHistoryFileName installs the
 * provider's own choose listener on the history file's model.
 */
public interface OnShareTargetSelectedListener {
}
