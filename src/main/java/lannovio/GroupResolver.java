/*
 * Wraps a MergeIssueDialog as a two-argument function object that forwards a local and a remote
 * Long id to the dialog's static group-resolving method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class GroupResolver extends FunctionReferenceImpl implements Function2 {
    GroupResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "groupResolver", "groupResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveGroup((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        // A non-Long argument fails this cast with ClassCastException; null passes through
        // unchanged.
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
