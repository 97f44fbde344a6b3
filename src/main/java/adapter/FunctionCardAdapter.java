/*
 * Fills a fixed-size grid of function cards whose backgrounds are asset images chosen by a mode
 * and the card's position. Mode 1 gives nine cards and every other mode gives six. Each bind
 * applies the caller's layout params, sets the card background through AssetLoader, and forwards
 * taps on the container to the OnItemClickListener with the bound position. The view holder looks
 * up the container, card and icon once, when the row is inflated.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import listener.OnItemClickListener;
import util.AssetLoader;

public class FunctionCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private LinearLayout.LayoutParams itemParams;
    /**
     * Selects the image set: 0 and 1 each pick their own set, and any other value falls to the
     * third branch in the first six switch cases.
     */
    private int mode;

    /**
     * This constructor never assigns mode, so mode keeps the field default 0 and the adapter shows
     * the six mode-0 cards.
     */
    public FunctionCardAdapter(Context context, OnItemClickListener listener, LinearLayout.LayoutParams itemParams, int mode) {
        this.context = context;
        this.listener = listener;
        this.itemParams = itemParams;
    }

    @Override
    public int getItemCount() {
        // Switch cases 6 to 8 only run in mode 1, because every other mode reports six items.
        if (mode == 1)
            return 9;
        else
            return 6;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FunctionViewHolder h = (FunctionViewHolder) holder;
        // The same params object is applied to every card, so all cards share one size and one set
        // of margins.
        h.container.setLayoutParams(itemParams);
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, which is the index the listener
                // receives.
                listener.onItemClick(v, position);
            }
        });
        // Each case picks one asset per mode. For example, position 2 in mode 1 loads the third
        // entry of the more-items set, and in any mode other than 0 or 1 it loads the third
        // background.
        switch (position) {
            case 0:
                if (mode == 0)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/main_items/02_math_icon.ekg"));
                else if (mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/01_common_fruits.ekg"));
                else
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/background/song_01.bek"));
                break;
            case 1:
                if (mode == 0)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/main_items/03_chinese_icon.ekg"));
                else if (mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/02_fruit_cognition.ekg"));
                else
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/background/song_02.bek"));
                break;
            case 2:
                if (mode == 0)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/main_items/04_english_icon.ekg"));
                else if (mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/03_fruit_guess.ekg"));
                else
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/background/song_03.bek"));
                break;
            case 3:
                if (mode == 0)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/main_items/05_animals_icon.ekg"));
                else if (mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/04_common_vegetables.ekg"));
                else
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/background/song_04.bek"));
                break;
            case 4:
                if (mode == 0)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/main_items/06_shapes_icon.ekg"));
                else if (mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/05_vegetable_cognition.ekg"));
                else
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/background/song_07.bek"));
                break;
            case 5:
                if (mode == 0)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/main_items/07_puzzle_icon.ekg"));
                else if (mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/06_vegetable_guess.ekg"));
                else
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/background/song_08.bek"));
                break;
            case 6:
                // This condition holds only when mode is 1. In other modes these positions lie
                // past getItemCount and are never bound.
                if (mode != 0 && mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/07_color_cognition.ekg"));
                break;
            case 7:
                if (mode != 0 && mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/08_coloring_craft.ekg"));
                break;
            case 8:
                if (mode != 0 && mode == 1)
                    h.card.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/more_items/09_bedtime_story.ekg"));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FunctionViewHolder(LayoutInflater.from(context).inflate(R.layout.cardview_function_item, null, false));
    }


    /**
     * Unlike the four-argument constructor, this one stores mode, which drives both getItemCount
     * and the background choice.
     */
    public FunctionCardAdapter(Context context, OnItemClickListener listener, LinearLayout.LayoutParams itemParams, int code, int mode) {
        this.context = context;
        this.listener = listener;
        this.itemParams = itemParams;
        this.mode = mode;
    }

    /**
     * Caches the three child views of the inflated row so binds skip repeated lookups. This
     * adapter writes only the container and the card.
     */
    class FunctionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView icon;
        CardView card;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_function);
            card = (CardView) itemView.findViewById(R.id.cardView_function);
            icon = (ImageView) itemView.findViewById(R.id.iv_function);
        }
    }

}
