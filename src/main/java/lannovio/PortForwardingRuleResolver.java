/*
 * Presents a MergeIssueDialog's static port-forwarding-rule resolution method as a Function2 that
 * accepts a local and a remote Long id and returns Unit.
 */
package lannovio;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class PortForwardingRuleResolver extends FunctionReferenceImpl implements Function2 {
    PortForwardingRuleResolver(Object object) {
        super(2, object, MergeIssueDialog.class, "portForwardingRuleResolver", "portForwardingRuleResolver(Ljava/lang/Long;Ljava/lang/Long;)V", 0);
    }

    public final void resolve(Long localId, Long remoteId) {
        // Dispatches to resolvePfRule with the stored dialog as its first argument, keeping the
        // ids in local, remote order.
        MergeIssueDialog.resolvePfRule((MergeIssueDialog) this.receiver, localId, remoteId);
    }

    @Override
    public Object invoke(Object localId, Object remoteId) {
        resolve((Long) localId, (Long) remoteId);
        return Unit.INSTANCE;
    }
}
