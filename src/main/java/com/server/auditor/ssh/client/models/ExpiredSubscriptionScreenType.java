package com.server.auditor.ssh.client.models;

/**
 * The screens that explain an ended plan.
 */
public enum ExpiredSubscriptionScreenType {
    TrialExpired,
    ProExpired,
    TeamTrialExpired,
    TeamOwnerExpired,
    TeamMemberExpired
}
