/*
 * Screen for live breathing mode: a StageScherm built around a LiveAdemStage for the app.
 */
package com.galrarel.genkloopt.Schermen;

import com.galrarel.genkloopt.GenkLoopt;
import com.galrarel.genkloopt.SchermStages.LiveAdemStage;

public class LiveAdemScherm extends StageScherm {

    public LiveAdemScherm(GenkLoopt app) {
        super(new LiveAdemStage(app));
    }
}
