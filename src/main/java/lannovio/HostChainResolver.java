/*
 * Adapts a MergeIssueDialog into a Kotlin Function2 whose calls hand a local and a remote id to
 * the dialog's static host-chain resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class HostChainResolver extends FunctionReferenceImpl implements Function2 {
    HostChainResolver(Object object) {
        // Passes arity 2, the bound dialog as receiver, and name and signature metadata for the
        // Kotlin runtime to describe this reference.
        super(2, object, MergeIssueDialog.class, "hostChainResolver", "hostChainResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveHostChain((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
