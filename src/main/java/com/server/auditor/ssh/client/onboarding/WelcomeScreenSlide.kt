package com.server.auditor.ssh.client.onboarding

/**
 * One slide of the welcome carousel: its title and text.
 */
data class WelcomeScreenSlide(val title: Int, val description: Int)
