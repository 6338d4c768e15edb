/*
 * Plain data holder with package-private fields, which Launcher reads to build rows and open
 * screens.
 */
package net.mivorio.dev24266.app227188;

/**
 * One list entry: the screen it opens, its title and its index in R.array.activity_icons.
 */
public abstract class BaseItem {
	Class<?> activityClass;
	int titleId;
	int iconIndex;
}
