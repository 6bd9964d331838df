/*
 * Turns a MergeIssueDialog into a Function2 that forwards a local and a remote Long id to the
 * dialog's static identity resolution method.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class IdentityResolver extends FunctionReferenceImpl implements Function2 {
    IdentityResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "identityResolver", "identityResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        MergeIssueDialog.resolveIdentity((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        // The untyped arguments are cast to Long here, so a wrong type throws ClassCastException
        // before the dialog is reached.
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
