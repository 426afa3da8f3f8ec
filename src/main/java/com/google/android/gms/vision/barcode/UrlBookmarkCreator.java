/*
 * Reads a Barcode.UrlBookmark from a SafeParcel-layout Parcel. The object header gives the end
 * position, each field header's low 16 bits send id 2 to title and id 3 to url, other ids are
 * skipped, and ensureAtEnd checks that the read finished at that end.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a UrlBookmark from two strings with ids 2 and 3. Either one stays null when its id is
 * absent.
 */
public final class UrlBookmarkCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String title = null;
    String url = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // A repeated id overwrites the value read earlier.
      switch (0xFFFF & header) {
        case 2:
          title = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          url = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Barcode.UrlBookmark(title, url);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new Barcode.UrlBookmark[size];
  }
}
