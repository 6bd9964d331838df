package com.server.auditor.ssh.client.models

/**
 * The plan badge the menu header shows.
 */
sealed class BadgeType {
    object Starter : BadgeType()
    object Pro : BadgeType()
    object Trial : BadgeType()
    object Free : BadgeType()
}

/**
 * Which menu header the account gets.
 */
sealed class MenuState

class BadgedMenuState(val badgeType: BadgeType) : MenuState()

object NoAccountState : MenuState()

object TeamState : MenuState()
