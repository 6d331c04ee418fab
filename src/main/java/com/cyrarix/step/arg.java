package com.cyrarix.step;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.PanelUrl;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class arg {

    private static final String TAG = "arg";
    private static final String SPINNER_TAG = "ARG_DYNAMIC_SPINNER";

    public static String selectedName = null, selectedUrl = null;
    public static String premiumizeName = null, premiumizeKey = null;

    public static void attemptLogin(Activity activity, String username, String password) {
        activity.runOnUiThread(() ->
                Toast.makeText(activity, "Attempting login...", Toast.LENGTH_SHORT).show()
        );

        if (isEmpty(selectedUrl)) {
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, "Please select a server.", Toast.LENGTH_SHORT).show()
            );
            return;
        }
        if (isEmpty(username) || isEmpty(password)) {
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, "Please enter username and password.", Toast.LENGTH_SHORT).show()
            );
            return;
        }

        new Thread(() -> {
            try {
                // --- First attempt ---
                String loginUrl = selectedUrl + "/player_api.php?username=" + URLEncoder.encode(username, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8");
                OkHttpClient client1 = new OkHttpClient();
                Request request1 = new Request.Builder().url(loginUrl).build();
                Response response1 = client1.newCall(request1).execute();

                if (response1.isSuccessful()) {
                    String responseBody = Objects.requireNonNull(response1.body()).string();
                    Log.d(TAG, "Login response: " + responseBody);

                    JSONObject json = new JSONObject(responseBody);
                    JSONObject userInfo = json.getJSONObject("user_info");
                    int auth = userInfo.getInt("auth");

                    if (auth == 1) {
                        String message = userInfo.optString("message", "Login successful!");
                        saveLoginPreferences(activity, selectedUrl, username, password);

                        activity.runOnUiThread(() -> {
                            // Show success toast
                            Toast.makeText(activity, "✅ " + message, Toast.LENGTH_SHORT).show();

                            // Start SplashActivity
                            Intent intent = new Intent();
                            intent.setClassName(activity.getPackageName(), "com.app.test.SplashActivity");
                            activity.startActivity(intent);
                            activity.finish(); // close the login screen
                        });
                    } else {
                        activity.runOnUiThread(() ->
                                Toast.makeText(activity, "❌ Invalid login!", Toast.LENGTH_SHORT).show()
                        );
                    }
                } else if (response1.code() == 401) {
                    // --- Second attempt only if 401 ---
                    String newLoginUrl = PanelUrl._panelUrl.replace("dns.php", "local_login.php")
                            + "?username=" + URLEncoder.encode(username, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8");

                    OkHttpClient client2 = new OkHttpClient();
                    Request request2 = new Request.Builder().url(newLoginUrl).build();
                    Response response2 = client2.newCall(request2).execute();

                    if (response2.isSuccessful()) {
                        String responseBody2 = Objects.requireNonNull(response2.body()).string();
                        JSONObject json2 = new JSONObject(responseBody2);
                        JSONObject userInfo2 = json2.getJSONObject("user_info");
                        int auth2 = userInfo2.getInt("auth");

                        if (auth2 == 1) {
                            saveLoginPreferences(activity, selectedUrl, username, password);
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, "✅ Login successful!", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent();
                                intent.setClassName(activity.getPackageName(), "com.app.test.SplashActivity");
                                activity.startActivity(intent);
                                activity.finish(); // close the login screen
                            });
                        } else {
                            throw new IOException("HTTP 401");
                        }
                    } else {
                        throw new IOException("HTTP " + response2.code());
                    }
                } else {
                    throw new IOException("HTTP " + response1.code());
                }

            } catch (Exception e) {
                Log.e(TAG, "Login failed: " + e.getMessage(), e);
                activity.runOnUiThread(() ->
                        Toast.makeText(activity, "Login error: " + e.getMessage(), Toast.LENGTH_SHORT).show()
                );
            }
        }).start();
    }



    private static void saveLoginPreferences(Activity activity, String url, String username, String password) {
        SharedPreferences prefs = activity.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("dns", url)
                .putString("username", username)
                .putString("password", password)
                .apply();
    }

    public static void run(Activity activity) {
        // ---- Root view ----
        View root = activity.getWindow().getDecorView().getRootView();

        // ---- Check saved login info ----
        SharedPreferences prefs = activity.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        String savedDns = prefs.getString("dns", null);
        String savedUser = prefs.getString("username", null);
        String savedPass = prefs.getString("password", null);

        if (!isEmpty(savedDns) && !isEmpty(savedUser) && !isEmpty(savedPass)) {
            selectedUrl = savedDns;
            attemptLogin(activity, savedUser, savedPass); // skip spinner/login UI for auto re-login
            return;
        }

        Spinner spinner = findSpinnerByTag(root);
        Button loginButton = root.findViewById(R.id.amdi7minus_login);
        EditText usernameEdit = root.findViewById(R.id.amdi7minus_username);
        EditText passwordEdit = root.findViewById(R.id.amdi7minus_password);

        if (spinner == null) {
            Log.e(TAG, "❌ Spinner with tag 'ARG_DYNAMIC_SPINNER' not found");
            Toast.makeText(activity, "Spinner not found", Toast.LENGTH_SHORT).show();
            return;
        }

        if (loginButton == null || usernameEdit == null || passwordEdit == null) {
            Log.e(TAG, "❌ Missing login UI elements");
            Toast.makeText(activity, "Login UI elements missing", Toast.LENGTH_SHORT).show();
            return;
        }

        // ---- Login button click ----
        loginButton.setOnClickListener(v -> {
            String u = safeText(usernameEdit);
            String p = safeText(passwordEdit);
            attemptLogin(activity, u, p); // attemptLogin handles saving prefs
        });

        // ---- Lists for spinner data ----
        final List<String> names = new ArrayList<>();
        final Map<String, String> urlMap = new HashMap<>();
        names.add("Select Service");
        urlMap.put("Select Service", "");

        final List<String> premiumizeNames = new ArrayList<>();
        final Map<String, String> premiumizeKeys = new HashMap<>();

        // ---- Background thread: network + decrypt + spinner population ----
        new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(PanelUrl._panelUrl).build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                String jsonInput = Objects.requireNonNull(response.body()).string().trim();
                Log.d(TAG, "Raw server response: " + jsonInput);

                JSONObject wrapper = new JSONObject(jsonInput);
                String encryptedBlob = wrapper.getString("amdi7minus");

                // Reverse blob
                String reversed = new StringBuilder(encryptedBlob).reverse().toString();
                if (reversed.length() < 16) throw new IllegalStateException("Encrypted blob too short");

                String rawKey = reversed.substring(reversed.length() - 16);
                String first8 = new StringBuilder(rawKey).reverse().toString();
                String finalKey = first8 + first8; // key is the reversed 16-char tail, doubled
                String cipherHex = reversed.substring(0, reversed.length() - 16);
                byte[] cipherBytes = hexStringToByteArray(cipherHex);

                // IV comes from the native library
                String ivRaw = arghere.getIV();

                IvParameterSpec iv = new IvParameterSpec(ivRaw.getBytes(StandardCharsets.UTF_8));
                SecretKeySpec keySpec = new SecretKeySpec(finalKey.getBytes(StandardCharsets.UTF_8), "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

                byte[] plainBytes = cipher.doFinal(cipherBytes);
                String decryptedOnly = new String(plainBytes, StandardCharsets.UTF_8).trim();

                // ---- Parse decrypted object ----
                String componentsJson = decryptedOnly;
                try {
                    JSONObject decryptedObj = new JSONObject(decryptedOnly);

                    // premiumize
                    JSONArray premArr = decryptedObj.optJSONArray("premiumize");
                    if (premArr != null) {
                        for (int i = 0; i < premArr.length(); i++) {
                            JSONObject prem = premArr.getJSONObject(i);
                            String pName = prem.optString("name", "").trim();
                            String pKey = prem.optString("key", "").trim();
                            if (!pName.isEmpty()) {
                                premiumizeNames.add(pName);
                                premiumizeKeys.put(pName,pKey);
                            }
                        }
                    }
                    if (!premiumizeNames.isEmpty()) {
                        String chosenName = premiumizeNames.get(new Random().nextInt(premiumizeNames.size()));
                        String chosenKey = premiumizeKeys.get(chosenName);
                        prefs.edit().putString("premiumize_name", chosenName).putString("premiumize_key", chosenKey).apply();
                        premiumizeName = chosenName;
                        premiumizeKey = chosenKey;
                    }

                    // dns
                    JSONArray dnsArr = decryptedObj.optJSONArray("dns");
                    if (dnsArr != null) componentsJson = dnsArr.toString();

                } catch (Exception ignored) { }

                componentsJson = sanitizeToJsonArray(componentsJson);
                Log.d(TAG, "✅ Cleaned JSON: " + preview(componentsJson, 300));


                // ---- Filtering logic ----
                String filtered = arghere.parseJsonAndFilter(componentsJson);
                Log.d("ARG_NATIVE", "Filtered: " + filtered);

                if ("ERROR".equals(filtered) || "EMPTY".equals(filtered) || "TOO_SHORT".equals(filtered)) {
                    JSONArray jsonArray = new JSONArray(componentsJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String nm = obj.optString("namex", "").trim();
                        String urX = obj.optString("urlx", "").trim();
                        if (!nm.isEmpty()) {
                            if (!names.contains(nm)) names.add(nm);
                            urlMap.put(nm, urX);
                        }
                    }
                } else {
                    String[] entries = filtered.split(";");
                    for (String entry : entries) {
                        String[] parts = entry.split("\\|");
                        if (parts.length == 2) {
                            String nm = parts[0].trim();
                            String urX = parts[1].trim();
                            if (!nm.isEmpty()) {
                                if (!names.contains(nm)) names.add(nm);
                                urlMap.put(nm, urX);
                            }
                        }
                    }
                }

                Log.d(TAG, "✅ Parsed " + names.size() + " servers");
                Log.d(TAG, "✅ Parsed " + premiumizeNames.size() + " premiumize entries");
                Log.d(TAG, "✅ Active premiumize: " + premiumizeName);


                // ---- UI Spinner population (main thread) ----
                activity.runOnUiThread(() -> {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            activity,
                            android.R.layout.simple_spinner_item,
                            names
                    ) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView tv = new TextView(activity);
                            tv.setText(getItem(position));
                            tv.setTextColor(Color.WHITE);
                            tv.setTextSize(20f);
                            tv.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
                            tv.setPadding(40, 24, 40, 24);
                            tv.setSingleLine(true);
                            tv.setEllipsize(TextUtils.TruncateAt.END);

                            // Reset scale and animation
                            tv.setScaleX(1.0f);
                            tv.setScaleY(1.0f);
                            tv.clearAnimation();

                            StateListDrawable sld = new StateListDrawable();
                            sld.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(Color.parseColor("#FF0000")));
                            sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#FF0000")));
                            sld.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.parseColor("#FF0000")));
                            sld.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
                            tv.setBackground(sld);

                            return tv;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Closed spinner: white text, no scaling or animation
                            View v = super.getView(position, convertView, parent);
                            TextView tv = (TextView) v;
                            tv.setTextColor(Color.WHITE);
                            tv.setScaleX(1.0f);
                            tv.setScaleY(1.0f);
                            tv.clearAnimation();
                            return v;
                        }
                    };

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setSelection(0);

                    spinner.setPopupBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC202020")));

                    // Undo focus transforms
                    spinner.setOnFocusChangeListener((v, hasFocus) -> {
                        v.clearAnimation();
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                    });

                    if (spinner instanceof AppCompatSpinner) {
                        ((AppCompatSpinner) spinner).setDropDownVerticalOffset(24);
                        int w = spinner.getWidth();
                        ((AppCompatSpinner) spinner).setDropDownWidth(Math.max(w, (int) (w * 1.1f)));
                    }

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedName = names.get(position);
                            selectedUrl = urlMap.get(selectedName);
                            if (!isEmpty(selectedUrl)) prefs.edit().putString("dns", selectedUrl).apply();
                            Log.d(TAG, "Selected: " + selectedName + " → " + selectedUrl);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { }
                    });
                });

            } catch (final Exception e) {
                Log.e(TAG, "❌ Failed to load/decrypt/populate: " + e.getMessage(), e);
                activity.runOnUiThread(() -> Toast.makeText(activity, "Load error: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }


    // --------------------
    // UTIL / HELPER METHODS
    // --------------------
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        if (len % 2 != 0) throw new IllegalArgumentException("Hex length must be even");
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int hi = Character.digit(s.charAt(i), 16);
            int lo = Character.digit(s.charAt(i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("Invalid hex char");
            data[i / 2] = (byte) ((hi << 4) + lo);
        }
        return data;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String preview(String s, int max) {
        if (s == null) return "null";
        return s.length() <= max ? s : s.substring(0, max);
    }

    private static String safeText(EditText et) {
        return (et == null || et.getText() == null) ? "" : et.getText().toString().trim();
    }

    private static String sanitizeToJsonArray(String input) {
        if (input == null) return "[]";
        int iArr = input.indexOf('[');
        int iObj = input.indexOf('{');
        int start;
        if (iArr >= 0 && iObj >= 0) start = Math.min(iArr, iObj);
        else if (iArr >= 0) start = iArr;
        else if (iObj >= 0) start = iObj;
        else return "[]";

        if (start > 0) input = input.substring(start).trim();
        if (input.startsWith("{")) {
            if (!input.endsWith("}")) input = input + "}";
            input = "[" + input + "]";
        }
        if (input.startsWith("[")) {
            int lastBracket = input.lastIndexOf(']');
            if (lastBracket > 0 && lastBracket < input.length() - 1) input = input.substring(0, lastBracket + 1);
        }
        if (!input.startsWith("[")) return "[]";
        return input;
    }

    private static AbsListView findDropdownList(View v) {
        if (v == null) return null;
        if (v instanceof AbsListView) return (AbsListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                AbsListView found = findDropdownList(vg.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Spinner findSpinnerByTag(View root) {
        if (root instanceof Spinner && SPINNER_TAG.equals(root.getTag())) return (Spinner) root;
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                Spinner found = findSpinnerByTag(vg.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
