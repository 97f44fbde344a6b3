/*
 * Final step of the press animation, run once the scale-back ends, which reports the original view
 * and position to the adapter's listener if one is set.
 */
package adapter;

class ScaleUpEndRunnable implements Runnable {

    final ScaleDownRunnable scaleDown;

    ScaleUpEndRunnable(ScaleDownRunnable sd) {
        this.scaleDown = sd;
    }

    @Override
    public void run() {
        if (scaleDown.itemClick.adapter.listener != null) {
            scaleDown.itemClick.adapter.listener.onItemClick(scaleDown.view, scaleDown.itemClick.position);
        }
    }
}
