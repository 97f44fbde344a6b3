/*
 * Displays a grid of level cards, each locked or unlocked against a progress index read through
 * PrefsUtil, with one key per game type. The constructor loads that index, the lock and unlock
 * images, and a card size derived from the screen width. refresh re-reads the index and rebinds
 * every row. A tap plays a click sound and, inside ClickGuard, either shows a toast for a locked
 * level or starts the level: types 1 and 4 open FindDifferentActivity for a result, and types 2
 * and 3 hand a level number to the LevelSelectListener. The context must be an AppCompatActivity,
 * because it is cast to one on tap.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.garden.FindDifferentActivity;
import listener.ClickCallback;
import listener.LevelSelectListener;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

import java.util.List;

public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Integer> levels;
    private LevelSelectListener listener;
    /**
     * The highest level value that counts as unlocked. It stays 0 when type is outside 1 to 4.
     */
    private int unlockedIndex;
    private int type;
    private Drawable unlockDrawable;
    private Drawable lockDrawable;
    private LinearLayout.LayoutParams itemParams;
    private int radius = 150;


    public LevelAdapter(Context context, List<Integer> levels, int type, LevelSelectListener listener) {
        this.context = context;
        this.levels = levels;
        this.type = type;
        this.listener = listener;
        // Each type reads its own progress key, and the same chain is repeated in refresh.
        if (type == 1)
            unlockedIndex = PrefsUtil.getInt(context, "IDIOM_GUESS_LEVEL_INDEX");
        else if (type == 2)
            unlockedIndex = PrefsUtil.getInt(context, "CLASSIFY_LEVEL_INDEX");
        else if (type == 3)
            unlockedIndex = PrefsUtil.getInt(context, "FIND_DIFFERENT2_INDEX");
        else if (type == 4)
            unlockedIndex = PrefsUtil.getInt(context, "FIND_DIFFERENT3_INDEX");
        unlockDrawable = AssetLoader.loadDrawable(context, "images/background/unlock.bek");
        lockDrawable = AssetLoader.loadDrawable(context, "images/background/lock.bek");
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.level_item_marginTop);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Fits six cards per row with room for nine margins. With a 1080 px screen and a 20 px
        // margin, w = (1080 - 180) / 6 = 150 and h = 150 * 94 / 81 = 174 after truncation.
        int w = (int) ((screenWidth - margin * 9) / 6f);
        int h = (int) (w * 94 / 81f);
        itemParams = new LinearLayout.LayoutParams(w, h);
        // The right and bottom margins space the columns and rows, and this one params instance is
        // set on every card.
        itemParams.rightMargin = margin;
        itemParams.bottomMargin = margin;
    }

    /**
     * Call this after the stored progress for this type changes, so the lock state of every card
     * is recomputed.
     */
    public void refresh() {
        if (type == 1)
            unlockedIndex = PrefsUtil.getInt(context, "IDIOM_GUESS_LEVEL_INDEX");
        else if (type == 2)
            unlockedIndex = PrefsUtil.getInt(context, "CLASSIFY_LEVEL_INDEX");
        else if (type == 3)
            unlockedIndex = PrefsUtil.getInt(context, "FIND_DIFFERENT2_INDEX");
        else if (type == 4)
            unlockedIndex = PrefsUtil.getInt(context, "FIND_DIFFERENT3_INDEX");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LevelViewHolder h = (LevelViewHolder) holder;
        if (itemParams != null)
            h.card.setLayoutParams(itemParams);
        // Levels are compared by their stored value, not by their position. Level 0 with
        // unlockedIndex 0 is unlocked and labelled 1.
        if (levels.get(position) <= unlockedIndex) {
            h.label.setText((levels.get(position) + 1) + "");
            h.card.setBackgroundDrawable(unlockDrawable);
        } else
            h.card.setBackgroundDrawable(lockDrawable);
        h.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((EarlyEducationApp) ((AppCompatActivity) context).getApplication()).playSound("CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // The lock is checked again at tap time against the current unlockedIndex,
                        // which refresh may have raised since the bind.
                        if (levels.get(position) > unlockedIndex)
                            Toast.makeText(context, R.string.unlock_last_level, Toast.LENGTH_SHORT).show();
                        else {
                            if (type == 1 || type == 4) {
                                // Types 1 and 4 both open FindDifferentActivity. TYPE tells it
                                // which game and GRADE_INDEX which level, and the result comes
                                // back under request code 0x11.
                                Intent intent = new Intent(context, FindDifferentActivity.class);
                                intent.putExtra("GRADE_INDEX", levels.get(position));
                                intent.putExtra("TYPE", type);
                                ((AppCompatActivity) context).startActivityForResult(intent, 0x11);
                            } else if (type == 2) {
                                // Type 2 adds 100005 to the level before handing it over, while
                                // type 3 passes the raw value. Types outside 1 to 4 do nothing on
                                // tap.
                                if (listener != null)
                                    listener.onLevelSelected(levels.get(position) + 100005);
                            } else if (type == 3) {
                                if (listener != null)
                                    listener.onLevelSelected(levels.get(position));
                            }
                        }
                    }
                });

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelViewHolder(LayoutInflater.from(context).inflate(R.layout.cardview_level_item, null, false));
    }

    class LevelViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        CardView card;
        TextView label;

        public LevelViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_root);
            card = (CardView) itemView.findViewById(R.id.cardView_function);
            label = (TextView) itemView.findViewById(R.id.tv);
        }
    }

}
