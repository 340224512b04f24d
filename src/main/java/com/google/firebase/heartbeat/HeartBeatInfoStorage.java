/*
 * A process-wide singleton over a private SharedPreferences file that stores, for each heartbeat
 * key, the millis of its last send. The SDK check and the global check share one day-comparison
 * routine and are synchronized on the instance, so each check and its write happen together.
 */
package com.google.firebase.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when each heartbeat was last sent. A heartbeat is due once per UTC day: asking records
 * the time when it is due.
 */
class HeartBeatInfoStorage {
   private static final String GLOBAL = "fire-global";
   private static final long DAY_MS = 24L * 60 * 60 * 1000;
   private static HeartBeatInfoStorage instance = null;
   private final SharedPreferences prefs;

   private HeartBeatInfoStorage(Context context) {
      prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
   }

   static synchronized HeartBeatInfoStorage getInstance(Context context) {
      if (instance == null) {
         instance = new HeartBeatInfoStorage(context.getApplicationContext());
      }
      return instance;
   }

   synchronized boolean shouldSendSdkHeartBeat(String heartBeatTag, long millis) {
      return shouldSend(heartBeatTag, millis);
   }

   synchronized boolean shouldSendGlobalHeartBeat(long millis) {
      return shouldSend(GLOBAL, millis);
   }

   private boolean shouldSend(String key, long millis) {
      // Days are counted by integer division of epoch millis, so two times fall on the same UTC
      // day when their quotients match. For example, 86,400,000 and 172,799,999 both give day 1.
      if (prefs.contains(key) && prefs.getLong(key, -1) / DAY_MS == millis / DAY_MS) {
         return false;
      }
      // The new time is written only when a send is due, so the next check compares against this
      // send.
      prefs.edit().putLong(key, millis).commit();
      return true;
   }
}
