/*
 * Builds a list of language names from the guides and keeps at most one MediaPlayer, with playing
 * holding the row it belongs to, or -1. Each tap goes through play, which stops the current player
 * before anything else. stop resets both fields, and dismiss calls it so no player outlives the
 * popup.
 */
package ro.dornevik.main.controllers.popups;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.models.api.LocalizedUrl;

/**
 * Lists a place's audio guides by language. Choosing one plays it with the framework's
 * MediaPlayer, choosing it again stops it, and closing the popup stops playback.
 */
public class AudioGuidePopup extends BasePopup {

    private final EVMainActivity activity;
    private MediaPlayer player;
    private int playing = -1;

    public AudioGuidePopup(EVMainActivity activity, final ArrayList<LocalizedUrl> guides) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.audio_guides_title);
        hideTitleIcon();
        setupLayout();

        ArrayList<String> names = new ArrayList<>();
        for (LocalizedUrl guide : guides) {
            // A guide without a locale is listed by its address.
            String language = new Locale(guide.getLocale()).getDisplayLanguage();
            names.add(language.isEmpty() ? guide.getUrl() : language);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position, guides.get(position).getUrl());
            }
        });
        setPopupContent(list);
    }

    private void play(int position, String url) {
        // Read before stop, which resets playing to -1. Tapping row 2 while row 2 plays stops it
        // and returns, while tapping row 3 stops row 2 and starts row 3.
        boolean same = position == playing;
        stop();
        if (same) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts here, once prepareAsync has finished preparing in the
                // background.
                mediaPlayer.start();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
            // Set only after the data source and preparation were accepted, so a failed start
            // leaves -1.
            playing = position;
        } catch (IOException | IllegalArgumentException e) {
            // Releases the half-set-up player before the error toast.
            stop();
            Toast.makeText(activity, R.string.error_hint_404, Toast.LENGTH_SHORT).show();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = -1;
    }

    @Override
    public void dismiss() {
        // Stopped first so audio doesn't keep playing after the popup closes.
        stop();
        super.dismiss();
    }
}
