package crypto.aessiv;

import java.security.GeneralSecurityException;

import app.protocol.q_2;

import w5.j0_2;

public final class AesSivRegistration {

    public static final int MARKER;

    static {
        MARKER = 0;
        new AesSivKeyManager();
        int i = j0_2.CONFIG_NAME_FIELD_NUMBER;
        // Registers the key manager and the cipher wrapper once, when the class loads. Any failure
        // aborts class initialization.
        try {
            q_2.f(new AesSivKeyManager(), true);
            q_2.g(new CipherWrapper());
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
