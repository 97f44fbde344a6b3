/*
 * Backs a ViewPager of pre-built letter pages. Each page shows one letter in upper and lower case
 * plus its 1-based number, and a sound plays through SoundPlayer when the pager instantiates the
 * page. Pages come from a caller-supplied view list; they are added to and removed from the
 * container but never rebuilt.
 */
package adapter;

import android.content.Context;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.torririx.earlyeducationkindergarden.R;
import util.SoundPlayer;

import java.util.List;
import java.util.Map;

public class LetterPagerAdapter extends PagerAdapter {
    private List<View> views;
    private SoundPlayer soundPlayer;
    /**
     * Indexed by page position, like letters, so both arrays need at least as many entries as
     * there are views.
     */
    private int[] soundIds;
    private String[] letters;

    public LetterPagerAdapter(List<View> views, SoundPlayer soundPlayer ,SoundPool soundPool, Map<String, Integer> soundMap,
                              String[] letters, Context context, int[] sounds) {
        this.views = views;
        this.soundPlayer = soundPlayer;
        this.letters = letters;
        this.soundIds = sounds;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Runs on every instantiation, so the sound for this position plays again each time the
        // pager recreates the page.
        soundPlayer.play(soundIds[position]);
        LinearLayout viewGroup = (LinearLayout) views.get(position);
        // tv_2 is looked up inside ll_root, while the two letter text views are searched from the
        // page root.
        viewGroup = (LinearLayout) viewGroup.findViewById(R.id.ll_root);
        TextView tv1 = (TextView) views.get(position).findViewById(R.id.tv_1);
        TextView tv2 = (TextView) views.get(position).findViewById(R.id.tvLowwercase);
        TextView tv3 = (TextView) viewGroup.findViewById(R.id.tv_2);
        tv1.setText(letters[position].toUpperCase());
        tv2.setText(letters[position].toLowerCase());
        // The page number is 1-based: position 0 shows 1.
        tv3.setText((position + 1) + "");
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }
}
