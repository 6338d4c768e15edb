/*
 * Cannot be built from outside the package; instances come only through the byte constructor,
 * which ignores its argument.
 */
package net.mivorio.dev24266.app227188;

public final class ConstructorMarkerAlt {
   private ConstructorMarkerAlt() {
   }

   ConstructorMarkerAlt(byte marker) {
      this();
   }
}
