/*
 * Reports the Kotlin runtime version string, or null when Kotlin classes are missing at runtime.
 */
package com.google.firebase.useragent;

import kotlin.KotlinVersion;

public final class KotlinVersionProvider {
   public static String getKotlinVersion() {
      try {
         return KotlinVersion.CURRENT.toString();
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
