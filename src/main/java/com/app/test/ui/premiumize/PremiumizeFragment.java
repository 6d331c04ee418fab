/*
 * Shows either an API-key entry form or the signed-in account's details, choosing between them by
 * asking PremiumizeManager whether a login exists. updateUI is the single switch point: it toggles
 * the two sections and, when logged in, starts an asynchronous account fetch. Key validation and
 * the account fetch both go through manager callbacks. Each callback first returns if the fragment
 * has no activity, then posts its view changes to the UI thread. While a request runs, its button
 * is disabled and relabelled, and both outcomes restore it.
 */
package com.app.test.ui.premiumize;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.app.test.premiumize.PremiumizeManager;
import com.app.test.premiumize.PremiumizeUserInfo;
import com.app.test.utils.Logger;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment for managing Premiumize.me account
 */
public class PremiumizeFragment extends Fragment {
    private static final String TAG = "PremiumizeFragment";

    /**
     * Created in onCreateView from the fragment's context. updateUI and every button handler call
     * into it, so none of them may run before it is assigned.
     */
    private PremiumizeManager premiumizeManager;

    // Views
    private LinearLayout loginSection;
    /**
     * Exactly one of loginSection and accountInfoSection is visible at a time, and only
     * showLoginSection and showAccountSection change their visibility.
     */
    private LinearLayout accountInfoSection;

    // Login section
    private TextInputEditText etApiKey;
    private Button btnLogin;
    private Button btnCreateAccount;

    // Account info section
    private TextView tvCustomerId;
    private TextView tvAccountStatus;
    private TextView tvPremiumUntil;
    private TextView tvTrafficUsed;
    private TextView tvSpaceUsed;
    private Button btnRefreshAccount;
    private Button btnLogout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_premiumize, container, false);

        // Has to exist before validateApiKey and updateUI below, since both call it straight away.
        premiumizeManager = new PremiumizeManager(requireContext());

        // initViews must precede setupClickListeners and updateUI, because both dereference the
        // view fields it fills.
        initViews(root);
        setupClickListeners();
        validateApiKey();
        updateUI();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the login state each time the fragment returns to the foreground, for example
        // after the account-creation page opened in another activity. If logged in, it also
        // refetches account info.
        updateUI();
    }

    private void initViews(View root) {
        loginSection = root.findViewById(R.id.login_section);
        accountInfoSection = root.findViewById(R.id.account_info_section);

        etApiKey = root.findViewById(R.id.et_api_key);
        btnLogin = root.findViewById(R.id.btn_login);
        btnCreateAccount = root.findViewById(R.id.btn_create_account);

        tvCustomerId = root.findViewById(R.id.tv_customer_id);
        tvAccountStatus = root.findViewById(R.id.tv_account_status);
        tvPremiumUntil = root.findViewById(R.id.tv_premium_until);
        tvTrafficUsed = root.findViewById(R.id.tv_traffic_used);
        tvSpaceUsed = root.findViewById(R.id.tv_space_used);
        btnRefreshAccount = root.findViewById(R.id.btn_refresh_account);
        btnLogout = root.findViewById(R.id.btn_logout);
    }

    private void setupClickListeners() {
        btnLogin.setOnClickListener(v -> validateApiKey());

        btnCreateAccount.setOnClickListener(v -> {
            // ACTION_VIEW on a web URI hands the page to whichever installed app handles that
            // scheme.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-links.example/pme"));
            startActivity(intent);
        });

        btnRefreshAccount.setOnClickListener(v -> loadAccountInfo());

        btnLogout.setOnClickListener(v -> {
            // The following updateUI re-reads the state from the manager, so the visible section
            // follows whatever logout left behind.
            premiumizeManager.logout();
            Toast.makeText(requireContext(), "Signed out successfully", Toast.LENGTH_SHORT).show();
            updateUI();
        });
    }

    private void updateUI() {
        boolean isLoggedIn = premiumizeManager.isLoggedIn();
        Logger.d(TAG, "updateUI() called - isLoggedIn: " + isLoggedIn);

        if (isLoggedIn) {
            Logger.d(TAG, "User is logged in, showing account section");
            showAccountSection();
            // Because the fetch starts here, every updateUI call while logged in, including each
            // onResume, refreshes the displayed account data.
            loadAccountInfo();
        } else {
            Logger.d(TAG, "User is NOT logged in, showing login section");
            showLoginSection();
        }
    }

    private void showLoginSection() {
        loginSection.setVisibility(View.VISIBLE);
        accountInfoSection.setVisibility(View.GONE);
    }

    private void showAccountSection() {
        loginSection.setVisibility(View.GONE);
        accountInfoSection.setVisibility(View.VISIBLE);
    }

    private void validateApiKey() {
        // getText() is nullable for this view, so null, empty and whitespace-only input all become
        // the empty string and are rejected below.
        String apiKey = etApiKey.getText() != null ? etApiKey.getText().toString().trim() : "";

        if (apiKey.isEmpty()) {
            Toast.makeText(requireContext(), "Please enter an API key", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays disabled until one of the callbacks runs, so repeated taps cannot start
        // overlapping validations. Both callbacks re-enable it.
        btnLogin.setEnabled(false);
        btnLogin.setText("Validating...");

        premiumizeManager.validateApiKey(apiKey, new PremiumizeManager.ApiKeyCallback() {
            @Override
            public void onSuccess(PremiumizeUserInfo userInfo) {
                // A result that arrives after the fragment has detached has no activity to post
                // to, so it is dropped instead of touching views.
                if (getActivity() == null) return;
                // runOnUiThread moves the view updates onto the main thread, whichever thread the
                // manager delivers the result on.
                requireActivity().runOnUiThread(() -> {
                    Toast.makeText(requireContext(), "API Key is valid!", Toast.LENGTH_SHORT).show();
                    Logger.d(TAG, "API key validated successfully");
                    // The userInfo passed in is not used here. updateUI asks the manager again
                    // and, if it now reports a login, shows the account section and starts a fresh
                    // fetch.
                    updateUI();
                    btnLogin.setEnabled(true);
                    btnLogin.setText("Validate API Key");
                });
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                requireActivity().runOnUiThread(() -> {
                    Toast.makeText(requireContext(), "Failed to validate API key: " + error, Toast.LENGTH_LONG).show();
                    btnLogin.setEnabled(true);
                    btnLogin.setText("Validate API Key");
                });
            }
        });
    }

    private void loadAccountInfo() {
        // Disabled while a fetch is outstanding. Both the success and error paths restore the
        // enabled state and label.
        btnRefreshAccount.setEnabled(false);
        btnRefreshAccount.setText("Loading...");

        premiumizeManager.getUserInfo(new PremiumizeManager.UserInfoCallback() {
            @Override
            public void onSuccess(PremiumizeUserInfo userInfo) {
                if (getActivity() == null) return;
                requireActivity().runOnUiThread(() -> {
                    // Set customer ID
                    tvCustomerId.setText(userInfo.getCustomerId() != null ? userInfo.getCustomerId() : "N/A");

                    // Set account status
                    String status = userInfo.getStatus();
                    // Only a suffix is added: a status of X becomes "X (Premium)".
                    if (userInfo.isPremium()) {
                        status += " (Premium)";
                    }
                    tvAccountStatus.setText(status);

                    // Set premium until
                    Long premiumUntil = userInfo.getPremiumUntil();
                    // Zero or a negative value counts as having no premium date and shows "N/A",
                    // the same as null.
                    if (premiumUntil != null && premiumUntil > 0) {
                        try {
                            // premiumUntil is a Long, so the multiplication uses long arithmetic:
                            // 1700000000 seconds becomes 1700000000000 milliseconds without int
                            // overflow.
                            Date date = new Date(premiumUntil * 1000); // Convert from Unix timestamp
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                            tvPremiumUntil.setText(sdf.format(date));
                        } catch (Exception e) {
                            tvPremiumUntil.setText("Unknown");
                        }
                    } else {
                        tvPremiumUntil.setText("N/A");
                    }

                    // Set traffic used
                    Long trafficUsed = userInfo.getLimitUsed();
                    if (trafficUsed != null) {
                        tvTrafficUsed.setText(formatBytes(trafficUsed));
                    } else {
                        // A missing value shows as "0 GB", whereas formatBytes(0) would produce "0
                        // KB".
                        tvTrafficUsed.setText("0 GB");
                    }

                    // Set space used
                    Long spaceUsed = userInfo.getSpaceUsed();
                    if (spaceUsed != null) {
                        tvSpaceUsed.setText(formatBytes(spaceUsed));
                    } else {
                        tvSpaceUsed.setText("0 GB");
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

    /**
     * Picks the largest binary unit whose value exceeds one, trying GB, then MB, then KB. For
     * example, 1610612736 bytes is 1.5 GB and returns "1.5 GB".
     */
    private String formatBytes(long bytes) {
        // "#.##" prints at most two decimals and drops trailing zeros, so 1.50 prints as "1.5" and
        // 2.0 prints as "2".
        DecimalFormat df = new DecimalFormat("#.##");

        // Convert to appropriate unit
        double gb = bytes / (1024.0 * 1024.0 * 1024.0);
        // The test is strictly greater than 1. Exactly 1073741824 bytes gives gb = 1.0, falls
        // through, and shows as "1024 MB".
        if (gb > 1) {
            return df.format(gb) + " GB";
        }

        double mb = bytes / (1024.0 * 1024.0);
        if (mb > 1) {
            return df.format(mb) + " MB";
        }

        double kb = bytes / 1024.0;
        // Everything up to 1 MB lands here: 1536 bytes gives "1.5 KB" and 0 gives "0 KB".
        return df.format(kb) + " KB";
    }
}
