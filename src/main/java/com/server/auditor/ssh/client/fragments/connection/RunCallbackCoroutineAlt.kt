/*
 * Behaves like RunCallbackCoroutine: run calls the stored callback synchronously.
 */
package com.server.auditor.ssh.client.fragments.connection

class RunCallbackCoroutineAlt(private val callback: () -> Unit) {

    fun run() {
        callback()
    }
}
