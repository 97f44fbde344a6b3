/*
 * Shows a list of drawable resource IDs as images, one ImageView per item. The item count is the
 * list's size, and each bound row shows the resource at its position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    /**
     * Holds the caller's list as given, so later edits to it appear only after a notify call.
     */
    private List<Integer> images;
    private Context context;

    public ImageListAdapter(Context context, List<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.image.setImageResource(images.get(position));
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it keeps the layout params declared in
        // the item XML.
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.letter_item, parent, false));
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
