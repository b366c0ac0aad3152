/*
 * Opens a file stream that decrypts whatever is written to it, using a BouncyCastle cipher built
 * by InternalHelper with the given algorithm, key and IV; the algorithm is checked first, and any
 * failure is rethrown unchecked.
 */
package it.ralvanex.cms;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoHelper {
    public static OutputStream outputStream(final String path, final byte[] key, final byte[] iv, final String algo) {
        try {
            Security.addProvider(new BouncyCastleProvider());
            InternalHelper.checkAlgorithm(algo);
            final Cipher c = InternalHelper.INSTANCE.createCipher(algo, Security.getProvider("BC"));
            // The key spec takes the cipher's own algorithm string; in DECRYPT_MODE each byte
            // written is decrypted before reaching the file, and init throws if the IV does not
            // suit the cipher.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, c.getAlgorithm()), new IvParameterSpec(iv));
            // The caller owns the returned stream and must close it, because CipherOutputStream
            // only writes the final block on close.
            return new CipherOutputStream(new FileOutputStream(path), c);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
