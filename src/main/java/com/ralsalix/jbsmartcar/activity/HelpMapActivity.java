/*
 * Keeps HelpActivity's setup and back button but shows the map help layout.
 */
package com.ralsalix.jbsmartcar.activity;

import com.ralsalix.jbsmartcar.R;

/**
 * Shows how the car-location map works.
 */
public class HelpMapActivity extends HelpActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_help_map;
    }
}
