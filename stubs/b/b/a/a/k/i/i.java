// Stand-in for a Google Mobile Vision barcode value class, a phone number (not served here): the values its
// parcel creator reads, kept as they come.
package b.b.a.a.k.i;

import android.os.Parcelable;

public class i {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<i> CREATOR = new z();

    public final int type;
    public final String number;

    public i(int type, String number) {
        this.type = type;
        this.number = number;
    }
}
