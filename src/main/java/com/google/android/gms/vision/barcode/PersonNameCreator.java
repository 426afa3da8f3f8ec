/*
 * Reads one Barcode.PersonName from a Parcel in the SafeParcel layout. validateObjectHeader
 * returns the position where this object ends, and the loop reads one field header at a time until
 * that position. The header's low 16 bits choose which of the seven string slots to fill, and
 * unknown ids are skipped. ensureAtEnd then checks that reading stopped at that end before the
 * strings go to the constructor in id order 2 to 8.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a PersonName from seven strings with ids 2 to 8. It is the same type that
 * ContactInfoCreator reads under its id 2.
 */
public final class PersonNameCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String formattedName = null;
    String pronunciation = null;
    String prefix = null;
    String first = null;
    String middle = null;
    String last = null;
    String suffix = null;
    // Absent ids leave their string null, and a repeated id keeps the last value.
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // Only the id part of the header picks the case. createString and skipUnknownField are given
      // the whole header so they can find the field's length from it.
      switch (0xFFFF & header) {
        case 2:
          formattedName = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          pronunciation = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          prefix = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          first = SafeParcelReader.createString(parcel, header);
          break;
        case 6:
          middle = SafeParcelReader.createString(parcel, header);
          break;
        case 7:
          last = SafeParcelReader.createString(parcel, header);
          break;
        case 8:
          suffix = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Barcode.PersonName(formattedName, pronunciation, prefix, first, middle, last, suffix);
  }
  
  @Override
  public final Object[] newArray(int size) {
    // Gives a sized array with every slot null, for reading a Parcelable array.
    return new Barcode.PersonName[size];
  }
}
