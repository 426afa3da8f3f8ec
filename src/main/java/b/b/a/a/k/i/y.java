package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a j from two strings with ids 2 and 3. Either one stays null when its id is absent.
 */
public final class y implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = a.f.b.i.j0(parcel);
    String first = null;
    String second = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          first = a.f.b.i.x(parcel, header);
          break;
        case 3:
          second = a.f.b.i.x(parcel, header);
          break;
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new j(first, second);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new j[size];
  }
}
