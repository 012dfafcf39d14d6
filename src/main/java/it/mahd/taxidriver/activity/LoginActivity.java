/*
 * Chooses at launch between Main and the sign-in form, then handles one sign-in round trip. login
 * puts the fields into a JSON body, posts it with RequestServer to Url.login and keeps the button
 * disabled until the answer comes back. On status 1, saveDriver writes typeApp, the merged
 * settings, the driver name, the plate, the parallel flag and finally the token, and then Main
 * opens. A stored non-empty token is what skips the form on the next launch. Because the token is
 * written last, a failure earlier in saveDriver leaves the driver signed out.
 */
package it.mahd.taxidriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfigs;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Start screen. With a stored token it goes straight on to Main. Otherwise the driver signs in
 * with the account and password (and the vehicle number when Remote Config
 * login_user_self_setting_sotai lets the driver type it); the server's token and the driver's
 * settings are stored and Main opens. A refused sign-in shows the server's message.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText edtUser;
    private EditText edtPassword;
    /**
     * Shown only when userSetSoTai is true; otherwise the stored vehicle number is sent.
     */
    private EditText edtSotai;
    private TextView txtMessage;
    private Button btnLogin;
    private boolean userSetSoTai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty token means nobody is signed in; returning before setContentView means the form
        // is never built.
        if (!getApp().Token.getValue().isEmpty()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        edtUser = (EditText) findViewById(R.id.edtUser);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtSotai = (EditText) findViewById(R.id.edtSotai);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        // The last account is offered again.
        edtUser.setText(getApp().getUser_2());
        // The stored password is filled in too, so a returning driver only has to tap the button.
        edtPassword.setText(getApp().getPass());
        edtSotai.setText(getApp().getSotai());
        // Read once here and used by both login and saveDriver, so a config change takes effect
        // only when this screen is next created.
        userSetSoTai = AppConfigs.getInstance().getConfig().getBoolean("login_user_self_setting_sotai");
        edtSotai.setVisibility(userSetSoTai ? View.VISIBLE : View.GONE);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        final String user = edtUser.getText().toString().trim();
        // The password is not trimmed, so any spaces in it are sent as typed.
        final String password = edtPassword.getText().toString();
        final String sotai = userSetSoTai ? edtSotai.getText().toString().trim() : getApp().getSotai();
        JSONObject body = new JSONObject();
        try {
            body.put("user", user);
            body.put("password", password);
            body.put("sotai", sotai);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays disabled until the callback runs, so a second tap cannot send a second request.
        btnLogin.setEnabled(false);
        txtMessage.setText("");
        // 0 = POST with a JSON body
        new RequestServer(0, null, body.toString(), null, new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                btnLogin.setEnabled(true);
                // A null result is treated as no connection to the server.
                if (result == null) {
                    txtMessage.setText("Không kết nối được tổng đài, vui lòng thử lại");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Any status other than 1 is a refusal, including a missing status, for which
                    // optInt gives 0.
                    if (json.optInt("status") != 1) {
                        txtMessage.setText(json.optString("message"));
                        return;
                    }
                    // A JSONException thrown from saveDriver lands in the catch below and shows
                    // the invalid-data message; anything already written by then stays stored.
                    saveDriver(json, user, password, sotai);
                    getApp().Logs.writeLog("LoginActivity", "login", "Tai xe dang nhap: " + user);
                    openMain();
                } catch (JSONException e) {
                    txtMessage.setText("Dữ liệu từ tổng đài không hợp lệ");
                }
            }
        }).execute(Url.login(this));
    }

    /**
     * Stores the token and the driver's details. The server's "setting" keys are laid over the
     * stored SettingMode, so what only this phone keeps (e.g. the Bluetooth device) stays.
     */
    private void saveDriver(JSONObject json, String user, String password, String sotai) throws JSONException {
        DDApplication app = getApp();
        // Stored first because isKDV below decides which key names the account goes under; a
        // missing typeApp falls back to CDV.
        app.typeApp.setValue(json.optInt("typeApp", DDApplication.CDV));
        // The current SettingMode, serialized by Gson, is the base, so any key the server omits
        // keeps its stored value.
        JSONObject setting = new JSONObject(new Gson().toJson(app.getSetting()));
        JSONObject fromServer = json.optJSONObject("setting");
        if (fromServer != null) {
            Iterator<String> keys = fromServer.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Server values replace stored ones key by key, so a server songSong of true
                // overrides a stored false.
                setting.put(key, fromServer.get(key));
            }
        }
        boolean kdv = app.isKDV();
        // KDV drivers and other drivers keep separate account keys, userKdv versus user.
        setting.put(kdv ? "userKdv" : "user", user);
        setting.put(kdv ? "passwordKdv" : "password", password);
        // When the driver may not type the vehicle number, the stored key is left as it was.
        if (userSetSoTai) {
            setting.put(kdv ? "sotaiKdv" : "sotai", sotai);
        }
        app.Setting.setValue(setting.toString());
        // optString and optBoolean give empty text and false when the merged setting lacks the
        // key.
        app.DriverName.setValue(setting.optString("driverName"));
        app.licensePlate.setValue(setting.optString("bs"));
        app.IsSongSong.setValue(setting.optBoolean("songSong"));
        // getString throws if the reply has no token, so the driver stays signed out.
        app.Token.setValue(json.getString("token"));
    }

    private void openMain() {
        startActivity(new Intent(this, Main.class));
        // finish removes this screen, so going back from Main does not return here.
        finish();
    }

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }
}
