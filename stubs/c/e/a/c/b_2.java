// Stand-in for the SDK-side analytics SDK's second-app-key registration (c.e.a.c.b_2): names an app
// key that c.e.a.a.a_2.k registers, so that a_2.j takes events for it.
package c.e.a.c;

public class b_2 {
    public final String appKey;

    public b_2(String appKey) {
        this.appKey = appKey;
    }
}
