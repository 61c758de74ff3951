/*
 * An error screen that MsgActivity's handler opens for result for several failure statuses. Both
 * the title-bar back icon and the hardware back key finish it with result code 10003 and a reverse
 * transition, which lets the host tell it apart from the maintenance screen, which returns 10002.
 * The custom title feature must be requested before setContentView, and the title layout is set
 * after it.
 */
package com.nornelio.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.nornelio.R;

public class NetErro extends BaseActivity {
    TextView title_icon_left = null;
    TextView open_net = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.neterror);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
        TextView info = (TextView) findViewById(R.id.titletext);
        info.setText("程序异常");
        title_icon_left = (TextView) findViewById(R.id.title_icon_left);
        title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);

        title_icon_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.title_icon_left:
                        // 10003 marks a return from this screen to the host activity's
                        // onActivityResult.
                        setResult(10003);
                        NetErro.this.finish();
                        NetErro.this.overridePendingTransition(R.anim.activity_intent_back_stop,
                                R.anim.activity_intent_back_start);
                        break;
                }
            }
        });
    }

    //返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(10003);
            NetErro.this.finish();
            NetErro.this.overridePendingTransition(R.anim.activity_intent_back_stop,
                    R.anim.activity_intent_back_start);
        }
        // The key is still passed to the base class after finishing, for back as for any other
        // key.
        return super.onKeyDown(keyCode, event);
    }
}
