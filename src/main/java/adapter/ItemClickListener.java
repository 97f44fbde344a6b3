/*
 * Click handler for ImageTextAdapter cards. It keeps the adapter and the bound position so that
 * the end of the press animation can report the tap.
 */
package adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final ImageTextAdapter adapter;
    final int position;

    ItemClickListener(ImageTextAdapter a, int p) {
        this.adapter = a;
        this.position = p;
    }

    @Override
    public void onClick(View v) {
        // 点击动画：缩小 0.95x → 回弹 1.0x，然后触发回调
        v.animate()
                .scaleX(0.95f).scaleY(0.95f).setDuration(100)
                .withEndAction(new ScaleDownRunnable(this, v)).start();
    }
}
