// Stand-in for the SDK-side analytics SDK's static strategy switches (c.e.a.c.d_2): four flags the
// caller sets; the stand-in fetches no strategy from a server, so nothing else reads them.
package c.e.a.c;

public class d_2 {
    public static boolean h = true;
    public static boolean i = true;
    public static boolean j = true;
    public static boolean k = true;
}
