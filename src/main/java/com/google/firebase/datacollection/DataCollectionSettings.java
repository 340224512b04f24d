/*
 * Holds the flag deciding whether data collection is on by default. An explicit value stored in
 * preferences wins, then a manifest meta-data entry, then true. The value is cached in a field at
 * construction; setDataCollectionEnabled persists a change and publishes a
 * DataCollectionDefaultChange event on the bus only when the effective value changes. Example:
 * with no stored value and manifest false, the flag is false; setting true stores it and publishes
 * true; setting null removes it, falls back to false and publishes false.
 */
package com.google.firebase.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;

public class DataCollectionSettings {
   private final Context context;
   private final SharedPreferences prefs;
   private final Publisher eventBus;
   private boolean enabled;

   public DataCollectionSettings(Context context, String persistenceKey, Publisher eventBus) {
      this.context = getContextCompat(context);
      // Each persistenceKey gets its own preferences file.
      this.prefs = this.context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
      this.eventBus = eventBus;
      this.enabled = this.isEnabledByPrefs();
   }

   private static Context getContextCompat(Context context) {
      // From Android N on, device-protected storage keeps the preferences readable before the user
      // first unlocks the device.
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? context : ContextCompat.createDeviceProtectedStorageContext(context);
   }

   private boolean isEnabledByPrefs() {
      return this.prefs.contains("firebase_data_collection_default_enabled") ? this.prefs.getBoolean("firebase_data_collection_default_enabled", true) : this.readManifestEnabled();
   }

   private boolean readManifestEnabled() {
      try {
         PackageManager pm = this.context.getPackageManager();
         if (pm != null) {
            // Without GET_META_DATA, ai.metaData is not filled in.
            ApplicationInfo ai = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null && ai.metaData.containsKey("firebase_data_collection_default_enabled")) {
               return ai.metaData.getBoolean("firebase_data_collection_default_enabled");
            }
         }
      } catch (PackageManager.NameNotFoundException e) {
      }

      // A missing package entry, a null PackageManager or an absent key all fall back to enabled.
      return true;
   }

   private synchronized void updateEnabled(boolean newValue) {
      // Publishes only on a real change, so setting the same value again sends no event.
      if (this.enabled != newValue) {
         this.enabled = newValue;
         this.eventBus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(newValue)));
      }

   }

   public synchronized boolean isDataCollectionEnabled() {
      return this.enabled;
   }

   public synchronized void setDataCollectionEnabled(Boolean value) {
      boolean newValue;
      if (value == null) {
         this.prefs.edit().remove("firebase_data_collection_default_enabled").apply();
         newValue = this.readManifestEnabled();
      } else {
         newValue = Boolean.TRUE.equals(value);
         this.prefs.edit().putBoolean("firebase_data_collection_default_enabled", newValue).apply();
      }

      this.updateEnabled(newValue);
   }
}
