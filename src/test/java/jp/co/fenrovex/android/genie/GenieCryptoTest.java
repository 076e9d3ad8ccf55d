/*
 * Compares GenieCrypto's hashes, RC4 and AES with the JDK's MessageDigest and Cipher on the same
 * inputs. Each case calls setUp with an algorithm constant and a key. A one-shot case then makes a
 * single transform call over the whole input. For the _CN constants, transform runs on each part
 * and transformFinal follows, and the joined output must equal the JDK result. Control values set
 * after setUp choose the direction, padding, AES mode and IV.
 */
package jp.co.fenrovex.android.genie;

import static jp.co.fenrovex.android.genie.GenieCrypto.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** GenieCrypto against the JDK's own ciphers and digests (no Android classes, so plain JUnit). */
public class GenieCryptoTest {
    /**
     * A is 20 bytes and B is 25, 45 in all, so the chained parts end partway through AES blocks
     * and the total is not a multiple of 16.
     */
    private static final byte[] A = "first part, 20 bytes".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] B = "second part of the input!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] AB = join(A, B);
    /**
     * Both the key and the IV are 16 bytes, the sizes that AES-128 and its CBC IV require.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    private final GenieCrypto crypto = new GenieCrypto();

    @Test
    public void hashesMatchMessageDigestInOneShotAndChained() throws Exception {
        int[][] types = {{GENIE_CRYPTO_SHA256, GENIE_CRYPTO_SHA256_CN}, {GENIE_CRYPTO_SHA384, GENIE_CRYPTO_SHA384_CN},
                {GENIE_CRYPTO_SHA512, GENIE_CRYPTO_SHA512_CN}, {GENIE_CRYPTO_MD5, GENIE_CRYPTO_MD5_CN}};
        String[] names = {"SHA-256", "SHA-384", "SHA-512", "MD5"};
        for (int i = 0; i < names.length; i++) {
            byte[] expected = MessageDigest.getInstance(names[i]).digest(AB);
            // The hash types take a null key.
            assertEquals(GENIE_CRYPTO_SUCCESS, crypto.setUp(types[i][0], null));
            assertArrayEquals(names[i], expected, crypto.transform(AB));
            // The chained pass reuses the same instance after a new setUp. Only the digest from
            // transformFinal is checked, not what transform returns.
            crypto.setUp(types[i][1], null);
            crypto.transform(A);
            crypto.transform(B);
            assertArrayEquals(names[i] + " chained", expected, crypto.transformFinal());
        }
    }

    @Test
    public void rc4MatchesCipherInOneShotAndChained() throws Exception {
        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "RC4"));
        byte[] expected = rc4.doFinal(AB);

        assertEquals(GENIE_CRYPTO_SUCCESS, crypto.setUp(GENIE_CRYPTO_RC4, KEY));
        assertArrayEquals(expected, crypto.transform(AB));
        crypto.setUp(GENIE_CRYPTO_RC4_CN, KEY);
        // RC4 is a stream cipher, so the chunked outputs joined with the final output must equal
        // the one-shot bytes. join skips a null result.
        assertArrayEquals(expected, join(crypto.transform(A), crypto.transform(B), crypto.transformFinal()));
        assertEquals(GENIE_CRYPTO_SUCCESS, crypto.getLastError());
    }

    @Test
    public void aesZeroPaddingEncryptsZeroFilledBlocks() throws Exception {
        // Copying 45 bytes into 48 zero-fills them to three blocks, which is what zero padding
        // must produce. The JDK ciphers use NoPadding over this buffer.
        byte[] filled = Arrays.copyOf(AB, 48);
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[16]));
        Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));

        // one-shot with the defaults: CBC, zero padding, all-zero IV
        crypto.setUp(GENIE_CRYPTO_AES, KEY);
        assertEquals(GENIE_CRYPTO_SUCCESS, crypto.setControlValue(GENIE_CRYPTO_CTL_ALGTYPE, new byte[]{GENIE_CRYPTO_TYPE_ENCRYPT}));
        assertArrayEquals(cbc.doFinal(filled), crypto.transform(AB));

        // chained in ECB: the zeros are added at transformFinal
        crypto.setUp(GENIE_CRYPTO_AES_CN, KEY);
        crypto.setControlValue(GENIE_CRYPTO_CTL_ALGTYPE, new byte[]{GENIE_CRYPTO_TYPE_ENCRYPT});
        crypto.setControlValue(GENIE_CRYPTO_CTL_PADDINGTYPE, new byte[]{GENIE_CRYPTO_PADDING_ZERO});
        assertEquals(GENIE_CRYPTO_SUCCESS, crypto.setControlValue(GENIE_CRYPTO_CTL_AESMODE, new byte[]{GENIE_CRYPTO_AESMODE_ECB}));
        assertArrayEquals(ecb.doFinal(filled), join(crypto.transform(A), crypto.transform(B), crypto.transformFinal()));
    }

    @Test
    public void aesPkcs5DecryptsLikeCipherWithTheGivenIv() throws Exception {
        Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        byte[] sealed = cbc.doFinal(AB);

        crypto.setUp(GENIE_CRYPTO_AES_CN, KEY);
        // No ALGTYPE control is set here, and the test expects decryption.
        crypto.setControlValue(GENIE_CRYPTO_CTL_PADDINGTYPE, new byte[]{GENIE_CRYPTO_PADDING_PKCS5});
        assertEquals(GENIE_CRYPTO_SUCCESS, crypto.setControlValue(GENIE_CRYPTO_CTL_INITIALVECTOR, IV));
        // PKCS5 pads the 45 bytes to 48 of ciphertext. Splitting them at 20 ends the first chunk
        // inside a block, and transformFinal must return the rest with the padding removed.
        byte[] opened = join(crypto.transform(Arrays.copyOf(sealed, 20)),
                crypto.transform(Arrays.copyOfRange(sealed, 20, sealed.length)), crypto.transformFinal());
        assertArrayEquals(AB, opened);
        assertEquals(GENIE_CRYPTO_SUCCESS, crypto.getLastError());
    }

    /**
     * Null parts are skipped, so a transform or transformFinal call that returns null adds nothing
     * to the result.
     */
    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part != null) out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
