/*
 * Exposes a MergeIssueDialog's static SSH-key resolution method as a Function2 taking a local and
 * a remote Long id.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class SshKeyResolver extends FunctionReferenceImpl implements Function2 {
    SshKeyResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "sshKeyResolver", "sshKeyResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        // The receiver set in the constructor supplies the dialog, and the ids are forwarded
        // unchanged, nulls included.
        MergeIssueDialog.resolveSshKey((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
