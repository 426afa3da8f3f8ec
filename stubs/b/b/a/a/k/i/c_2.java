// Stand-in for a Google Mobile Vision barcode value class, a calendar event (not served here): the values its
// parcel creator reads, kept as they come.
package b.b.a.a.k.i;

import android.os.Parcelable;

public class c_2 {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<c_2> CREATOR = new t();

    public final String summary;
    public final String description;
    public final String location;
    public final String organizer;
    public final String status;
    public final b_2 start;
    public final b_2 end;

    public c_2(String summary, String description, String location, String organizer, String status, b_2 start, b_2 end) {
        this.summary = summary;
        this.description = description;
        this.location = location;
        this.organizer = organizer;
        this.status = status;
        this.start = start;
        this.end = end;
    }
}
