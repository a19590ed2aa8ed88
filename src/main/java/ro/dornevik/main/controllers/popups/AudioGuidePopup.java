package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import net.dornevik.android.explorero.R;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.models.api.LocalizedUrl;

/**
 * The audio guide of a place: one row per language version of the guide. A tap plays that
 * version, a tap on the playing row stops it; the player is released when the popup closes.
 */
public class AudioGuidePopup extends BasePopup {

    private MediaPlayer player;
    private int playingPosition = -1;

    public AudioGuidePopup(EVMainActivity activity, final ArrayList<LocalizedUrl> guides) {
        super(activity);
        final Context context = activity.getApplicationContext();
        hideTitleIcon();
        setTitle(R.string.audio_guide_title);
        setupLayout();

        ArrayList<String> languages = new ArrayList<>();
        for (LocalizedUrl guide : guides) {
            String locale = guide.getLocale();
            languages.add(locale == null || locale.isEmpty() ? guide.getUrl() : new Locale(locale).getDisplayLanguage());
        }

        final ListView list = new ListView(context);
        list.setBackgroundColor(context.getResources().getColor(R.color.ev_popup_background));
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, languages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(context.getResources().getColor(position == playingPosition ? R.color.primary_color : R.color.ev_home_item_text_color));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean wasPlaying = position == playingPosition;
                stop();
                if (!wasPlaying) {
                    play(guides.get(position).getUrl(), position);
                }
                ((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        });
        setContent(list);
    }

    private void play(String url, int position) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(url);
        } catch (IOException | IllegalArgumentException e) {
            stop();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.prepareAsync();
        playingPosition = position;
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingPosition = -1;
    }

    @Override
    public void dismiss() {
        stop();
        super.dismiss();
    }
}
