package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a g from two doubles: id 2 is first and id 3 is second. Both stay 0.0 when absent.
 */
public final class x implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    double second = 0.0d;
    int end = a.f.b.i.j0(parcel);
    double first = 0.0d;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          // A size of 8 matches one double.
          a.f.b.i.v0(parcel, header, 8);
          first = parcel.readDouble();
          break;
        case 3:
          a.f.b.i.v0(parcel, header, 8);
          second = parcel.readDouble();
          break;
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new g(first, second);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new g[size];
  }
}
