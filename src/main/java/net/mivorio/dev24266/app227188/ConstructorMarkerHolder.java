/*
 * Holds a shared ConstructorMarker instance, created once when this class is initialised.
 */
package net.mivorio.dev24266.app227188;

final class ConstructorMarkerHolder {
   public static final ConstructorMarker marker = new ConstructorMarker((byte)0);
}
