// Stand-in for a Google Mobile Vision barcode value class, a geographic point (not served here): the values its
// parcel creator reads, kept as they come.
package b.b.a.a.k.i;

import android.os.Parcelable;

public class g {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<g> CREATOR = new x();

    public final double lat;
    public final double lng;

    public g(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
