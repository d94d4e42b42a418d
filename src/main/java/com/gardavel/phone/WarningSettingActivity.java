/*
 * Shows a device's warning periods and lets the user switch warnings on or off, edit a period's
 * times, add periods and delete them. Each resume calls queryStartWarn, which asks the server for
 * the current user's sn. For a non-empty result it rebuilds one row per period under root_layout
 * and sets the master switch from the first period's openFlag. Toggling the switch sends the new
 * flag and puts the switch back if the server refuses. Tapping a row opens a time picker; its
 * result is sent as an update and the list is then read again. Each row's delete icon removes that
 * period on the server and, on success, its row.
 */
package com.gardavel.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.StartWearnInfo;
import com.gardavel.phone.netcenter.entry.WarnSetsInfo;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningSettingActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "WarningSettingActivity";
    private Button btn_back;
    private boolean debug = RegisterActivity.debug;
    private TextView title_tv;
    String beginTime;
    LayoutInflater inflater;
    SwitchButton startwarn_switch;
    String endTime;
    LinearLayout root_layout;
    LinearLayout starwarn_rl;
    boolean timeHasChange;
    String warnId;
    List<WarnSetsInfo.WarningSetItem> warningSetItemList;
    /**
     * Set to true when the first queried period reports openFlag 0, and to false when the query
     * response can't be parsed into a list.
     */
    boolean fristSwithChecked;
    /**
     * The period whose row was tapped last. onActivityResult for request 1 writes the chosen times
     * into this same object and sends it, so it has to be set before the picker starts.
     */
    StartWearnInfo timeSetWarn;
    /**
     * Kept so the response handlers can detach and reattach this exact listener around setChecked
     * calls made in code. That way a switch state set from a server response is not sent back to
     * the server.
     */
    CompoundButton.OnCheckedChangeListener switchListener;

    public WarningSettingActivity() {
        warningSetItemList = new ArrayList<>();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_set);
        // Created before any query runs, because addItemViews inflates every row through it; the
        // first query comes from onResume, which follows onCreate.
        this.inflater = LayoutInflater.from(this);


        initView();
    }

    public void initView(){
        btn_back = (Button) this.findViewById(R.id.btn_back);
        title_tv = (TextView) this.findViewById(R.id.title_tv);
        title_tv.setText("预警设置");

        root_layout = (LinearLayout) this.findViewById(R.id.warning_root_time_record_layout);
        starwarn_rl = (LinearLayout) this.findViewById(R.id.starwarn_rl);

        startwarn_switch = (SwitchButton) this.findViewById(R.id.startwarn_switch);
        // The listener is stored in switchListener in the same statement that registers it, so the
        // instance that is later reattached is the one registered here.
        startwarn_switch.setOnCheckedChangeListener(switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchButton(isChecked,root_layout);
            }
        });

        btn_back.setOnClickListener(this);
        findViewById(R.id.warning_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 has no branch in onActivityResult. A newly added period appears
                // through the query in onResume once this activity is back in front.
                startActivityForResult(new Intent(WarningSettingActivity.this, WarningTimeSetActivity.class), 0);
            }
        });

    }


    private void updateSwitchButton(boolean isChecked,View layout) {
        // The flag sent is the inverse of the switch: checked (warnings on) sends "0" and
        // unchecked sends "1". This matches queryStartWarn, which treats openFlag 0 as on.
        String openFlag = "1";
        if(isChecked){
            openFlag = "0";
        }
        HttpNetWorkCenter.getInstance().updateStarWarnStatus(getUserIfo().sn, openFlag, new HttpNetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                ToolUtils.closeProgress();
                if (data != null) {
                    JSONObject obj = null;
                    int retCode = 1;
                    try {
                        obj = new JSONObject(new String(data));
                        retCode = obj.getInt("retCode");
                        if (retCode == 0) {
                           if(isChecked){
                               layout.setVisibility(View.VISIBLE);
                               Log.i(TAG,"打开预警开关");
                           }else{
                               layout.setVisibility(View.GONE);
                               Log.i(TAG,"关闭预警开关");
                           }

                            // Visibility changes only after the server accepts the change. A
                            // non-zero retCode shows the server's message and sets the switch back
                            // without sending it; the failure toast shows only for a null response
                            // or unreadable JSON.
                            return;
                        } else {
                            String message = obj.getString("message");
                            Log.i(TAG,"message:"+message);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            startwarn_switch.setOnCheckedChangeListener(null);
                            startwarn_switch.setChecked(!isChecked);
                            startwarn_switch.setOnCheckedChangeListener(switchListener);
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Holds the views of one period row while addItemViews wires them up. A new instance is made
     * for each row and is not kept afterwards.
     */
    class ViewHost {
        TextView days_tv;
        ImageView del;
        LinearLayout warningTimeSetLayout;
        TextView time_from;
        TextView time_to;
    }

    private void queryStartWarn() {
        // Without a user there is no sn to query, so no progress dialog is shown and the screen
        // keeps whatever it already displays.
        if(getUserIfo()==null)return;
        ToolUtils.showProgress(this,"正在获取预警信息...");
        HttpNetWorkCenter.getInstance().queryStartWarn(getUserIfo().sn, "0", new HttpNetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                ToolUtils.closeProgress();
                // A reNet of -1 leaves the switch, the rows and starwarn_rl untouched; only a null
                // body hides starwarn_rl.
                if (reNet == -1) {
                    return;
                }
                if (data != null) {
                    String str = new String(data);
                    Log.i(TAG, "str:" + str);
                    ArrayList<StartWearnInfo> ackList = HttpResultParser.paserStartWarn(data);
                    // A null parse result unchecks the switch without its listener, so nothing is
                    // sent to the server; the existing rows and starwarn_rl visibility are left
                    // unchanged.
                    if(ackList==null){
                        startwarn_switch.setOnCheckedChangeListener(null);
                        startwarn_switch.setChecked(false);
                        startwarn_switch.setOnCheckedChangeListener(switchListener);
                        fristSwithChecked = false;
                        return ;
                    }
                    if(ackList.size()>0){
                        // Rows are cleared just before the new ones are added, so the repeated
                        // queries from onResume and updateStartWarn don't stack duplicate rows. An
                        // empty list leaves the old rows in place and only hides starwarn_rl.
                        root_layout.removeAllViews();

                        // Only the first period's openFlag drives the switch, and only the value 0
                        // changes it, setting it to on.
                        if(ackList.get(0)!=null && ackList.get(0).openFlag == 0){
                            startwarn_switch.setChecked(true);
                            fristSwithChecked =true;
                        }
                        starwarn_rl.setVisibility(View.VISIBLE);
                    }else{
                        starwarn_rl.setVisibility(View.GONE);
                    }
                    for(int i=0;i<ackList.size();i++){
                        addItemViews(ackList.get(i));
                    }

                } else {
                    starwarn_rl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新预警信息
     * @param info
     */
    private void updateStartWarn(StartWearnInfo info) {
        // Both checks run before any request is made; an empty sn or phoneNumber stops here with a
        // toast and nothing is sent.
        if(TextUtils.isEmpty(info.sn)){
            Toast.makeText(WarningSettingActivity.this, "您还没绑定设备哦", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(info.phoneNumber)){
            Toast.makeText(WarningSettingActivity.this, "您还没绑定手机哦", Toast.LENGTH_SHORT).show();
            ToolUtils.closeProgress();
            return;
        }

        HttpNetWorkCenter.getInstance().updateStartWarn(info, new HttpNetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                ToolUtils.closeProgress();
                if (data != null) {
                    JSONObject obj = null;
                    int retCode = 1;
                    try {
                        obj = new JSONObject(new String(data));
                        retCode = obj.getInt("retCode");
                        if (retCode == 0) {
                            Toast.makeText(getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();
                            // After a successful update the whole list is read again, so the
                            // edited row shows the times the server stored.
                            queryStartWarn();
                            return;
                        } else {
                            String message = obj.getString("message");
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 保存预警信息到网络
     */
    private void saveStartWarn(StartWearnInfo info){
        if(TextUtils.isEmpty(info.sn)){
            Toast.makeText(WarningSettingActivity.this, "您还没绑定设备哦", Toast.LENGTH_SHORT).show();
            ToolUtils.closeProgress();
            return;
        }
        if(TextUtils.isEmpty(info.phoneNumber)){
            Toast.makeText(WarningSettingActivity.this, "您还没绑定手机哦", Toast.LENGTH_SHORT).show();
            ToolUtils.closeProgress();
            return;
        }

        // Handles the response the same way as updateStartWarn, except that success does not query
        // the list again.
        HttpNetWorkCenter.getInstance().saveStartWarn(info, new HttpNetResult() {
            @Override
            public void onResult(int callingId, int reNet, byte[] data) {
                ToolUtils.closeProgress();
                if (data != null) {
                    JSONObject obj = null;
                    int retCode = 1;
                    try {
                        obj = new JSONObject(new String(data));
                        retCode = obj.getInt("retCode");
                        if (retCode == 0) {
                            Toast.makeText(WarningSettingActivity.this.getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            String message = obj.getString("message");
                            Toast.makeText(WarningSettingActivity.this.getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Toast.makeText(WarningSettingActivity.this.getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }





    private void addItemViews(StartWearnInfo startWearnInfo) {

        View itemView = inflater.inflate(R.layout.warning_time_record_item,null);
        ViewHost viewHost = new ViewHost();
        viewHost.warningTimeSetLayout = (LinearLayout) itemView.findViewById(R.id.warning_time_set_layout);
        viewHost.days_tv = (TextView) itemView.findViewById(R.id.weeks_tv);
        viewHost.time_from = (TextView) itemView.findViewById(R.id.warning_time_from);
        viewHost.time_to = (TextView) itemView.findViewById(R.id.warning_time_to);
        viewHost.del = (ImageView) itemView.findViewById(R.id.warning_time_del);


        // Starts from the everyday string resource and colours single characters of it red. Each
        // parsed weekpara digit maps to every second character of that string. For weekpara
        // "0110", n takes the values 0, 2, 4 and 6, and the two 1s colour characters 2 and 4.
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.everyday));
        Log.i(TAG,"startWearnInfo.id:"+startWearnInfo.id+"  startWearnInfo.weekpara:"+startWearnInfo.weekpara);
        int n=0;
        for(int j=0;j<startWearnInfo.weekpara.length();j++){
            try {
                // Reads weekpara one character at a time. A character that isn't a digit is
                // skipped without advancing n, so every digit after it maps two positions earlier
                // than its index would suggest.
                int pa = Integer.parseInt(startWearnInfo.weekpara.substring(j, j + 1));
                if(pa==1){
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red));
                    builder.setSpan(span, n, n + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                n+=2;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        viewHost.days_tv.setText(builder);
        viewHost.time_from.setText(startWearnInfo.beginTime);
        viewHost.time_to.setText(startWearnInfo.endTime);
        // A tap on the period sets its times in StartWarnSetTimesActivity; onActivityResult saves them.
        viewHost.warningTimeSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSetWarn = startWearnInfo;
                startActivityForResult(new Intent(WarningSettingActivity.this, StartWarnSetTimesActivity.class)
                        .putExtra("beginTime", startWearnInfo.beginTime).putExtra("endTime", startWearnInfo.endTime), 1);
            }
        });
        // The period id is carried on the icon's tag, and the click handler reads it back from the
        // clicked view.
        viewHost.del.setTag(startWearnInfo.id);
        viewHost.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String id = (String)v.getTag();
                ToolUtils.showProgress(WarningSettingActivity.this,"正在删除");
                HttpNetWorkCenter.getInstance().delWarn(id,new HttpNetResult(){

                    @Override
                    public void onResult(int callingId, int reNet, byte[] data) {
                        ToolUtils.closeProgress();
                        if(data!=null){
                            // The parsed response is used only for its retCode and message. A
                            // non-zero retCode keeps the row and shows the server's message, and a
                            // null body shows a network error.
                            BaseInfo info = HttpResultParser.paserResponse(new String(data));
                            if(info.retCode ==0){
                                View parent = (View)v.getParent();
                                // Walks four parents up from the delete icon to reach the inflated
                                // row that root_layout holds. This depends on how deeply
                                // warning_time_record_item nests the icon, so changing that
                                // layout's depth changes which view gets removed.
                                root_layout.removeView((View)parent.getParent().getParent().getParent());
                            }else{
                                Toast.makeText(WarningSettingActivity.this,info.message,Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(WarningSettingActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        // Rows are appended in the order of the parsed list, so the screen shows periods in the
        // server's order.
        root_layout.addView(itemView);
    }



    /**
     * The times set for a period (request 1) are sent as its update; the list is refreshed by
     * queryStartWarn in onResume when this activity comes back to the front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker's times replace the tapped period's own fields, and sn is set to the
            // current user's before the update is sent.
            timeSetWarn.beginTime = data.getStringExtra("beginTime");
            timeSetWarn.endTime = data.getStringExtra("endTime");
            timeSetWarn.sn = getUserIfo().sn;
            updateStartWarn(timeSetWarn);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back:
                // Only the back button is registered with this listener, so every other id falls
                // through the switch with no action.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the front, so a period added in WarningTimeSetActivity appears
        // as soon as that screen closes.
        queryStartWarn();
        super.onResume();
    }
}
