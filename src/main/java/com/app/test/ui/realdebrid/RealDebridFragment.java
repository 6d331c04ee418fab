/*
 * Drives a device-code sign-in. The login button asks RealDebridManager to start device
 * authorization, and the returned user code is shown with a button to the verification page. A
 * main-looper Handler then polls for credentials until they arrive, the request fails or the user
 * cancels. The login, pending and account sections are shown one at a time, and updateUI picks
 * among them from the manager's login state and whether a poll chain is active. pollRunnable is
 * that marker: startPolling sets it and stopPolling clears it. Account details load through a
 * callback, both after sign-in and from the refresh button.
 */
package com.app.test.ui.realdebrid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.test.R;
import com.app.test.realdebrid.RealDebridAuthResponse;
import com.app.test.realdebrid.RealDebridManager;
import com.app.test.realdebrid.RealDebridTokenResponse;
import com.app.test.realdebrid.RealDebridUserInfo;
import com.app.test.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment for managing Real-Debrid account
 */
public class RealDebridFragment extends Fragment {
    private static final String TAG = "RealDebridFragment";
    private RealDebridManager realDebridManager;
    /**
     * Bound to the main looper, so every poll run and its postDelayed rescheduling execute on the
     * UI thread.
     */
    private Handler pollHandler;
    /**
     * Set by startPolling and cleared only by stopPolling. updateUI and the onPending chain check
     * both read it, so polling must end through stopPolling for them to see it has stopped.
     */
    private Runnable pollRunnable;

    // Views
    private LinearLayout loginSection;
    private LinearLayout authPendingSection;
    private LinearLayout accountInfoSection;

    // Login section
    private Button btnLogin;
    private Button btnCreateAccount;

    // Auth pending section
    private TextView tvUserCode;
    private Button btnOpenBrowser;
    private Button btnCancelAuth;

    // Account info section
    private TextView tvUsername;
    private TextView tvEmail;
    private TextView tvAccountType;
    private TextView tvPoints;
    private TextView tvExpiration;
    private Button btnRefreshAccount;
    private Button btnLogout;

    // Polling data
    private String currentDeviceCode;
    /**
     * Delay in milliseconds between poll requests. It is 5000 until an auth response replaces it.
     */
    private int pollInterval = 5000;
    /**
     * Prefers the direct verification URL from the auth response and stays null until one has
     * succeeded.
     */
    private String verificationUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_real_debrid, container, false);

        realDebridManager = new RealDebridManager(requireContext());
        // Uses the main looper so that posted poll runs can call manager methods and later touch
        // views without a thread switch.
        pollHandler = new Handler(Looper.getMainLooper());

        initViews(root);
        setupClickListeners();
        updateUI();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any queued poll run and clears the marker, so a poll result still in flight
        // fails the chain check in onPending and schedules nothing more.
        stopPolling();
    }

    private void initViews(View root) {
        loginSection = root.findViewById(R.id.login_section);
        authPendingSection = root.findViewById(R.id.auth_pending_section);
        accountInfoSection = root.findViewById(R.id.account_info_section);

        btnLogin = root.findViewById(R.id.btn_login);
        btnCreateAccount = root.findViewById(R.id.btn_create_account);

        tvUserCode = root.findViewById(R.id.tv_user_code);
        btnOpenBrowser = root.findViewById(R.id.btn_open_browser);
        btnCancelAuth = root.findViewById(R.id.btn_cancel_auth);

        tvUsername = root.findViewById(R.id.tv_username);
        tvEmail = root.findViewById(R.id.tv_email);
        tvAccountType = root.findViewById(R.id.tv_account_type);
        tvPoints = root.findViewById(R.id.tv_points);
        tvExpiration = root.findViewById(R.id.tv_expiration);
        btnRefreshAccount = root.findViewById(R.id.btn_refresh_account);
        btnLogout = root.findViewById(R.id.btn_logout);
    }

    private void setupClickListeners() {
        btnLogin.setOnClickListener(v -> startLoginFlow());

        btnCreateAccount.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-links.example/rd/"));
            startActivity(intent);
        });

        btnOpenBrowser.setOnClickListener(v -> {
            // Before any auth response has arrived the URL is null and the tap does nothing.
            if (verificationUrl != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(verificationUrl));
                startActivity(intent);
            }
        });

        btnCancelAuth.setOnClickListener(v -> {
            // Stopping first clears the marker, so a late onPending from the cancelled chain
            // cannot reschedule.
            stopPolling();
            showLoginSection();
        });

        btnRefreshAccount.setOnClickListener(v -> loadAccountInfo());

        btnLogout.setOnClickListener(v -> {
            realDebridManager.logout();
            Toast.makeText(requireContext(), "Signed out successfully", Toast.LENGTH_SHORT).show();
            updateUI();
        });
    }

    /**
     * This method shows the pending section only while a device authorization is being polled.
     * That section is entered only from startLoginFlow.
     */
    private void updateUI() {
        boolean isLoggedIn = realDebridManager.isLoggedIn();
        Logger.d(TAG, "updateUI() called - isLoggedIn: " + isLoggedIn);

        // A login takes precedence over an active poll chain. The pending branch is reached only
        // when not logged in and pollRunnable is set.
        if (isLoggedIn) {
            Logger.d(TAG, "User is logged in, showing account section");
            showAccountSection();
            loadAccountInfo();
        } else if (pollRunnable != null) {
            // Back from the browser while the sign-in is still pending: the user code stays shown.
            showAuthPendingSection();
        } else {
            Logger.d(TAG, "User is NOT logged in, showing login section");
            showLoginSection();
        }
    }

    private void showLoginSection() {
        loginSection.setVisibility(View.VISIBLE);
        authPendingSection.setVisibility(View.GONE);
        accountInfoSection.setVisibility(View.GONE);
    }

    private void showAuthPendingSection() {
        loginSection.setVisibility(View.GONE);
        authPendingSection.setVisibility(View.VISIBLE);
        accountInfoSection.setVisibility(View.GONE);
    }

    private void showAccountSection() {
        loginSection.setVisibility(View.GONE);
        authPendingSection.setVisibility(View.GONE);
        accountInfoSection.setVisibility(View.VISIBLE);
    }

    private void startLoginFlow() {
        // Disabled until the auth request answers, so repeated taps cannot start several device
        // authorizations.
        btnLogin.setEnabled(false);
        btnLogin.setText("Initializing...");

        realDebridManager.startDeviceAuth(new RealDebridManager.AuthCallback() {
            @Override
            public void onSuccess(RealDebridAuthResponse authResponse) {
                if (getActivity() == null) return;
                requireActivity().runOnUiThread(() -> {
                    currentDeviceCode = authResponse.getDeviceCode();
                    // The response interval is in seconds. For example, 5 becomes 5000 ms between
                    // polls.
                    pollInterval = authResponse.getInterval() * 1000;

                    // Use direct verification URL if available
                    verificationUrl = authResponse.getDirectVerificationUrl() != null
                            ? authResponse.getDirectVerificationUrl()
                            : authResponse.getVerificationUrl();

                    tvUserCode.setText(authResponse.getUserCode());
                    showAuthPendingSection();

                    // Start polling
                    startPolling();

                    btnLogin.setEnabled(true);
                    btnLogin.setText("Sign In with Real-Debrid");
                });
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                requireActivity().runOnUiThread(() -> {
                    Toast.makeText(requireContext(), "Failed to start login: " + error, Toast.LENGTH_LONG).show();
                    btnLogin.setEnabled(true);
                    btnLogin.setText("Sign In with Real-Debrid");
                });
            }
        });
    }

    private void startPolling() {
        // Each run sends one credentials request, and only the pending outcome schedules the next
        // run. So a chain has at most one request outstanding at a time.
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous class, this is the Runnable itself. It is captured so the
                // callback can compare it with the current pollRunnable.
                Runnable chain = this;
                realDebridManager.pollDeviceCredentials(currentDeviceCode, new RealDebridManager.TokenCallback() {
                    @Override
                    public void onSuccess(RealDebridTokenResponse tokenResponse) {
                        if (getActivity() == null) return;
                        Logger.d(TAG, "Polling success! Token received");
                        // Only logs whether each value is present, not the values themselves.
                        Logger.d(TAG, "Access Token: " + (tokenResponse.getAccessToken() != null ? "Present" : "NULL"));
                        Logger.d(TAG, "Client ID: " + (tokenResponse.getClientId() != null ? "Present" : "NULL"));

                        requireActivity().runOnUiThread(() -> {
                            // Clearing the marker before updateUI keeps updateUI from choosing the
                            // pending section, leaving only the account or login section.
                            stopPolling();
                            Toast.makeText(requireContext(), "Successfully signed in!", Toast.LENGTH_SHORT).show();
                            Logger.d(TAG, "Calling updateUI() after successful login");
                            updateUI();
                        });
                    }

                    @Override
                    public void onPending() {
                        // postDelayed hands the run to the main-looper handler, so no
                        // runOnUiThread is needed here. A chain that was stopped or replaced
                        // while its request was in flight ends here.
                        if (getActivity() == null || pollRunnable != chain) return;
                        // Continue polling
                        pollHandler.postDelayed(pollRunnable, pollInterval);
                    }

                    @Override
                    public void onError(String error) {
                        if (getActivity() == null) return;
                        requireActivity().runOnUiThread(() -> {
                            // Stops the chain before returning to the login section, so the user
                            // can start a new sign-in.
                            stopPolling();
                            Toast.makeText(requireContext(), "Authorization failed: " + error, Toast.LENGTH_LONG).show();
                            showLoginSection();
                        });
                    }
                });
            }
        };
        // The first poll runs as soon as the main looper reaches it, without waiting pollInterval.
        pollHandler.post(pollRunnable);
    }

    private void stopPolling() {
        // Does nothing when no chain is active, so it can be called repeatedly, for example by
        // cancel and then onDestroyView.
        if (pollRunnable != null) {
            // Only drops a run still waiting in the queue and does not cancel a request already
            // sent. That request's onPending is stopped by the chain check instead.
            pollHandler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
    }

    private void loadAccountInfo() {
        btnRefreshAccount.setEnabled(false);
        btnRefreshAccount.setText("Loading...");

        realDebridManager.getUserInfo(new RealDebridManager.UserInfoCallback() {
            @Override
            public void onSuccess(RealDebridUserInfo userInfo) {
                if (getActivity() == null) return;
                requireActivity().runOnUiThread(() -> {
                    tvUsername.setText(userInfo.getUsername());
                    tvEmail.setText(userInfo.getEmail());

                    // Set account type
                    String type = userInfo.getType();
                    if (userInfo.isPremium()) {
                        type += " (Premium)";
                    }
                    tvAccountType.setText(type);

                    // Points are shown as a plain decimal string.
                    tvPoints.setText(String.valueOf(userInfo.getPoints()));

                    // Format expiration date
                    Long expirationTimestamp = userInfo.getExpirationTimestamp();
                    // A null timestamp is shown as "Never". Unlike the Premiumize screen, zero is
                    // not treated specially.
                    if (expirationTimestamp != null) {
                        try {
                            // The 1000L literal keeps the seconds-to-milliseconds multiplication
                            // in long arithmetic.
                            Date date = new Date(expirationTimestamp * 1000L); // Convert to milliseconds
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                            tvExpiration.setText(sdf.format(date));
                        } catch (Exception e) {
                            tvExpiration.setText("Unknown");
                        }
                    } else {
                        tvExpiration.setText("Never");
                    }

                    btnRefreshAccount.setEnabled(true);
                    btnRefreshAccount.setText("Refresh Account Info");
                });
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                requireActivity().runOnUiThread(() -> {
                    Toast.makeText(requireContext(), "Failed to load account info: " + error, Toast.LENGTH_LONG).show();
                    btnRefreshAccount.setEnabled(true);
                    btnRefreshAccount.setText("Refresh Account Info");
                });
            }
        });
    }
}
