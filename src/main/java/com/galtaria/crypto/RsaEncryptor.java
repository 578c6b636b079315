package com.galtaria.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaEncryptor {
    /**
     * This encrypts plainText in chunks with an RSA public key and returns the Base64 of all the
     * ciphertexts joined together.
     */
    public static String encrypt(String plainText, String publicKeyText, String charset) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // publicKeyText is the Base64 of an X.509 SubjectPublicKeyInfo encoding. A bad key
            // throws here or in generatePublic.
            byte[] keyBytes = Base64Codec.decode(publicKeyText);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, publicKey);
            InputStream input = new ByteArrayInputStream(plainText.getBytes(charset));
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Chunks are at most 128 bytes, and small enough that each chunk plus 11 bytes of
            // PKCS#1 padding fits within the key's modulus, or doFinal throws.
            int chunkSize = Math.min(128, (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8 - 11);
            byte[] buffer = new byte[chunkSize];
            // Encrypt the input block by block
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                byte[] block = buffer;
                // The last, shorter chunk is copied to an exact-length array so only real bytes
                // are encrypted. For example, with 128-byte chunks, 300 input bytes give chunks of
                // 128, 128 and 44.
                if (chunkSize != read) {
                    block = new byte[read];
                    for (int i = 0; i < read; i++) {
                        block[i] = buffer[i];
                    }
                }
                // Each chunk is a separate doFinal call, so the output is one modulus-length
                // ciphertext per chunk.
                byteArrayOutputStream.write(cipher.doFinal(block));
            }
            String result = new String(Base64Codec.encode(byteArrayOutputStream.toByteArray()));
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        } catch (Throwable th) {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            // The stream is closed first. The original throwable, checked or not, is then rethrown
            // as it is.
            throw sneakyThrow(th);
        }
    }

    // Rethrows the original throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
