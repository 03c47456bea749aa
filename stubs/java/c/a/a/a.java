// Stand-in for the xLog library's LogConfiguration (shrunk name c.a.a.a), with its Builder a_2.
package c.a.a;

public class a {
    final int logLevel;
    final String tag;

    a(a_2 builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;
    }

    public static class a_2 {
        private int logLevel = Integer.MIN_VALUE;
        private String tag = "X-LOG";

        public a_2 r(int level) {
            logLevel = level;
            return this;
        }

        public a_2 s(String tag) {
            this.tag = tag;
            return this;
        }

        public a p() {
            return new a(this);
        }
    }
}
