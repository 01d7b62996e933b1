package crypto.aessiv;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.protocol.g_2;

import w5.p_2;
import w5.y_2;

import x5.h_2;
import x5.o_2;
import x5.p0_2;
import x5.w_2;

import y5.d_2;
import y5.q_2;

/**
 * Key manager for AES-SIV keys. Only 64-byte keys are accepted, whether they are parsed or built
 * from a format.
 */
public final class AesSivKeyManager extends g_2 {

    public AesSivKeyManager() {
        super(p_2.class, new g_2.b_2(p5.c_2.class) {
            @Override
            public final Object a(Object o) throws InvalidAlgorithmParameterException, InvalidKeyException,
                    NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
                p_2 key = (p_2) o;
                // The primitive is built from the raw key bytes.
                return new d_2(key.z().w());
            }
        });
    }

    @Override
    public final String a() {
        // Type URL for this key type. It has to match the type stored with serialized keys.
        return "type.googleapis.com/google.crypto.tink.AesSivKey";
    }

    @Override
    public final void f(p0_2 message) throws GeneralSecurityException {
        p_2 key = (p_2) message;
        q_2.c(key.A());
        // AES-SIV uses two AES-256 keys, so 64 bytes is the only valid size. Any other length is
        // rejected.
        if (key.z().size() != 64) {
            throw new InvalidKeyException("invalid key size: " + key.z().size() + ". Valid keys must have 64 bytes.");
        }
    }

    @Override
    public final p0_2 e(h_2 byteString) {
        return p_2.C(byteString, o_2.a());
    }

    @Override
    public final g_2.a_2<w5.q_2, p_2> c() {
        return new g_2.a_2(w5.q_2.class) {
            @Override
            public final p0_2 b(h_2 byteString) {
                return w5.q_2.A(byteString, o_2.a());
            }

            @Override
            public final void c(p0_2 message) throws InvalidAlgorithmParameterException {
                w5.q_2 format = (w5.q_2) message;
                // Formats are held to the same 64-byte rule, so keys are never generated at any
                // other size.
                if (format.y() != 64) {
                    throw new InvalidAlgorithmParameterException("invalid key size: " + format.y() + ". Valid keys must have 64 bytes.");
                }
            }

            @Override
            public final Object a(p0_2 message) {
                w5.q_2 format = (w5.q_2) message;
                w_2.a_2 newBuilder = p_2.B();
                // The key bytes have the length the format asks for, which is 64 after validation
                // in c().
                byte[] generateKey = y5.p_2.a(format.y());
                h_2 copyFrom = h_2.h(generateKey, 0, generateKey.length);
                newBuilder.o();
                p_2.y((p_2) newBuilder.s, copyFrom);
                Objects.requireNonNull(AesSivKeyManager.this);
                newBuilder.o();
                p_2.x((p_2) newBuilder.s);
                return (p_2) newBuilder.l();
            }
        };
    }

    @Override
    public final y_2.b_2 d() {
        // Marks this key type as symmetric key material.
        return y_2.b_2.SYMMETRIC;
    }
}
