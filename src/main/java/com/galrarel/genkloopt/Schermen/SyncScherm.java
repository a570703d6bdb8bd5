/*
 * Screen for sync mode, showing a SyncSensorStage built for the app.
 */
package com.galrarel.genkloopt.Schermen;

import com.galrarel.genkloopt.GenkLoopt;
import com.galrarel.genkloopt.SchermStages.SyncSensorStage;

public class SyncScherm extends StageScherm {

    public SyncScherm(GenkLoopt app) {
        super(new SyncSensorStage(app));
    }
}
