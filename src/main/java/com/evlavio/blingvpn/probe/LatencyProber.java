/*
 * Probes a VPN server by opening a TCP connection and writing a 16-byte header derived from the
 * server password, then reports the result as a ConnectionState. measure validates the server and
 * builds the header with buildHandshake and fillRandom. It then connects with the given connect
 * and read timeouts, writes and flushes the header, and closes the socket. Success sets score 10
 * with start, end and latency; a validation failure or caught exception sets score 0.
 */
package com.evlavio.blingvpn.probe;

import android.text.TextUtils;

import com.evlavio.blingvpn.exception.ConfigException;
import com.evlavio.blingvpn.model.ConnectionState;
import com.evlavio.blingvpn.model.VpnServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

public class LatencyProber {

    public static ConnectionState measure(VpnServer server, int timeoutInMs, int socketTimeoutInMs) {

        ConnectionState state = new ConnectionState();
        state.setServer(server);
        state.setLatency(0);
        state.setScore(0);


        if (server == null) {
            state.setScore(0);
            state.setLatency(0);

            return state;
        }

        String host = server.getHost();
        int port = server.getPort();
        String pwd = server.getPassword();
        // The password needs at least 4 characters because buildHandshake XORs its first 4 bytes
        // into the header; shorter or empty values return score 0 without touching the network.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(pwd) || pwd.length() < 4) {
            state.setScore(0);
            state.setLatency(0);

            return state;
        }


        // The InetSocketAddress constructor tries to resolve the host name here, so lookup time
        // falls before timeStamp and is not measured; an unresolved host then fails in connect
        // with an IOException.
        InetSocketAddress addr = new InetSocketAddress(host, port);
        Socket s = new Socket();
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;


        // This first stamp times the failure paths: a failed connect reports how long the attempt
        // took, up to the connect timeout.
        long timeStamp = System.currentTimeMillis();

        try {
            byte[] header = buildHandshake(pwd);
            if (header == null || header.length < 16) {
                state.setScore(0);
                state.setLatency(System.currentTimeMillis() - timeStamp);

                return state;
            }


            s.connect(addr, timeoutInMs);
            s.setSoTimeout(socketTimeoutInMs);

            outputStream = new BufferedOutputStream(s.getOutputStream());
            inputStream = new BufferedInputStream(s.getInputStream(), 1024);


            // Restarting the clock after connect and stream setup keeps the TCP connect time out
            // of a successful measurement.
            timeStamp = System.currentTimeMillis();

            for (int i = 0; i < header.length; i++) {
                outputStream.write(header[i]);
            }
            outputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();

            state.setScore(0);
            state.setLatency(System.currentTimeMillis() - timeStamp);
            return state;
        } catch (ConfigException e) {
            e.printStackTrace();

            state.setScore(0);
            state.setLatency(System.currentTimeMillis() - timeStamp);
            return state;
        } catch (Exception e) {
            e.printStackTrace();

            state.setScore(0);
            state.setLatency(System.currentTimeMillis() - timeStamp);
            return state;
        } finally {
            // The finally block also runs on the early returns above, so the socket is closed even
            // when the method exits before connect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // measured latency includes closing the connection
        state.setStartTime(timeStamp);
        state.setEndTime(System.currentTimeMillis());
        state.setScore(10);
        state.setLatency(System.currentTimeMillis() - timeStamp);

        return state;
    }


    // 16-byte header: random block, random block XOR password, second random block, second block XOR password
    private static byte[] buildHandshake(String pwd) throws ConfigException {

        if (pwd == null) {
            throw new ConfigException();
        }

        // Example with password bytes p0..p3, front block r0..r3 and latter block q0..q3: the
        // header is r0..r3, r0^p0..r3^p3, q0..q3, q0^p0..q3^p3; password bytes after the fourth
        // are ignored.
        byte[] headerBuf = new byte[16];

        byte[] frontHalf = new byte[4];
        fillRandom(frontHalf);

        byte[] latterHalf = new byte[4];
        fillRandom(latterHalf);


        byte[] pwdBuf = null;
        try {
            pwdBuf = pwd.getBytes("US-ASCII");
            if (pwdBuf.length < 4) {
                throw new ConfigException();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new ConfigException();
        }


        // pos is 0, so the four ranges are fixed at 0-3, 4-7, 8-11 and 12-15, and each index
        // matches exactly one branch.
        int pos = 0;
        for (int i = 0; i < headerBuf.length; i++) {
            if (i >= pos && i < 4) {
                headerBuf[i] = frontHalf[i];
            }
            if (i >= pos + 4 && i < pos + 4 * 2) {
                headerBuf[i] = (byte) (frontHalf[i - 4] ^ pwdBuf[i - 4]);
            }
            if (i >= pos + 4 * 2 && i < pos + 4 * 3) {
                headerBuf[i] = latterHalf[i - 4 * 2];
            }
            if (i >= pos + 4 * 3 && i < pos + 4 * 4) {
                headerBuf[i] = (byte) (latterHalf[i - 4 * 3] ^ pwdBuf[i - 4 * 3]);
            }
        }


        return headerBuf;
    }


    private static void fillRandom(byte[] bytes) {
        Random random = new Random();
        random.nextBytes(bytes);
    }

}
