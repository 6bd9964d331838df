package snippets;

import com.server.auditor.ssh.client.interactors.snippets.SnippetVariableParser;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.util.ArrayList;
import java.util.List;

import app.di.DependencyContainer;
import terminal.TerminalSession;

/**
 * Runs a snippet on the targets picked for it: a saved host gets a new terminal session whose
 * startup snippet it is, an open terminal session gets the script typed in. With close after run
 * the shell exits once the script is done.
 */
public final class SnippetRunner {

    private SnippetRunner() {
    }

    /**
     * Whether the snippet has variables to fill in before it runs.
     */
    public static boolean hasVariables(SnippetItem snippet) {
        return !SnippetVariableParser.variableNames(SnippetVariableParser.parse(snippet.getScriptStructure())).isEmpty();
    }

    /**
     * The saved hosts with these local ids, each with the snippet as its startup snippet, ready to
     * start; ids of hosts that are gone or have no SSH settings are left out.
     */
    public static List<Host> prepareHosts(SnippetItem snippet, List<?> hostIds, boolean closeAfterRun) {
        SnippetItem startupSnippet = withClose(snippet, closeAfterRun);
        List<Host> hosts = new ArrayList<>();
        for (Object hostId : hostIds) {
            Host host = DependencyContainer.getInstance().getHostsRepository().getHostById(((Number) hostId).longValue());
            if (host != null && host.getSshProperties() != null) {
                host.getSshProperties().setStartupSnippet(startupSnippet);
                hosts.add(host);
            }
        }
        return hosts;
    }

    /**
     * Types the script into the terminal sessions of these connections that are still open.
     */
    public static void runInSessions(SnippetItem snippet, List<?> connections, boolean closeAfterRun) {
        String script = withClose(snippet, closeAfterRun).getScript();
        if (script == null || script.isEmpty()) {
            return;
        }
        for (Object connection : connections) {
            TerminalSession session = SessionManager.getInstance().getTerminalSession((int) ((ActiveConnection) connection).getId());
            if (session != null) {
                session.putText(script + "\r");
            }
        }
    }

    private static SnippetItem withClose(SnippetItem snippet, boolean closeAfterRun) {
        return closeAfterRun && snippet.getScript() != null ? snippet.withScript(snippet.getScript() + "\nexit") : snippet;
    }
}
