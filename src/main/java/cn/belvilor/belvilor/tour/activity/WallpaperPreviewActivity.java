/*
 * Forwards straight to WallpaperDetailActivity: copies the "wallpaper_list" and "position" extras
 * into a new intent, starts it and finishes, so this screen never draws a layout and does not stay
 * on the back stack.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.network.ApiService;

import java.io.Serializable;
import java.util.List;

public class WallpaperPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 跳转到 WallpaperDetailActivity
        Intent intent = getIntent();
        List<ApiService.Wallpaper> wallpapers = (List<ApiService.Wallpaper>) intent.getSerializableExtra("wallpaper_list");
        int position = intent.getIntExtra("position", 0);

        Intent newIntent = new Intent(this, WallpaperDetailActivity.class);
        newIntent.putExtra("wallpaper_list", (Serializable) wallpapers);
        newIntent.putExtra("position", position);
        startActivity(newIntent);
        finish();
    }
}
