package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an h from seven strings with ids 2 to 8. It is the same type that s reads under its id
 * 2.
 */
public final class w implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = a.f.b.i.j0(parcel);
    String first = null;
    String second = null;
    String third = null;
    String fourth = null;
    String fifth = null;
    String sixth = null;
    String seventh = null;
    // Absent ids leave their string null, and a repeated id keeps the last value.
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
          sixth = a.f.b.i.x(parcel, header);
          break;
        case 8:
          seventh = a.f.b.i.x(parcel, header);
          break;
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new h(first, second, third, fourth, fifth, sixth, seventh);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new h[size];
  }
}
