/*
 * Wraps a MergeIssueDialog so its static SSH-config resolution method can be called as a Function2
 * on a local and a remote id.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class SshConfigResolver extends FunctionReferenceImpl implements Function2 {
    SshConfigResolver(Object object) {
        // Arity 2 matches invoke's two parameters, and the dialog is kept as the receiver that
        // resolve later casts.
        super(2, object, MergeIssueDialog.class, "sshConfigResolver", "sshConfigResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveSshConfig((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
