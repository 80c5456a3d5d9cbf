/*
 * Builds a sign-in form from activity_login, and on the button sends the e-mail and password to
 * AuthenticationManager.login on the application executor. While the call runs, the progress bar
 * shows and the button is disabled; both are restored on the main thread once the result arrives.
 */
package com.misanix.hellaspath.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;

/**
 * Signs the user in with e-mail and password. On success it finishes with RESULT_OK, which
 * MapActivity and NavigationMenu wait for; a refused sign-in is reported and the screen stays.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    EditText userEmail;
    EditText userPassword;
    MaterialButton loginBtn;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sign_in);
        adjustToolbar(toolbar, getWindow());

        userEmail = findViewById(R.id.user_email);
        userPassword = findViewById(R.id.user_password);
        loginBtn = findViewById(R.id.login_btn);
        progressBar = findViewById(R.id.progress_bar);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail is trimmed; spaces in the password are kept as typed.
                login(userEmail.getText().toString().trim(), userPassword.getText().toString());
            }
        });
    }

    /**
     * The server call runs on the executor; its outcome is posted back to the main looper.
     */
    void login(String email, String password) {
        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second tap from starting a parallel sign-in while this one
        // runs.
        loginBtn.setEnabled(false);

        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Bound to the main looper, so the posted block may touch the views.
                Handler handler = new Handler(Looper.getMainLooper());

                // Blocks on the network on this executor thread; the application context ties the
                // manager to the application, not to this activity.
                boolean ok = AuthenticationManager.getInstance(getApplicationContext()).login(email, password);

                handler.post(() -> {
                    progressBar.setVisibility(View.GONE);
                    loginBtn.setEnabled(true);

                    if (ok) {
                        // The result is set before finish so that the calling screen receives
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else
                        Snackbar.make(loginBtn, R.string.login_failed, Snackbar.LENGTH_LONG).show();
                });
            }
        });
    }
}
