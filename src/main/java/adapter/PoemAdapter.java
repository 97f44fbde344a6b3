/*
 * Lists Poem titles as full-width numbered cards. The card width is the screen width minus two
 * margins, fixed in the constructor. The top margin is set on each bind: none for the first row
 * and half a margin for the rest. A tap plays the click sound and, through ClickGuard.guard, hands
 * the bound position to LevelSelectListener.onLevelSelected.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;

import listener.ClickCallback;
import listener.LevelSelectListener;
import util.ClickGuard;
import util.ScreenUtils;

import app.model.Poem;

import java.util.List;

public class PoemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Poem> items;
    private Context context;
    private LevelSelectListener listener;
    private LinearLayout.LayoutParams layoutParams;
    int margin;

    class PoemHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        CardView cardView;
        TextView text;

        public PoemHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            cardView = (CardView) itemView.findViewById(R.id.cardView_function);
            text = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    public PoemAdapter(Context context, List<Poem> items, LevelSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // A screen 1080 pixels wide with margin 16 gives 1048 pixels. No top margin is set here
        // because bind always sets it.
        layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) - margin * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PoemHolder holder = (PoemHolder) viewHolder;
        // With margin 16, row 0 gets 0 and every later row gets 8.
        if(position==0){
            layoutParams.topMargin = 0;
        }else{
            layoutParams.topMargin = margin / 2;
        }
        holder.root.setLayoutParams(layoutParams);
        // A poem titled X at position 0 shows 1、《X》.
        holder.text.setText((position + 1) + "、《" + items.get(position).getTitle() + "》");
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EarlyEducationApp) ((AppCompatActivity) context).getApplication()).playSound("CLICK_RAW");
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // A null listener leaves only the sound.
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
        return new PoemHolder(LayoutInflater.from(context).inflate(R.layout.cardview_eekdg_peotry_item, null, false));
    }
}
