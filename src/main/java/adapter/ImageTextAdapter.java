/*
 * Shows paired titles and bitmaps as cards that fade and grow in on bind, staggered by position.
 * Clicks go to an ItemClickListener, which runs a press animation and only then reports the tap to
 * this adapter's listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;

import listener.OnItemClickListener;

import java.util.List;

public class ImageTextAdapter extends RecyclerView.Adapter<ImageTextAdapter.ImageTextHolder>{
    private Context context;
    private List<String> texts;
    private List<Bitmap> bitmaps;
    /**
     * Package-private so ScaleUpEndRunnable can reach it when the press animation finishes.
     */
    OnItemClickListener listener;

    public ImageTextAdapter(Context context,List<String> strings,List<Bitmap> bitmaps,OnItemClickListener listener){
        this.context=context;
        this.texts=strings;
        this.bitmaps=bitmaps;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        // A null text list yields an empty grid.
        return texts!=null?texts.size():0;
    }

    @Override
    public void onBindViewHolder(ImageTextHolder holder, final int position) {
        if(texts!=null&&position<texts.size()){
            String item = texts.get(position);
            holder.title.setText(item);

            // bitmaps is indexed by the same position, so it must be at least as long as texts.
            holder.icon.setImageBitmap(bitmaps.get(position));
        }

        // The start state is reset on every bind, so recycled rows replay the entry animation.
        holder.itemView.setAlpha(0f);
        holder.itemView.setScaleX(0.9f);
        holder.itemView.setScaleY(0.9f);
        holder.itemView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setStartDelay(position*50)
                .start();

        holder.cardView.setOnClickListener(new ItemClickListener(this ,position));
    }

    @Override
    public ImageTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.item_child_friendly_function,parent,false);

        ImageTextHolder holder=new ImageTextHolder(v);
        return holder;
    }

    static class ImageTextHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView title;
        ImageView icon;

        public ImageTextHolder(View v){
            super(v);
            cardView=(CardView)v.findViewById(R.id.cv_function_item);
            title=(TextView)v.findViewById(R.id.tv_function_name);
            icon=(ImageView)v.findViewById(R.id.tv_function_icon);
        }
    }
}
