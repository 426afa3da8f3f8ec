package app.menu;

/**
 * A register found by the search: its address, model and serial number.
 */
public class KsaDeviceInfo {
    public final String address;
    public final String model;
    public final String serial;

    public KsaDeviceInfo(String address, String model, String serial) {
        this.address = address;
        this.model = model;
        this.serial = serial;
    }
}
