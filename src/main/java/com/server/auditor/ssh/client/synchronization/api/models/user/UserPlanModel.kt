package com.server.auditor.ssh.client.synchronization.api.models.user

/** The plan an account signs in with, as analytics records it. */
data class UserPlanModel(val planType: String?, val userId: Int)
