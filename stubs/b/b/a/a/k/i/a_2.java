// Stand-in for a Google Mobile Vision barcode value class, a postal address (not served here):
// its type (field 2) and address lines (field 3), read from a parcel in the layout of a.f.b.i.
package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

public class a_2 {
    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel parcel) {
            int end = a.f.b.i.j0(parcel);
            int type = 0;
            String[] lines = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                switch (0xFFFF & header) {
                    case 2:
                        type = a.f.b.i.V(parcel, header);
                        break;
                    case 3:
                        lines = a.f.b.i.y(parcel, header);
                        break;
                    default:
                        a.f.b.i.h0(parcel, header);
                }
            }
            a.f.b.i.B(parcel, end);
            return new a_2(type, lines);
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };

    public final int type;
    public final String[] lines;

    public a_2(int type, String[] lines) {
        this.type = type;
        this.lines = lines;
    }
}
