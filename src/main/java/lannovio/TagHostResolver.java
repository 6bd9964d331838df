/*
 * Turns a MergeIssueDialog into a Function2 that forwards a local and a remote id to the dialog's
 * static tag-host resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class TagHostResolver extends FunctionReferenceImpl implements Function2 {
    TagHostResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "tagHostResolver", "tagHostResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveTagHost((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        // A non-Long argument throws ClassCastException here, before resolveTagHost runs.
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
