/*
 * Calls three validators directly, with no Robolectric runner, and checks their answers and the
 * error resources they give; the last test records the listener calls of the wizard's validator in
 * the order they come.
 */
package hosts

import app.history.PortValidator
import app.history.ProxyAddressValidator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.help.ConnectionInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import validation.AddressValidator

/**
 * The checks of port forwarding rules: ports from 1 to 65535, destination addresses that are
 * hosts, and what the wizard's address validator tells its steps.
 */
class PortForwardingValidatorsTest {

    @Test
    fun portsAreNumbersFromOneTo65535() {
        val validator = PortValidator()
        // null counts as valid, and so does the top port 65535; 65536 is one past the range, and
        // -1 carries the incorrect-port message.
        assertTrue(validator.validatePort(null).isValid)
        assertTrue(validator.validatePort(65535).isValid)
        assertFalse(validator.validatePort(65536).isValid)
        assertEquals(R.string.error_incorrect_port, (validator.validatePort(-1).message as ConnectionInfo.MessageResId).resId)
        // isPort accepts " 8080 " with spaces around the number, and rejects 0, out-of-range,
        // empty, non-numeric, negative and null input.
        listOf("1", "22", " 8080 ", "65535").forEach { assertTrue(it, AddressValidator.isPort(it)) }
        listOf("0", "70000", "", "http", "-5", null).forEach { assertFalse("$it", AddressValidator.isPort(it)) }
    }

    @Test
    fun destinationAddressesMustBeHosts() {
        val validator = ProxyAddressValidator()
        // A blank address gives the required-field message, and a name with spaces in it gives the
        // format message.
        assertEquals(R.string.required_field, (validator.validateProxyAddress(" ").message as ConnectionInfo.MessageResId).resId)
        assertEquals(
            R.string.error_incorrect_format,
            (validator.validateProxyAddress("no such host").message as ConnectionInfo.MessageResId).resId
        )
        assertTrue(validator.validateProxyAddress("db.example.org").isValid)
    }

    @Test
    fun theWizardsValidatorReportsPortsAndResolvedAddresses() {
        val heard = mutableListOf<String>()
        val validator = AddressValidator(object : AddressValidator.ResolveListener {
            override fun onResolveSucceeded() {
                heard += "succeeded"
            }

            override fun onHostInvalid() {
                heard += "invalid"
            }

            override fun showProgress() {
                heard += "progress"
            }

            override fun hideProgress() {
                heard += "done"
            }
        })
        // validate reports only invalid or succeeded; resolveAddress wraps its report in progress
        // and done, so the two lookups add progress, succeeded, done and then progress, invalid,
        // done.
        assertFalse(validator.validate("70000"))
        assertTrue(validator.validate("443"))
        // resolveAddress suspends, so runBlocking runs it to its end before the result is checked.
        assertTrue(runBlocking { validator.resolveAddress("127.0.0.1") })
        assertFalse(runBlocking { validator.resolveAddress("no such host") })
        assertEquals(listOf("invalid", "succeeded", "progress", "succeeded", "done", "progress", "invalid", "done"), heard)
    }
}
