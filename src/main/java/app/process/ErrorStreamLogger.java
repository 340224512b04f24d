/*
 * Background thread that reads a child process's error stream line by line into the error log, so
 * the stream keeps being read while the process runs.
 */
package app.process;

import app.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ErrorStreamLogger extends Thread {
    private InputStream stream = null;
    private String tag = null;

    public ErrorStreamLogger(InputStream _stream, String _tag) {
        stream = _stream;
        tag = _tag;
    }

    /**
     * Loops until readLine returns null at end of stream or throws; the stream is closed in either
     * case. Lines reach the log only while LogUtils debugging is on.
     */
    @Override
    public void run() {
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        try {
            while ((line = br.readLine()) != null) {
                LogUtils.logError(tag, "error stream line: " + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
