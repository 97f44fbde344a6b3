package listener;

import android.view.View;

/**
 * A tap on the item at a list position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
