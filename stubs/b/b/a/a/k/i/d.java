// Stand-in for a Google Mobile Vision barcode value class, a contact card (not served here): the values its
// parcel creator reads, kept as they come.
package b.b.a.a.k.i;

import android.os.Parcelable;

public class d {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<d> CREATOR = new s();

    public final h name;
    public final String organization;
    public final String title;
    public final i[] phones;
    public final f[] emails;
    public final String[] urls;
    public final a_2[] addresses;

    public d(h name, String organization, String title, i[] phones, f[] emails, String[] urls, a_2[] addresses) {
        this.name = name;
        this.organization = organization;
        this.title = title;
        this.phones = phones;
        this.emails = emails;
        this.urls = urls;
        this.addresses = addresses;
    }
}
