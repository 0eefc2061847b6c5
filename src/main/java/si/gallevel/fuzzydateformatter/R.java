package si.gallevel.fuzzydateformatter;

public final class R {
    private R() {}
    public static final class plurals {
        public static final int fuzzydatetime__days_ago = 2131623936;
        public static final int fuzzydatetime__hours_ago = 2131623938;
        public static final int fuzzydatetime__minutes_ago = 2131623940;
        public static final int fuzzydatetime__months_ago = 2131623942;
        public static final int fuzzydatetime__seconds_ago = 2131623944;
        public static final int fuzzydatetime__weeks_ago = 2131623946;
        public static final int fuzzydatetime__years_ago = 2131623948;

        private plurals() {}
    }

    public static final class string {
        public static final int fuzzydatetime__now = 2131689538;

        private string() {}
    }
}
