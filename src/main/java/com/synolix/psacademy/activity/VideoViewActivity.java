/*
 * Plays one product's video in a VideoView with the platform playback controls, and shows a
 * progress view until the stream is ready. onCreate reads the product map, sets the action bar
 * title, and wires the prepared and error callbacks. It sets the URI last, so both listeners are
 * in place before preparation can report. The up arrow in the action bar just finishes the screen.
 */
package com.synolix.psacademy.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.synolix.psacademy.R;
import com.synolix.psacademy.support.AppUtils;

import java.util.HashMap;

/**
 * Streams a video product: the "product_detail" extra (a HashMap of the product's fields) gives
 * product_link to play and name for the title. A link that cannot be played is reported and the
 * screen closes.
 */
public class VideoViewActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);

        // The extra is a serialized HashMap; String.valueOf below turns a missing key into the
        // text "null" rather than a null reference.
        HashMap<String, String> product = (HashMap<String, String>) getIntent().getSerializableExtra("product_detail");
        if (getSupportActionBar() != null) {
            // Html.fromHtml renders entities and tags in the name as text and styling instead of
            // showing them literally.
            getSupportActionBar().setTitle(Html.fromHtml(String.valueOf(product.get("name"))));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final View progress = findViewById(R.id.video_progress);
        final VideoView videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring to the VideoView places the play, pause and seek controls over the video.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts on its own only once the player is prepared, and the progress
                // view stays up until then.
                progress.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                AppUtils.showToast("Sorry, this video can't be played.", VideoViewActivity.this);
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the toast is the only report.
                return true;
            }
        });
        // Setting the URI starts preparation, which is why it comes after both listeners are
        // attached.
        videoView.setVideoURI(Uri.parse(String.valueOf(product.get("product_link"))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
