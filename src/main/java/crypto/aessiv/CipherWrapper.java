/*
 * Tink primitive wrapper that merges a key set's deterministic AEAD ciphers into one. wrap()
 * returns a PrimitiveSetCipher over the set. Encryption always uses the primary key and prepends
 * that key's identifier. Decryption first tries the keys whose 5-byte prefix matches the
 * ciphertext, then the keys stored without a prefix.
 */
package crypto.aessiv;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.logging.Logger;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.PrimitiveSet;
import com.google.crypto.tink.PrimitiveWrapper;

import com.google.crypto.tink.subtle.Bytes;

public final class CipherWrapper implements PrimitiveWrapper<DeterministicAead, DeterministicAead> {

    public static final Logger logger = Logger.getLogger(CipherWrapper.class.getName());

    public static final class PrimitiveSetCipher implements DeterministicAead {

        /**
         * Read on every call, so the set given to wrap() decides which keys are tried.
         */
        public PrimitiveSet<DeterministicAead> primitiveSet;

        public PrimitiveSetCipher(PrimitiveSet<DeterministicAead> primitiveSet) {
            this.primitiveSet = primitiveSet;
        }

        @Override
        public final byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
            // Prepends the primary key's prefix to the ciphertext
            return Bytes.concat(this.primitiveSet.getPrimary().getIdentifier(), primitiveSet.getPrimary().getPrimitive().encryptDeterministically(plaintext, associatedData));
        }

        @Override
        public final byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
            // Only ciphertexts longer than the 5-byte prefix are split. For a 20-byte input, bytes
            // 0–4 pick the candidate keys and bytes 5–19 are decrypted. An input of 5 bytes or
            // fewer goes straight to the raw keys.
            if (ciphertext.length > 5) {
                byte[] copyOfRange = Arrays.copyOfRange(ciphertext, 0, 5);
                byte[] copyOfRange2 = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
                // Each matching key is tried in turn. The first successful decryption is returned;
                // a failure is only logged, and the next key is tried.
                for (PrimitiveSet.Entry<DeterministicAead> entry : this.primitiveSet.getPrimitive(copyOfRange)) {
                    try {
                        return entry.getPrimitive().decryptDeterministically(copyOfRange2, associatedData);
                    } catch (GeneralSecurityException e) {
                        logger.info("ciphertext prefix matches a key, but cannot decrypt: ".concat(e.toString()));
                    }
                }
            }
            // Falls back to keys without a prefix
            for (PrimitiveSet.Entry<DeterministicAead> entry2 : this.primitiveSet.getRawPrimitives()) {
                try {
                    // Raw keys receive the whole ciphertext, prefix bytes included, and their
                    // failures are dropped silently.
                    return entry2.getPrimitive().decryptDeterministically(ciphertext, associatedData);
                } catch (GeneralSecurityException e2) {
                }
            }
            // This is reached only when no key decrypts, and the message does not say which keys
            // were tried.
            throw new GeneralSecurityException("decryption failed");
        }
    }

    @Override
    public final Class<DeterministicAead> getPrimitiveClass() {
        return DeterministicAead.class;
    }

    @Override
    public final Class<DeterministicAead> getInputPrimitiveClass() {
        return DeterministicAead.class;
    }

    @Override
    public final DeterministicAead wrap(PrimitiveSet<DeterministicAead> primitiveSet) {
        return new PrimitiveSetCipher(primitiveSet);
    }
}
