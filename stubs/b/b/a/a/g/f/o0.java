// Stand-in for the Google Mobile Vision log event payload (not served here); only logged.
package b.b.a.a.g.f;

public class o0 {
}
