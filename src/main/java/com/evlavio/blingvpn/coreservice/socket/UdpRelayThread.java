/*
 * Receives traffic counter reports on a filesystem-namespace local socket and posts derived
 * figures to the view model. The accept loop runs on this thread, and reports are handled by a
 * single-worker executor. Handlers therefore run one after another and never overlap on
 * trafficStats and lastSampleTime. Accept errors lead to a rebind unless stopTraffic has been
 * called. A bind failure stops the thread and reports TRAFFIC_BIND_ERROR.
 */
package com.evlavio.blingvpn.coreservice.socket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemClock;

import app.util.LogUtils;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.listener.StatusListener;
import com.evlavio.blingvpn.viewmodel.VpnViewModel;
import com.evlavio.blingvpn.model.ByteCounter;
import com.evlavio.blingvpn.state.VpnStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on the filesystem socket "stat_path" in the files directory. Each connection delivers
 * one 16-byte report of two cumulative counters, which is turned into per-second rates and pushed
 * to the VpnViewModel.
 */
public class UdpRelayThread extends Thread {

    private volatile VpnViewModel viewModel;
    private File statFile;
    private volatile boolean running = true;
    private volatile LocalServerSocket serverSocket = null;
    private StatusListener errorCallback;
    private ExecutorService executor;

    /**
     * Hold the totals and time of the last accepted sample. Both start at zero, so the first rate
     * is the whole total divided by the milliseconds since boot.
     */
    private ByteCounter trafficStats = new ByteCounter();
    private long lastSampleTime = 0L;

    public UdpRelayThread(CoreService service, StatusListener errorCallback) {
        this.viewModel = service.getViewModel();
        this.errorCallback = errorCallback;
        this.statFile = new File(service.getFilesDir(), "stat_path");
        this.executor = Executors.newFixedThreadPool(1);
    }

    private void closeServerSocket() {
        if (serverSocket == null) {
            return;
        }

        try {
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            serverSocket = null;
        }
    }

    private void acceptLoop() {
        bindServerSocket();
        while (running) {
            try {
                LocalSocket socket = serverSocket.accept();
                executor.execute(() -> {
                    InputStream input = null;
                    try {
                        input = socket.getInputStream();
                        byte[] buffer = new byte[16];

                        // One read must return all 16 bytes. A shorter read throws, and the report
                        // is logged and dropped.
                        if (input.read(buffer) != 16) {
                            throw new IOException("unexpected traffic stat length");
                        }

                        // Two little-endian 64-bit totals: transmitted at offset 0, received at
                        // offset 8.
                        ByteBuffer stat = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);

                        long txTotal = stat.getLong(0);
                        long rxTotal = stat.getLong(8);

                        long now = SystemClock.elapsedRealtime();
                        // Reports arriving within a second of the last accepted sample are
                        // discarded without storing their totals, so the next rate spans the whole
                        // gap. For example, tx rising from 10,000 to 60,000 over 2,000 ms gives
                        // (50,000 × 1000) / 2,000 = 25,000 per second.
                        if (now - lastSampleTime > 1000) {
                            trafficStats.setTxBytes((txTotal - trafficStats.getTxTotal()) * 1000 / (now - lastSampleTime));
                            trafficStats.setRxBytes((rxTotal - trafficStats.getRxTotal()) * 1000 / (now - lastSampleTime));
                            trafficStats.setTxTotal(txTotal);
                            trafficStats.setRxTotal(rxTotal);
                            // The time is read again here, so the next interval starts slightly
                            // after the now used for this rate.
                            lastSampleTime = SystemClock.elapsedRealtime();

                            viewModel.postTraffic(trafficStats);
                        }
                    } catch (Exception e) {
                        LogUtils.logErrorWithThrowable("TrafficThread", "error when receive traffic stat", e);
                        e.printStackTrace();
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("TrafficThread", "error when accept socket", e);
                e.printStackTrace();

                if (!running) {
                    return;
                }
                rebindServerSocket();
            }
        }
    }

    private void stopRunning() {
        // running is cleared before the socket closes, so the failing accept returns rather than
        // rebinds. shutdown lets a handler already running finish.
        running = false;
        closeServerSocket();
        executor.shutdown();
    }

    private void bindServerSocket() {
        //listen for traffic stat
        statFile.delete();

        LocalSocket socket = null;
        try {
            socket = new LocalSocket();
            socket.bind(new LocalSocketAddress(statFile.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));

            serverSocket = new LocalServerSocket(socket.getFileDescriptor());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("TrafficThread", "unable to bind", e);
            e.printStackTrace();
            // Closes the half-set-up socket before reporting, so its descriptor is not left open.
            // reportFailure then clears running, which ends the accept loop.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            reportFailure();
        }
    }

    private void reportFailure() {
        stopRunning();
        if (errorCallback != null) {
            errorCallback.onStatusChanged(VpnStatus.TRAFFIC_BIND_ERROR, null);
        }
    }

    private void rebindServerSocket() {
        closeServerSocket();
        bindServerSocket();
    }

    public void stopTraffic() {
        stopRunning();
    }

    @Override
    public void run() {
        acceptLoop();
    }
}
