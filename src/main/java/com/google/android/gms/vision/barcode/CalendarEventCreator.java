/*
 * Reads a Barcode.CalendarEvent out of a parcel in the SafeParcel layout: each field starts with a
 * header int whose low 16 bits give its id, and the loop dispatches on that id until the object's
 * end position, then passes the collected values to the constructor in id order.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a CalendarEvent from a parcel. Ids 2 to 6 each fill one string, and ids 7 and 8 each
 * fill a CalendarDateTime.
 */
public final class CalendarEventCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // end is the parcel position where this object's fields stop, as read from its header.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String summary = null;
    String description = null;
    String location = null;
    String organizer = null;
    String status = null;
    Barcode.CalendarDateTime startTime = null;
    Barcode.CalendarDateTime endTime = null;
    // Reading stops at end, so fields may arrive in any order. Absent ones stay null.
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch (0xFFFF & header) {
        case 2:
          summary = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          description = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          location = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          organizer = SafeParcelReader.createString(parcel, header);
          break;
        case 6:
          status = SafeParcelReader.createString(parcel, header);
          break;
        case 7:
          startTime = SafeParcelReader.createParcelable(parcel, header, Barcode.CalendarDateTime.CREATOR);
          break;
        case 8:
          endTime = SafeParcelReader.createParcelable(parcel, header, Barcode.CalendarDateTime.CREATOR);
          break;
        default:
          // Any other id, such as 1 or 9, is skipped so the fields after it stay aligned.
          SafeParcelReader.skipUnknownField(parcel, header);
      }
    }
    // Checks that reading stopped exactly at end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new Barcode.CalendarEvent(summary, description, location, organizer, status, startTime, endTime);
  }
  
  @Override
  public final Object[] newArray(int size) {
    // Array factory required by Parcelable.Creator; its slots start as null.
    return new Barcode.CalendarEvent[size];
  }
}
