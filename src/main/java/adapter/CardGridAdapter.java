/*
 * Shows a list of Thumbnail items as fixed-width cards, three to a row by width, each with a
 * square image and a label. The constructor computes one pair of LayoutParams from the screen
 * width and margin, and every bind applies them to the inflated row. A card tap plays the click
 * sound, then goes through ClickGuard.guard before calling LotteryListener.onReward with the bound
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;

import listener.ClickCallback;
import listener.LotteryListener;
import util.ClickGuard;
import util.ScreenUtils;

import app.model.Thumbnail;

import java.util.List;

public class CardGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items are read by position on every bind, so the list must not change size without the
     * adapter being notified.
     */
    private List<Thumbnail> items;
    private Context context;
    private LotteryListener listener;
    /**
     * layoutParams sizes the whole cell, while layoutParams1 makes the image a square of the same
     * width.
     */
    private LinearLayout.LayoutParams layoutParams, layoutParams1;
    private int margin;

    class CardGridHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        CardView cardView;
        ImageView image;
        TextView text;

        public CardGridHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            cardView = (CardView) itemView.findViewById(R.id.cardView_function);
            image = (ImageView) itemView.findViewById(R.id.iv);
            text = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    public CardGridAdapter(Context context, List<Thumbnail> items, LotteryListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // Four margins come off the screen width before it is split among three cells; a width of
        // 1080 with margin 16 gives (1080 - 64) / 3 = 338.67, truncated to 338 pixels.
        int cellWidth = (int) ((ScreenUtils.getScreenWidth(context) - margin * 4) / 3f);
        layoutParams = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams1 = new LinearLayout.LayoutParams(cellWidth, cellWidth);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CardGridHolder holder = (CardGridHolder) viewHolder;
        // Needed because onCreateViewHolder inflates with a null parent, so the layout's own root
        // size attributes are not applied.
        holder.root.setLayoutParams(layoutParams);
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.white));
        holder.image.setLayoutParams(layoutParams1);
        Thumbnail item = items.get(position);
        holder.image.setImageBitmap(item.getImage());
        holder.text.setText(item.getLabel());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EarlyEducationApp) ((AppCompatActivity) context).getApplication()).playSound("CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // Passes the position captured at bind time, and the first two arguments
                        // are always null and 0 here.
                        listener.onReward(null, 0, position);
                    }
                });
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CardGridHolder(LayoutInflater.from(context).inflate(R.layout.cardview_eekdg_gx_item, null, false));
    }
}
