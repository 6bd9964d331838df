package app.formatters;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;

import java.util.Locale;

/**
 * Builds the details line of a host row: its protocols and, for remote hosts, user@address, for
 * example "ssh, root@10.0.0.1". Matches of the query are set in bold.
 */
public final class HostTextFormatter {

    public SpannableStringBuilder format(Host host, String query) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        switch (host.getType()) {
            case ssh:
                text.append("ssh");
                break;
            case telnet:
                text.append("telnet");
                break;
            case both_ssh_telnet:
                text.append("ssh, telnet");
                break;
            case local:
                text.append("local");
                break;
            case serial:
                text.append("serial");
                break;
            default:
                break;
        }
        String address = formatAddress(host);
        if (!TextUtils.isEmpty(address)) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address);
        }
        highlight(text, query);
        return text;
    }

    private String formatAddress(Host host) {
        if (TextUtils.isEmpty(host.getHost())) {
            return "";
        }
        ConnectionRemoteProperties properties = host.getSshProperties() != null
                ? host.getSshProperties() : host.getTelnetProperties();
        String user = properties != null ? properties.getUser() : null;
        return TextUtils.isEmpty(user) ? host.getHost() : user + "@" + host.getHost();
    }

    private void highlight(SpannableStringBuilder text, String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        String lowerText = text.toString().toLowerCase(Locale.ROOT);
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        int start = lowerText.indexOf(lowerQuery);
        while (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerQuery.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
        }
    }
}
