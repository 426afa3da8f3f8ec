// Stand-in for a Google Mobile Vision barcode value class, a calendar date and time (not served
// here): its raw text (field 2), read from a parcel in the layout of a.f.b.i.
package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

public class b_2 {
    public static final Parcelable.Creator<b_2> CREATOR = new Parcelable.Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel parcel) {
            int end = a.f.b.i.j0(parcel);
            String rawValue = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                if ((0xFFFF & header) == 2) {
                    rawValue = a.f.b.i.x(parcel, header);
                } else {
                    a.f.b.i.h0(parcel, header);
                }
            }
            a.f.b.i.B(parcel, end);
            return new b_2(rawValue);
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };

    public final String rawValue;

    public b_2(String rawValue) {
        this.rawValue = rawValue;
    }
}
