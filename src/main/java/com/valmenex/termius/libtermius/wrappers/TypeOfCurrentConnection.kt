package com.valmenex.termius.libtermius.wrappers

import app.di.DependencyContainer
import com.server.auditor.ssh.client.models.connections.Connection

/**
 * What the connection a connection flow shows is: a saved host, known by its id, or a connection
 * that is not saved (quick connect, history). Starting over connects it anew: a saved host as it is
 * stored now.
 */
sealed class TypeOfCurrentConnection {

    class SavedHost(val hostId: Long) : TypeOfCurrentConnection()

    class Unsaved(val connection: Connection) : TypeOfCurrentConnection()

    /**
     * The connection to start over with; null when the saved host is gone.
     */
    fun loadConnection(): Connection? = when (this) {
        is SavedHost -> DependencyContainer.getInstance().hostsRepository.getHostById(hostId)
        is Unsaved -> connection
    }

    companion object {
        @JvmStatic
        fun of(connection: Connection): TypeOfCurrentConnection {
            val hostId = connection.hostId
            return if (hostId != null) SavedHost(hostId) else Unsaved(connection)
        }
    }
}
