/*
 * Stand-in for the face liveness SDK's camera screen (com.megvii.livenesslib.LivenessActivity) and,
 * for "login", the face sign-in service behind it. It is no detector: it shows the task type and
 * two buttons, and the person using it says whether a live face was seen. It finishes with
 * RESULT_OK and the extras that FaceDetect reads; back finishes it with RESULT_CANCELED.
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView task = new TextView(this);
        task.setText("Task: " + getIntent().getStringExtra("taskType"));
        layout.addView(task);
        layout.addView(button("Live face", Color.rgb(0, 128, 0), true));
        layout.addView(button("No live face", Color.rgb(192, 0, 0), false));
        setContentView(layout);
    }

    private Button button(String word, int colour, final boolean live) {
        Button button = new Button(this);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(colour);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(live);
            }
        });
        return button;
    }

    private void finishWith(boolean live) {
        String taskType = getIntent().getStringExtra("taskType");
        String result = live ? "A live face was detected." : "No live face was detected.";
        if (live && "login".equals(taskType)) {
            try {
                result = new JSONObject().put("userName", getIntent().getStringExtra("userName"))
                        .put("message", result).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent data = new Intent();
        data.putExtra("taskType", taskType);
        data.putExtra("success", live);
        data.putExtra("result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
