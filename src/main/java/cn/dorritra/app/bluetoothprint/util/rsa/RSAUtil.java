/*
 * Encrypts UTF-8 text with an RSA public key and decrypts it with a private key. Both go through
 * doFinal, which cuts the input into blocks one key length long, less the padding, and joins the
 * output of each block. Keys, ciphertext and the encrypted result are all Base64 without line
 * wraps.
 */
package cn.dorritra.app.bluetoothprint.util.rsa;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) in blocks for bodies longer than one key length. Keys and results are
 * Base64 text: a public key in X.509 form, a private key in PKCS#8 form.
 */
public class RSAUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encryptDatas(String data, String publicKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key encrypts at most 256
        // - 11 = 245 bytes per block.
        byte[] out = doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), 11);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptDatas(String data, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
        // Each encrypted block is exactly one modulus long, so decryption reads whole 256-byte
        // blocks for a 2048-bit key.
        byte[] out = doFinal(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP), 0);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, Key key, byte[] input, int padding) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        int block = ((RSAKey) key).getModulus().bitLength() / 8 - padding;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Example: 600 bytes with a 245-byte block are processed as 245, 245 and 110 bytes; empty
        // input yields an empty result.
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
