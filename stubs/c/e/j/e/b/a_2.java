// Stand-in for the analytics device-id SDK's start options (c.e.j.e.b.a_2 with its builder a_3):
// three switches for which device identifiers the id may draw on (b: IMEI, c: MAC, d: ANDROID_ID).
package c.e.j.e.b;

public class a_2 {
    public final boolean useImei;
    public final boolean useMac;
    public final boolean useAndroidId;

    private a_2(a_3 builder) {
        this.useImei = builder.useImei;
        this.useMac = builder.useMac;
        this.useAndroidId = builder.useAndroidId;
    }

    public static a_3 a() {
        return new a_3();
    }

    public static class a_3 {
        private boolean useImei = true;
        private boolean useMac = true;
        private boolean useAndroidId = true;

        public a_3 b(boolean on) {
            useImei = on;
            return this;
        }

        public a_3 c(boolean on) {
            useMac = on;
            return this;
        }

        public a_3 d(boolean on) {
            useAndroidId = on;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
