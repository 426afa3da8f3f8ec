package b.b.a.a.k.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a d from a parcel. Fields missing from the parcel stay null in the result.
 */
public final class s implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = a.f.b.i.j0(parcel);
    h nested = null;
    String author = null;
    String photo_url = null;
    i[] firstArray = null;
    f[] secondArray = null;
    String[] texts = null;
    a_2[] thirdArray = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The low 16 bits of the header pick the field. A repeated id overwrites the earlier value.
      switch (0xFFFF & header) {
        case 2:
          nested = a.f.b.i.v(parcel, header, h.CREATOR);
          break;
        case 3:
          author = a.f.b.i.x(parcel, header);
          break;
        case 4:
          photo_url = a.f.b.i.x(parcel, header);
          break;
        case 5:
          firstArray = a.f.b.i.z(parcel, header, i.CREATOR);
          break;
        case 6:
          secondArray = a.f.b.i.z(parcel, header, f.CREATOR);
          break;
        case 7:
          texts = a.f.b.i.y(parcel, header);
          break;
        case 8:
          thirdArray = a.f.b.i.z(parcel, header, a_2.CREATOR);
          break;
        // Ids other than 2 to 8 come here and are not stored.
        default:
          a.f.b.i.h0(parcel, header);
      }
    }
    a.f.b.i.B(parcel, end);
    return new d(nested, author, photo_url, firstArray, secondArray, texts, thirdArray);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new d[size];
  }
}
