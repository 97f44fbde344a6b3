/*
 * Shows a fixed-length grid of pinyin images loaded from assets, three cells to a row by width,
 * with mode choosing the asset folder and the item count. The cell size is computed once from the
 * screen width in the constructor and applied on each bind. A tap plays the click sound and,
 * through ClickGuard.guard, reports the position to LevelSelectListener.onLevelSelected.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;

import listener.ClickCallback;
import listener.LevelSelectListener;
import util.AssetLoader;
import util.ClickGuard;
import util.ScreenUtils;

public class PinyinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LevelSelectListener listener;
    private LinearLayout.LayoutParams layoutParams;
    int margin;
    private int mode;

    class PinyinHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        CardView cardView;
        ImageView image;

        public PinyinHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            cardView = (CardView) itemView.findViewById(R.id.cardView_function);
            image = (ImageView) itemView.findViewById(R.id.iv_des);
        }
    }

    public PinyinAdapter(Context context, int mode, LevelSelectListener listener) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
        margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // Integer division, so a screen 1080 pixels wide with margin 16 gives (1080 - 64) / 3 =
        // 338 pixels per cell.
        int width = (ScreenUtils.getScreenWidth(context) - margin * 4) / 3;
        layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
    }

    @Override
    public int getItemCount() {
        // Mode 0 has 24 items, mode 1 has 23 and mode 2 has 16, and any other mode falls back to
        // 24.
        return mode == 0 ? 24 : (mode == 1 ? 23 : (mode == 2 ? 16 : 24));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PinyinHolder holder = (PinyinHolder) viewHolder;
        // Required because rows are inflated with a null parent and would otherwise lack these
        // sizes.
        holder.root.setLayoutParams(layoutParams);
        if (mode == 0) {
            // Files are one-based, so position 0 loads chinese_ym1.kig. For modes other than 0, 1
            // and 2, no image is set.
            holder.image.setImageBitmap(AssetLoader.loadBitmap(context, "chinese_ym/chinese_ym" + (position + 1) + ".kig"));
        } else if (mode == 1) {
            holder.image.setImageBitmap(AssetLoader.loadBitmap(context, "chinese_sm/chinese_sm" + (position + 1) + ".kig"));
        } else if (mode == 2) {
            holder.image.setImageBitmap(AssetLoader.loadBitmap(context, "chinese_zty/chinese_zty" + (position + 1) + ".kig"));
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EarlyEducationApp) ((AppCompatActivity) context).getApplication()).playSound("CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // With no listener, the tap only plays the sound.
                        if (listener != null) {
                            listener.onLevelSelected(position);
                        }
                    }
                });
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PinyinHolder(LayoutInflater.from(context).inflate(R.layout.cardview_eekdg_pinyin_item, null, false));
    }
}
