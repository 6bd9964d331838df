package keyboard;

/**
 * What a key of the terminal's additional keys stands for, kept in the key's tag.
 */
public final class KeyButtonData {

    public final String name;

    public KeyButtonData(String name) {
        this.name = name;
    }
}
