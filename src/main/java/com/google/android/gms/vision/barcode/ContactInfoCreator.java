/*
 * Reads one SafeParcel object. validateObjectHeader returns the position where the object ends,
 * and the loop reads field headers until that position, with each known id filling one local.
 * ensureAtEnd then checks the read stopped exactly there, and the locals go to the ContactInfo
 * constructor in id order.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a ContactInfo from a parcel. Fields missing from the parcel stay null in the result.
 */
public final class ContactInfoCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    Barcode.PersonName name = null;
    String organization = null;
    String title = null;
    Barcode.Phone[] phones = null;
    Barcode.Email[] emails = null;
    String[] urls = null;
    Barcode.Address[] addresses = null;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The low 16 bits are the field id and the high bits the size, so header 0x00180003 means id
      // 3 (organization) with 24 bytes. A repeated id overwrites the earlier value.
      switch (0xFFFF & header) {
        case 2:
          name = SafeParcelReader.createParcelable(parcel, header, Barcode.PersonName.CREATOR);
          break;
        case 3:
          organization = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          title = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          phones = SafeParcelReader.createTypedArray(parcel, header, Barcode.Phone.CREATOR);
          break;
        case 6:
          emails = SafeParcelReader.createTypedArray(parcel, header, Barcode.Email.CREATOR);
          break;
        case 7:
          urls = SafeParcelReader.createStringArray(parcel, header);
          break;
        case 8:
          addresses = SafeParcelReader.createTypedArray(parcel, header, Barcode.Address.CREATOR);
          break;
        default:
          // Unknown ids are skipped by their declared size instead of failing the read.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Barcode.ContactInfo(name, organization, title, phones, emails, urls, addresses);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new Barcode.ContactInfo[size];
  }
}
