/*
 * Screen for live running mode, showing a LiveStage built for the app.
 */
package com.galrarel.genkloopt.Schermen;

import com.galrarel.genkloopt.GenkLoopt;
import com.galrarel.genkloopt.SchermStages.LiveStage;

public class LiveScherm extends StageScherm {

    public LiveScherm(GenkLoopt app) {
        super(new LiveStage(app));
    }
}
