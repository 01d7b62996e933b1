package app.encoding;

/**
 * The encoder configuration's shared defaults, set up when the class loads.
 */
public final class EncoderConfig {
    public static final Defaults DEFAULTS = new Defaults();

    private EncoderConfig() {
    }

    public static final class Defaults {
    }
}
