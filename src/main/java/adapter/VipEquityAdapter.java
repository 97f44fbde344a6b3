/*
 * Lays out Thumbnail items as cards with an image and a label, sized so a row holds four cards for
 * style 0 or three for style 1. The constructor derives a container size with a right margin and a
 * square image size from the screen width. Each bind applies both sizes and fills the image and
 * text from the Thumbnail. When a LotteryListener is given, a tap on the card plays a click sound
 * and reports the position through onReward inside ClickGuard.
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
import app.model.Thumbnail;
import listener.LotteryListener;
import listener.ClickCallback;
import util.ClickGuard;
import util.ScreenUtils;

import java.util.List;

public class VipEquityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Thumbnail> items;
    private Context context;
    private LinearLayout.LayoutParams firstParams;
    private LinearLayout.LayoutParams secondParams;
    /**
     * The horizontal margin in pixels, used as the gap between cards and in the width calculation.
     */
    private int padding;
    private LotteryListener listener;

    public VipEquityAdapter(Context context, List<Thumbnail> items, LotteryListener listener, int style) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        padding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int width = 0;
        // Style 0 uses width = (screen - 7 * padding) / 4, e.g. (1080 - 112) / 4 = 242 with a 16
        // px padding. Style 1 uses six paddings and three columns, and any other style leaves
        // width 0.
        if (style == 0)
            width = (int) ((ScreenUtils.getScreenWidth(context) - padding * 7) / 4f);
        else if (style == 1)
            width = (int) ((ScreenUtils.getScreenWidth(context) - padding * 6) / 3f);
        firstParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstParams.rightMargin = padding;
        // The image is square and as wide as the card.
        secondParams = new LinearLayout.LayoutParams(width, width);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VipEquityViewHolder h = (VipEquityViewHolder) holder;
        h.container.setLayoutParams(firstParams);
        h.image.setLayoutParams(secondParams);
        final Thumbnail thumbnail = items.get(position);
        h.image.setImageBitmap(thumbnail.getImage());
        h.title.setText(thumbnail.getLabel());
        // Without a listener no click handler is set, so the cards only display content.
        if (listener != null)
            h.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((EarlyEducationApp) ((AppCompatActivity) context).getApplication()).playSound("CLICK_RAW");
                    ClickGuard.guard(v, new ClickCallback() {
                        @Override
                        public void onClick() {
                            // Only the position carries information here, since the first two
                            // arguments are always null and 0.
                            listener.onReward(null, 0, position);

                        }
                    });
                }
            });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipEquityViewHolder(LayoutInflater.from(context).inflate(R.layout.cardview_vip_equity_item, null, false));
    }


    class VipEquityViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        CardView card;
        ImageView image;
        TextView title;

        public VipEquityViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_root);
            card = (CardView) itemView.findViewById(R.id.cardView_function);
            image = (ImageView) itemView.findViewById(R.id.iv);
            title = (TextView) itemView.findViewById(R.id.tv);

        }
    }

}
