/*
 * Draws a fixed number of cards whose backgrounds are loaded from assets, with mode choosing the
 * source. The caller supplies the card LayoutParams and the first selection. setSelected and
 * setSelectedWithPaths change the selection and rebind every card. Taps go straight to
 * OnItemClickListener with the bound position, with no sound or guard.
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

import java.util.List;

/**
 * Grid adapter whose card backgrounds depend on the mode.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener listener;
    private LinearLayout.LayoutParams layoutParams;
    /** Position that gets paths[0] as background in mode 0 */
    private int selected;
    private String[] paths;
    private List<String> names;
    /** 0=backgrounds from paths, 1=backgrounds from names, 2=number images */
    private int mode;

    /**
     * When mode is 0, paths needs at least two entries, since bind reads indexes 0 and 1.
     */
    public ImageGridAdapter(Context context, OnItemClickListener listener, LinearLayout.LayoutParams layoutParams, int selected, String[] paths, int mode) {
        this.context = context;
        this.listener = listener;
        this.layoutParams = layoutParams;
        this.selected = selected;
        this.paths = paths;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // Mode 2 shows the ten number images, and every other mode shows four cards whatever the
        // data.
        return mode == 2 ? 10 : 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        GridItemHolder holder = (GridItemHolder) viewHolder;
        // Every card is sized by the params the caller passed to the constructor.
        holder.cardView.setLayoutParams(layoutParams);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });

        if (mode == 0) {
            // With selected 2, card 2 gets paths[0] and cards 0, 1 and 3 get paths[1]. A selected
            // value outside 0 to 3 leaves every card on paths[1].
            if (selected == position) {
                holder.cardView.setBackgroundDrawable(AssetLoader.loadDrawable(context, paths[0]));
            } else {
                holder.cardView.setBackgroundDrawable(AssetLoader.loadDrawable(context, paths[1]));
            }
        } else if (mode == 1) {
            // names must hold an entry for each of the four positions.
            holder.cardView.setBackgroundDrawable(AssetLoader.loadDrawable(context, names.get(position)));
        } else if (mode == 2) {
            // Positions 0 to 9 load m0.bek through m9.bek.
            holder.cardView.setBackgroundDrawable(AssetLoader.loadDrawable(context, "images/num/m"+position+".bek"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GridItemHolder(LayoutInflater.from(context).inflate(R.layout.cardview_function_item, null, false));
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // Rebinds all items because both the old and the new selected card change background.
        notifyDataSetChanged();
    }

    public void setSelectedWithPaths(int selected, String[] paths) {
        this.selected = selected;
        // Swapping paths lets the caller restyle both selected and unselected backgrounds in one
        // refresh.
        this.paths = paths;
        notifyDataSetChanged();
    }

    class GridItemHolder extends RecyclerView.ViewHolder {
        CardView cardView;

        public GridItemHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cardView_function);
            ImageView iv_function = (ImageView) view.findViewById(R.id.iv_function);
        }
    }
}
