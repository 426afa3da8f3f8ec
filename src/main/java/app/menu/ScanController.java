/*
 * Searches the device's Wi-Fi /24 network for registers: run derives the prefix and hands each of
 * hosts 1 to 254 to a pool of 32 threads, and probe tries a TCP connection, then asks
 * RegisterClient for the status and reads "model" and "serial" from its JSON. Each register found
 * is posted to the UI thread as a SearchEntry and recorded in lastEntry; when the pool ends, a
 * SearchCompleteTask carrying that last entry is posted, or a SyncErrorTask if no Wi-Fi address is
 * known.
 */
package app.menu;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Probes every host of the device's own Wi-Fi /24 network on the register's HTTP port, off the UI
 * thread, and asks each host that accepts a connection for its status.
 */
public class ScanController implements Runnable {
    public static final int PORT = 80;
    /**
     * A host that does not accept the connection within this many milliseconds is skipped.
     */
    public static final int CONNECT_TIMEOUT_MS = 300;

    public final HostState state;
    public final SearchListener listener;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by pool threads under this object's lock; holds only the most recent register found,
     * or null if none was.
     */
    public SearchEntry lastEntry = null;

    public ScanController(HostState state, SearchListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            String prefix = networkPrefix();
            ExecutorService pool = Executors.newFixedThreadPool(32);
            for (int host = 1; host < 255; host++) {
                final String address = prefix + host;
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        probe(address);
                    }
                });
            }
            pool.shutdown();
            // Waits up to five minutes for the probes; on interruption the flag is restored and
            // the completion task is still posted.
            pool.awaitTermination(5, TimeUnit.MINUTES);
        } catch (IOException e) {
            uiHandler.post(new SyncErrorTask(this, e));
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        uiHandler.post(new SearchCompleteTask(new DevicePair(listener, lastEntry)));
    }

    /** The first three parts of the Wi-Fi IPv4 address, with the trailing dot. */
    public String networkPrefix() throws IOException {
        WifiManager wifi = (WifiManager) state.host.operations.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            throw new IOException("No Wi-Fi address");
        }
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + ".";
    }

    public void probe(String address) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            return;
        }
        RegisterClient client = new RegisterClient(state.host.operations.getApplicationContext(), address);
        String status = client.fetchStatus();
        if (status.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(status);
            SearchEntry entry = new SearchEntry(listener, new KsaDeviceInfo(address, json.getString("model"), json.getString("serial")));
            synchronized (this) {
                lastEntry = entry;
            }
            uiHandler.post(entry);
        } catch (JSONException e) {
            // a host that answers without model and serial is no register
        }
    }
}
