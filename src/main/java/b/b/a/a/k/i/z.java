package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an i from an int with id 2 and a string with id 3. It is the same type s reads as its
 * id 5 array.
 */
public final class z implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int number = 0;
    int end = a.f.b.i.j0(parcel);
    String text = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          number = a.f.b.i.V(parcel, header);
          break;
        case 3:
          text = a.f.b.i.x(parcel, header);
          break;
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new i(number, text);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new i[size];
  }
}
