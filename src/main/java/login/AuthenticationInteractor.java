/*
 * Runs account sign-up over gRPC with an SRP exchange. startSignUp turns the authentication model
 * into credentials, stores them in signUpRequest, connects, and sends the sign-up request. The
 * server's replies come back through the SignUpGrpcCallback handlers below. onSaltReceived reads
 * the stored credentials to set up the SRP session and send the client public value, so
 * startSignUp must run before the salt arrives. Except for onServerError and the success path of
 * onSaltReceived, each handler disconnects the channel and then reports one outcome through
 * AuthenticationCallback.
 */
package login;

import analytics.Analytics;

import android.util.Base64;

import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication;
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication;
import com.server.auditor.ssh.client.models.account.SecurityToken;

import errors.NetworkException;
import errors.SrpException;

import grpc.GrpcConnector;
import grpc.SecureKeyGenerator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

import logging.ExceptionLogger;

import app.sync.SrpSessionRepository;

public final class AuthenticationInteractor implements SecureKeyGenerator.SignUpGrpcCallback {
    public static final Companion companion = new Companion(null);

    public static final int maxItems = 8;

    private final SecureKeyGenerator signUpGrpcRepository;

    private final SrpSessionRepository srpSessionRepository;

    private final AuthenticationCallback callback;

    private final Analytics avoAnalytics;

    /**
     * Credentials from the latest startSignUp call, and null until then. onSaltReceived takes the
     * encoded password from here, and onSignUpCompleted checks its Play Integrity token.
     */
    private LoginInteractor.AuthenticationCredentials signUpRequest;

    public AuthenticationInteractor(
            SecureKeyGenerator signUpGrpcRepository,
            SrpSessionRepository srpSessionRepo,
            Analytics avoAnalytics,
            AuthenticationCallback callback
    ) {
        this.signUpGrpcRepository = signUpGrpcRepository;
        this.srpSessionRepository = srpSessionRepo;
        this.avoAnalytics = avoAnalytics;
        this.callback = callback;
    }

    @Override
    public void onMessageError(String message) {
        signUpGrpcRepository.disconnect();
        callback.showError(message);
    }

    @Override
    public void onNetworkFailure() {
        ExceptionLogger.Logger.logException(new SrpException());
        signUpGrpcRepository.disconnect();
        callback.showGenericError();
    }

    @Override
    public void onValidationError(String message) {
        signUpGrpcRepository.disconnect();
        callback.showMessage(message);
    }

    @Override
    public void onCancelled() {
        signUpGrpcRepository.disconnect();
        callback.showCancelled();
    }

    /**
     * Accepts email or Firebase models only. An EnterpriseSingleSignOnAuthentication throws
     * IllegalStateException, and any other subtype throws NoWhenBranchMatchedException, in both
     * cases before any connection is made.
     */
    public final void startSignUp(
            AuthenticationModel authenticationModel,
            byte[] encodedPassword,
            boolean withMarketingFlag
    ) {
        final String token;

        SecurityToken securityToken;
        // Only an email model carries a security token, so for Firebase the reCAPTCHA token is
        // always null.
        if (authenticationModel instanceof EmailAuthentication) {
            securityToken = ((EmailAuthentication) authenticationModel).getSecurityToken();
        } else {
            securityToken = null;
        }

        SecurityToken.ReCaptchaToken reCaptchaToken = null;
        if (securityToken instanceof SecurityToken.ReCaptchaToken) {
            reCaptchaToken = (SecurityToken.ReCaptchaToken) securityToken;
        }

        if (reCaptchaToken != null) {
            token = reCaptchaToken.getToken();
        } else {
            token = null;
        }

        LoginInteractor.AuthenticationCredentials authenticationCredentials = null;
        // Of the two token kinds, only a Play Integrity token goes into the credentials. A
        // reCAPTCHA token travels separately in token.
        if (authenticationModel instanceof EmailAuthentication) {
            EmailAuthentication authentication = (EmailAuthentication) authenticationModel;

            SecurityToken securityToken2 = authentication.getSecurityToken();
            SecurityToken.PlayIntegrityToken playIntegrityToken = null;
            if (securityToken2 instanceof SecurityToken.PlayIntegrityToken) {
                playIntegrityToken = (SecurityToken.PlayIntegrityToken) securityToken2;
            }

            authenticationCredentials = new LoginInteractor.AuthenticationCredentials(
                    authentication.getEmail(),
                    encodedPassword,
                    null,
                    null,
                    null,
                    playIntegrityToken != null ? playIntegrityToken.getToken() : null
            );
        } else if (authenticationModel instanceof EnterpriseSingleSignOnAuthentication) {
            throw new IllegalStateException("Enterprise SSO is not supported Sign Up. Check your code!");
        } else if (authenticationModel instanceof FirebaseSingleSignOnAuthentication) {
            FirebaseSingleSignOnAuthentication authentication = (FirebaseSingleSignOnAuthentication) authenticationModel;
            // Firebase credentials put the Firebase token in the fourth slot and leave the Play
            // Integrity slot null.
            authenticationCredentials = new LoginInteractor.AuthenticationCredentials(
                    authentication.getEmail(),
                    encodedPassword,
                    null,
                    authentication.getFirebaseToken(),
                    null,
                    null
            );
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // Stored before connecting, so the credentials are already in place when the server's salt
        // reply reaches onSaltReceived.
        this.signUpRequest = authenticationCredentials;

        SecureKeyGenerator secureKeyGenerator = signUpGrpcRepository;
        // The connection is opened before signUp is sent, and this interactor is passed along as
        // the SignUpGrpcCallback.
        GrpcConnector.connect(secureKeyGenerator, GrpcConnector.getAddress(), null, this);
        SecureKeyGenerator grpcRepository = secureKeyGenerator;
        final String username = authenticationCredentials.getUsername();
        final String firebaseToken2 = authenticationCredentials.getFirebaseToken();
        // Null tokens are sent as empty strings. For example, a Firebase sign-up sends its
        // Firebase token but blanks for the reCAPTCHA and Play Integrity tokens.
        final String reCaptchaToken2 = token == null ? "" : token;
        final String playIntegrityToken2 = authenticationCredentials.getPlayIntegrityToken();

        grpcRepository.signUp(
                username,
                firebaseToken2 == null ? "" : firebaseToken2,
                reCaptchaToken2,
                playIntegrityToken2 == null ? "" : playIntegrityToken2,
                withMarketingFlag,
                true
        );
    }

    @Override
    public void onServerError(String code, String message) {
    }

    @Override
    public void onException(Exception e) {
        ExceptionLogger.Logger.logException(e);
        signUpGrpcRepository.disconnect();
        callback.showConnectionError();
    }

    @Override
    public void onEmailError(String message) {
        // Records the failed sign-up in analytics before disconnecting. The other error handlers
        // do not track anything.
        avoAnalytics.trackSignUp(false);
        signUpGrpcRepository.disconnect();
        callback.showEmailError(message);
    }

    @Override
    public void onRegistrationError(String message) {
        signUpGrpcRepository.disconnect();
        callback.showMessage(message);
    }

    @Override
    public void onConnectionError() {
        ExceptionLogger.Logger.logException(new NetworkException());
        signUpGrpcRepository.disconnect();
        callback.showConnectionError();
    }

    /**
     * Decodes the Base64 salt and initializes SRP with the server identifier, the stored password
     * and the salt. On success it sends the client public value and leaves the connection open for
     * the next step. If SRP fails, or no startSignUp came first, it logs the problem and ends with
     * a generic error.
     */
    @Override
    public void onSaltReceived(String salt, String identifier) {
        final LoginInteractor.AuthenticationCredentials authenticationCredentials = this.signUpRequest;
        if (authenticationCredentials != null) {
            SrpSessionRepository srpRepository = srpSessionRepository;
            byte[] encodedPassword = authenticationCredentials.getEncodedPasswordByteArray();
            // With Base64.DEFAULT, malformed input throws IllegalArgumentException out of this
            // handler before any disconnect.
            byte[] saltBytes = Base64.decode(salt, Base64.DEFAULT);
            final boolean successSrp = srpRepository.initialize(identifier, encodedPassword, saltBytes);
            if (successSrp) {
                final String bSeedCreated = srpSessionRepository.getClientPublicValue();
                // Unlike the other handlers, this path keeps the channel open because the exchange
                // continues with the server's reply.
                signUpGrpcRepository.sendClientPublicValue(bSeedCreated);
            } else {
                ExceptionLogger.Logger.logException(new SrpException());
                ExceptionLogger.Logger.log("Srp could not initialize");
                signUpGrpcRepository.disconnect();
                callback.showGenericError();
            }
        } else {
            // Reached when a salt arrives with no stored credentials.
            ExceptionLogger.Logger.logException(new SrpException());
            signUpGrpcRepository.disconnect();
            callback.showGenericError();
        }
    }

    @Override
    public void onRegistrationComplete() {
        signUpGrpcRepository.disconnect();
        callback.showSuccess();
    }

    @Override
    public void onSignUpCompleted() {
        final LoginInteractor.AuthenticationCredentials authenticationCredentials = this.signUpRequest;
        final Analytics analytics;
        // Success is tracked only when a Play Integrity token was used. Firebase sign-ups and
        // email sign-ups without that token are not counted here.
        if ((authenticationCredentials != null ? authenticationCredentials.getPlayIntegrityToken() : null) != null) {
            analytics = this.avoAnalytics;
            analytics.trackSignUp(true);
        }

        signUpGrpcRepository.disconnect();
        this.callback.showSignUpComplete();
        final SrpSessionRepository srpSessionRepo = srpSessionRepository;
        // The SRP session is cleared only on this completion path; other endings leave it as it
        // is.
        srpSessionRepo.clearSession();
    }

    @Override
    public void onServerMessage(String message) {
        ExceptionLogger.Logger.logException(new NetworkException());
        signUpGrpcRepository.disconnect();
        callback.showMessage(message);
    }

    @Override
    public void onWarning(String message) {
        signUpGrpcRepository.disconnect();
        callback.showWarning(message);
    }

    /**
     * Receives the outcome of the flow. Each terminal handler above calls exactly one of these
     * methods.
     */
    public interface AuthenticationCallback {
        void showGenericError();
        void showSuccess();
        void showError(String str);
        void showWarning(String str);
        void showSignUpComplete();
        void showCancelled();
        void showMessage(String str);
        void showConnectionError();
        void showEmailError(String str);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
