// Stand-in for AlphaMovieView (com.alphamovie.lib): a plain view that plays nothing and reports a non-looping video's end.
package com.alphamovie.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class AlphaMovieView extends View {
    private boolean looping;
    private OnVideoEndedListener onVideoEndedListener;

    public AlphaMovieView(Context context) {
        super(context);
    }

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the asset; the end is posted, so setLooping and the listener set right after still count. */
    public void setVideoFromAssets(String assetsFileName) {
        try (InputStream video = getContext().getAssets().open(assetsFileName)) {
            Log.d("AlphaMovieView", "video " + assetsFileName + ", " + video.available() + " bytes");
        } catch (IOException e) {
            Log.e("AlphaMovieView", "video asset " + assetsFileName + " not found", e);
        }
        // Unlike the library view, which reports the end only after playback, this stub plays
        // nothing and reports it on the next main-looper turn.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!looping && onVideoEndedListener != null) onVideoEndedListener.onVideoEnded();
        });
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnVideoEndedListener(OnVideoEndedListener listener) {
        onVideoEndedListener = listener;
    }

    public interface OnVideoEndedListener {
        void onVideoEnded();
    }
}
