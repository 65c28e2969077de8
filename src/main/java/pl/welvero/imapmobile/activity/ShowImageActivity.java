package pl.welvero.imapmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import pl.welvero.imapmobile.R;

/**
 * Shows the image from the "imageUrl" extra in a zoomable view. With an "autoRefreshTime" extra
 * (seconds) the image is downloaded again, bypassing the caches, that often while the screen is in
 * front.
 */
public class ShowImageActivity extends GPActivity {
    public static final String IMAGE_URL_KEY = "imageUrl";
    public static final String AUTO_REFRESH_TIME_KEY = "autoRefreshTime";

    private ImageView imageView;
    private String imageUrl;
    private long autoRefreshTime;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadImage(true);
            refreshHandler.postDelayed(this, autoRefreshTime * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        imageView = findViewById(R.id.zivShowImage);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUrl = extras.getString(IMAGE_URL_KEY);
            autoRefreshTime = extras.getLong(AUTO_REFRESH_TIME_KEY, 0);
        }
        loadImage(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoRefreshTime > 0) {
            refreshHandler.postDelayed(refreshRunnable, autoRefreshTime * 1000);
        }
    }

    @Override
    protected void onPause() {
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    /**
     * A refresh skips Picasso's memory and HTTP caches. The shown image stays until the new one
     * arrives.
     */
    private void loadImage(boolean refresh) {
        if (refresh) {
            Picasso.with(this).load(imageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .noPlaceholder()
                    .into(imageView);
        } else {
            Picasso.with(this).load(imageUrl).into(imageView);
        }
    }
}
