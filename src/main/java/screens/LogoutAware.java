package screens;

/**
 * A screen that resets its content when the account signs out.
 */
public interface LogoutAware {

    void onLogout();
}
