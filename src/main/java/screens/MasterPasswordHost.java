package screens;

/**
 * An activity that can ask for the account password in place, without starting the password flow.
 */
public interface MasterPasswordHost {

    void showMasterPassword(String username);
}
