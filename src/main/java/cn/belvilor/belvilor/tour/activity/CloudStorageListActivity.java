/*
 * Shows a list of storage choices and opens the configuration screen for the one tapped. The
 * NextCloud and WebDAV items both open CloudStorageActivity and differ only in the service_type
 * extra, which that screen reads for its address hint. The SMB item starts SmbStorageActivity with
 * no extra, and the back button finishes this screen.
 */
package cn.belvilor.belvilor.tour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.belvilor.belvilor.tour.R;

public class CloudStorageListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_list);

        initViews();
    }

    private void initViews() {
        // 设置NextCloud点击事件
        LinearLayout nextcloudItem = findViewById(R.id.nextcloud_item);
        nextcloudItem.setOnClickListener(v -> openCloudStorageConfig("NextCloud"));

        // 设置WebDAV点击事件
        LinearLayout webdavItem = findViewById(R.id.webdav_item);
        webdavItem.setOnClickListener(v -> openCloudStorageConfig("WebDAV"));

        // 设置SMB/CIFS点击事件
        LinearLayout smbItem = findViewById(R.id.smb_item);
        smbItem.setOnClickListener(v -> openSmbStorageConfig());

        // 设置返回按钮
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());
    }

    private void openCloudStorageConfig(String serviceType) {
        Intent intent = new Intent(this, CloudStorageActivity.class);
        // The key must match the one CloudStorageActivity.onCreate checks; there it only picks the
        // URL hint, because a successful connection later sets the type from the address.
        intent.putExtra("service_type", serviceType);
        startActivity(intent);
    }

    private void openSmbStorageConfig() {
        Intent intent = new Intent(this, SmbStorageActivity.class);
        startActivity(intent);
    }
}
