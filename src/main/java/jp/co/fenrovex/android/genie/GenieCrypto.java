/*
 * Wraps JCA ciphers and message digests behind an integer-coded API that reports failures as codes
 * instead of throwing the checked JCA exceptions. setUp picks a device by algorithm id and hands
 * it the key, setControlValue tunes the AES device, and transform and transformFinal then pass
 * data through it. Each device is an inner class that writes the enclosing lastError directly, so
 * getLastError reflects the most recent call at any level. A null return does not by itself mean
 * failure, because streaming updates can succeed with no output, so callers check getLastError.
 */
package jp.co.fenrovex.android.genie;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GenieCrypto {
    /**
     * Status codes returned by setUp and setControlValue and left in lastError; every error value
     * has the top bit set, so it is negative as an int and SUCCESS is the only non-negative code.
     */
    static final public int GENIE_CRYPTO_SUCCESS = 0;
    static final public int GENIE_CRYPTO_ERROR_NOTINITIALIZED = 0x80000001;
    static final public int GENIE_CRYPTO_ERROR_INVALIDMETHOD = 0x80000003;
    static final public int GENIE_CRYPTO_ERROR_NOSUCHALGORITHM = 0x80000010;
    static final public int GENIE_CRYPTO_ERROR_NOSUCHPADDING = 0x80000020;
    static final public int GENIE_CRYPTO_ERROR_INVALIDKEY = 0x80000030;
    static final public int GENIE_CRYPTO_ERROR_INVALIDSIZE = 0x80000050;
    static final public int GENIE_CRYPTO_ERROR_SHORTBUFFER = 0x80000040;
    static final public int GENIE_CRYPTO_ERROR_INVALIDPADDING = 0x80000060;
    static final public int GENIE_CRYPTO_ERROR_INVALIDARGUMENT = 0x80000002;

    /**
     * Values for value[0] with GENIE_CRYPTO_CTL_ALGTYPE; they choose AES encryption or decryption.
     */
    static final public int GENIE_CRYPTO_TYPE_ENCRYPT = 1;
    static final public int GENIE_CRYPTO_TYPE_DECRYPT = 2;

    /**
     * for setUp()
     */
    static final public int GENIE_CRYPTO_RC4 = 1;
    /**
     * Each _CN id is the streaming variant of the id before it: its device builds output across
     * several transform calls and finishes in transformFinal, while the plain id finishes every
     * transform call on its own.
     */
    static final public int GENIE_CRYPTO_RC4_CN = 2;
    static final public int GENIE_CRYPTO_AES = 16;
    static final public int GENIE_CRYPTO_AES_CN = 17;
    static final public int GENIE_CRYPTO_SHA256 = 37; /** hash algorithm */
    static final public int GENIE_CRYPTO_SHA256_CN = 38; /** hash algorithm */
    static final public int GENIE_CRYPTO_SHA384 = 39; /** hash algorithm */
    static final public int GENIE_CRYPTO_SHA384_CN = 40; /** hash algorithm */
    static final public int GENIE_CRYPTO_SHA512 = 41; /** hash algorithm */
    static final public int GENIE_CRYPTO_SHA512_CN = 42; /** hash algorithm */
    static final public int GENIE_CRYPTO_MD5 = 48; /** hash algorithm */
    static final public int GENIE_CRYPTO_MD5_CN = 49; /** hash algorithm */

    /**
     * Crypto control
     */
    static final public int GENIE_CRYPTO_CTL_ALGTYPE = 0;
    /**
     * Control ids for setControlValue: the AES device acts on ALGTYPE, PADDINGTYPE, INITIALVECTOR
     * and AESMODE, RC4 accepts any id and ignores it, and the digest devices reject all of them
     * with INVALIDMETHOD.
     */
    static final public int GENIE_CRYPTO_CTL_PADDINGTYPE = 2;
    static final public int GENIE_CRYPTO_CTL_INITIALVECTOR = 3;
    static final public int GENIE_CRYPTO_CTL_AESMODE = 5; /** Enabled in only AES.  */

    /**
     * GENIE_CRYPTO_CTL_AESMODE
     */
    static final public int GENIE_CRYPTO_AESMODE_ECB = 5;

    /**
     * GENIE_CRYPTO_CTL_PADDINGTYPE
     */
    static final public int GENIE_CRYPTO_PADDING_ZERO = 0; /** Enabled in only AES.  */
    /**
     * ZERO maps to the JCA NoPadding transformation, and the device appends the zeros itself when
     * encrypting; PKCS5 lets the JCA add the padding on encryption and strip it on decryption.
     */
    static final public int GENIE_CRYPTO_PADDING_PKCS5 = 1; /** Enabled in only AES.  */

    /**
     * Device contract: a device reports errors by returning them or writing the enclosing
     * lastError instead of throwing, setUp must come first, and streaming devices finish with
     * transformFinal.
     */
    interface ICryptoDevice {
        /** Exception is not thrown. */
        abstract int setUp(byte[] key);
        abstract byte[] transform(byte[] in);
        abstract byte[] transformFinal();
        abstract int setControlValue(int control, byte[] value);
    }

    /**
     * Base for the digest devices; subclasses supply only the JCA algorithm name. The key passed
     * to setUp is ignored and no controls are accepted.
     */
    abstract class CryptoDeviceHash implements ICryptoDevice {
        private MessageDigest md = null;
        /**
         * When true, transform only feeds the digest and returns null, and the hash comes from
         * transformFinal; when false, each transform returns the digest of that input alone.
         */
        private Boolean concat = false;

        CryptoDeviceHash(Boolean supportConcat) {
            concat = supportConcat;
        }

        abstract protected String getAlgorithm();

        @Override
        public int setUp(byte[] key) {
            int lastError = GENIE_CRYPTO_SUCCESS;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            try {
                // A new MessageDigest is created on each setUp, so calling setUp again discards
                // any data already fed.
                md = MessageDigest.getInstance(getAlgorithm());
            } catch (NoSuchAlgorithmException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
            }

            GenieCrypto.this.lastError = lastError;
            return lastError;
        }

        @Override
        public byte[] transform(byte[] in) {
            byte[] out = null;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            if (md == null) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            } else if (concat) {
                md.update(in);
            } else {
                out = md.digest(in);
            }

            return out;
        }

        @Override
        public byte[] transformFinal() {
            byte[] out = null;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
            // digest() returns the hash of everything fed by update since setUp or the previous
            // digest, then resets the MessageDigest for the next message.
            out = md.digest();
            return out;
        }

        @Override
        public int setControlValue(int control, byte[] value) {
            // Digests have no settings to tune, so every control id is rejected.
            GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
            return GENIE_CRYPTO_ERROR_INVALIDMETHOD;
        }
    };

    class CryptoDeviceSHA256 extends CryptoDeviceHash {
        CryptoDeviceSHA256(Boolean supportConcat) {
            super(supportConcat);
        }

        @Override
        protected String getAlgorithm()
        {
            return "SHA-256";
        }
    }

    class CryptoDeviceSHA384 extends CryptoDeviceHash {
        CryptoDeviceSHA384(Boolean supportConcat) {
            super(supportConcat);
        }

        @Override
        protected String getAlgorithm()
        {
            return "SHA-384";
        }
    }

    class CryptoDeviceSHA512 extends CryptoDeviceHash {
        CryptoDeviceSHA512(Boolean supportConcat) {
            super(supportConcat);
        }

        @Override
        protected String getAlgorithm()
        {
            return "SHA-512";
        }
    }

    class CryptoDeviceMD5 extends CryptoDeviceHash {
        CryptoDeviceMD5(Boolean supportConcat) {
            super(supportConcat);
        }

        @Override
        protected String getAlgorithm()
        {
            return "MD5";
        }
    }

    /**
     * RC4 stream device; its Cipher is created and keyed in setUp, unlike the AES device, which
     * builds its Cipher on first use.
     */
    class CryptoDeviceRC4 implements ICryptoDevice {
        private static final String algorithm = "RC4";
        private Cipher cipher = null;
        private Boolean concat = false;

        CryptoDeviceRC4(Boolean supportConcat) {
            concat = supportConcat;
        }

        /** Exception is not thrown. */
        @Override
        public int setUp(byte[] key) {
            int lastError = GENIE_CRYPTO_SUCCESS;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            // A missing or empty key is rejected before the JCA is reached, leaving cipher null so
            // later calls report NOTINITIALIZED.
            if ((key == null) || (key.length == 0)) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                return GenieCrypto.this.lastError;
            }

            try {
                cipher = Cipher.getInstance(algorithm);
                SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
                // RC4 XORs a keystream, so the same operation both encrypts and decrypts; decrypt
                // mode does not limit the direction of use.
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            } catch (NoSuchAlgorithmException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
            } catch (NoSuchPaddingException e) {
                lastError = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
            } catch (InvalidKeyException e) {
                lastError = GENIE_CRYPTO_ERROR_INVALIDKEY;
            }

            GenieCrypto.this.lastError = lastError;
            return lastError;
        }

        @Override
        public byte[] transform(byte[] in) {
            byte[] out = null;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            if (cipher == null) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
                return out;
            }

            try {
                // Streaming mode continues the keystream across calls through update; otherwise
                // doFinal processes the input and returns the Cipher to its just-initialised
                // state, so each call restarts the keystream from the key.
                if (concat) {
                    out = cipher.update(in);
                } else {
                    out = cipher.doFinal(in);
                }
            } catch (IllegalStateException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            } catch (IllegalBlockSizeException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
            } catch (BadPaddingException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
            }
            return out;
        }

        @Override
        public byte[] transformFinal() {
            byte[] out = null;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            if (cipher == null) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            } else if (concat) {
                try {
                    out = cipher.doFinal();
                } catch (IllegalBlockSizeException e) {
                    GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
                } catch (BadPaddingException e) {
                    GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
                }
            } else {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
                return out;
            }

            return out;
        }

        /**
         * Always GENIE_CRYPTO_SUCCESS.
         */
        @Override
        public int setControlValue(int control, byte[] value) {
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            /** Do nothing. */

            return GENIE_CRYPTO_SUCCESS;
        }
    };

    /**
     * AES device whose Cipher is built on the first transform after setUp or after any control
     * change, from the current mode, padding, key and IV. Until setControlValue changes them, it
     * uses CBC decryption with zero padding and the IV array initialised below.
     */
    class CryptoDeviceAES implements ICryptoDevice {

        private static final int AES_BLOCK_SIZE = 16;
        private static final String algorithm = "AES";
        private Cipher cipher = null;
        private int opmode = Cipher.DECRYPT_MODE;
        private Boolean concat = false;
        private String strMode = "CBC";
        private String strPadding = "NoPadding"; /** zero padding: zeros are added here on encryption */
        private int fed = 0; /** bytes given to update() since the last doFinal() */
        private byte [] key = null;
        private byte [] initialVector =
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        /**
         * False whenever the settings have changed since the Cipher was last initialised, which
         * makes transform rebuild the Cipher. doFinal does not clear it, so one initialised Cipher
         * serves successive messages.
         */
        private Boolean running = false;

        CryptoDeviceAES(Boolean supportConcat) {
            concat = supportConcat;
        }

        /** Exception is not thrown. */
        @Override
        public int setUp(byte[] key) {
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            if ((key == null) || (key.length == 0)) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                return GenieCrypto.this.lastError;
            }

            // Only the key is stored here. The JCA checks the key length later, at init inside
            // transform, so a key of the wrong length shows up as INVALIDKEY from transform rather
            // than from setUp.
            this.key = key;

            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
            return GENIE_CRYPTO_SUCCESS;
        }

        @Override
        public byte[] transform(byte[] in) {
            byte[] out = null;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            try {
                if (!running) {
                    // The transformation string is "AES/CBC/NoPadding" with the defaults, or for
                    // example "AES/ECB/PKCS5Padding" once both of those controls have been set.
                    cipher = Cipher.getInstance(String.format("%s/%s/%s", algorithm, strMode, strPadding));
                    running = true;

                    SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
                    // ECB takes no IV, so the IvParameterSpec is supplied only for the other mode.
                    if (!strMode.equals("ECB")) {
                        IvParameterSpec ivSpec = new IvParameterSpec(initialVector);
                        cipher.init(opmode, skeySpec, ivSpec);
                    } else {
                        cipher.init(opmode, skeySpec);
                    }
                    // Reset on each rebuild so that the padding is computed for the new message
                    // only.
                    fed = 0;
                }

                if (concat) {
                    // fed is counted from the caller's input, so the total includes bytes the
                    // Cipher is still buffering; update may return null until a full block is
                    // available.
                    fed += in.length;
                    out = cipher.update(in);
                } else {
                    // Single-shot: Arrays.copyOf appends zero bytes up to a block boundary when
                    // zero padding applies, so a 20-byte input becomes 32 bytes under encryption;
                    // when decrypting, or with PKCS5, the input is passed unchanged.
                    out = cipher.doFinal(Arrays.copyOf(in, in.length + zeroPadding(in.length)));
                }
            } catch (IllegalStateException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            } catch (IllegalBlockSizeException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
            } catch (BadPaddingException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
            } catch (InvalidKeyException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDKEY;
            } catch (InvalidAlgorithmParameterException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
            } catch (NoSuchAlgorithmException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
            } catch (NoSuchPaddingException e) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
            }

            return out;
        }

        @Override
        public byte[] transformFinal() {
            byte[] out = null;
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            if (cipher == null) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            } else if (concat) {
                try {
                    // The padding is sent as a trailing array of zeros sized from the streamed
                    // total: 20 bytes fed gives 12 zeros, so doFinal sees 32 bytes in all. When
                    // decrypting or with PKCS5, zeroPadding returns 0 and an empty array is
                    // passed.
                    out = cipher.doFinal(new byte[zeroPadding(fed)]);
                    fed = 0;
                } catch (IllegalBlockSizeException e) {
                    GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
                } catch (BadPaddingException e) {
                    GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
                }
            } else {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
            }

            return out;
        }

        /** Zeros that fill length bytes up to whole blocks (zero padding, encryption only). */
        private int zeroPadding(int length) {
            // Zeros are added only when encrypting without JCA padding; when decrypting, the input
            // must already be whole blocks.
            boolean zero = (opmode == Cipher.ENCRYPT_MODE) && strPadding.equals("NoPadding");
            // length % 16 gives the size of the partial block, and the outer % 16 turns the
            // full-block case into 0 instead of 16: 20 gives 16 - 4 = 12, and 32 gives 16 - 0 =
            // 16, which becomes 0.
            return zero ? (AES_BLOCK_SIZE - length % AES_BLOCK_SIZE) % AES_BLOCK_SIZE : 0;
        }

        @Override
        public int setControlValue(int control, byte[] value) {
            GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

            // key is set only by a successful setUp, so controls must be applied after setUp.
            if (key == null) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
                return GenieCrypto.this.lastError;
            }

            if ((value == null) || (value.length == 0)) {
                GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                return GenieCrypto.this.lastError;
            }

            // Cleared before the value is validated, so even a rejected control makes the next
            // transform rebuild the Cipher and restart fed at zero.
            running = false;
            int errorCode = GENIE_CRYPTO_SUCCESS;
            // Only value[0] is read, except for the IV. A control id not listed here leaves every
            // setting unchanged and still returns success.
            switch (control) {
                case GENIE_CRYPTO_CTL_ALGTYPE:
                    if (value[0] == GENIE_CRYPTO_TYPE_ENCRYPT) {
                        opmode = Cipher.ENCRYPT_MODE;
                    } else if (value[0] == GENIE_CRYPTO_TYPE_DECRYPT) {
                        opmode = Cipher.DECRYPT_MODE;
                    } else {
                        errorCode = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    }
                    break;
                case GENIE_CRYPTO_CTL_INITIALVECTOR:
                    if (value.length == AES_BLOCK_SIZE) {
                        // The caller's array itself is kept, not a copy of it.
                        initialVector = value;
                    } else {
                        errorCode = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    }
                    break;
                case GENIE_CRYPTO_CTL_PADDINGTYPE:
                    if (value[0] == GENIE_CRYPTO_PADDING_ZERO) {
                        strPadding = "NoPadding";
                    } else if (value[0] == GENIE_CRYPTO_PADDING_PKCS5) {
                        strPadding = "PKCS5Padding";
                    } else {
                        errorCode = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    }
                    break;
                case GENIE_CRYPTO_CTL_AESMODE:
                    // Only ECB can be selected here; no control value switches back to CBC, which
                    // needs a new setUp.
                    if (value[0] == GENIE_CRYPTO_AESMODE_ECB) {
                        strMode = "ECB";
                    } else {
                        errorCode = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                    }
                    break;
            }

            GenieCrypto.this.lastError = errorCode;
            return errorCode;
        }
    }

    /**
     * The current device, replaced on every setUp; it is null before the first setUp and after a
     * setUp with an unknown algorithm id.
     */
    ICryptoDevice device;

    /**
     * Written both by this class and directly by the inner devices; it holds the outcome of the
     * most recent call to any public method.
     */
    int lastError = GENIE_CRYPTO_SUCCESS;

    public int getLastError() { return lastError; }

    /**
     * Common interface of Genie.Crypto
     */

    public int setUp(int algtype, byte[] key) {
        int errorCode = GENIE_CRYPTO_SUCCESS;
        lastError = GENIE_CRYPTO_SUCCESS;

        // A new device is created even when the id matches the current one, so any streamed data
        // and AES controls are lost.
        switch (algtype) {
            case GENIE_CRYPTO_RC4:
                device = new CryptoDeviceRC4(false);
                break;
            case GENIE_CRYPTO_RC4_CN:
                device = new CryptoDeviceRC4(true);
                break;
            case GENIE_CRYPTO_AES:
                device = new CryptoDeviceAES(false);
                break;
            case GENIE_CRYPTO_AES_CN:
                device = new CryptoDeviceAES(true);
                break;
            case GENIE_CRYPTO_SHA256: /** hash algorithm */
                device = new CryptoDeviceSHA256(false);
                break;
            case GENIE_CRYPTO_SHA256_CN: /** hash algorithm */
                device = new CryptoDeviceSHA256(true);
                break;
            case GENIE_CRYPTO_SHA384: /** hash algorithm */
                device = new CryptoDeviceSHA384(false);
                break;
            case GENIE_CRYPTO_SHA384_CN: /** hash algorithm */
                device = new CryptoDeviceSHA384(true);
                break;
            case GENIE_CRYPTO_SHA512: /** hash algorithm */
                device = new CryptoDeviceSHA512(false);
                break;
            case GENIE_CRYPTO_SHA512_CN: /** hash algorithm */
                device = new CryptoDeviceSHA512(true);
                break;
            case GENIE_CRYPTO_MD5: /** hash algorithm */
                device = new CryptoDeviceMD5(false);
                break;
            case GENIE_CRYPTO_MD5_CN: /** hash algorithm */
                device = new CryptoDeviceMD5(true);
                break;
            default:
                device = null;
                errorCode = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
                break;
        }

        // Only a recognised id reaches the device, whose own setUp checks the key; the digest
        // devices ignore it.
        if (device != null) {
            errorCode = device.setUp(key);
        }

        lastError = errorCode;
        return errorCode;
    }

    /**
     * Null or empty input is rejected here, so devices never see it. The result is null on any
     * error, and also on success when a streaming device has no output yet.
     */
    public byte[] transform(byte[] in) {
        byte [] out = null;
        lastError = GENIE_CRYPTO_SUCCESS;

        if (device == null) {
            lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
        } else if ((in == null) || (in.length == 0)) {
            lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
        } else {
            out = device.transform(in);
        }

        return out;
    }

    /**
     * Unlike transform there is no input to check here; the single-shot cipher devices answer
     * INVALIDMETHOD.
     */
    public byte[] transformFinal() {
        byte [] out = null;
        lastError = GENIE_CRYPTO_SUCCESS;

        if (device == null) {
            lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
        } else {
            out = device.transformFinal();
        }

        return out;
    }

    public int setControlValue(int control, byte[] value) {
        int errorCode = GENIE_CRYPTO_SUCCESS;
        lastError = GENIE_CRYPTO_SUCCESS;

        if (device == null) {
            lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
            return lastError;
        }

        // The device both returns its code and writes lastError itself, so no assignment is needed
        // here.
        errorCode = device.setControlValue(control, value);
        return errorCode;
    }
}
