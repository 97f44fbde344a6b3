/*
 * Lists CharacterItem rows as full-width cards, each numbered and showing two images loaded from
 * assets by position rather than from the item itself. The width is the screen width minus two
 * margins, computed once in the constructor. The top margin is reset on every bind, so the first
 * row has none and later rows get half a margin. A tap plays the click sound and, through
 * ClickGuard.guard, reports the position to LevelSelectListener.onLevelSelected.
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
import listener.LevelSelectListener;
import util.AssetLoader;
import util.ClickGuard;
import util.ScreenUtils;

import app.model.CharacterItem;

import java.util.List;

public class CharacterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only its size is used, because bind never reads the items, so the count must match the
     * numbered asset files.
     */
    private List<CharacterItem> items;
    private Context context;
    private LevelSelectListener listener;
    private LinearLayout.LayoutParams layoutParams;
    int margin;

    class CharacterHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        CardView cardView;
        TextView title;
        ImageView descriptionImage;
        ImageView characterImage;

        public CharacterHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            cardView = (CardView) itemView.findViewById(R.id.cardView_function);
            title = (TextView) itemView.findViewById(R.id.tv);
            descriptionImage = (ImageView) itemView.findViewById(R.id.iv_des);
            characterImage = (ImageView) itemView.findViewById(R.id.iv_character);
        }
    }

    public CharacterAdapter(Context context, List<CharacterItem> items, LevelSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // A screen 1080 pixels wide with margin 16 gives a card 1048 pixels wide.
        layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin=margin;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        CharacterHolder holder = (CharacterHolder) viewHolder;
        // Position 0 gets a top margin of 0, and position 3 with margin 16 gets 8.
        if(position==0){
            layoutParams.topMargin = 0;
        }else{
            layoutParams.topMargin = margin / 2;
        }
        holder.root.setLayoutParams(layoutParams);
        // Numbers are one-based, so position 0 shows "1、".
        holder.title.setText((position + 1) + "、");
        // Asset names are one-based too, so position 2 loads zi/zi_3_pic.xyw and
        // zi/zi_3_anim1.xyw.
        holder.descriptionImage.setImageBitmap(AssetLoader.loadBitmap(context, "zi/zi_" + (position + 1) + "_pic.xyw"));
        holder.characterImage.setImageBitmap(AssetLoader.loadBitmap(context, "zi/zi_" + (position + 1) + "_anim1.xyw"));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EarlyEducationApp) ((AppCompatActivity) context).getApplication()).playSound( "CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // A null listener is allowed, and the tap then only plays the sound.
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
        // Inflated with a null parent, so the root size comes only from the params set in
        // onBindViewHolder.
        return new CharacterHolder(LayoutInflater.from(context).inflate(R.layout.cardview_eekdg_character_item, null, false));
    }
}
