// Stand-in for tgio RNCryptorNative (tgio.rncryptor): RNCryptor v3 messages as base64 text, handed on to JNCryptor.
package tgio.rncryptor;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RNCryptorNative {

    private final AES256JNCryptor cryptor = new AES256JNCryptor();

    /** Returns the base64 text (as bytes) of the RNCryptor v3 message that encrypts raw with password. */
    public byte[] encrypt(String raw, String password) {
        try {
            byte[] message = cryptor.encryptData(raw.getBytes(StandardCharsets.UTF_8), password.toCharArray());
            return Base64.getEncoder().encode(message);
        } catch (CryptorException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts the base64 text of an RNCryptor v3 message with password. */
    public String decrypt(String encrypted, String password) {
        try {
            byte[] message = Base64.getMimeDecoder().decode(encrypted);
            return new String(cryptor.decryptData(message, password.toCharArray()), StandardCharsets.UTF_8);
        } catch (CryptorException e) {
            throw new IllegalStateException(e);
        }
    }
}
