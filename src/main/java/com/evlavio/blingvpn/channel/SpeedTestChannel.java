/*
 * Measures latency to a list of VPN servers sent from Flutter as JSON and reports the outcomes as
 * analytics events. The connectSpeedTest call parses the request on its own thread. runSpeedTest
 * then groups the servers by level and posts one submission batch per level to a HandlerThread,
 * 200 ms apart. Probes run on a ten-thread pool through a completion service, and the calling
 * thread blocks until one result per server has been taken. Afterwards the pool and the handler
 * thread are shut down, results are tracked on the UI thread, and Flutter gets true, or an error
 * with an empty code when parsing fails or no server was given.
 */
package com.evlavio.blingvpn.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.ThreadUtils;

import com.qualatra.ad.params.InfoParams;
import com.google.gson.GsonBuilder;
import com.evlavio.blingvpn.exception.NoServerException;
import com.evlavio.blingvpn.exception.ResultEmitter;
import com.evlavio.blingvpn.probe.EventTracker;
import com.evlavio.blingvpn.probe.LatencyProber;
import com.evlavio.blingvpn.model.ConnectionState;
import com.evlavio.blingvpn.model.VpnServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class SpeedTestChannel extends BaseChannel {
    private static final String TAG = SpeedTestChannel.class.getSimpleName();

    public SpeedTestChannel(BinaryMessenger flutterEngine, String channelName, Activity activity) {
        super(flutterEngine, channelName, activity);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (TextUtils.equals(call.method, "connectSpeedTest")) {
            String detail = call.argument("detail");
            // Runs on a separate thread because runSpeedTest blocks until every probe finishes;
            // each reply is posted back to the UI thread, where Flutter expects results to be
            // delivered.
            new Thread(() -> {
                SpeedTestRequest speedTestRequest = null;
                try {
                    // Any parse failure is swallowed and leaves the request null, which is
                    // answered as an error below.
                    speedTestRequest = new GsonBuilder().serializeNulls().create().fromJson(detail, SpeedTestRequest.class);
                } catch (Exception  ex) {
                    ex.printStackTrace();
                }

                if (speedTestRequest == null) {
                    ThreadUtils.runOnUiThread(() -> {
                        result.error("", null, null);
                    });
                } else {
                    LogUtils.logInfo(TAG, "ConnectSpeedTestChannel@" + (speedTestRequest.vpnServers == null ? 0 : speedTestRequest.vpnServers.size())  );

                    try {
                        runSpeedTest(speedTestRequest.vpnServers);
                        ThreadUtils.runOnUiThread(() -> {
                            result.success(true);
                        });
                    } catch (ResultEmitter | NoServerException ex) {
                        ex.printStackTrace();
                        ThreadUtils.runOnUiThread(() -> {
                            result.error("", null, null);
                        });
                    }
                }

            }, "connect_speed_thread").start();
        } else if (TextUtils.equals(call.method, "networkAvailable")) {
            result.success(NetworkUtils.isNetworkConnected(getContext()));
        }
    }

    private class SpeedTestTask implements Callable<ConnectionState> {
        private VpnServer node;

        public SpeedTestTask(VpnServer node) {
            this.node = node;
        }

        @Override
        public ConnectionState call() {
            // Passes the server with two fixed numeric arguments to LatencyProber; the returned
            // state supplies the server, the success flag and the latency read later.
            return LatencyProber.measure(node,8000,6000);
        }
    }

    /**
     * Buckets servers by getLevel and keeps input order inside each bucket; for example, servers
     * a, b, c with levels 2, 1, 2 give {1:[b], 2:[a,c]}.
     */
    private HashMap<Integer, List<VpnServer>> groupByLevel(List<VpnServer> nodes) {
        HashMap<Integer, List<VpnServer>> lists = new HashMap<>();
        List<VpnServer> levelNodes = null;
        for(int idx=0;idx< nodes.size(); idx++) {
            VpnServer node = nodes.get(idx);
            int level = node.getLevel();
            levelNodes = lists.get(level);
            if (levelNodes == null) {
                levelNodes = new ArrayList<>();
                lists.put(level, levelNodes);
            }
            levelNodes.add(node);
        }
        return lists;
    }

    private boolean isCancelled(ExecutorService service) {
        // Thread.interrupted also clears the calling thread's interrupt flag, so a second check on
        // the same thread returns false for that cause.
        if (Thread.interrupted()) {
            return true;
        }
        if (service.isShutdown()) {
            return true;
        }
        return false;
    }

    /**
     * Tracks one connect_speed_result event per result that has a server, then one
     * connect_available_result summary; for example, three results with two successes track
     * available 2 and true.
     */
    private void reportSpeedResults(List<ConnectionState> results) {
        if (results == null || results.size() <= 0) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int available = 0;
                for (ConnectionState result : results) {
                    if (result == null) {
                        continue;
                    }
                    VpnServer node = result.getServer();
                    if (node == null) {
                        continue;
                    }
                    // Any failed probe is reported as a timeout, whatever made it fail.
                    boolean isTimeout = !result.isSuccess() ;
                    if (!isTimeout) {
                        available++;
                    }
                    HashMap<String, Object> speedParameters = InfoParams.buildNetworkParams(
                            node.getIp(),
                            node.getName(),
                            (int) result.getLatency(),
                            isTimeout
                    );
                    EventTracker.getInstance().track("connect_speed_result", speedParameters);
                }

                HashMap<String, Object> availParameters = InfoParams.buildStatusParams(available > 0, available);
                EventTracker.getInstance().track("connect_available_result", availParameters);
            }
        });
    }

    private void scheduleTests(Handler handler, ExecutorService service, CompletionService<ConnectionState> completionService, List<VpnServer> nodes) {

        if (isCancelled(service)) {
            return;
        }

        HashMap<Integer, List<VpnServer>> map = groupByLevel(nodes);
        // Levels are sorted ascending so the lowest level is submitted first; for example, levels
        // {3,1,5} post level 1 at 0 ms, level 3 at 200 ms and level 5 at 400 ms.
        ArrayList<Integer> list = new ArrayList<>(map.keySet());
        Collections.sort(list);

        int idx = 0;
        for (int level : list) {
            // The map is captured by the lambda and read later on the handler thread, after this
            // method has returned.
            handler.postDelayed(() -> {
                List<VpnServer> levelNodes = map.get(level);
                submitProbes(service, completionService, levelNodes);
            }, idx * 200);
            idx++;
        }
    }

    private void submitProbes(ExecutorService service, CompletionService<ConnectionState> completionService, List<VpnServer> nodes) {

        // Stops submitting once the pool is shut down or the thread is interrupted, and also on
        // rejection, which the pool raises after shutdownNow.
        for (VpnServer node : nodes) {
            if (isCancelled(service)) {
                break;
            }
            try {
                completionService.submit(new SpeedTestTask(node));
            } catch (RejectedExecutionException ex) {
                ex.printStackTrace();
                break;
            }
        }
    }

    private List<ConnectionState> collectResults(ExecutorService service, CompletionService<ConnectionState> completionService, int count) {
        List<ConnectionState> results = new ArrayList<>();

        try {
            if (isCancelled(service)) {
                return results;
            }
            // Takes exactly count futures and blocks on each until some probe completes, so
            // results arrive in completion order rather than input order; an interrupt or a failed
            // probe ends the loop and returns what was gathered so far.
            for (int i = 0; i < count; i++) {
                Future<ConnectionState> future = completionService.take();
                ConnectionState r = future.get();
                if (r != null) {
                    results.add(r);
                    System.out.println(TAG + ": " + "i:" + i + "," + r.getLatency() + "," + r.getServer().getIp() + ", " +r.getServer().getName());
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (ExecutionException er) {
            er.printStackTrace();
        }

        return results;
    }

    private void shutdownTesting(HandlerThread thread, ExecutorService service) {

        try {
            // quit drops batch posts that have not run yet and shutdownNow interrupts probes still
            // running; both are needed because each run creates its own pool and handler thread.
            thread.quit();
            service.shutdownNow();
        } catch (SecurityException ex) {
           ex.printStackTrace();
        }
    }

    private void runSpeedTest(List<VpnServer> nodes) throws ResultEmitter, NoServerException {

        // An empty or null list throws NoServerException, which onMethodCall turns into an error
        // reply.
        if (nodes == null || nodes.size() == 0) {
            throw new NoServerException();
        }

        int count = nodes.size();

        // At most ten probes run at once; further submissions wait in the pool's queue.
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        CompletionService<ConnectionState> completionService = new ExecutorCompletionService<>(executorService);

        HandlerThread thread = new HandlerThread("connect-speed-testing");
        thread.start();

        Handler handler = new Handler(thread.getLooper());

        // 按级别分批延迟提交测速任务
        scheduleTests(handler, executorService, completionService, nodes);

        // 收集测速结果
        List<ConnectionState> results = collectResults(executorService, completionService, count);

        // 不能重用，需释放资源
        shutdownTesting(thread, executorService);

        // 上报结果
        reportSpeedResults(results);
    }

}
