/*
 * Holds a shared ConstructorMarkerAlt instance, created once when this class is initialised.
 */
package net.mivorio.dev24266.app227188;

final class ConstructorMarkerAltHolder {
   public static final ConstructorMarkerAlt marker = new ConstructorMarkerAlt((byte)0);
}
