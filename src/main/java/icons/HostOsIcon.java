package icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import osmodel.OsModelTypeMapper;

/**
 * The icon of a host's operating system.
 */
public enum HostOsIcon {
    GENERIC(R.drawable.ic_os_generic),
    LINUX(R.drawable.ic_os_linux),
    UBUNTU(R.drawable.ic_os_ubuntu),
    DEBIAN(R.drawable.ic_os_debian),
    CENTOS(R.drawable.ic_os_centos),
    FREEBSD(R.drawable.ic_os_freebsd),
    MACOS(R.drawable.ic_os_macos),
    WINDOWS(R.drawable.ic_os_windows),
    ANDROID(R.drawable.ic_os_android),
    LOCAL(R.drawable.ic_new_circled_android_active);

    private static final int DISCONNECTED_ALPHA = 0x60;

    private final int drawableRes;

    HostOsIcon(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    /**
     * A null or unrecognised type gets the generic icon.
     */
    public static HostOsIcon fromOsModelType(OsModelTypeMapper.OsModelType osModelType) {
        if (osModelType == null) {
            return GENERIC;
        }
        switch (osModelType) {
            case linux:
                return LINUX;
            case ubuntu:
                return UBUNTU;
            case debian:
                return DEBIAN;
            case centos:
                return CENTOS;
            case freebsd:
                return FREEBSD;
            case macos:
                return MACOS;
            case windows:
                return WINDOWS;
            case android:
                return ANDROID;
            default:
                return GENERIC;
        }
    }

    public Drawable getDrawable(Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public Drawable getConnectedIcon(Context context) {
        return getDrawable(context);
    }

    /**
     * The icon faded, for a connection whose session has ended.
     */
    public Drawable getDisconnectedIcon(Context context) {
        Drawable icon = getDrawable(context).mutate();
        icon.setAlpha(DISCONNECTED_ALPHA);
        return icon;
    }
}
