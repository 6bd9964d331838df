/*
 * Holds one callback and calls it directly and synchronously on each run.
 */
package com.server.auditor.ssh.client.fragments.connection

class RunCallbackCoroutine(private val callback: () -> Unit) {

    fun run() {
        callback()
    }
}
