/*
 * Registers the AES-SIV key manager and its key-set wrapper with the Tink Registry once, when the
 * class is initialized.
 */
package crypto.aessiv;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.Registry;

import com.google.crypto.tink.proto.RegistryConfig;

public final class AesSivRegistration {

    /**
     * Assigned in the static block rather than as a constant, so reading it forces class
     * initialization and therefore registration.
     */
    public static final int MARKER;

    static {
        MARKER = 0;
        new AesSivKeyManager();
        int i = RegistryConfig.CONFIG_NAME_FIELD_NUMBER;
        try {
            Registry.registerKeyManager(new AesSivKeyManager(), true);
            Registry.registerPrimitiveWrapper(new CipherWrapper());
        } catch (GeneralSecurityException e) {
            // A registration failure makes class initialization itself fail.
            throw new ExceptionInInitializerError(e);
        }
    }
}
