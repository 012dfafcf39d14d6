package it.mahd.taxidriver.activity;

/**
 * Holder of the admin sign-in callback. No admin dialog is shown in this app; only the callback
 * type is used (Main implements it).
 */
public class LoginAdminDialog {

    public interface ICallbackResult {
        void onCallbackResult(String token);
    }
}
