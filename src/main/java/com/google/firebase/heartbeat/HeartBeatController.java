/*
 * Declares the query for which heartbeat kind is due for a tag; each kind carries a fixed integer
 * code that getCode returns.
 */
package com.google.firebase.heartbeat;

public interface HeartBeatController {
   HeartBeatController.HeartBeatType getHeartBeatType(String heartBeatTag);

   public static enum HeartBeatType {
      NONE(0),
      SDK(1),
      GLOBAL(2),
      COMBINED(3);

      private final int code;

      private HeartBeatType(int code) {
         this.code = code;
      }

      public int getCode() {
         return this.code;
      }
   }
}
