/*
 * View contract extending SimpleContractView with refresh, message display and dismissal.
 */
package com.server.auditor.ssh.client.contracts;

public interface ContractDialogView extends SimpleContractView {

    void refresh();
    void showMessage(String message);
    void dismiss();

}
