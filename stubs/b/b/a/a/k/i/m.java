// Stand-in for the Google Mobile Vision Barcode (not served here): a detected code's format and
// raw value.
package b.b.a.a.k.i;

public class m {
    /** The ZXing format name. */
    public final String a;
    /** The raw value. */
    public final String d;

    public m(String format, String rawValue) {
        this.a = format;
        this.d = rawValue;
    }
}
