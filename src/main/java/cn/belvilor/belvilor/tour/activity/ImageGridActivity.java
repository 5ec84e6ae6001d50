package cn.belvilor.belvilor.tour.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ImageGridActivity extends AppCompatActivity {
}
