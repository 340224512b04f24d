/*
 * Decides which kind of heartbeat is due for a given tag, using a heartbeat info storage.
 * component() registers a factory that needs a Context and the set of HeartBeatConsumer
 * components; the factory's constructor wraps the storage in a Lazy, so it is first obtained when
 * getHeartBeatType runs. getHeartBeatType asks the storage about the SDK and the global heartbeat
 * for the same timestamp and folds the two answers into one HeartBeatType.
 */
package com.google.firebase.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultHeartBeatController implements HeartBeatController {
   private static final ThreadFactory threadFactory = (runnable) -> {
      return new Thread(runnable, "heartbeat-information-executor");
   };
   private Provider<HeartBeatInfoStorage> storageProvider;

   private DefaultHeartBeatController(Context context, Set<HeartBeatConsumer> consumers) {
      this(new Lazy(() -> {
         return HeartBeatInfoStorage.getInstance(context);
      }), consumers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory));
   }

   DefaultHeartBeatController(Provider<HeartBeatInfoStorage> storage, Set<HeartBeatConsumer> consumers, Executor heartBeatGetterExecutor) {
      this.storageProvider = storage;
   }

   public static Component<HeartBeatController> component() {
      final Component.Builder builder = Component.builder(HeartBeatController.class);
      builder.add(Dependency.required(Context.class));
      builder.add(Dependency.setOf(HeartBeatConsumer.class));
      builder.factory((container) -> {
         return new DefaultHeartBeatController(container.get(Context.class), container.setOf(HeartBeatConsumer.class));
      });
      return builder.build();
   }

   @Override
   public HeartBeatController.HeartBeatType getHeartBeatType(String heartBeatTag) {
      long now = System.currentTimeMillis();
      // Both checks use the same now, so they judge the same moment. Example: SDK due and global
      // due gives COMBINED, only global gives GLOBAL, only SDK gives SDK, and neither gives NONE.
      boolean sdkHeartBeatNotInStorage = this.storageProvider.get().shouldSendSdkHeartBeat(heartBeatTag, now);
      boolean globalHeartBeatNotInStorage = this.storageProvider.get().shouldSendGlobalHeartBeat(now);
      if (sdkHeartBeatNotInStorage && globalHeartBeatNotInStorage) {
         return HeartBeatController.HeartBeatType.COMBINED;
      } else if (globalHeartBeatNotInStorage) {
         return HeartBeatController.HeartBeatType.GLOBAL;
      } else {
         return sdkHeartBeatNotInStorage ? HeartBeatController.HeartBeatType.SDK : HeartBeatController.HeartBeatType.NONE;
      }
   }
}
