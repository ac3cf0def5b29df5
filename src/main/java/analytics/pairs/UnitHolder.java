/*
 * Singleton that can't be constructed elsewhere; its only behaviour is answering toString with the
 * text kotlin.Unit.
 */
package analytics.pairs;

public final class UnitHolder {
    public static final UnitHolder INSTANCE = new UnitHolder();

    private UnitHolder() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

}
