package com.tencent.estv.broadcasting.biz.entry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.estvbc.manager.BroadcastingState;
import com.tencent.estvbc.shadow.common.IPluginViewBridge;
import com.tencent.estvbc.shadow.common.PluginDataHolder;

/**
 * Stand-in for the broadcast plugin's panel (outside this project): it shows the entry type it was
 * opened with, and its button starts a broadcast. It also gives the host its float view.
 */
public class BroadcastingEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginDataHolder.getInstance().pluginViewBridge = new FloatViewBridge(getApplicationContext());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("开播面板 (plugin stand-in), entry_type " + getIntent().getIntExtra("entry_type", -1));
        root.addView(title);
        Button start = new Button(this);
        start.setText("开始直播");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginDataHolder.getInstance().broadcastingState = BroadcastingState.BROADCASTING;
                finish();
            }
        });
        root.addView(start);
        setContentView(root);
    }

    /** The plugin's float view: a small label that says the broadcast is live. */
    public static class FloatViewBridge implements IPluginViewBridge {
        private final Context context;
        private TextView view;

        public FloatViewBridge(Context context) {
            this.context = context;
        }

        @Override
        public void initFloatData() {
            if (view != null) {
                view.setText("直播中");
            }
        }

        @Override
        public View getFloatView(ViewGroup root) {
            if (view == null) {
                view = new TextView(context);
            }
            return view;
        }

        @Override
        public void release() {
            view = null;
        }
    }
}
