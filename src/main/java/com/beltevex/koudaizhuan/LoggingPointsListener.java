/*
 * Default listener that PointsManager installs; it only writes each new point balance to the log
 * under the SDK tag.
 */
package com.beltevex.koudaizhuan;

import com.beltevex.koudaizhuan.util.AppLogger;

class LoggingPointsListener implements PointsChangeListener {
    final PointsManager manager;
    LoggingPointsListener(PointsManager manager){
        this.manager = manager;
    }

    @Override
    public void onPointsChanged(int points) {
        AppLogger.log("SDK", "onPointsChanged", points);
    }
}
