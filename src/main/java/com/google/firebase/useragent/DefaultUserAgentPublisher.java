/*
 * Builds a user-agent string of space-separated name/version pairs. The part from the component
 * container's LibraryVersion set is built once in the constructor; versions held by the global
 * registrar are appended on each getUserAgent call, so entries registered later still appear.
 */
package com.google.firebase.useragent;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
   private final String libraryVersion;
   private final GlobalLibraryVersionRegistrar registrar;

   DefaultUserAgentPublisher(Set<LibraryVersion> libraries, GlobalLibraryVersionRegistrar registrar) {
      this.libraryVersion = buildUserAgent(libraries);
      this.registrar = registrar;
   }

   public static Component<UserAgentPublisher> component() {
      final Component.Builder builder = Component.builder(UserAgentPublisher.class);
      builder.add(Dependency.setOf(LibraryVersion.class));
      builder.factory((container) -> {
         return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
      });
      return builder.build();
   }

   /**
    * Pairs come in the set's iteration order, with a space only between pairs. Example: a 1.0 and
    * b 2.0 give "a/1.0 b/2.0"; an empty set gives an empty string.
    */
   private static String buildUserAgent(Set<LibraryVersion> libraries) {
      StringBuilder userAgent = new StringBuilder();

      Iterator<LibraryVersion> iterator = libraries.iterator();
      while (iterator.hasNext()) {
         LibraryVersion lib = iterator.next();
         userAgent.append(lib.getLibraryName());
         userAgent.append('/');
         userAgent.append(lib.getVersion());
         if (iterator.hasNext()) {
            userAgent.append(' ');
         }
      }

      return userAgent.toString();
   }

   @Override
   public String getUserAgent() {
      // With no registered versions, the part cached at construction is returned unchanged.
      if (this.registrar.getRegisteredVersions().isEmpty()) {
         return this.libraryVersion;
      } else {
         // If libraryVersion is "" the result starts with a space.
         return this.libraryVersion + ' ' + buildUserAgent(this.registrar.getRegisteredVersions());
      }
   }
}
