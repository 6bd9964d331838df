package osmodel;

/**
 * The operating systems a host can be recognised as; none for a host not recognised yet.
 */
public final class OsModelTypeMapper {

    private OsModelTypeMapper() {
    }

    /**
     * Recognises the system from what a session learnt of it (an SSH server's version string such
     * as "SSH-2.0-OpenSSH_9.6p1 Ubuntu-3", or a system name); none when nothing is recognised.
     */
    public static OsModelType map(String osType) {
        if (osType == null) {
            return OsModelType.none;
        }
        String text = osType.toLowerCase(java.util.Locale.ROOT);
        if (text.contains("ubuntu")) return OsModelType.ubuntu;
        if (text.contains("debian")) return OsModelType.debian;
        if (text.contains("centos") || text.contains("rhel") || text.contains("red hat")) return OsModelType.centos;
        if (text.contains("freebsd")) return OsModelType.freebsd;
        if (text.contains("darwin") || text.contains("macos") || text.contains("mac os")) return OsModelType.macos;
        if (text.contains("windows")) return OsModelType.windows;
        if (text.contains("android")) return OsModelType.android;
        if (text.contains("linux")) return OsModelType.linux;
        return OsModelType.none;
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
