/*
 * Runs the VPN connection as an Android VpnService and exposes binder callbacks to clients. Start
 * requests arrive through onStartCommand and are posted to a single operator thread. On that
 * thread the service probes candidate servers in parallel, grouped and staggered by level, and
 * keeps the first connectable result. It then starts the relay threads and a guarded local proxy
 * process, builds the tun interface and starts a second guarded process that reads the tun
 * descriptor. Stopping also runs on the operator thread: it reports progress, releases every
 * process, thread and descriptor, and can relaunch the app with session totals. The broadcaster
 * objects built in onCreate hold the connection state that every step reads and updates.
 */
package com.evlavio.blingvpn.coreservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import app.process.GuardedProcess;
import app.vpn.CoreVpnService;
import common.vpn.base.util.ContextUtil;
import app.util.LogUtils;
import app.util.TcpFastOpen;
import app.util.ToastUtils;

import cloud.freevpn.core.JniHelper;

import org.apache.commons.lang3.ArrayUtils;

import com.evlavio.blingvpn.MainActivity;
import com.evlavio.blingvpn.R;
import com.evlavio.blingvpn.constant.ErrorCodes;
import com.evlavio.blingvpn.constant.ServiceActions;
import com.evlavio.blingvpn.constant.StateChecks;
import com.evlavio.blingvpn.coreservice.notification.ConnectionManager;
import com.evlavio.blingvpn.coreservice.timer.ConnectionTimers;
import com.evlavio.blingvpn.coreservice.listener.StatusListener;
import com.evlavio.blingvpn.coreservice.manager.CallbackBridge;
import com.evlavio.blingvpn.coreservice.manager.PortCounter;
import com.evlavio.blingvpn.coreservice.manager.ProxyBroadcaster;
import com.evlavio.blingvpn.coreservice.manager.StateBroadcaster;
import com.evlavio.blingvpn.coreservice.manager.TrafficBroadcaster;
import com.evlavio.blingvpn.coreservice.socket.RelayThread;
import com.evlavio.blingvpn.coreservice.socket.UdpRelayThread;
import com.evlavio.blingvpn.coreservice.utils.BypassPackages;
import com.evlavio.blingvpn.coreservice.utils.ClientIdentifier;
import com.evlavio.blingvpn.exception.ConfigException;
import com.evlavio.blingvpn.exception.NetworkConfigException;
import com.evlavio.blingvpn.exception.NoServerException;
import com.evlavio.blingvpn.exception.ResultEmitter;
import com.evlavio.blingvpn.exception.VpnEstablishException;
import com.evlavio.blingvpn.exception.VpnNotPermittedException;
import com.evlavio.blingvpn.exception.VpnSetupException;
import com.evlavio.blingvpn.model.ConnectStatus;
import com.evlavio.blingvpn.model.ConnectionState;
import com.evlavio.blingvpn.model.VpnServer;
import com.evlavio.blingvpn.probe.LatencyProber;
import com.evlavio.blingvpn.support.AppInfo;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Also acts as the StatusListener handed to RelayThread, so relay failures end up in
 * onStatusChanged and stop the connection.
 */
public class CoreService extends CoreVpnService implements StatusListener {
    private static final String TAG = CoreService.class.getSimpleName();
    /**
     * Server picked by the latest probe round; it stays set after a stop and is read again for
     * notifications and the ad unit.
     */
    private VpnServer currentServer = null;
    private VpnViewModel viewModel = null;
    /**
     * Supplies the loopback port shared by the local proxy (-l) and the tun process
     * (--socks-server-addr); a guarded process that exits bumps it before stopping.
     */
    private PortCounter portAllocator = null;
    /**
     * Source of the connection state, elapsed time and progress reported through updateProgress
     * and read by every StateChecks gate.
     */
    private TrafficBroadcaster stateManager = null;
    private ProxyBroadcaster listenerManager = null;
    private StateBroadcaster notifier = null;
    private CallbackBridge binderHolder = null;
    /**
     * The three guarded processes, the relays and the tun descriptor are owned here and are only
     * torn down in releaseResources.
     */
    private GuardedProcess localProcess = null;
    private GuardedProcess secondaryProcess = null;
    private GuardedProcess tunProcess = null;
    private RelayThread relayThread = null;
    private UdpRelayThread udpRelayThread = null;
    private ParcelFileDescriptor tunDescriptor = null;
    private HandlerThread operatorThread = null;
    /**
     * Handler of operatorThread; startVpn and stopVpn both post to it, so start and stop steps run
     * one at a time in the order they were posted.
     */
    private volatile Handler operatorHandler = null;
    private ConnectionManager connectionManager = null;
    private ConnectionTimers counterManager = null;

    /**
     * Builds the tun interface, starts the process that turns tun packets into SOCKS traffic, and
     * hands it the tun descriptor; must run after startLocalProcess, because both read the same
     * port from portAllocator.
     */
    private void setupTun() throws VpnSetupException, VpnEstablishException, VpnNotPermittedException, IOException {
        // tun network
        String client = String.format(Locale.ENGLISH, "26.26.26.%s", "1");
        String server = String.format(Locale.ENGLISH, "26.26.26.%s", "2");

        // for ipv6 network
        String clientV6 = String.format(Locale.ENGLISH, "fdfe:dcba:9876::%s", "1");
        String serverV6 = String.format(Locale.ENGLISH, "fdfe:dcba:9876::%s", "2");
        // Same port value that startLocalProcess passed to the local proxy with -l, so the tun
        // process connects to that proxy.
        int port = portAllocator.getPort();
        VpnService.Builder builder = new VpnService.Builder();
        // The client takes .1 in a /24 and the tun process is given .2 in the same subnet; the
        // IPv6 default route "::"/0 and the IPv4 one below send all traffic into the tunnel.
        builder.setSession(getResources().getString(R.string.common_app_name))
                .setMtu(1500).addAddress(client, 24).addDnsServer("8.8.8.8").addAddress(clientV6, 126).addRoute("::", 0);

        builder.addRoute("0.0.0.0", 0);
        if (BypassPackages.isLollipopOrAbove()) {
            // Packages to bypass VPN
            java.util.Set<String> list = BypassPackages.getBypassPackages(this);
            // Each bypass package is excluded from the tunnel except the app's own package, which
            // is never added to the disallowed list.
            for (String pkg : list) {
                try {
                    if (TextUtils.equals(pkg, AppInfo.getInstance().getAppId())) {
                        continue;
                    }
                    builder.addDisallowedApplication(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    LogUtils.logError(TAG, "disallowed proxy apps add err for invalid package name");
                }
            }
        }
        // Throws if no interface could be established after four attempts, so the process below is
        // never started without a descriptor.
        int fd = establishTun(builder);
        String[] cmd = new String[]{
            getApplicationInfo().nativeLibraryDir + "/libtun2ccdsocks.so",
            "--netif-ipaddr", server,
            "--netif-netmask", "255.255.255.0",
            "--socks-server-addr", "127.0.0.1:" + port,
            "--tunfd", String.valueOf(fd),
            "--tunmtu", String.valueOf(1500),
            "--sock-path", "sock_path",
            "--loglevel", "3"
        };
        // Adds the IPv6 peer address and UDP relay flags to the base arguments.
        String[] newCmd = ArrayUtils.add(ArrayUtils.add(cmd, "--netif-ip6addr"), serverV6);
        newCmd = ArrayUtils.add(newCmd, "--enable-udprelay");
        GuardedProcess process = new GuardedProcess(this, newCmd);
        // Runs when the guarded process fails: it moves to a new port for the next attempt and
        // stops the whole connection through onStatusChanged.
        process.start(()  -> {
            portAllocator.increment();
            onStatusChanged(ErrorCodes.codeNetworkError, null);
        });
        // Stored before the descriptor handoff so that a failing handoff still leaves the process
        // reachable by releaseResources.
        tunProcess = process;
        if (!sendFdToSocket(fd)) {
            throw new VpnSetupException();
        }
    }

    /**
     * quit drops the delayed bucket posts not yet run, and shutdownNow interrupts running probes
     * and rejects later submits, so no test outlives the round.
     */
    private void shutdownThreads(HandlerThread workerThread, ExecutorService executor) {
        try {
            workerThread.quit();
            executor.shutdownNow();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the operator thread, so it runs after any start work already queued and before any
     * start posted later.
     */
    private void stopVpn(int error, boolean showAd) {
        operatorHandler.post(() -> {
            LogUtils.logError(TAG, "stop vpn");
            String serverName = null;
            String regionCode = null;
            if (currentServer != null) {
                regionCode = currentServer.getRegionCode();
            }
            if (currentServer != null) {
                serverName = currentServer.getName();
            }
            // Duration and traffic totals are read before releaseResources and the progress
            // updates, and only used as extras when showAd is set.
            long connectedMilliSec = getConnectedDuration();
            // offset 0: upload, offset 8: download
            ByteBuffer data = viewModel.getPacketLiveData().getValue();
            long upLoadData = (data == null) ? 0 : data.getLong(0);
            long downloadData = (data == null) ? 0 : data.getLong(8);
            // Reports the stop around the teardown: state 5 before releasing resources and state 6
            // after, both with the caller's error code.
            updateProgress(5,
                    error, 0);
            releaseResources();
            updateProgress(6, error,0);
            notifyEvent(-1);
            connectionManager.stopForegroundNotification();
            // When showAd is set the app's launch intent is opened with action 3 and the session's
            // region, server name, duration and byte totals.
            if (showAd) {
                PackageManager pm = getPackageManager();
                if (pm != null) {
                    Intent intent = pm.getLaunchIntentForPackage(AppInfo.getInstance().getAppId());
                    intent.putExtra("key_extra_action", 3);
                    intent.putExtra("key_extra_region_code", regionCode);
                    intent.putExtra("key_extra_server_ip", serverName);
                    intent.putExtra("key_extra_connected_milli_seconds", connectedMilliSec);
                    intent.putExtra("key_extra_download_total", downloadData);
                    intent.putExtra("key_extra_upload_total", upLoadData);
                    startActivity(intent);
                }
            }
            // Holds the operator thread for 100 ms before any queued task runs.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        });
    }

    /**
     * Every stop that does not come through onStatusChanged uses codeUnknown.
     */
    private void stopVpnService(boolean showAd) {
        stopVpn(ErrorCodes.codeUnknown, showAd);

    }

    /**
     * Submits one probe per server in a level bucket; stops early once the round is cancelled or
     * the pool rejects work, leaving the rest of the bucket unsubmitted.
     */
    private void submitTests(
            final ExecutorService executor, final CompletionService<ConnectionState> taskCompletionService,
            List<VpnServer> servers) {
        for (VpnServer current : servers) {
            if (isTestingCancelled(executor)) {
                break;
            }
            try {
                taskCompletionService.submit(new ServerTestTask(current));
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Takes probe results in completion order, not submission order, and returns the first
     * connectable server; null means none connected, the round was cancelled or waiting failed.
     */
    private VpnServer collectBestResult(
            final ExecutorService executor,
            final CompletionService<ConnectionState> taskCompletionService,
            final int size, boolean background) {
        try {
            if (isTestingCancelled(executor)) {
                return null;
            }
            VpnServer bestIp = null;
            for (int i = 0; i < size; i++) {
                // Only the first round reports progress; for size 4 the values are 1*99/4=24, then
                // 49, 74 and 99.
                if (!background) {
                    updateProgress(2,
                            ErrorCodes.codeUnknown, (i + 1) * 99 / size);
                }
                Future<ConnectionState> taskFuture = taskCompletionService.take();
                ConnectionState result = taskFuture.get();
                // Null or non-connectable results are skipped, so one failing server does not end
                // the round.
                if (result != null && result.isConnectable()) {
                    bestIp = result.getServer();
                    break;
                }
            }
            return bestIp;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // Always reports 99 at the end, also on retry rounds and on failure.
            updateProgress(2,
                    ErrorCodes.codeUnknown, 99);
        }
        return null;
    }

    /**
     * Runs one probe round and, while it finds nothing, retries with a one-second pause;
     * retryCount 0, 1 and 2 retry, so at most four rounds run before ResultEmitter.
     */
    private VpnServer testServersWithRetry(List<VpnServer> servers, int retryCount) throws ResultEmitter, NoServerException {
        if (servers == null || servers.size() == 0) {
            throw new NoServerException();
        }
        int total = servers.size();
        // A fresh pool of ten threads and a fresh worker thread per round; both are shut down in
        // shutdownThreads before any retry.
        ExecutorService executor = Executors.newFixedThreadPool(10);
        CompletionService<ConnectionState> completion = new ExecutorCompletionService<>(executor);
        HandlerThread worker = new HandlerThread("core-service-testing");
        worker.start();
        Handler workerHandler = new Handler(worker.getLooper());
        // First-round starting progress; with 3 servers it is 50/3=16 by integer division, and
        // with more than 50 servers it is 0.
        if (retryCount == 0) {
            updateProgress(2,
                    ErrorCodes.codeUnknown, 50 / total);
        }
        dispatchTests(workerHandler, executor, completion, servers);
        VpnServer server = collectBestResult(executor, completion, total, retryCount > 0);
        shutdownThreads(worker, executor);
        if (server == null) {
            // A ResultEmitter thrown by a deeper retry passes up through this call unchanged.
            if (retryCount <= 2) {
                Log.e(TAG, "testingV3: retry testingV3 " + (retryCount + 1));
                try {
                    Thread.sleep(1000);
                    server = testServersWithRetry(servers, retryCount + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                throw new ResultEmitter();
            }
        }
        Log.e(TAG, "best = " + ((server != null ? server.getName() : " null")) + ", retryCount:" + retryCount);
        return server;
    }

    /**
     * Stops everything a start created and nulls each field, so a second call does nothing more;
     * runs before each start, on stop and on destroy.
     */
    private void releaseResources() {
        if (relayThread != null) {
            relayThread.stopProtect();
            relayThread = null;
        }
        if (udpRelayThread != null) {
            udpRelayThread.stopTraffic();
            udpRelayThread = null;
        }
        if (localProcess != null) {
            localProcess.stop();
            localProcess = null;
        }
        if (tunProcess != null) {
            tunProcess.stop();
            tunProcess = null;
        }
        if (secondaryProcess != null) {
            secondaryProcess.stop();
            secondaryProcess = null;
        }
        // The descriptor is nulled in finally, so a failing close does not leave a stale reference
        // that establishTun would later reuse.
        if (tunDescriptor != null) {
            try {
                tunDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                tunDescriptor = null;
            }
        }
        // Timers are cleared but counterManager itself is kept, since it is built once in
        // onCreate.
        if (counterManager != null) {
            counterManager.cancelRemainingTimer();
            counterManager.cancelDisconnectTimer();
            counterManager.clearConnectedAdUnit();
        }
    }

    /**
     * Tries establish four times (i = 1..4), calling VpnService.prepare and sleeping 1, 2, 3 and 4
     * seconds between attempts, at most 10 seconds of waiting.
     */
    private int establishTun(VpnService.Builder builder) throws VpnEstablishException, VpnNotPermittedException {
        if (builder == null) {
            throw new VpnNotPermittedException();
        }
        Exception err = null;
        for (int i = 1; i < 5; i++) {
            try {
                tunDescriptor = builder.establish();
                // A later attempt that returns null without throwing clears the earlier error, so
                // the final exception type reflects only the last attempt.
                err = null;
            } catch (Exception e) {
                e.printStackTrace();
                err = e;
            }
            if (tunDescriptor != null) {
                return tunDescriptor.getFd();
            }
            VpnService.prepare(this);
            try {
                Thread.sleep(1000 * i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The last attempt threw, so the failure is reported as VpnEstablishException; a null
        // result with no exception becomes VpnNotPermittedException.
        if (err != null) {
            throw new VpnEstablishException();
        } else {
            throw new VpnNotPermittedException();
        }
    }

    /**
     * Maps each getLevel value to its servers, keeping list order inside a bucket; levels 1, 3, 1
     * give {1: [a, c], 3: [b]}.
     */
    private HashMap<Integer, List<VpnServer>> groupByLatency(List<VpnServer> servers) {
        HashMap<Integer, List<VpnServer>> buckets = new HashMap<>();
        List<VpnServer> bucket;
        for (int i = 0; i < servers.size(); i++) {
            VpnServer server = servers.get(i);
            int distance = server.getLevel();
            bucket = buckets.get(distance);
            if (bucket == null) {
                bucket = new ArrayList<>();
                buckets.put(distance, bucket);
            }
            bucket.add(server);
        }
        return buckets;
    }

    /**
     * Thread.interrupted clears the interrupt flag as it reads it, so a second check on the same
     * thread sees false unless interrupted again.
     */
    private boolean isTestingCancelled(ExecutorService executor) {
        if (Thread.interrupted()) {
            return true;
        }
        if (executor.isShutdown()) {
            return true;
        }
        return false;
    }

    /**
     * A non-null prepare result means VPN consent is missing: the service stops without the ad
     * intent and opens MainActivity with action 1 in a new task.
     */
    private boolean checkVpnPermission() {
        try {
            if (VpnService.prepare(this) != null) {
                LogUtils.logError(TAG, "vpn service need prepare");
                stopVpnService(false);
                Intent intent = new Intent(CoreService.this, MainActivity.class);
                intent.putExtra("key_extra_action", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextUtil.startActivity(this, intent);
                return false;
            }
        } catch (Exception e) {
            ToastUtils.showToast(getApplicationContext(),
                    "Your device does not support VPN Services.\nPlease make sure your VPN permission is ON in the system settings.");
            return false;
        }
        return true;
    }

    /**
     * Passes the tun descriptor to the tun process through the socket file sock_path in the app
     * files directory, which matches the --sock-path argument.
     */
    private boolean sendFdToSocket(int fd) {
        boolean sendFdSuccess = false;
        if (fd != -1) {
            for (int retry = 0; retry < 10; retry++) {
                try {
                    // Waits before each try with doubling delays 30, 60, 120 ms and so on up to
                    // 30<<9=15360 ms, about 30.7 s over all ten tries, giving the new process time
                    // to open the socket.
                    Thread.sleep(30 << retry);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int ret = JniHelper.sendFd(fd, new File(getFilesDir(), "sock_path").getAbsolutePath());
                // -1 from JniHelper.sendFd is the only value treated as failure.
                if (ret != -1) {
                    sendFdSuccess = true;
                    break;
                }
            }
        }
        if (sendFdSuccess) {
            LogUtils.logError(TAG, "send fd to sock path successfully");
        } else {
            LogUtils.logError(TAG, "send fd to sock path unsuccessfully");
        }
        return sendFdSuccess;
    }

    private void startLocalProcess() throws NetworkConfigException, ConfigException, IOException {
        if (currentServer == null) {
            throw new ConfigException();
        }
        String host = currentServer.getName();
        int port = currentServer.getPort();
        String password =currentServer.getPassword();
        String encrypt =currentServer.getCipher();
        // Empty host, password or cipher, or port 0, is a configuration error and no process is
        // started.
        if (TextUtils.isEmpty(host) || port == 0 || TextUtils.isEmpty(password) || TextUtils.isEmpty(encrypt)) {
            throw new ConfigException();
        }
        String token = ClientIdentifier.buildToken(this);
        String hash = ClientIdentifier.buildSignature(this);
        String dayCode = String.valueOf(ClientIdentifier.getDayCode());
        String deviceId = ClientIdentifier.getDeviceId(this);
        // Token and signature must both be present; the day code and device id are passed without
        // a check.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(hash)) {
            throw new NetworkConfigException();
        }

        String[] args = new String[]{
                getApplicationInfo().nativeLibraryDir + "/libccdsocks-local.so",
                "-V",
                "-u",
                "-b", "127.0.0.1",
                "-s", host,
                "-p", String.valueOf(port),
                "-l", String.valueOf(portAllocator.getPort()),
                "-k", password,
                "-m", encrypt,
                "-t", String.valueOf(600),
                "-x", token,
                "-y", hash,
                "-C", dayCode,
                "-I", deviceId,
                "-M", ClientIdentifier.getDigitCode(getApplicationContext())
        };
        if (TcpFastOpen.isTcpFastOpenEnabled()) {
            args = ArrayUtils.add(args, "--fast-open");
        }
        // On failure the guarded process bumps the port and stops the connection, the same as the
        // tun process does.
        GuardedProcess process = new GuardedProcess(this, args);
        process.start(() -> {
            portAllocator.increment();
            onStatusChanged(ErrorCodes.codeNetworkError, null);
        });
        localProcess = process;
    }

    /**
     * Groups servers by level and posts one bucket per level in ascending order, each 200 ms after
     * the previous one; levels [1, 3, 5] are submitted at 0, 200 and 400 ms.
     */
    private void dispatchTests(
            final Handler worker, final ExecutorService executor,
            final CompletionService<ConnectionState> taskCompletionService,
            final List<VpnServer> servers) {
        if (isTestingCancelled(executor)) {
            return;
        }
        HashMap<Integer, List<VpnServer>> buckets = groupByLatency(servers);
        ArrayList<Integer> distances = new ArrayList<>(buckets.keySet());
        Collections.sort(distances);
        int idx = 0;
        for (int distance : distances) {
            // Runs on the testing worker thread; if shutdownThreads quits that thread first,
            // buckets not yet posted never run.
            worker.postDelayed(()-> {
                List<VpnServer> subServers = buckets.get(distance);
                submitTests(executor, taskCompletionService, subServers);
                }, idx * 200);
            idx++;
        }
    }

    /**
     * Runs the whole connect sequence on the operator thread; each failure is reported through
     * onStatusChanged, which queues a stop.
     */
    private void startVpn(List<VpnServer> servers) {
        operatorHandler.post(() -> {
            LogUtils.logError(TAG, "startCoreService vpn");
            connectionManager.cancelLimitNotification();
            connectionManager.startForegroundNotification();
            // Foreground notification is started before the permission check so it is up even when
            // the start ends early.
            if (!checkVpnPermission()) {
                updateProgress(1, ErrorCodes.codeUnknown, 0);
                return;
            }
            // A start is ignored unless the state is disconnected; a stop queued ahead by
            // onStartCommand has already run at this point.
            if (!StateChecks.isDisconnected(getConnectionState().getState())) {
                return;
            }
            updateProgress(2, ErrorCodes.codeUnknown, 0);
            // Clears anything left from an earlier attempt before new processes are created.
            releaseResources();
            try {
                currentServer = testServersWithRetry(servers, 0);
                updateProgress(2, ErrorCodes.codeUnknown, 100);
            } catch (NoServerException e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeServerError, null);
                return;
            } catch (ResultEmitter e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeCancelled, null);
                return;
            }
            // If the state is no longer testing after the probe rounds, the start is abandoned
            // before any relay or process is created.
            if (!StateChecks.isTesting(getConnectionState().getState())) {
                return;
            }
            updateProgress(3, ErrorCodes.codeUnknown, 0);
            // Relays are started before the processes; RelayThread reports to this service as its
            // StatusListener.
            relayThread = new RelayThread(CoreService.this, CoreService.this);
            relayThread.start();
            udpRelayThread = new UdpRelayThread(CoreService.this, null);
            udpRelayThread.start();
            try {
                // Local proxy first, then tun, since the tun process connects to the proxy's port.
                startLocalProcess();
                setupTun();
            } catch (ConfigException e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeStarting, null);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeStopping, null);
                return;
            } catch (NetworkConfigException e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeDisconnected, null);
                return;
            } catch (VpnEstablishException e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeFailed, null);
                return;
            } catch (VpnNotPermittedException e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeTimeout, null);
                return;
            } catch (VpnSetupException e) {
                e.printStackTrace();
                onStatusChanged(ErrorCodes.codeAuthFailed, null);
                return;
            }
            // State must have moved to connecting by now, otherwise the start ends here without
            // the connected steps.
            if (!StateChecks.isConnecting(getConnectionState().getState())) {
                return;
            }
            if (currentServer != null) {
                counterManager.setConnectedAdUnit(currentServer.getAdUnit());
            }
            notifyEvent(300, currentServer != null ? currentServer.getRegionCode() : "", currentServer != null ? currentServer.getName() : "");
            try {
                // Two-second pause on the operator thread before the connected state is reported;
                // a stop posted meanwhile waits until this task ends.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            updateProgress(4, ErrorCodes.codeUnknown, 0);
            counterManager.startRemainingTimer();
            // On success the app's launch intent is opened with action 2.
            PackageManager pm = getPackageManager();
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(AppInfo.getInstance().getAppId());
                intent.putExtra("key_extra_action", 2);
                startActivity(intent);
            }
        });
    }

    public void requestStop(boolean showAd) {
        stopVpnService(showAd);
    }

    /**
     * Stops only when the current state is connected; otherwise the call does nothing.
     */
    public void stopIfConnected(boolean showAd) {
        if (StateChecks.isConnected(getConnectionState().getState())) {
            stopVpnService(showAd);
        }
    }

    /**
     * Each add and remove pair registers with the same broadcaster: state with listenerManager,
     * traffic with notifier, counter with stateManager.
     */
    public void addStateListener(ICoreServiceConnectedCallback listener) {
        listenerManager.registerCallback(listener);
    }

    public void addTrafficListener(ICoreServiceConnectedEventCallback listener) {
        notifier.registerCallback(listener);
    }

    public void addCounterListener(ICoreServiceStateCallback listener) {
        stateManager.registerCallback(listener);
    }

    /**
     * Every failure report, from the guarded processes, relays or startVpn, becomes a stop without
     * the ad intent carrying the given error.
     */
    @Override
    public void onStatusChanged(int error, String detailedMsg) {
        LogUtils.logError(TAG, "on error");
        stopVpn(error, false);
    }

    public void updateProgress(int state, int error, int progress) {
        stateManager.updateState(state, error, progress);
    }

    public long getConnectedDuration() {
        return stateManager.getElapsedTime();
    }

    public VpnServer getCurrentServer() {
        return currentServer;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public ConnectStatus getConnectionState() {
        return stateManager.getState();
    }

    public VpnViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The system's VpnService bind action goes to the base class, coreServiceAction returns the
     * callback binder, and any other action or null intent gets no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (TextUtils.equals(VpnService.SERVICE_INTERFACE, action)) {
            return super.onBind(intent);
        } else if (TextUtils.equals(ServiceActions.coreServiceAction, action)) {
            return binderHolder.getCallbacks();
        } else {
            return null;
        }

    }

    /**
     * Creates the notification channels on Android O and later, then the operator thread and all
     * helper objects that the other methods use without null checks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> notificationChannels = new ArrayList<>();
            NotificationChannel infoChannel = new NotificationChannel("channel_info", "VPN Info", NotificationManager.IMPORTANCE_LOW);
            notificationChannels.add(infoChannel);
            NotificationChannel importantChannel =  new NotificationChannel("channel_important", "Important", NotificationManager.IMPORTANCE_HIGH);
            notificationChannels.add(importantChannel);
            notificationManager.createNotificationChannels(notificationChannels);
        }
        operatorThread = new HandlerThread("core-service-operator");
        operatorThread.start();
        operatorHandler = new Handler(operatorThread.getLooper());
        viewModel = new VpnViewModel(getApplication());
        portAllocator = new PortCounter();
        stateManager = new TrafficBroadcaster(this);
        listenerManager = new ProxyBroadcaster(this);
        notifier = new StateBroadcaster(this);
        binderHolder = new CallbackBridge(CoreService.this);
        connectionManager = new ConnectionManager(CoreService.this);
        counterManager = new ConnectionTimers(this);
    }

    /**
     * Resources are released directly on the calling thread, then the operator thread is quit,
     * dropping stop or start tasks still queued.
     */
    @Override
    public void onDestroy() {
        releaseResources();
        operatorThread.quit();
        super.onDestroy();
    }

    /**
     * Called when the system revokes VPN rights; it stops with the ad intent like an explicit stop
     * request.
     */
    @Override
    public void onRevoke() {
        LogUtils.logError(TAG, "on revoke");
        // Vpn is being revoked
        stopVpnService(true);
    }

    /**
     * Dispatches on the extra_key_method value; unknown values and null intents are ignored, and
     * the service never asks to be restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getStringExtra("extra_key_method");
            if (TextUtils.equals(action, "extra_value_method_start")) {
                // A start while connected first queues a stop; both go to the operator queue, so
                // the stop completes before the new start checks the state.
                if (StateChecks.isConnected(getConnectionState().getState())) {
                    stopVpnService(false);
                }
                List<VpnServer> servers = intent.getParcelableArrayListExtra("extra_key_vpn_server_list");
                startVpn(servers);
            } else if (TextUtils.equals(action, "extra_value_method_stop")) {
                stopVpnService(true);
            } else if (TextUtils.equals(action, "extra_value_method_update_counter")) {
                int counterTime = intent.getIntExtra("extra_key_update_counter_time", 0);
                // Extra time is added only when it is positive and the connection is up; 0, the
                // default for a missing extra, is ignored.
                if (counterTime > 0 && StateChecks.isConnected(getConnectionState().getState()) && counterManager != null) {
                    counterManager.addRemainingTime(counterTime);
                }
            } else if (TextUtils.equals(action, "extra_value_method_disconnect_counter")) {
                if (StateChecks.isConnected(getConnectionState().getState()) && counterManager != null) {
                    counterManager.startDisconnectTimer();
                }
            }
        }
        return START_NOT_STICKY;
    }

    public void removeStateListener(ICoreServiceConnectedCallback listener) {
        listenerManager.unregisterCallback(listener);
    }

    public void removeTrafficListener(ICoreServiceConnectedEventCallback listener) {
        notifier.unregisterCallback(listener);
    }

    public void removeCounterListener(ICoreServiceStateCallback listener) {
        stateManager.unregisterCallback(listener);
    }

    /**
     * Single-argument form resets the notifier state to the given event; stopVpn uses it with -1.
     */
    public void notifyEvent(int event) {
        notifier.resetState(event);
    }


    public void notifyEvent(int event, String node, String address) {
        notifier.updateState(event, node, address);
    }

    /**
     * Probe run on a pool thread for one server; its ConnectionState is read by collectBestResult.
     */
    private class ServerTestTask implements Callable<ConnectionState> {
        private VpnServer server;

        public ServerTestTask(VpnServer server) {
            this.server = server;
        }

        @Override
        public ConnectionState call() {
            return LatencyProber.measure(server, 8000, 6000);
        }
    }
}
