package app.menu;

/**
 * Holds the search host and an enabled flag that starts as false.
 */
public class HostState {
    public final KsaDeviceSearch host;
    public Boolean enabled;

    public HostState(final KsaDeviceSearch host) {
        this.host = host;
        this.enabled = false;
    }
}
