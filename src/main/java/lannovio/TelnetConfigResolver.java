/*
 * Adapts a MergeIssueDialog into a Function2 that passes a local and a remote Long id to the
 * dialog's static Telnet-config resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class TelnetConfigResolver extends FunctionReferenceImpl implements Function2 {
    TelnetConfigResolver(Object object) {
        // The object given here becomes the receiver that resolve casts, so it must be a
        // MergeIssueDialog.
        super(2, object, MergeIssueDialog.class, "telnetConfigResolver", "telnetConfigResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveTelnetConfig((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
