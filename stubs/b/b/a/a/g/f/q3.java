// Stand-in for the Google Mobile Vision barcode detector options (not served here).
package b.b.a.a.g.f;

public class q3 {
    /** The barcode formats to look for; 0 means all. */
    public int b;
}
