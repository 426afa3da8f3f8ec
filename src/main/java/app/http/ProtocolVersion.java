package app.http;

/**
 * A protocol name with its major and minor version, such as HTTP 1.1.
 */
public class ProtocolVersion {
    public final String protocol;
    public final int major;
    public final int minor;

    public ProtocolVersion(String protocol, int major, int minor) {
        this.protocol = protocol;
        this.major = major;
        this.minor = minor;
    }
}
