package util;

/** Ordinal of a 1-based role value: role 1, 2 and 3 give 0, 1 and 2; other values give -1. */
public final class Enums {

    private Enums() {
    }

    public static int ordinal(int role) {
        return (role >= 1 && role <= 3) ? role - 1 : -1;
    }
}
