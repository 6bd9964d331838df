/*
 * Exposes a MergeIssueDialog's static host resolution method as a Function2 that takes a local and
 * a remote Long id.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class HostResolver extends FunctionReferenceImpl implements Function2 {
    HostResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "hostResolver", "hostResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        // The receiver is the object given to the constructor, so anything other than a
        // MergeIssueDialog fails this cast.
        MergeIssueDialog.resolveHost((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
