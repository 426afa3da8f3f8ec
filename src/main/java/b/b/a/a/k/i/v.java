package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an e from fourteen string fields with ids 2 to 15, passed to the constructor in id
 * order.
 */
public final class v implements Parcelable.Creator {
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
    String eighth = null;
    String ninth = null;
    String tenth = null;
    String eleventh = null;
    String twelfth = null;
    String thirteenth = null;
    String fourteenth = null;
    // Fields may come in any order and any may be missing. A missing one reaches the constructor
    // as null, and a repeated id keeps its last value.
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
        case 9:
          eighth = a.f.b.i.x(parcel, header);
          break;
        case 10:
          ninth = a.f.b.i.x(parcel, header);
          break;
        case 11:
          tenth = a.f.b.i.x(parcel, header);
          break;
        case 12:
          eleventh = a.f.b.i.x(parcel, header);
          break;
        case 13:
          twelfth = a.f.b.i.x(parcel, header);
          break;
        case 14:
          thirteenth = a.f.b.i.x(parcel, header);
          break;
        case 15:
          fourteenth = a.f.b.i.x(parcel, header);
          break;
        // Ids outside 2 to 15 are not stored, so a value written under another id is dropped.
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new e(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh, twelfth, thirteenth, fourteenth);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new e[size];
  }
}
