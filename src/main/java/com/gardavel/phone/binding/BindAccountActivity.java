/*
 * Shows a chooser screen. One image opens BindHudActivity, the other opens BindAppActivity, and
 * the back button just closes it.
 */
package com.gardavel.phone.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.R;

public class BindAccountActivity extends  Activity implements  View.OnClickListener{
    private Context mContext;

    private Button btn_back;
    private TextView title_tv;

    ImageView img_not_bind;
    ImageView img_bind_hud_ready;

    int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        mContext = this;
        initView();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        title_tv = (TextView) findViewById(R.id.title_tv);

        img_not_bind = (ImageView) findViewById(R.id.img_not_bind);
        img_bind_hud_ready = (ImageView) findViewById(R.id.img_bind_hud_ready);

        btn_back.setOnClickListener(this);
        img_not_bind.setOnClickListener(this);
        img_bind_hud_ready.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Calling finish after startActivity drops this chooser from the back stack, so going
            // back from either target skips it.
            case R.id.img_not_bind:
                // The cases of a switch share one scope, so the Intent declared here is reused by
                // the next case.
                Intent intent;
                intent = new Intent(BindAccountActivity.this,BindHudActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.img_bind_hud_ready:
                intent = new Intent(BindAccountActivity.this,BindAppActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
