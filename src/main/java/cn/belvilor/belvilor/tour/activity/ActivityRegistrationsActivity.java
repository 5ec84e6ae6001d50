/*
 * Shows the registrations screen by inflating its layout on creation; it loads no data and keeps
 * no state of its own.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

public class ActivityRegistrationsActivity extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_registrations);
    }
}
