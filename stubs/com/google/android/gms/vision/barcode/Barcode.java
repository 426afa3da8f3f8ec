// Stand-in for the Google Mobile Vision Barcode (not served here): a detected code's format and
// raw value, and the value classes a barcode's content is read into from a parcel in the
// SafeParcel layout, each kept as it comes.
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public class Barcode {
    /** The ZXing format name. */
    public final String format;
    /** The raw value. */
    public final String rawValue;

    /**
     * Mobile Vision's Barcode holds format as an int constant and also has displayValue,
     * valueFormat, cornerPoints and one field per typed value. This stub keeps only a String
     * format and the raw value.
     */
    public Barcode(String format, String rawValue) {
        this.format = format;
        this.rawValue = rawValue;
    }

    /** A postal address. */
    public static class Address {
        /**
         * The library's nested value classes are Parcelable, but in this stub they only carry a
         * CREATOR. They can be read from a parcel but have no writeToParcel, and their fields are
         * final where the library's are public and mutable.
         */
        public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel parcel) {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int type = 0;
                String[] lines = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch (0xFFFF & header) {
                        case 2:
                            type = SafeParcelReader.readInt(parcel, header);
                            break;
                        case 3:
                            lines = SafeParcelReader.createStringArray(parcel, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new Address(type, lines);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };

        public final int type;
        /**
         * Mobile Vision's Address calls this array addressLines; this stub names it lines.
         */
        public final String[] lines;

        public Address(int type, String[] lines) {
            this.type = type;
            this.lines = lines;
        }
    }

    /** A calendar date and time. */
    public static class CalendarDateTime {
        public static final Parcelable.Creator<CalendarDateTime> CREATOR = new Parcelable.Creator<CalendarDateTime>() {
            @Override
            public CalendarDateTime createFromParcel(Parcel parcel) {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String rawValue = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((0xFFFF & header) == 2) {
                        rawValue = SafeParcelReader.createString(parcel, header);
                    } else {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new CalendarDateTime(rawValue);
            }

            @Override
            public CalendarDateTime[] newArray(int size) {
                return new CalendarDateTime[size];
            }
        };

        /**
         * Mobile Vision's CalendarDateTime also has year, month, day, hours, minutes, seconds and
         * isUtc. This stub keeps only the raw value, and its creator skips every other field in
         * the parcel.
         */
        public final String rawValue;

        public CalendarDateTime(String rawValue) {
            this.rawValue = rawValue;
        }
    }

    /** A calendar event. */
    public static class CalendarEvent {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<CalendarEvent> CREATOR = new CalendarEventCreator();

        public final String summary;
        public final String description;
        public final String location;
        public final String organizer;
        public final String status;
        public final CalendarDateTime start;
        public final CalendarDateTime end;

        public CalendarEvent(String summary, String description, String location, String organizer, String status, CalendarDateTime start, CalendarDateTime end) {
            this.summary = summary;
            this.description = description;
            this.location = location;
            this.organizer = organizer;
            this.status = status;
            this.start = start;
            this.end = end;
        }
    }

    /** A contact card. */
    public static class ContactInfo {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<ContactInfo> CREATOR = new ContactInfoCreator();

        public final PersonName name;
        public final String organization;
        public final String title;
        public final Phone[] phones;
        public final Email[] emails;
        public final String[] urls;
        public final Address[] addresses;

        public ContactInfo(PersonName name, String organization, String title, Phone[] phones, Email[] emails, String[] urls, Address[] addresses) {
            this.name = name;
            this.organization = organization;
            this.title = title;
            this.phones = phones;
            this.emails = emails;
            this.urls = urls;
            this.addresses = addresses;
        }
    }

    /** A driver licence. */
    public static class DriverLicense {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<DriverLicense> CREATOR = new DriverLicenseCreator();

        public final String documentType;
        public final String firstName;
        public final String middleName;
        public final String lastName;
        public final String gender;
        public final String addressStreet;
        public final String addressCity;
        public final String addressState;
        public final String addressZip;
        public final String licenseNumber;
        public final String issueDate;
        public final String expiryDate;
        public final String birthDate;
        public final String issuingCountry;

        public DriverLicense(String documentType, String firstName, String middleName, String lastName, String gender, String addressStreet, String addressCity, String addressState, String addressZip, String licenseNumber, String issueDate, String expiryDate, String birthDate, String issuingCountry) {
            this.documentType = documentType;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.gender = gender;
            this.addressStreet = addressStreet;
            this.addressCity = addressCity;
            this.addressState = addressState;
            this.addressZip = addressZip;
            this.licenseNumber = licenseNumber;
            this.issueDate = issueDate;
            this.expiryDate = expiryDate;
            this.birthDate = birthDate;
            this.issuingCountry = issuingCountry;
        }
    }

    /** An e-mail. */
    public static class Email {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<Email> CREATOR = new EmailCreator();

        public final int type;
        public final String address;
        public final String subject;
        public final String body;

        public Email(int type, String address, String subject, String body) {
            this.type = type;
            this.address = address;
            this.subject = subject;
            this.body = body;
        }
    }

    /** A geographic point. */
    public static class GeoPoint {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<GeoPoint> CREATOR = new GeoPointCreator();

        public final double lat;
        public final double lng;

        public GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** A person name. */
    public static class PersonName {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<PersonName> CREATOR = new PersonNameCreator();

        public final String formattedName;
        public final String pronunciation;
        public final String prefix;
        public final String first;
        public final String middle;
        public final String last;
        public final String suffix;

        public PersonName(String formattedName, String pronunciation, String prefix, String first, String middle, String last, String suffix) {
            this.formattedName = formattedName;
            this.pronunciation = pronunciation;
            this.prefix = prefix;
            this.first = first;
            this.middle = middle;
            this.last = last;
            this.suffix = suffix;
        }
    }

    /** A phone number. */
    public static class Phone {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<Phone> CREATOR = new PhoneCreator();

        public final int type;
        public final String number;

        public Phone(int type, String number) {
            this.type = type;
            this.number = number;
        }
    }

    /** A bookmark. */
    public static class UrlBookmark {
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<UrlBookmark> CREATOR = new UrlBookmarkCreator();

        public final String title;
        public final String url;

        public UrlBookmark(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
}
