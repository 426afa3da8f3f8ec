/*
 * Reads a GeoPoint SafeParcel object, taking each double straight from the parcel after checking
 * its field size. It rejects a read that does not end at the object's declared end.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a GeoPoint from two doubles: id 2 is lat and id 3 is lng. Both stay 0.0 when absent.
 */
public final class GeoPointCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    double lng = 0.0d;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    double lat = 0.0d;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          // A double takes 8 bytes, so any other size throws IllegalArgumentException before
          // readDouble runs.
          SafeParcelReader.ensureFieldSize(parcel, header, 8);
          lat = parcel.readDouble();
          break;
        case 3:
          SafeParcelReader.ensureFieldSize(parcel, header, 8);
          lng = parcel.readDouble();
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Fails if the fields overran the object.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Barcode.GeoPoint(lat, lng);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new Barcode.GeoPoint[size];
  }
}
