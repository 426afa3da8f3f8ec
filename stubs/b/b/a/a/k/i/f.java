// Stand-in for a Google Mobile Vision barcode value class, an e-mail (not served here): the values its
// parcel creator reads, kept as they come.
package b.b.a.a.k.i;

import android.os.Parcelable;

public class f {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<f> CREATOR = new u();

    public final int type;
    public final String address;
    public final String subject;
    public final String body;

    public f(int type, String address, String subject, String body) {
        this.type = type;
        this.address = address;
        this.subject = subject;
        this.body = body;
    }
}
