package cn.belvilor.belvilor.tour.activity;

import androidx.appcompat.app.AppCompatActivity;

public class FileTransferActivity extends AppCompatActivity {

    public static class ReceivedFile {
        public String name;
        public String size;
        public String date;
        public String path;
    }
}
