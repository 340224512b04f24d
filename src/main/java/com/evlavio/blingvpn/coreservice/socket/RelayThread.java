/*
 * Serves descriptor-protect requests over a filesystem-namespace local socket at "protect_path" in
 * the service's files directory. run blocks in the accept loop on this thread and hands each
 * connection to a pool of four workers. A worker reads one byte to receive the attached
 * descriptor, passes its integer to service.protect, and replies 0 on success or 1 on failure. An
 * accept error rebinds the socket unless the thread is stopping. A bind error stops the thread and
 * reports PROTECT_BIND_ERROR to the listener.
 */
package com.evlavio.blingvpn.coreservice.socket;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import app.util.LogUtils;

import cloud.freevpn.core.JniHelper;

import com.evlavio.blingvpn.coreservice.CoreService;
import com.evlavio.blingvpn.coreservice.listener.StatusListener;
import com.evlavio.blingvpn.state.VpnStatus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RelayThread extends Thread {

    private File protectFile = null;
    private ExecutorService executor = null;
    private StatusListener errorCallback = null;
    private volatile CoreService service = null;
    /**
     * Volatile because stopProtect changes running and serverSocket from a thread other than the
     * accept loop.
     */
    private volatile boolean running = true;
    private volatile LocalServerSocket serverSocket = null;

    public RelayThread(CoreService service, StatusListener errorCallback) {
        this.service = service;
        this.errorCallback = errorCallback;
        this.protectFile = new File(service.getFilesDir(), "protect_path");
        this.executor = Executors.newFixedThreadPool(4);
    }

    /**
     * Closing makes a blocked accept throw. The field is cleared even if close fails, so later
     * calls return at once.
     */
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

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        InputStream input = null;
                        OutputStream output = null;

                        try {
                            input = socket.getInputStream();
                            output = socket.getOutputStream();

                            // The one-byte read is what receives the descriptors sent with it;
                            // ancillary descriptors are only available after a read.
                            input.read();

                            FileDescriptor[] fds = socket.getAncillaryFileDescriptors();
                            if (fds != null && fds.length != 0) {

                                // The descriptor's integer comes from the hidden getInt$ method,
                                // because service.protect takes an int. If no descriptor was
                                // attached, no reply is written and the socket is simply closed.
                                java.lang.reflect.Method getInt = FileDescriptor.class.getDeclaredMethod("getInt$");
                                int fd = (Integer) getInt.invoke(fds[0]);
                                boolean status = service.protect(fd);
                                JniHelper.close(fd);

                                if (status) {
                                    output.write(0);
                                } else {
                                    output.write(1);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logErrorWithThrowable("VPNThread", "error when protect socket", e);
                            e.printStackTrace();
                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (output != null) {
                                try {
                                    output.close();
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
                    }
                });
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("VPNThread", "error when accept socket", e);
                e.printStackTrace();

                // stopRunning clears running before closing the socket. The exception from the
                // interrupted accept therefore ends the loop here instead of rebinding.
                if (!running) {
                    return;
                }

                rebindServerSocket();
            }
        }
    }

    private void stopRunning() {
        running = false;
        closeServerSocket();
        // shutdown refuses new tasks but lets workers already running finish their reply.
        executor.shutdown();
    }

    private void bindServerSocket() {
        //listen for protect
        protectFile.delete();

        try {
            LocalSocket socket = new LocalSocket();
            socket.bind(new LocalSocketAddress(protectFile.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));

            serverSocket = new LocalServerSocket(socket.getFileDescriptor());
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable("VPNThread", "unable to bind", e);
            e.printStackTrace();
            // After a failure, running is false and serverSocket is null. The accept loop
            // therefore exits without calling accept, both on the first bind and on a rebind.
            reportFailure();
        }
    }

    private void reportFailure() {
        stopRunning();
        if (errorCallback != null) {
            errorCallback.onStatusChanged(VpnStatus.PROTECT_BIND_ERROR, null);
        }
    }

    private void rebindServerSocket() {
        closeServerSocket();
        bindServerSocket();
    }

    public void stopProtect() {
        stopRunning();
    }

    @Override
    public void run() {
        acceptLoop();
    }
}
