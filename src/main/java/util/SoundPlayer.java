/*
 * Keeps a SoundPool and a map from raw resource id to the sample id that SoundPool.load returns,
 * so each raw sound is loaded once and is then played by its sample id. init must run first:
 * before it, and after release, both load and play do nothing. Load completions are matched back
 * to raw ids through the map and are reported only for the ids passed to init.
 */
package util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import listener.LevelSelectListener;

/**
 * A SoundPool keyed by raw resource id.
 */
public class SoundPlayer {

    private SoundPool soundPool;
    private Context context;
    private final Map<Integer, Integer> soundIds = new HashMap<>();
    private final Set<Integer> initIds = new HashSet<>();

    /**
     * Loads the given raw sounds; the listener hears the raw id of each of these sounds once it is
     * loaded, and not of sounds loaded later.
     */
    public void init(Context context, int[] rawIds, final LevelSelectListener listener) {
        this.context = context.getApplicationContext();
        soundPool = new SoundPool.Builder().setMaxStreams(3)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // A nonzero status means the load failed, so nothing is reported.
                if (status != 0 || listener == null) {
                    return;
                }
                for (Map.Entry<Integer, Integer> e : soundIds.entrySet()) {
                    // The sample id is found by value. Ids loaded later through load or play are
                    // in the map but not in initIds, so they stay silent.
                    if (e.getValue() == sampleId && initIds.contains(e.getKey())) {
                        listener.onLevelSelected(e.getKey());
                    }
                }
            }
        });
        for (int rawId : rawIds) {
            initIds.add(rawId);
            load(rawId);
        }
    }

    public void load(int rawId) {
        // The containsKey check stops a repeated id from loading a second copy.
        if (soundPool != null && !soundIds.containsKey(rawId)) {
            soundIds.put(rawId, soundPool.load(context, rawId, 1));
        }
    }

    /** Plays a raw sound, loading it first if needed. */
    public void play(int rawId) {
        if (soundPool == null) {
            return;
        }
        load(rawId);
        // Plays at full volume on both sides, with priority 1, no loop and normal rate.
        soundPool.play(soundIds.get(rawId), 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds.clear();
        initIds.clear();
    }
}
