/*
 * Marker view contract for Moxy, with no view commands of its own.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ContractView extends MvpView {
}
