// Stand-in for a Google Mobile Vision barcode value class, a bookmark (not served here): the values its
// parcel creator reads, kept as they come.
package b.b.a.a.k.i;

import android.os.Parcelable;

public class j {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<j> CREATOR = new y();

    public final String title;
    public final String url;

    public j(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
