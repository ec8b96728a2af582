// Stand-in for the analytics device-id SDK's id value (external.analytics.device.model.Qimei36Info):
// the short qimei and its 36-character form.
package external.analytics.device.model;

public class Qimei36Info {
    private final String qimei;
    private final String qimei36;

    public Qimei36Info(String qimei, String qimei36) {
        this.qimei = qimei;
        this.qimei36 = qimei36;
    }

    public String getQimei() {
        return qimei;
    }

    public String getQimei36() {
        return qimei36;
    }
}
