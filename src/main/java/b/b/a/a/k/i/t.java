package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a c_2 from a parcel. Ids 2 to 6 each fill one string, and ids 7 and 8 each fill a b_2.
 */
public final class t implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = a.f.b.i.j0(parcel);
    String first = null;
    String second = null;
    String third = null;
    String fourth = null;
    String fifth = null;
    b_2 token = null;
    b_2 token2 = null;
    // Reading stops at end, so fields may arrive in any order. Absent ones stay null.
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          first = a.f.b.i.x(parcel, header);
          break;
        case 3:
          second = a.f.b.i.x(parcel, header);
          break;
        case 4:
          third = a.f.b.i.x(parcel, header);
          break;
        case 5:
          fourth = a.f.b.i.x(parcel, header);
          break;
        case 6:
          fifth = a.f.b.i.x(parcel, header);
          break;
        case 7:
          token = a.f.b.i.v(parcel, header, b_2.CREATOR);
          break;
        case 8:
          token2 = a.f.b.i.v(parcel, header, b_2.CREATOR);
          break;
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new c_2(first, second, third, fourth, fifth, token, token2);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new c_2[size];
  }
}
