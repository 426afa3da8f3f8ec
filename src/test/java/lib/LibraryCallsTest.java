/*
 * Tests of library code bundled with the app: VersionInfo formatting, ByteEncoding charset
 * conversion, the Parcel creators of barcode payload types, and the logging runnable. The helpers
 * build parcels by hand in the layout SafeParcelReader reads. Each field is an int header whose
 * low 16 bits are the field id, followed by its size and its value. An object is a field with id
 * 0x4F45 that wraps its own fields. ready() rewinds a parcel before a creator reads it.
 */
package lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.android.gms.internal.vision.VisionLogEvent;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.clearcut.DynamiteClearcutLogger;
import com.google.android.gms.vision.clearcut.LogEventTask;

import encoding.version.ByteEncoding;
import encoding.version.VersionInfo;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void versionInfoLeavesOutUnavailableParts() {
        // A null second part prints UNAVAILABLE, null third and fourth parts are left out, and the
        // last part adds @value only when present.
        assertEquals("VersionInfo(core:1.2:r5)@beta", new VersionInfo("core", "1.2", null, "r5", "beta").toString());
        assertEquals("VersionInfo(core:UNAVAILABLE:x)", new VersionInfo("core", null, "x", null, null).toString());
        try {
            new VersionInfo(null, "1", null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Package identifier may not be null", expected.getMessage());
        }
    }

    @Test
    public void byteEncodingChecksItsArgumentsAndRefusesAnUnknownCharset() {
        assertArrayEquals("Ж".getBytes(StandardCharsets.UTF_8), ByteEncoding.toBytes("Ж", "UTF-8"));
        // windows-1251 encodes this letter in one byte, while UTF-8 needs two.
        assertArrayEquals(new byte[]{(byte) 0xC6}, ByteEncoding.toBytes("Ж", "windows-1251"));
        // A null name, an empty name and an unknown name are all refused with
        // IllegalArgumentException.
        for (String charset : new String[]{null, "", "no-such-charset"}) {
            try {
                ByteEncoding.toBytes("a", charset);
                fail();
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    // The SafeParcel layout the creators read: a header (id, and 0xFFFF with the size after it).
    static int open(Parcel p, int id) {
        // 0xFFFF in the high half means the size follows in the next int; 0 is written there as a
        // placeholder, and the returned position is where the value starts.
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    /**
     * The value's byte count is written over the placeholder 4 bytes before start, then the
     * position returns to the end; for example, 20 bytes written from position 8 store 20 at
     * position 4.
     */
    static void close(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    static void string(Parcel p, int id, String value) {
        int start = open(p, id);
        p.writeString(value);
        close(p, start);
    }

    static void number(Parcel p, int id, int value) {
        // The short header form puts size 4 in the high 16 bits, so no separate size int follows.
        p.writeInt((4 << 16) | id);
        p.writeInt(value);
    }

    static Parcel ready(Parcel p) {
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void contactCreatorRebuildsNestedObjectsAndArraysAndSkipsUnknownFields() {
        Parcel p = Parcel.obtain();
        int card = open(p, 0x4F45);
        int name = open(p, 2);
        int nameObject = open(p, 0x4F45);
        string(p, 5, "Иван");
        string(p, 7, "Петров");
        close(p, nameObject);
        close(p, name);
        string(p, 3, "Solsavio");
        int phones = open(p, 5);
        // The array length 1 comes first, then the non-null marker that Parcel.createTypedArray
        // expects before each element.
        p.writeInt(1);
        p.writeInt(1);
        int phone = open(p, 0x4F45);
        number(p, 2, 2);
        string(p, 3, "+375000000000");
        close(p, phone);
        close(p, phones);
        int urls = open(p, 7);
        p.writeStringArray(new String[]{"http://a", "http://b"});
        close(p, urls);
        // Field 40 is unknown to the creator and must be skipped by its size, or the card would
        // not end where its header says.
        string(p, 40, "unknown");
        close(p, card);

        Barcode.ContactInfo contact = Barcode.ContactInfo.CREATOR.createFromParcel(ready(p));
        assertEquals("Иван", contact.name.first);
        assertEquals("Петров", contact.name.last);
        // Fields never written stay null.
        assertNull(contact.name.middle);
        assertEquals("Solsavio", contact.organization);
        assertEquals("+375000000000", contact.phones[0].number);
        assertEquals(2, contact.phones[0].type);
        assertArrayEquals(new String[]{"http://a", "http://b"}, contact.urls);
        assertNull(contact.emails);
    }

    @Test
    public void eventLicencePointAndBookmarkCreators() {
        Parcel p = Parcel.obtain();
        int event = open(p, 0x4F45);
        string(p, 2, "Смена");
        int start = open(p, 7);
        int startObject = open(p, 0x4F45);
        string(p, 2, "20261217T090000");
        close(p, startObject);
        close(p, start);
        close(p, event);
        Barcode.CalendarEvent calendar = Barcode.CalendarEvent.CREATOR.createFromParcel(ready(p));
        assertEquals("Смена", calendar.summary);
        assertEquals("20261217T090000", calendar.start.rawValue);
        assertNull(calendar.end);

        p = Parcel.obtain();
        int licence = open(p, 0x4F45);
        string(p, 15, "last");
        close(p, licence);
        assertEquals("last", Barcode.DriverLicense.CREATOR.createFromParcel(ready(p)).issuingCountry);

        p = Parcel.obtain();
        int point = open(p, 0x4F45);
        // Size 8 in the high half, field 3; it is read as longitude, while latitude, field 2, is
        // absent and stays 0.0.
        p.writeInt((8 << 16) | 3);
        p.writeDouble(27.56);
        close(p, point);
        Barcode.GeoPoint geo = Barcode.GeoPoint.CREATOR.createFromParcel(ready(p));
        assertEquals(0.0, geo.lat, 0);
        assertEquals(27.56, geo.lng, 0);

        p = Parcel.obtain();
        int bookmark = open(p, 0x4F45);
        string(p, 3, "http://x");
        close(p, bookmark);
        Barcode.UrlBookmark url = Barcode.UrlBookmark.CREATOR.createFromParcel(ready(p));
        assertNull(url.title);
        assertEquals("http://x", url.url);
    }

    @Test
    public void creatorsRefuseAWrongHeaderOrSize() {
        Parcel p = Parcel.obtain();
        // The low half is 0x1234 rather than the object id, so validateObjectHeader throws.
        p.writeInt(0x1234);
        try {
            Barcode.GeoPoint.CREATOR.createFromParcel(ready(p));
            fail();
        } catch (IllegalArgumentException expected) {
            // not an object
        }
        p = Parcel.obtain();
        int point = open(p, 0x4F45);
        // Field 2 carries a 4-byte int where the creator expects an 8-byte double, so the size
        // check refuses it.
        number(p, 2, 7);
        close(p, point);
        try {
            Barcode.GeoPoint.CREATOR.createFromParcel(ready(p));
            fail();
        } catch (IllegalArgumentException expected) {
            // a double needs 8 bytes
        }
    }

    @Test
    public void loggingRunnableHandsItsEventToTheLogger() {
        // The anonymous logger records its arguments, so the test can check that run() forwards
        // code 3 and the same payload instance.
        final Object[] logged = new Object[2];
        DynamiteClearcutLogger logger = new DynamiteClearcutLogger() {
            @Override
            public void log(int eventCode, VisionLogEvent payload) {
                logged[0] = eventCode;
                logged[1] = payload;
            }
        };
        VisionLogEvent payload = new VisionLogEvent();
        new LogEventTask(logger, 3, payload).run();
        assertEquals(3, logged[0]);
        assertEquals(payload, logged[1]);
    }
}
