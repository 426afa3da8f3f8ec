package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a Phone from an int with id 2 and a string with id 3. It is the same type
 * ContactInfoCreator reads as its id 5 array.
 */
public final class PhoneCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int type = 0;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String number = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          type = SafeParcelReader.readInt(parcel, header);
          break;
        case 3:
          number = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Barcode.Phone(type, number);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new Barcode.Phone[size];
  }
}
