package app.menu;

/**
 * Hands one found register to the listener on the UI thread.
 */
public class SearchEntry implements Runnable {
    public final SearchListener listener;
    public final KsaDeviceInfo info;

    public SearchEntry(SearchListener listener, KsaDeviceInfo info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        listener.onFound(info);
    }
}
