package keys;

/**
 * A multi-key entry of the keychain list: a set of public keys shared under one title.
 */
public class MultiKeyItem {

    private final long id;
    private final String title;
    private final Long encryptedWith;

    public MultiKeyItem(long id, String title, Long encryptedWith) {
        this.id = id;
        this.title = title;
        this.encryptedWith = encryptedWith;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getEncryptedWith() {
        return encryptedWith;
    }
}
