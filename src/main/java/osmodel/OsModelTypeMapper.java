package osmodel;

/**
 * The operating systems a host can be recognised as; none for a host not recognised yet.
 */
public final class OsModelTypeMapper {

    private OsModelTypeMapper() {
    }

    public enum OsModelType {
        none,
        linux,
        ubuntu,
        debian,
        centos,
        freebsd,
        macos,
        windows,
        android
    }
}
