/*
 * Declares the access key prompt view's calls: refreshing it with updateView and showing an access
 * key error.
 */
package com.server.auditor.ssh.client.contracts;

public interface AccessKeyPromptView extends SimpleContractView {
    void updateView();

    void showAccessKeyError(String error);
}
