/*
 * Shows a paged list of drive records for the logged-in user's bound device sn, limited by the
 * start and end date strings passed in as extras. queryDriveRecorder asks for pages of 10 and
 * appends each reply to the list the adapter shares. The adapter also takes the list's scroll
 * events and calls back through LoadMoreListener for the next page. Paging state lives in ack and
 * currentPage. Tapping a record returns its start and end times under the same extra keys and
 * finishes the activity. Any other reply outcome only toggles between the list and an empty
 * message.
 */
package com.gardavel.phone.navi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.R;
import com.gardavel.phone.adapter.DriveRecordAdapter;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.DriveRecorder;
import com.gardavel.phone.netcenter.entry.DriveRecorderACK;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.HeadListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DriveRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private HeadListView record_list;
    DriveRecordAdapter adapter;

    /**
     * The same list object is handed to the adapter, and rows are only ever added, so
     * notifyDataSetChanged shows the growth.
     */
    ArrayList<DriveRecorder> datas = new ArrayList<DriveRecorder>();
    TextView no_msg;
    /**
     * The first request uses page 1, and after that queryDriveRecorder sets it to ack.curPage + 1.
     */
    int currentPage = 1;
    /**
     * The last parsed reply, null until one arrives. queryDriveRecorder reads its curPage and
     * totalPage to decide whether another page exists.
     */
    DriveRecorderACK ack;
    String sDate;
    String eDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_record);
        record_list = (HeadListView) this.findViewById(R.id.record_list);
        adapter = new DriveRecordAdapter(getLayoutInflater(), datas);
        record_list.setAdapter(adapter);
        record_list.setOnItemClickListener(this);
        // The adapter gets the scroll events, and the LoadMoreListener registered below is how it
        // asks for the next page.
        record_list.setOnScrollListener(adapter);
        // 绑定头部view
        record_list.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                R.layout.list_item_section, record_list, false));
        no_msg = (TextView) this.findViewById(R.id.no_msg);
        Intent intent = getIntent();
        // Either extra may be absent, and then null is passed on to the request as it is.
        sDate = intent.getStringExtra("s_date");
        eDate = intent.getStringExtra("e_date");
        // The first page is requested at once, before the load listener is registered.
        queryDriveRecorder();
        ((TextView)findViewById(R.id.title_tv)).setText("行驶记录");
        findViewById(R.id.btn_back).setOnClickListener(this);
        adapter.setListener(new DriveRecordAdapter.LoadMoreListener() {
            @Override
            public void load() {
                queryDriveRecorder();
            }
        });
    }

    /**
     * Fills datas with sample records whose timeMillis values come from getDate, from nine days
     * ago up to now. d2, d3 and d4 share one timestamp.
     */
    private void test() {
        DriveRecorder d1 = new DriveRecorder();
        d1.startTime = "2014-12-25 09:00:00";
        d1.onAddr = "广东省深圳市宝安区坪洲地铁站";
        d1.endTime = "2014-12-25 09:30:00";
        d1.offAddr = "广东省深圳市宝安区新安六路";
        d1.mileage = "2";
        d1.downTime = "20分钟";
        d1.timeMillis = String.valueOf(getDate(-9));
        d1.duration = "50";
        d1.speedAvg = "3";
        datas.add(d1);
        DriveRecorder d22 = new DriveRecorder();
        d22.startTime = "2014-12-25 09:00:00";
        d22.onAddr = "广东省深圳市宝安区坪洲地铁站";
        d22.endTime = "2014-12-25 09:30:00";
        d22.offAddr = "广东省深圳市宝安区新安六路";
        d22.mileage = "2";
        d22.downTime = "20分钟";
        d22.timeMillis = String.valueOf(getDate(-8));
        d22.duration = "80";
        d22.speedAvg = "30";
        datas.add(d22);

        String millis = String.valueOf(getDate(-7));
        DriveRecorder d2 = new DriveRecorder();
        d2.startTime = "2014-12-25 09:00:00";
        d2.onAddr = "广东省深圳市宝安区坪洲地铁站";
        d2.endTime = "2014-12-25 09:30:00";
        d2.offAddr = "广东省深圳市宝安区新安六路";
        d2.mileage = "2";
        d2.downTime = "20分钟";
        d2.timeMillis = millis;
        d2.duration = "90";
        d2.speedAvg = "15";
        datas.add(d2);
        DriveRecorder d3 = new DriveRecorder();
        d3.startTime = "2014-12-25 09:00:00";
        d3.onAddr = "广东省深圳市宝安区坪洲地铁站";
        d3.endTime = "2014-12-25 09:30:00";
        d3.offAddr = "广东省深圳市宝安区新安六路";
        d3.mileage = "2";
        d3.downTime = "20分钟";
        d3.timeMillis = millis;
        d3.duration = "100";
        d3.speedAvg = "60";
        datas.add(d3);
        DriveRecorder d4 = new DriveRecorder();
        d4.startTime = "2014-12-25 09:00:00";
        d4.onAddr = "广东省深圳市宝安区坪洲地铁站";
        d4.endTime = "2014-12-25 09:30:00";
        d4.offAddr = "广东省深圳市宝安区新安六路";
        d4.mileage = "2";
        d4.downTime = "20分钟";
        d4.timeMillis = millis;
        d4.duration = "40";
        d4.speedAvg = "30";
        datas.add(d4);

        DriveRecorder d11 = new DriveRecorder();
        d11.startTime = "2014-12-25 09:00:00";
        d11.onAddr = "广东省深圳市宝安区坪洲地铁站";
        d11.endTime = "2014-12-25 09:30:00";
        d11.offAddr = "广东省深圳市宝安区新安六路";
        d11.mileage = "2";
        d11.downTime = "20分钟";
        d11.timeMillis = String.valueOf(getDate(-4));
        d11.duration = "50";
        d11.speedAvg = "3";
        datas.add(d11);
        DriveRecorder d111 = new DriveRecorder();
        d111.startTime = "2014-12-25 09:00:00";
        d111.onAddr = "广东省深圳市宝安区坪洲地铁站";
        d111.endTime = "2014-12-25 09:30:00";
        d111.offAddr = "广东省深圳市宝安区新安六路";
        d111.mileage = "2";
        d111.downTime = "20分钟";
        d111.timeMillis = String.valueOf(getDate(-3));
        d111.duration = "60";
        d111.speedAvg = "40";
        datas.add(d111);
        DriveRecorder d1l = new DriveRecorder();
        d1l.startTime = "2014-12-25 09:50:00";
        d1l.onAddr = "广东省深圳市宝安区新安六路";
        d1l.endTime = "2014-12-25 10:30:00";
        d1l.offAddr = "示例省示例市示例区示例大道1号";
        d1l.mileage = "1";
        d1l.downTime = "10分钟";
        d1l.timeMillis = String.valueOf(getDate(-2));
        d1l.duration = "50";
        d1l.speedAvg = "73";
        datas.add(d1l);
        DriveRecorder d2s = new DriveRecorder();
        d2s.startTime = "2014-12-25 10:40:00";
        d2s.onAddr = "示例省示例市示例区示例大道1号";
        d2s.endTime = "2014-12-25 11:30:00";
        d2s.offAddr = "示例省示例市示例区示例路2号";
        d2s.mileage = "5";
        d2s.downTime = "1小时20分钟";
        d2s.timeMillis = String.valueOf(getDate(-1));
        d2s.duration = "50";
        d2s.speedAvg = "3";
        datas.add(d2s);
        DriveRecorder d5 = new DriveRecorder();
        d5.startTime = "2014-12-25 13:00:00";
        d5.onAddr = "示例省示例市示例区示例路2号";
        d5.endTime = "2014-12-25 13:30:00";
        d5.offAddr = "示例大厦";
        d5.mileage = "3";
        d5.downTime = "40分钟";
        d5.timeMillis = String.valueOf(getDate(0));
        d5.duration = "50";
        d5.speedAvg = "3";
        datas.add(d5);
    }

    /**
     * Once a reply has arrived, nothing is sent when its curPage equals totalPage. Otherwise the
     * next page is requested: a reply with curPage 2 and totalPage 5 leads to page 3. A failed
     * reply leaves ack as it was, so the next call asks for the same page again.
     */
    private void queryDriveRecorder() {
        // stop after the last page, otherwise request the next one
        if(ack!= null){
            if(ack.curPage == ack.totalPage){
                return;
            }
            currentPage = ack.curPage + 1;
        }
        // With no logged-in user nothing happens at all, not even the empty-state toggle.
        UserLoginACK user = getUserIfo();
        if (user != null) {
            // Without an sn a toast is shown and no request is made.
            if (TextUtils.isEmpty(user.sn)) {
                Toast.makeText(getApplicationContext(), "没有绑定设备", Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog is closed first thing in the callback, whatever the outcome.
                ToolUtils.showProgress(this, "加载中...");
                HttpNetWorkCenter.getInstance().queryDriveRecord(
                        user.sn, sDate, eDate, String.valueOf(currentPage), "10",
                        new HttpNetResult() {
                            @Override
                            public void onResult(int callingId, int reNet, byte[] data) {
                                ToolUtils.closeProgress();
                                // When reNet is -1 or data is null, nothing is parsed or appended,
                                // but the visibility check below still runs.
                                if (reNet != -1 && data != null) {
                                    ack = HttpResultParser.paserDriveRecorder(new String(data));
                                    // Rows are appended only when retCode is 0 and the page is not
                                    // empty.
                                    if (ack.retCode == 0 && ack.data.size() > 0) {
                                        datas.addAll(ack.data);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Decided from all rows loaded so far, so an empty later page does
                                // not hide earlier rows.
                                if (datas.size() == 0) {
                                    no_msg.setVisibility(View.VISIBLE);
                                    record_list.setVisibility(View.GONE);
                                } else {
                                    no_msg.setVisibility(View.GONE);
                                    record_list.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns the current time shifted by day calendar days, in epoch milliseconds. For example,
     * -1 gives this moment yesterday.
     */
    private long getDate(int day) {
        Calendar cd = GregorianCalendar.getInstance();
        cd.add(Calendar.DATE, day);
        return cd.getTimeInMillis();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DriveRecorder record = (DriveRecorder)parent.getItemAtPosition(position);
        Intent data = new Intent();
        // The caller gets back the same s_date and e_date keys this activity reads in onCreate,
        // filled with the chosen record's start and end times.
        data.putExtra("s_date", record.startTime);
        data.putExtra("e_date", record.endTime);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled here.
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
