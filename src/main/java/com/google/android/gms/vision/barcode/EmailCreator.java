/*
 * Reads an Email SafeParcel object field by field until the end from validateObjectHeader, then
 * checks the position stopped there before building the result.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds an Email. Id 2 is the int and ids 3 to 5 are the strings.
 */
public final class EmailCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Stays 0 when the parcel has no id 2 field.
    int type = 0;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String address = null;
    String subject = null;
    String body = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          // readInt throws unless the field's size is exactly 4 bytes.
          type = SafeParcelReader.readInt(parcel, header);
          break;
        case 3:
          address = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          subject = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          body = SafeParcelReader.createString(parcel, header);
          break;
        default:
          // Unknown ids are skipped by their declared size.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Absent string fields reach the constructor as null.
    return new Barcode.Email(type, address, subject, body);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new Barcode.Email[size];
  }
}
