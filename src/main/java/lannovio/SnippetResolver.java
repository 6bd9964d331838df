/*
 * Binds a MergeIssueDialog to a two-argument function object that passes a local and a remote Long
 * id to its static snippet resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class SnippetResolver extends FunctionReferenceImpl implements Function2 {
    SnippetResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "snippetResolver", "snippetResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveSnippet((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        // Unit.INSTANCE satisfies Function2's object return type, and this result carries no data.
        return Unit.INSTANCE;
    }
}
