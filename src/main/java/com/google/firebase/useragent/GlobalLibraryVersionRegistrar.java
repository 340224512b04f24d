/*
 * A process-wide singleton that collects library name and version pairs in insertion order.
 * Registration and reads lock the same set, so a reader always gets a consistent snapshot.
 */
package com.google.firebase.useragent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Versions registered at run time, outside the component container.
 */
public class GlobalLibraryVersionRegistrar {
   private static final GlobalLibraryVersionRegistrar instance = new GlobalLibraryVersionRegistrar();
   private final Set<LibraryVersion> versions = new LinkedHashSet<>();

   public static GlobalLibraryVersionRegistrar getInstance() {
      return instance;
   }

   public void registerVersion(String library, String version) {
      synchronized (versions) {
         versions.add(LibraryVersion.create(library, version));
      }
   }

   Set<LibraryVersion> getRegisteredVersions() {
      synchronized (versions) {
         // Returns a read-only copy made under the lock, so later registrations never appear in a
         // set that was already handed out.
         return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
      }
   }
}
