/*
 * A screen built in code with a centred message and a button that finishes the activity; nothing
 * is scanned. start() opens it from any Context.
 */
package com.lc.baselib.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The scan screen. Scanning needs a camera, a device this host does not have, so the screen
 * says so and closes on its button.
 */
public class CaptureActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // A context that is not an activity has no task to join, and startActivity needs NEW_TASK
        // from such a context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code, so this screen needs no layout resource.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setText("扫码需要相机，本设备没有相机");
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        Button close = new Button(this);
        close.setText("返回");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        setContentView(root);
    }
}
