/*
 * Shows the activity_create layout; onCreate only sets the content view and attaches no listeners
 * or data loading.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

public class CreateActivityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
    }
}
