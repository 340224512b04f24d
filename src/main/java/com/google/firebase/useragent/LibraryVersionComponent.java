/*
 * Builds components that each add one LibraryVersion entry to the set DefaultUserAgentPublisher
 * joins into its user agent, with the version given directly or read from the app Context.
 */
package com.google.firebase.useragent;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {
   public static Component<?> create(String library, String version) {
      return Component.intoSet(LibraryVersion.create(library, version), LibraryVersion.class);
   }

   public static Component<?> createWithContext(String library, VersionProvider<Context> versionProvider) {
      final Component.Builder builder = Component.intoSetBuilder(LibraryVersion.class);
      builder.add(Dependency.required(Context.class));
      builder.factory((container) -> {
         // versionProvider runs when the container builds this component, not when
         // createWithContext is called.
         return LibraryVersion.create(library, versionProvider.getVersion(container.get(Context.class)));
      });
      return builder.build();
   }

   public interface VersionProvider<T> {
      String getVersion(T source);
   }
}
