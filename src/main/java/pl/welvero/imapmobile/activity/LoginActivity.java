/*
 * Screen that either logs the user in or logs them out, chosen in onCreate by whether UserSettings
 * marks the user as authenticated. Login shows a form and checks that both fields are non-empty.
 * It then posts the parameters built by the ILogin implementation to the configured authentication
 * URL. On a valid response it stores the authenticated state, token and user name, reinitialises
 * the config and finishes with RESULT_OK. Logout shows a progress dialog, waits, clears the user
 * settings and logged user, reinitialises the config and finishes the same way. Both paths then
 * relabel the GP action named by the "gpaction" extra.
 */
package pl.welvero.imapmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import pl.welvero.imapmobile.Application;
import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.common.config.Config;
import pl.welvero.imapmobile.common.config.UserSettings;
import pl.welvero.imapmobile.common.login.GPLoginServiceAuthentication;
import pl.welvero.imapmobile.common.login.ILogin;
import pl.welvero.imapmobile.dialog.ProgressDialogFragment;
import pl.welvero.imapmobile.model.data.gp.GPAction;

public class LoginActivity extends GPActivity implements OnClickListener, OnEditorActionListener {

    private static final String LOGIN_RESULT_KEY = "loginResult";

    /**
     * Milliseconds the logout screen waits before clearing the session; 3000 means a three-second
     * pause.
     */
    private int logoutDelay = 3000;

    private Button btnDoLogin;
    private EditText username;
    private EditText password;
    private TextView tvSignUp;
    /**
     * Id of the GP action that opened this screen, read from the "gpaction" extra; it picks which
     * action gets its label and icon switched after login or logout.
     */
    private String loginActionId;

    private ProgressDialogFragment progressDialog;
    /**
     * Set only on the login path, by setLoginType; the logout path never touches it.
     */
    private ILogin login;
    /**
     * Kept so onDestroy can cancel a pending logout if the activity goes away before the delay
     * ends.
     */
    private Handler logoutHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read first, so loginActionId is known before either path runs.
        initExtrasData();

        initActivity();
    }

    private void initExtrasData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("gpaction")) {
                    this.loginActionId = bundle.getString("gpaction");
                }
            }
        }
    }

    private void initLogin() {
        setContentView(R.layout.activity_login);
        initWidgets();
        initListeners();
        // login must be set before any click can reach doLogin, which uses it.
        setLoginType();
        initSignUp();
    }

    private void initLogout() {
        setContentView(R.layout.activity_logout);
        showDialogWithText(R.string.loggingOut);
        prepareLogoutHandler();
    }

    private void initWidgets() {
        setBtnDoLogin((Button) findViewById(R.id.btnDoLogin));
        setUsername((EditText) findViewById(R.id.username));
        setPassword((EditText) findViewById(R.id.password));
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
    }

    private void initSignUp() {
        // The sign-up link appears only when a sign-up URL is configured; it is wrapped in an
        // anchor tag and made clickable with LinkMovementMethod, so tapping it opens the URL.
        if (Config.getInstance().getAuthenticationSettings().getSignUpUrl() != null) {
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setClickable(true);
            tvSignUp.setMovementMethod(LinkMovementMethod.getInstance());
            String text = "<a href='" + Config.getInstance().getAuthenticationSettings().getSignUpUrl() + "'>" + getString(R.string.signUp) + "</a>";
            tvSignUp.setText(Html.fromHtml(text));
        }
    }

    private void initActivity() {
        if (UserSettings.getInstance().isAuthenticated()) {
            initLogout();
        } else {
            initLogin();
        }
    }

    private void initListeners() {
        getBtnDoLogin().setOnClickListener(this);
        getPassword().setOnEditorActionListener(this);
    }

    public String getUsernameTxt() {
        return getUsername().getText().toString();
    }

    public String getPasswordTxt() {
        return getPassword().getText().toString();
    }

    private boolean validateUsername() {
        String username = getUsernameTxt();

        // Only an empty string fails; input made only of whitespace counts as valid.
        if (username != null) {
            return !username.isEmpty();
        }

        return false;
    }

    private boolean validatePassword() {
        String password = getPasswordTxt();

        if (password != null) {
            return !password.isEmpty();
        }

        return false;
    }

    public boolean validateData() {
        // Password is checked first; if either field is empty, one toast is shown and login is
        // blocked.
        boolean isValid = validatePassword() && validateUsername();

        if (!isValid) {
            showInfoDataIsEmpty();
        }

        return isValid;
    }

    private void showInfoDataIsEmpty() {
        Toast.makeText(this, R.string.loginDataIsEmpty, Toast.LENGTH_SHORT).show();
    }

    private void showDialogLoginFailed() {
        hideProgressDialog();

        new AlertDialog.Builder(this).setMessage(R.string.loginFailed).setTitle(R.string.loginDataIncorrect)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void doLogin() {
        showDialogWithText(R.string.loggingIn);

        String userName = getUsernameTxt();
        String password = getPasswordTxt();

        String url = Config.getInstance().getAuthenticationSettings().getUrl();

        // Only the request object is built here; its afterExecute hands the response to
        // validateLoginOperationResult, which decides between success and failure.
        new HttpAsyncRequest<String>(login.getLoginParams(userName, password), url, "POST") {
            @Override
            public void afterExecute(String response) {
                validateLoginOperationResult(response);
            }
        };
    }

    private void validateLoginOperationResult(String response) {
        // A rejected response hides the progress dialog and shows an alert, and the form stays
        // open so the user can try again.
        if (login.validateLoginResponse(response)) {
            afterLoginSuccess(response);
        } else {
            showDialogLoginFailed();
        }

    }

    private void prepareLogoutHandler() {
        logoutHandler = new Handler();
        // The runnable runs after logoutDelay milliseconds on the looper of the thread that
        // created the handler, here the one running onCreate.
        logoutHandler.postDelayed(getLogoutRunnable(), logoutDelay);
    }

    @Override
    protected void onDestroy() {
        if (logoutHandler != null) {
            // Passing null removes every pending callback, including the delayed logout.
            logoutHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private Runnable getLogoutRunnable() {

        return () -> doLogout();
    }

    private void doLogout() {
        // Reverses afterLoginSuccess: the settings and logged user are cleared first, then the
        // config is reinitialised, then the activity finishes.
        UserSettings.getInstance().clear();
        Application.getInstance().setLoggedUser(null);
        Config.getInstance().init(this);
        backToMainActivityAfterLogout();
    }

    private void showDialogWithText(int textId) {
        // The fragment is created once and reused; a textId of 0 or below keeps its previous text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }

        if (textId > 0) {
            progressDialog.setTextId(textId);
        }

        progressDialog.show(getFragmentManager());
    }

    private void hideProgressDialog() {
        // Precondition: showDialogWithText has already created progressDialog; every caller runs
        // after the dialog was shown.
        progressDialog.dismiss();
    }

    private void afterLoginSuccess(String response) {
        // Order: mark authenticated, load user settings from the response, store the token, hand
        // the user name to the application, then reinit the config before finishing.
        UserSettings.getInstance().setAuthenticated(true);
        login.initUserSettings(response);
        UserSettings.getInstance().setToken(login.getToken());
        Application.getInstance().setLoggedUser(UserSettings.getInstance().getUsername());
        Config.getInstance().init(this);
        backToMainActivityAfterLogin();
    }

    private void backToMainActivityAfterLogin() {
        Intent intent = new Intent();
        intent.putExtra(LOGIN_RESULT_KEY, true);
        // The caller receives RESULT_OK with loginResult set to true.
        setResult(RESULT_OK, intent);
        hideProgressDialog();
        setLoginButtonTextAndIcon();
        finish();
    }

    private void backToMainActivityAfterLogout() {
        Intent intent = new Intent();
        // Logout reports the same RESULT_OK and loginResult true as login, so the caller cannot
        // tell the two apart from the result alone.
        intent.putExtra(LOGIN_RESULT_KEY, true);
        setResult(RESULT_OK, intent);
        hideProgressDialog();
        setLoginButtonTextAndIcon();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDoLogin) {
            if (validateData()) {
                doLogin();
            }
        }
    }

    private void setLoginType() {
        // Always the GP login service variant, which supplies the login parameters, response
        // validation, user settings and token.
        login = new GPLoginServiceAuthentication();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == getPassword() && actionId == EditorInfo.IME_ACTION_DONE) {
            // IME Done on the password field starts login once the data is valid.
            if (validateData()) {
                doLogin();
            }
        }

        // Returning false leaves the event unconsumed.
        return false;
    }

    private void setLoginButtonTextAndIcon() {
        // The label follows the flag as it is now: authenticated gets the logout label and the
        // "logout" icon, otherwise the login label and the "login" icon.
        checkIfIsLoginActionAndChangeButtonTextAndIcon(UserSettings.getInstance().isAuthenticated(), Config.getInstance().getGPAction(this.loginActionId));
    }

    private void checkIfIsLoginActionAndChangeButtonTextAndIcon(boolean isAuthenticated, GPAction action) {
        if (isAuthenticated) {
            setLogoutTextAndIcon(action);
        } else {
            setLoginTextAndIcon(action);
        }
    }

    private void setLoginTextAndIcon(GPAction action) {
        action.overrideLabel(getResources().getString(R.string.doLogin));
        action.setIcon("login");
    }

    private void setLogoutTextAndIcon(GPAction action) {
        action.overrideLabel(getResources().getString(R.string.logout));
        action.setIcon("logout");
    }

    public Button getBtnDoLogin() {
        return btnDoLogin;
    }

    public void setBtnDoLogin(Button btnDoLogin) {
        this.btnDoLogin = btnDoLogin;
    }

    public EditText getUsername() {
        return username;
    }

    public void setUsername(EditText username) {
        this.username = username;
    }

    public EditText getPassword() {
        return password;
    }

    public void setPassword(EditText password) {
        this.password = password;
    }

}
