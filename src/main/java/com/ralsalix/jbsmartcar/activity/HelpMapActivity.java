package com.ralsalix.jbsmartcar.activity;

import android.os.Bundle;
import android.view.View;

import com.ralsalix.jbsmartcar.R;

/**
 * Shows how the car-location map works.
 */
public class HelpMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_map);
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
