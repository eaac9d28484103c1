/*
 * Registered with UpgradeManager as its exit listener in PicIsXApplication.onCreate; onExit
 * restarts the app through restartAfterUpgrade and holds the application strongly.
 */
package com.tortatix.app.picisx.core.lifecycle;

import com.brimemex.upgrade.UpgradeManager;

final class UpgradeCallback implements UpgradeManager.ExitListener {
    private final PicIsXApplication application;

    private UpgradeCallback(PicIsXApplication application) {
        this.application = application;
    }


    public static UpgradeManager.ExitListener create(PicIsXApplication app) {
        return new UpgradeCallback(app);
    }

    @Override
    public void onExit() {
        application.restartAfterUpgrade();
    }
}
