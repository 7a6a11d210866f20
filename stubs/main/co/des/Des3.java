/*
 * Stand-in for the third-party co.des.Des3 class (not served by any registry): Triple-DES in CBC
 * mode with PKCS#5 padding, the key and IV given to the constructor, the cipher text in Base64.
 * The hospital-server stand-in (stubs/server) uses the same class for its side of the envelopes.
 */
package co.des;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des3 {
    private final String key;
    private final String iv;

    public Des3(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public String encode(String plainText) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }

    public String decode(String encryptText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(encryptText)), StandardCharsets.UTF_8);
    }
}
