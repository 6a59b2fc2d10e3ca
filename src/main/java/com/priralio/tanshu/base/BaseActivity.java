package com.priralio.tanshu.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.OneButtonLoginRes;
import com.priralio.tanshu.http.ApiCallBack;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.WebViewActivity;
import com.priralio.tanshu.util.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Parent of the app's screens: the toolbar, sign-in, the web page and analytics event maps.
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    /**
     * Shows the title in the toolbar. Its back button closes the screen.
     */
    protected void initToolBar(RelativeLayout toolBar, String title) {
        ((TextView) toolBar.findViewById(R.id.tv_title)).setText(title);
        toolBar.findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    /**
     * Signs in with this device's phone number. The answer is stored by UserManager.
     */
    protected void oneButtonLogin() {
        HttpHelper.getApiService().oneButtonLogin().enqueue(new ApiCallBack<OneButtonLoginRes>() {
            @Override
            public void onSuccess(OneButtonLoginRes res) {
                UserManager.getInstance().oneButtonLogin(res);
            }
        });
    }

    protected void goWeb(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("is_show_loading", false);
        startActivity(intent);
    }

    /**
     * A fresh map for the values of one analytics event.
     */
    protected Map<String, Object> getStringObjectMap() {
        return new HashMap<>();
    }
}
