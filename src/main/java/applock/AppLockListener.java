/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package applock;

public interface AppLockListener {

}
