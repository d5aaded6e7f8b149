/*
 * Shows a settings menu with document, SMS and system entries, each of which opens MainActivity on
 * a web path. The layout's views are bound in init, which then registers this activity as the
 * single click listener. onClick dispatches on the view id. The SMS entry is hidden unless the
 * stored user role is admin or manager.
 */
package com.ixralix.llc.pgei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralix.llc.pgei.control.AppData;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout btnDocumentSetting, btnSmsSetting, btnsystemSetting;
    ImageButton backbtn;
    TextView txttitle;
    Button btnHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);

        this.setTitle("");

        init();

        // The role check ignores case, so "Admin" or "MANAGER" also keep the SMS entry visible.
        if (!AppData.userRole.equalsIgnoreCase("admin") && !AppData.userRole.equalsIgnoreCase("manager"))
            btnSmsSetting.setVisibility(View.GONE);
    }

    private void init(){
        btnDocumentSetting = findViewById(R.id.documentsetting);
        btnSmsSetting = findViewById(R.id.smssetting);
        btnsystemSetting = findViewById(R.id.systemsetting);
        backbtn = findViewById(R.id.backbtn);
        txttitle = findViewById(R.id.txttitle);
        btnHome = findViewById(R.id.btnHome);

        // Listeners are attached only after every view has been looked up, because clickEvent uses
        // all five fields.
        clickEvent();
    }

    private void clickEvent(){
        btnDocumentSetting.setOnClickListener(this);
        btnSmsSetting.setOnClickListener(this);
        btnsystemSetting.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backbtn:
                finish();
                break;
            case R.id.btnHome:
                Intent gotoHome = new Intent(SettingActivity.this, MainActivity.class);
                // An empty url is passed for the home page, and this screen stays on the back
                // stack because finish is not called.
                gotoHome.putExtra("url", "");
                startActivity(gotoHome);
                break;
            case R.id.documentsetting:
                // Each settings entry passes a relative path to MainActivity and then closes this
                // screen, so Back does not return here.
                Intent i1 = new Intent(SettingActivity.this, MainActivity.class);
                i1.putExtra("url", "documentsetting/setting");
                startActivity(i1);
                finish();
                break;
            case R.id.smssetting:
                Intent i2 = new Intent(SettingActivity.this, MainActivity.class);
                i2.putExtra("url", "smssetting/setting");
                startActivity(i2);
                finish();
                break;
            case R.id.systemsetting:
                Intent i3 = new Intent(SettingActivity.this, MainActivity.class);
                i3.putExtra("url", "systemsetting/setting");
                startActivity(i3);
                finish();
                break;
            default:
                break;
        }
    }
}
