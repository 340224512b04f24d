/*
 * VpnService that exposes an androidx Lifecycle by reporting each callback to a
 * ServiceLifecycleDispatcher before calling the platform implementation.
 */
package app.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

public class CoreVpnService extends VpnService implements LifecycleOwner {

  /**
   * Each lifecycle override below calls its dispatcher method before super, which is the order the
   * dispatcher expects.
   */
  private final ServiceLifecycleDispatcher lifecycleRegistry = new ServiceLifecycleDispatcher(this);

  @Override
  public Lifecycle getLifecycle() {
    return lifecycleRegistry.getLifecycle();
  }

  @Override
  public IBinder onBind(Intent intent) {
    lifecycleRegistry.onServicePreSuperOnBind();
    return super.onBind(intent);
  }

  @Override
  public void onCreate() {
    lifecycleRegistry.onServicePreSuperOnCreate();
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    lifecycleRegistry.onServicePreSuperOnDestroy();
    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    lifecycleRegistry.onServicePreSuperOnStart();
    super.onStart(intent, startId);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // No dispatcher call here: the default onStartCommand calls onStart, which reports the start
    // event.
    return super.onStartCommand(intent, flags, startId);
  }
}
