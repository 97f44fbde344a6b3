// Stand-in for the GDT ad SDK's com.qq.e.comm.managers.setting.GlobalSetting (privacy switches;
// there is no SDK behind them, so they are accepted and have no effect).
package com.qq.e.comm.managers.setting;

import java.util.Map;

public final class GlobalSetting {
    private GlobalSetting() {
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }
}
