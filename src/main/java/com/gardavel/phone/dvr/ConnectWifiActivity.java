/*
 * Guides the user onto the device's own Wi-Fi access point. The network name and password come
 * from shared preferences; if no name is stored, they are fetched from the server by the user's
 * serial number, saved, then read back. A broadcast receiver handles two events. Scan results
 * redraw the panel according to whether that network is in range. A Wi-Fi connect or disconnect
 * runs ToolUtils.isConnHUD and, on the first positive result, opens DVRMainActivity and finishes.
 * The single button's label works as its mode and decides what a click does: connect, open the
 * downloaded-videos screen, or open system settings.
 */
package com.gardavel.phone.dvr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.HudSetInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.tools.WifiConnectUtils;

import java.util.List;

public class ConnectWifiActivity extends BaseActivity {
    ImageView ic_wifi;
    TextView wifi_status_tv;
    TextView open_wifi_method_tv;
    View wifi_name_psw_ll;
    TextView wifi_name;
    TextView wifi_psw;
    Button connect_btn;
    WifiManager wifMng;
    WifiReceiver receiverWifi;
    /**
     * Set once a connect attempt starts; scan results then stop redrawing the panel, so the
     * connecting message stays visible.
     */
    boolean isClickedConn;

    /**
     * Filled by updateWifiInfo; setWifiStatusView compares it with each scanned SSID.
     */
    String name;
    String password;

    /**
     * Keeps repeated connected broadcasts from launching DVRMainActivity more than once; it is
     * cleared whenever the device check fails.
     */
    boolean hasConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connectwifi);
        wifMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        initTitleBar();
        ic_wifi = (ImageView) findViewById(R.id.ic_wifi);
        wifi_status_tv = (TextView) findViewById(R.id.wifi_status_tv);
        open_wifi_method_tv = (TextView) findViewById(R.id.open_wifi_method_tv);
        wifi_name_psw_ll = findViewById(R.id.wifi_name_psw_ll);
        wifi_name = (TextView) findViewById(R.id.wifi_name);
        wifi_psw = (TextView) findViewById(R.id.wifi_psw);
        connect_btn = (Button) findViewById(R.id.connect_btn);
        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label selects the action. setWifiStatusView and the failure paths
                // set these labels, so a label string changed here must also change there.
                if ("连接".equals(connect_btn.getText())) {
                    // connectWifi's result decides the view. On true, the connecting message
                    // replaces the credentials and the button. On false, the button switches to
                    // the manual-settings label, which routes the next click to system settings.
                    if (WifiConnectUtils.connectWifi(name, password, wifMng)) {
                        wifi_status_tv
                                .setText(getResources()
                                        .getString(
                                                R.string.connecting_carpro_wifi_ap,
                                                name));
                        wifi_status_tv.setVisibility(View.VISIBLE);
                        wifi_name_psw_ll.setVisibility(View.GONE);
                        connect_btn.setVisibility(View.GONE);
                        isClickedConn = true;
                    } else {
                        connect_btn.setText("手动设置WIFI连接");
                        connect_btn.setVisibility(View.VISIBLE);
                    }
                } else if ("查看已下载视频".equals(connect_btn.getText())) {
                    startActivity(new Intent(ConnectWifiActivity.this,
                            DowloadedActivity.class));
                } else {
                    // Releases above SDK level 10 open the general settings screen; older ones
                    // open the wireless settings screen directly.
                    if (Build.VERSION.SDK_INT > 10) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            }
        });
        if (!wifMng.isWifiEnabled()) {
            wifMng.setWifiEnabled(true);
        }
        receiverWifi = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registering before startScan means the scan-results broadcast this request produces can
        // reach the receiver; onDestroy unregisters it.
        registerReceiver(receiverWifi, intentFilter);
        wifMng.startScan();
        // When credentials are already stored, the panel is drawn at once from the scan list held
        // now, and the later scan broadcast redraws it.
        updateWifiNamePsw();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverWifi != null) {
            unregisterReceiver(receiverWifi);
        }
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.title_tv)).setText("连接");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // After a connect click, scan results are ignored so they cannot replace the
                // connecting message with the credentials panel.
                if (!isClickedConn) {
                    setWifiStatusView();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                final Parcelable networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    final NetworkInfo netInfo = (NetworkInfo) networkInfo;
                    final NetworkInfo.State netState = netInfo.getState();
                    // Only a settled CONNECTED or DISCONNECTED state on a Wi-Fi network triggers
                    // the device check; intermediate states are skipped.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && (netState == State.CONNECTED || netState == State.DISCONNECTED)) {
                        Log.i("wificonn", "wifiStatusChange   121 "
                                + netInfo.toString());
                        // The device check alone decides the outcome, whichever of the two states
                        // arrived.
                        if (ToolUtils
                                .isConnHUD(getApplicationContext())) {
                            wifi_status_tv.setText(name);
                            if (!hasConnected) {
                                hasConnected = true;
                                startActivity(new Intent(
                                        ConnectWifiActivity.this,
                                        DVRMainActivity.class));
                                finish();
                            }
                        } else {
                            hasConnected = false;
                            // After a connect attempt that ended on some network other than the
                            // device, the target name is shown with the manual-settings button,
                            // and the icon drops to level 0.
                            if (isClickedConn && netState == State.CONNECTED) {
                                wifi_status_tv.setText(name);
                                wifi_status_tv.setVisibility(View.VISIBLE);
                                wifi_name_psw_ll.setVisibility(View.GONE);
                                connect_btn.setText("手动设置WIFI连接");
                                connect_btn.setVisibility(View.VISIBLE);

                                ic_wifi.setImageLevel(0);
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateWifiNamePsw() {
        if (!updateWifiInfo()) { // 获取不到WIFI名称与密码
            // The reply arrives in the callback; the panel is only filled once the saved values
            // are read back.
            HttpNetWorkCenter.getInstance().querySetting(
                    getUserIfo().sn, new HttpNetResult() {

                        @Override
                        public void onResult(int flag, int reNet, byte[] data) {
                            // Only a reNet of 238 is handled as a reply, and any other value shows
                            // the failure toast. A 238 with null data, an unparsable body or a
                            // non-zero retCode changes nothing.
                            if (238 == reNet) {
                                if (data != null) {
                                    String result = new String(data);
                                    DataCenterLog.i("RequestResult", result);

                                    HudSetInfo hudSetInfo = HttpResultParser
                                            .paserHudSet(result);
                                    if (hudSetInfo != null
                                            && hudSetInfo.retCode == 0) {
                                        // A reply without wifi_name is saved as an empty string,
                                        // so the updateWifiInfo call below still returns false and
                                        // the panel stays unfilled.
                                        ConfigurationData.saveSpDataString(
                                                getApplicationContext(),
                                                "wifi_name",
                                                hudSetInfo.getValueString(
                                                        "wifi_name",
                                                        ""));
                                        ConfigurationData.saveSpDataString(
                                                getApplicationContext(),
                                                "wifi_pwd",
                                                hudSetInfo.getValueString(
                                                        "wifi_pwd",
                                                        "123456789"));
                                        updateWifiInfo();
                                    }
                                }
                            } else {
                                App.showToast(R.string.hs_getsetting_fail);
                            }
                        }
                    });
        }
    }

    /**
     * Returns false only when no name is stored. A stored name always comes with a password, which
     * falls back to a fixed default when none is saved.
     */
    protected boolean updateWifiInfo() {
        boolean canQueryWifi = true;
        name = ConfigurationData.readSpDataString(getApplicationContext(),
                "wifi_name", "");
        if (!TextUtils.isEmpty(name)) {
            password = ConfigurationData.readSpDataString(
                    getApplicationContext(), "wifi_pwd",
                    "123456789");
            wifi_name.setText(name);
            wifi_psw.setText(password);
            // Redraws at once with the new name against the current scan list, without waiting for
            // a new scan.
            setWifiStatusView();
        } else {
            canQueryWifi = false;
        }
        return canQueryWifi;
    }

    /**
     * Chooses between two panels by looking for an SSID equal to name. If found, it shows the
     * signal strength, the credentials and the connect label. If not, it shows the
     * open-the-access-point prompt, the setup help text and the downloaded-videos label.
     */
    private void setWifiStatusView() {
        boolean hasOpenWifiAP = false;
        List<ScanResult> scanResultList = wifMng.getScanResults();
        for (ScanResult scanResult : scanResultList) {
            if (name.equals(scanResult.SSID)) {
                // calculateSignalLevel with 5 levels yields 0 to 4, and +1 shifts that to 1 to 5,
                // keeping image level 0 for "not in range". For example, a computed level of 2
                // becomes image level 3.
                int index = WifiManager.calculateSignalLevel(
                        scanResult.level, 5) + 1;
                ic_wifi.setImageLevel(index);
                wifi_status_tv.setVisibility(View.GONE);
                wifi_name_psw_ll.setVisibility(View.VISIBLE);
                connect_btn.setText("连接");
                connect_btn.setVisibility(View.VISIBLE);
                open_wifi_method_tv.setVisibility(View.GONE);
                hasOpenWifiAP = true;
                // Stops at the first matching SSID, so later access points with the same name are
                // not compared.
                break;
            }
        }
        // Also reached when the scan list is empty, for example before any scan has completed.
        if (!hasOpenWifiAP) {
            ic_wifi.setImageLevel(0);
            wifi_status_tv.setVisibility(View.VISIBLE);
            wifi_status_tv.setText(R.string.please_open_hud_wifiap);
            wifi_name_psw_ll.setVisibility(View.GONE);
            connect_btn.setText("查看已下载视频");
            connect_btn.setVisibility(View.VISIBLE);
            open_wifi_method_tv.setVisibility(View.VISIBLE);
        }
    }
}
