package cn.belvilor.belvilor.tour.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BelvilorHanwenActivity extends AppCompatActivity {
}
