/*
 * Binds a MergeIssueDialog to a two-argument function object that forwards a local and a remote
 * Long id to its static tag resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class TagResolver extends FunctionReferenceImpl implements Function2 {
    TagResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "tagResolver", "tagResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveTag((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        // Returns Unit.INSTANCE to meet Function2's object result, since resolveTag is reached
        // through a void method.
        return Unit.INSTANCE;
    }
}
