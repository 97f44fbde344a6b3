/*
 * Shows caller-supplied drawables as tappable cards in a two-column grid, with spacing derived
 * from each position. Even positions get a right margin, and every row after the first gets a top
 * margin. Taps report the bound position to the OnItemClickListener.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import listener.OnItemClickListener;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private LinearLayout.LayoutParams itemParams;
    private List<Drawable> drawables;
    /**
     * The gap in pixels, used both between the two columns and between rows.
     */
    private int margin;

    public TitleAdapter(Context context, OnItemClickListener listener, LinearLayout.LayoutParams itemParams, int margin, List<Drawable> drawables) {
        this.context = context;
        this.listener = listener;
        this.itemParams = itemParams;
        this.margin = margin;
        this.drawables = drawables;
    }

    @Override
    public int getItemCount() {
        return drawables.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TitleViewHolder h = (TitleViewHolder) holder;
        // Positions 0 and 1 form the first row, so only positions above 1 get a top margin.
        // Position 3, for example, ends with rightMargin 0 and topMargin equal to margin.
        if (position % 2 == 0)
            itemParams.rightMargin = margin;
        else
            itemParams.rightMargin = 0;
        if (position > 1)
            itemParams.topMargin = margin;
        else
            itemParams.topMargin = 0;
        // The shared params object is rewritten on each bind before it is applied, so the margins
        // must be set just before this call.
        h.card.setLayoutParams(itemParams);
        h.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
        h.card.setBackgroundDrawable(drawables.get(position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.cardview_title_item, null, false));
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView icon;

        public TitleViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.cardView_function);
            icon = (ImageView) itemView.findViewById(R.id.iv_function);
        }
    }

}
