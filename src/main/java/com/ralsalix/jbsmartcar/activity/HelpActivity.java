/*
 * Shows a help layout whose back control only closes the screen. Subclasses swap in another layout
 * by overriding layoutId.
 */
package com.ralsalix.jbsmartcar.activity;

import android.os.Bundle;
import android.view.View;

import com.ralsalix.jbsmartcar.R;

/**
 * Shows how to connect the car FM transmitter.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called from onCreate. Any layout returned here must contain help_back, because its click
     * listener is set without a check.
     */
    protected int layoutId() {
        return R.layout.activity_help;
    }
}
