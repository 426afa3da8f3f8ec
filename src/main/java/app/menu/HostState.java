/*
 * Pairs a KsaSearchTask with an enabled flag that starts false.
 */
package app.menu;

public class HostState {
    public final KsaSearchTask host;
    public Boolean enabled;

    public HostState(final KsaSearchTask host) {
        this.host = host;
        this.enabled = false;
    }
}
