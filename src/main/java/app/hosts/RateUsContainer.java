/*
 * A list entry of type 11 with one shared instance, since its constructor is private.
 */
package app.hosts;

public final class RateUsContainer extends ListItem {
    public static final RateUsContainer INSTANCE = new RateUsContainer();

    private RateUsContainer() {
        super(11, null);
    }

    @Override
    public String toString() {
        return "RateUsContainer";
    }

    @Override
    public boolean equals(Object other) {
        // Any RateUsContainer equals any other, and hashCode returns a fixed value to stay
        // consistent with that.
        if (this == other) {
            return true;
        } else if (!(other instanceof RateUsContainer)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        return 1154431317;
    }
}
