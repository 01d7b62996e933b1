/*
 * Tink key manager for 64-byte AES-SIV deterministic AEAD keys. The registry uses keyFactory() to
 * check a key format and generate a random key, and validateKey() and parseKey() to read and check
 * stored keys. The primitive factory passed to the superclass turns a checked key into an AesSiv
 * cipher. Both the manager version and the version stamped on new keys are 0.
 */
package crypto.aessiv;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.internal.KeyTypeManager;
import com.google.crypto.tink.internal.PrimitiveFactory;

import com.google.crypto.tink.proto.AesSivKey;
import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.proto.KeyData;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import com.google.crypto.tink.subtle.AesSiv;
import com.google.crypto.tink.subtle.Random;
import com.google.crypto.tink.subtle.Validators;

public final class AesSivKeyManager extends KeyTypeManager<AesSivKey> {

    public AesSivKeyManager() {
        // The registry calls this factory to build a DeterministicAead. It does no size check of
        // its own; the 64-byte rule lives in validateKey.
        super(AesSivKey.class, new PrimitiveFactory<DeterministicAead, AesSivKey>(DeterministicAead.class) {
            @Override
            public final DeterministicAead getPrimitive(AesSivKey key) throws GeneralSecurityException, InvalidAlgorithmParameterException, InvalidKeyException,
                    NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                // toByteArray hands AesSiv its own copy of the key bytes, so the proto's
                // ByteString is never exposed.
                return new AesSiv(key.getKeyValue().toByteArray());
            }
        });
    }

    @Override
    public final String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.AesSivKey";
    }

    @Override
    public final int getVersion() {
        return 0;
    }

    @Override
    public final void validateKey(AesSivKey key) throws GeneralSecurityException {
        // Rejects a key whose version is above this manager's version 0.
        Validators.validateVersion(key.getVersion(), getVersion());
        // Only exactly 64 bytes pass. A 32-byte key, for example, fails with "invalid key size:
        // 32".
        if (key.getKeyValue().size() != 64) {
            throw new InvalidKeyException("invalid key size: " + key.getKeyValue().size() + ". Valid keys must have 64 bytes.");
        }
    }

    @Override
    public final AesSivKey parseKey(ByteString byteString) throws InvalidProtocolBufferException {
        // The empty extension registry means the key proto is parsed without any extensions.
        return AesSivKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public final KeyTypeManager.KeyFactory<AesSivKeyFormat, AesSivKey> keyFactory() {
        return new KeyTypeManager.KeyFactory<AesSivKeyFormat, AesSivKey>(AesSivKeyFormat.class) {
            @Override
            public final AesSivKeyFormat parseKeyFormat(ByteString byteString) throws InvalidProtocolBufferException {
                return AesSivKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public final void validateKeyFormat(AesSivKeyFormat format) throws InvalidAlgorithmParameterException {
                // This mirrors validateKey, so any format that passes gives createKey a keySize of
                // 64.
                if (format.getKeySize() != 64) {
                    throw new InvalidAlgorithmParameterException("invalid key size: " + format.getKeySize() + ". Valid keys must have 64 bytes.");
                }
            }

            @Override
            public final AesSivKey createKey(AesSivKeyFormat format) {
                AesSivKey.Builder newBuilder = AesSivKey.newBuilder();
                // The key bytes have the length the format asks for, which is 64 after validation
                // in validateKeyFormat().
                byte[] generateKey = Random.randBytes(format.getKeySize());
                ByteString copyFrom = ByteString.copyFrom(generateKey, 0, generateKey.length);
                newBuilder.setKeyValue(copyFrom);
                Objects.requireNonNull(AesSivKeyManager.this);
                // Stamps the new key with version 0 so it later passes validateKey's version
                // check.
                newBuilder.setVersion(getVersion());
                return newBuilder.build();
            }
        };
    }

    @Override
    public final KeyData.KeyMaterialType keyMaterialType() {
        // Tells the registry that this key type holds symmetric key material.
        return KeyData.KeyMaterialType.SYMMETRIC;
    }
}
