package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an f. Id 2 is the int and ids 3 to 5 are the strings.
 */
public final class u implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Stays 0 when id 2 is absent, so the result cannot tell that apart from a written 0.
    int number = 0;
    int end = a.f.b.i.j0(parcel);
    String first = null;
    String second = null;
    String third = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          number = a.f.b.i.V(parcel, header);
          break;
        case 3:
          first = a.f.b.i.x(parcel, header);
          break;
        case 4:
          second = a.f.b.i.x(parcel, header);
          break;
        case 5:
          third = a.f.b.i.x(parcel, header);
          break;
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new f(number, first, second, third);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new f[size];
  }
}
