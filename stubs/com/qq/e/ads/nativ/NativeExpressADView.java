// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeExpressADView (a native express ad view;
// the app only holds and destroys one, nothing here ever creates one).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
