/*
 * Single-method callback that is handed a SecretKey through onKey.
 */
package crypto;

import javax.crypto.SecretKey;

public interface KeyConsumer {
    void onKey(SecretKey secretKey);
}
