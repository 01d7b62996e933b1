package crypto.aessiv;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.logging.Logger;

import app.protocol.c_2;
import app.protocol.m_2;
import app.protocol.n_2;

import w3.k4_2;

public final class CipherWrapper implements n_2 {

    public static final Logger logger = Logger.getLogger(CipherWrapper.class.getName());

    /**
     * Presents a whole key set as one cipher. Encryption uses the primary key, and decryption
     * tries candidate keys in turn.
     */
    public static final class PrimitiveSetCipher implements c_2 {

        public m_2<c_2> primitiveSet;

        public PrimitiveSetCipher(m_2<c_2> primitiveSet) {
            this.primitiveSet = primitiveSet;
        }

        @Override
        public final byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
            // Prepends the primary key's prefix to the ciphertext
            return k4_2.o(this.primitiveSet.b.a(), ((c_2) primitiveSet.b.a).a(plaintext, associatedData));
        }

        @Override
        public final byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
            // Only input longer than the 5-byte prefix is tried against prefixed keys. A 30-byte
            // input splits into 5 prefix bytes and 25 bytes for each matching key.
            if (ciphertext.length > 5) {
                byte[] copyOfRange = Arrays.copyOfRange(ciphertext, 0, 5);
                byte[] copyOfRange2 = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
                // Keys whose prefix matches are tried in order. The first success wins; failures
                // are only logged.
                for (m_2.a_2<c_2> entry : this.primitiveSet.a(copyOfRange)) {
                    try {
                        return entry.a.b(copyOfRange2, associatedData);
                    } catch (GeneralSecurityException e) {
                        logger.info("ciphertext prefix matches a key, but cannot decrypt: ".concat(e.toString()));
                    }
                }
            }
            // Falls back to keys without a prefix
            for (m_2.a_2<c_2> entry2 : this.primitiveSet.b()) {
                try {
                    // Here the whole input, prefix included, is decrypted, and failures are
                    // ignored without logging.
                    return entry2.a.b(ciphertext, associatedData);
                } catch (GeneralSecurityException e2) {
                }
            }
            // Reached when no key decrypts. This includes input of 5 bytes or fewer when no key
            // lacks a prefix.
            throw new GeneralSecurityException("decryption failed");
        }
    }

    @Override
    public final Class<c_2> a() {
        return c_2.class;
    }

    @Override
    public final Class<c_2> c() {
        return c_2.class;
    }

    @Override
    public final Object b(m_2 primitiveSet) {
        // Wraps the given set.
        return new PrimitiveSetCipher(primitiveSet);
    }
}
