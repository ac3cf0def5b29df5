package analytics.pairs;

final class VersionHolder {
    public static final VersionHolder INSTANCE = new VersionHolder();

    private VersionHolder() {
    }

    public static final Version version() {
        // Builds a new Version object on each call instead of caching one.
        return new Version(2, 2, 21);
    }
}
