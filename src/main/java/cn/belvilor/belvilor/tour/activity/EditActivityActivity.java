/*
 * Shows the activity_edit layout and sets up no listeners or data of its own.
 */
package cn.belvilor.belvilor.tour.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

public class EditActivityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
    }
}
