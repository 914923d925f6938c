package com.belrevex.fastaccess.socketclient;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belrevex.fastaccess.socketclient.common.NofityCallback;
import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;
import com.belrevex.fataccess.socketcommon.vo.LoginData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Pay-notice socket client.
 *
 * Protocol: plain TCP, UTF-8, one JSON object (fastjson) per line, ended by '\n'.
 * - On connecting, the client sends one line: its LoginData
 *   {"uid":123,"accessToken":"...","channel":"...","channelUid":"...","productId":1}.
 * - The server then sends one line per paid order, a ChargeOrder
 *   {"orderId":"...","channel":"..."}; each is handed to the NofityCallback. Blank lines are skipped.
 * - Nothing else is sent either way. When the connection fails or is closed, the client connects
 *   again (and sends LoginData again) after the reconnect time, until stop() is called.
 */
public class HClient {

    private static final String TAG = "HClient";
    private final String host;
    private final int port;
    private final LoginData loginData;
    private final long reconnectMillis;
    private final NofityCallback callback;
    /**
     * volatile because stop() runs on a different thread from connect(), and both loops read these
     * fields.
     */
    private volatile boolean stop;
    private volatile Socket socket;

    public HClient(String host, int port, LoginData loginData, long reconnectMillis, NofityCallback callback) {
        this.host = host;
        this.port = port;
        this.loginData = loginData;
        this.reconnectMillis = reconnectMillis;
        this.callback = callback;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * Makes the client ready to connect.
     */
    public void doInit() {
        // Lets connect() run again after stop().
        stop = false;
    }

    /**
     * Connects and reads orders on the calling thread; returns only after stop().
     */
    public void connect() {
        while (!stop) {
            try {
                socket = new Socket(host, port);
                // stop() may have run while the constructor was blocked connecting. Its close()
                // then saw the previous socket. Breaking here still runs the finally block, which
                // closes this new socket.
                if (stop) {
                    break;
                }
                Log.i(TAG, "connected " + host + ":" + port);
                OutputStream out = socket.getOutputStream();
                // LoginData is sent first on every connection, reconnects included.
                out.write((JSON.toJSONString(loginData) + "\n").getBytes("UTF-8"));
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                // readLine() gives null when the server closes the connection. stop() closes the
                // socket, which makes readLine() throw. Either way the finally block runs.
                while (!stop && (line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    // A line that is not valid JSON, or a callback that throws, ends this
                    // connection through the catch, and a reconnect follows. The callback runs on
                    // this thread, so no further lines are read until it returns.
                    callback.callback(JSON.parseObject(line, ChargeOrder.class));
                }
            } catch (Exception e) {
                Log.w(TAG, "connection lost: " + e.getMessage());
            } finally {
                close();
            }
            // stop() sets the flag before it notifies on this same monitor. So either this check
            // sees the flag, or the wait ends at once.
            synchronized (this) {
                if (!stop) {
                    try {
                        // A value of 0 waits until stop(), so no reconnect happens. A negative
                        // value throws IllegalArgumentException out of connect().
                        wait(reconnectMillis);
                    } catch (InterruptedException e) {
                        // An interrupt ends connect() but leaves stop false.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Closes the connection; no reconnect follows.
     */
    public void stop() {
        // The flag comes first, so neither loop continues. close() then unblocks readLine(), and
        // the notify cuts the reconnect wait short.
        stop = true;
        close();
        synchronized (this) {
            notifyAll();
        }
    }

    private void close() {
        // Read once, because the connect() thread may replace the socket at any moment.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }
}
