/*
 * Shared factory that maps a type string to a handler: "moov" and "mvhd" get their own classes,
 * any other type gets a ka_2 holding that type, and data and parent are ignored.
 */
package com.google.android.gms.internal.ads;

final class oo0 extends ca_2 {
   static final oo0 c = new oo0();

   @Override
   public final ga_2 b(String type, byte[] data, String parent) {
      if ("moov".equals(type)) {
         return new ia_2();
      } else {
         return "mvhd".equals(type) ? new ja() : new ka_2(type);
      }
   }
}
