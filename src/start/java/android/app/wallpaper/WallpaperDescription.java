package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Stand-in for the host (the start and the tests): Robolectric 4.18.1's ShadowWallpaperManager
 * names this API 36 class, which the SDK 35 android-all jar lacks, so WallpaperManager fails to
 * load without it. Only the member the shadow calls.
 */
public final class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
