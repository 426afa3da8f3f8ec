/*
 * Reads one SafeParcel object the same way as the other creators here. Field headers are read
 * until the end position from validateObjectHeader, each id from 2 to 15 fills its string, and
 * other ids are skipped. ensureAtEnd confirms the position landed exactly on that end.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a DriverLicense from fourteen string fields with ids 2 to 15, passed to the constructor
 * in id order.
 */
public final class DriverLicenseCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String documentType = null;
    String firstName = null;
    String middleName = null;
    String lastName = null;
    String gender = null;
    String addressStreet = null;
    String addressCity = null;
    String addressState = null;
    String addressZip = null;
    String licenseNumber = null;
    String issueDate = null;
    String expiryDate = null;
    String birthDate = null;
    String issuingCountry = null;
    // The loop relies on every reader call moving the position past its field. A field of size 0
    // leaves its string null, since createString returns null then.
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // Header 0x0010000B, for instance, has id 11 and size 16, so it fills licenseNumber.
      switch (0xFFFF & header) {
        case 2:
          documentType = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          firstName = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          middleName = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          lastName = SafeParcelReader.createString(parcel, header);
          break;
        case 6:
          gender = SafeParcelReader.createString(parcel, header);
          break;
        case 7:
          addressStreet = SafeParcelReader.createString(parcel, header);
          break;
        case 8:
          addressCity = SafeParcelReader.createString(parcel, header);
          break;
        case 9:
          addressState = SafeParcelReader.createString(parcel, header);
          break;
        case 10:
          addressZip = SafeParcelReader.createString(parcel, header);
          break;
        case 11:
          licenseNumber = SafeParcelReader.createString(parcel, header);
          break;
        case 12:
          issueDate = SafeParcelReader.createString(parcel, header);
          break;
        case 13:
          expiryDate = SafeParcelReader.createString(parcel, header);
          break;
        case 14:
          birthDate = SafeParcelReader.createString(parcel, header);
          break;
        case 15:
          issuingCountry = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Throws IllegalArgumentException when a field ran past the end declared in the object header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // All fourteen arguments are Strings, so the compiler cannot catch two of them swapped. Any
    // change here must keep this order in step with the constructor's parameters.
    return new Barcode.DriverLicense(documentType, firstName, middleName, lastName, gender, addressStreet, addressCity, addressState, addressZip, licenseNumber, issueDate, expiryDate, birthDate, issuingCountry);
  }
  
  @Override
  public final Object[] newArray(int size) {
    return new Barcode.DriverLicense[size];
  }
}
