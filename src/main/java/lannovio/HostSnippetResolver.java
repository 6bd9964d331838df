/*
 * Bundles a MergeIssueDialog with its static host-snippet resolution method so callers can invoke
 * it as a Function2 on a local and a remote id.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class HostSnippetResolver extends FunctionReferenceImpl implements Function2 {
    HostSnippetResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "hostSnippetResolver", "hostSnippetResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveHostSnippet((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        // Unit.INSTANCE is returned because the generic Function2 contract needs an object result,
        // while resolve itself is void.
        return Unit.INSTANCE;
    }
}
