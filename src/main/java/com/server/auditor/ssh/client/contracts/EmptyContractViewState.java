/*
 * View state for ContractView; it has no methods, so it never queues a command.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;

public class EmptyContractViewState extends MvpViewState<ContractView> implements ContractView {
}
