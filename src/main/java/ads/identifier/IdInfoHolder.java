package ads.identifier;

/**
 * Holds the marker value that AdvertisingIdProxy reads before it sends its int argument.
 */
public final class IdInfoHolder {

    public static final int MARKER = 0;

    private IdInfoHolder() {
    }
}
