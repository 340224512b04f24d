/*
 * Runs a command as a child process in the app's files directory and launches it again on a guard
 * thread each time it exits, until stop is called or a run lasts under one second. start blocks on
 * a semaphore until the first launch succeeds or fails, so a launch error reaches the caller as an
 * IOException. Each launch gets two logger threads for its output. stop sets the shared flag,
 * interrupts the guard thread, destroys the current child and then waits for the guard thread to
 * end.
 */
package app.process;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import app.util.LogUtils;

import cloud.freevpn.core.JniHelper;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class GuardedProcess {

    private Context appContext = null;
    private String[] command = null;
    /**
     * Volatile because the guard thread writes these fields while start and stop read them from
     * the caller's thread.
     */
    private volatile Thread guardThread = null;
    private volatile Process process = null;
    private volatile boolean stopRequested = false;
    private volatile IOException startException = null;

    public GuardedProcess(Context _appContext, String[] _command) {
        appContext = _appContext.getApplicationContext();
        command = _command;
    }

    /**
     * Does nothing until a child has been launched. Below API 24 the JniHelper calls run first and
     * any error from them is only printed, after which destroy always runs.
     */
    private void destroyProcess() {
        if (null == process) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                JniHelper.sigtermCompat(process);
                JniHelper.waitForCompat(process, 500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        process.destroy();
    }

    public void stop() {
        stopRequested = true;
        if (null != guardThread) {
            // Wakes the guard thread out of waitFor; its interrupt handler also destroys the
            // child.
            guardThread.interrupt();
        }
        destroyProcess();
        try {
            if (null != guardThread) {
                // Blocks until the guard thread has finished, so it cannot launch another child
                // after stop returns.
                guardThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public GuardedProcess start(final StopListener _stopListener) throws IOException {
        // released by the guard thread once the process has started or the thread ends
        final Semaphore sema = new Semaphore(1);
        try {
            // Takes the only permit, so the second acquire below blocks until the guard thread
            // releases.
            sema.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared so that an error left from an earlier start is not thrown again.
        startException = null;
        guardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime;
                try {
                    while (!stopRequested) {
                        LogUtils.logInfo("GuardedProcess", "startCoreService process");
                        startTime = SystemClock.elapsedRealtime();
                        // Standard error is merged into standard output, so the input stream
                        // logger receives all output and the error stream reaches end of stream at
                        // once.
                        process = new ProcessBuilder(command)
                                .redirectErrorStream(true)
                                .directory(appContext.getFilesDir())
                                .start();
                        InputStreamLogger isl = new InputStreamLogger(process.getInputStream(), "GuardedProcess");
                        isl.start();
                        ErrorStreamLogger esl = new ErrorStreamLogger(process.getErrorStream(), "GuardedProcess");
                        esl.start();
                        // Unblocks start after the first launch; releases on later launches only
                        // add unused permits.
                        sema.release();
                        process.waitFor();
                        synchronized (this) {
                            // A run shorter than 1000 ms of elapsed real time ends the loop.
                            // Started at 5000 and exited at 5400 gives 400, so the flag is set and
                            // the listener is told. Exiting at 9000 instead gives 4000, and the
                            // child is launched again.
                            if (SystemClock.elapsedRealtime() - startTime < 1000) {
                                LogUtils.logInfo("GuardedProcess", "process exit too fast, stop guarded thread");
                                stopRequested = true;
                                if (null != _stopListener) {
                                    _stopListener.onExitTooFast();
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtils.logInfo("GuardedProcess", "thread interrupt, destroy process");
                    // Reached when stop interrupts waitFor; the child is destroyed from here as
                    // well as from stop.
                    destroyProcess();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.logError("GuardedProcess", "thread io exception");
                    // Stored for start to rethrow; the caller only sees it when it happens on the
                    // first launch, before start has returned.
                    startException = e;
                } finally {
                    // Also releases when the first launch throws, so start does not stay blocked.
                    sema.release();
                }
            }
        });
        guardThread.start();
        try {
            sema.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (null != startException) {
            throw startException;
        }
        return this;
    }
}
