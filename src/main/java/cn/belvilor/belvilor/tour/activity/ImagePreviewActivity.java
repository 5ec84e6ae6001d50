/*
 * Shows one image from the "image_url" extra with Glide and finishes at once when the extra is
 * missing or empty. A progress bar stays visible until Glide reports success or failure. On
 * failure the error drawable is shown along with a toast. Tapping the image closes the page.
 */
package cn.belvilor.belvilor.tour.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;
import cn.belvilor.belvilor.tour.databinding.ItemImagePreviewBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 图片预览：显示"image_url"传入的图片，加载时显示进度条，点击图片关闭
 */
public class ImagePreviewActivity extends AppCompatActivity {

    private ItemImagePreviewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ItemImagePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String imageUrl = getIntent().getStringExtra("image_url");
        // Finishing and returning here keeps the load from starting with no address.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Toast.makeText(this, "图片地址无效", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        binding.progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(imageUrl)
                .error(R.drawable.default_post_image)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        binding.progressBar.setVisibility(View.GONE);
                        Toast.makeText(ImagePreviewActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
                        // Returning false lets Glide go on and put the error drawable into the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        binding.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded image itself; this listener
                        // only hides the progress bar.
                        return false;
                    }
                })
                .into(binding.imagePreview);

        binding.imagePreview.setOnClickListener(v -> finish());
    }
}
