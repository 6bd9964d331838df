/*
 * String encrypt and decrypt contract, plus dispose for releasing whatever an implementation
 * holds.
 */
package crypto;

public interface CryptoHelper {
    String encrypt(String data);

    String decrypt(String encryptedData);

    void dispose();
}
