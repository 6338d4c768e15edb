/*
 * Two constants naming the slide's vertical sense; the enum has no behaviour of its own.
 */
package net.mivorio.dev24266.app227188;

/**
 * The way AnimatedBanner.showAnimated slides a banner out of sight.
 */
public enum SlideDirection {
	DOWN,
	UP
}
