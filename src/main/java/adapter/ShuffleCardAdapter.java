/*
 * Shows a grid of cards driven by a list of booleans, where some cards carry an apple background
 * and the rest are blank. The list starts empty, so nothing shows until shuffle fills it. The
 * background drawable is loaded once in the constructor and handed to AssetCopier.recycle by
 * recycleBackground.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;

import util.AssetCopier;
import util.AssetLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShuffleCardAdapter extends RecyclerView.Adapter<ShuffleCardAdapter.CardHolder> {
    private Context context;
    private Drawable background;
    /**
     * One flag per cell, where true means the card shows the background.
     */
    private List<Boolean> states;

    class CardHolder extends RecyclerView.ViewHolder {
        CardView cardView;

        public CardHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    public ShuffleCardAdapter(Context context) {
        this.context = context;
        background = AssetLoader.loadDrawable(context, "images/background/apple.bek");
        AssetLoader.loadBitmap(context, "images/background/apple.bek");
        states = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return states.size();
    }

    public void recycleBackground(){
        // Every true cell shares this single drawable instance.
        AssetCopier.recycle(background);
    }

    @Override
    public void onBindViewHolder(CardHolder viewHolder, int position) {
        boolean state = states.get(position);
        if (state) {
            viewHolder.cardView.setBackgroundDrawable(background);
        } else {
            // Clearing the background is needed because holders are reused and may still carry the
            // drawable.
            viewHolder.cardView.setBackgroundDrawable(null);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardHolder holder = new CardHolder(LayoutInflater.from(context).inflate(R.layout.apple_item, parent, false));
        return holder;
    }

    // Fills 32 cells, "prime" of them showing the background, in random order
    public void shuffle(final int prime) {
        if (states.size() > 0) {
            states.clear();
        }
        // A prime of 5 gives 5 true and 27 false, 32 cells in all. A prime above 32 gives that
        // many true cells and no false ones.
        for (int i = 0; i < prime; i++) {
            states.add(true);
        }
        for (int i = 0; i < 32 - prime; i++) {
            states.add(false);
        }
        // Shuffling the whole list puts the true cells at random positions before the grid is
        // redrawn.
        Collections.shuffle(states);
        notifyDataSetChanged();
    }
}
