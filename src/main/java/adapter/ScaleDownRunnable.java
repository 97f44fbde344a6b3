/*
 * Second step of the card press animation, which restores the view to full scale over 100 ms and
 * then hands off to ScaleUpEndRunnable.
 */
package adapter;

import android.view.View;

class ScaleDownRunnable implements Runnable {

    final ItemClickListener itemClick;
    final View view;

    ScaleDownRunnable(ItemClickListener ic, View v) {
        this.itemClick = ic;
        this.view = v;
    }

    @Override
    public void run() {
        view.animate()
                .scaleX(1f).scaleY(1f).setDuration(100)
                .withEndAction(new ScaleUpEndRunnable(this)).start();
    }
}
