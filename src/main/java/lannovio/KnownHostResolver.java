/*
 * Wraps a MergeIssueDialog as a two-argument function object whose invoke passes a local and a
 * remote id to the static known-host resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class KnownHostResolver extends FunctionReferenceImpl implements Function2 {
    KnownHostResolver(Object object) {
        // The declared name and signature describe the reference to the Kotlin runtime, and the
        // dialog becomes its receiver.
        super(2, object, MergeIssueDialog.class, "knownHostResolver", "knownHostResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveKnownHost((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
