/*
 * Runs the live sensor screen. Every frame it reads upper temperature, pressure and heart rate
 * from the app's DataHandler into three rolling charts, and refreshes their labels plus an R-to-R
 * interval label. About once a second it posts the current sensor, stretch and GPS values through
 * the app's HTTP client. On every tenth such post it also sends the collected ECG samples and
 * resets the collection, while start and stop begin and end a measurement through
 * DataHandler.meting.
 */
package com.galrarel.genkloopt.SchermStages;

import com.galrarel.genkloopt.GenkLoopt;
import com.galrarel.genkloopt.SchermOnderdelen.Graffiek;
import com.galrarel.genkloopt.SchermOnderdelen.Knop;
import com.galrarel.genkloopt.SchermOnderdelen.Tekst;
import com.galrarel.genkloopt.Utils.DataHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class LiveStage extends Stage {
    private Image achtergrond;

    private Graffiek tempBoven;
    private Graffiek druk;
    private Graffiek hartslag;

    private Tekst temperatuurLabel;
    private Tekst hartslagLabel;
    private Tekst drukLabel;
    private Tekst r_rLabel;

    private Knop start;
    private Knop stop;
    private GenkLoopt app;

    /**
     * Counts one-second posts since the last ECG upload and returns to 0 at 10.
     */
    private int secondeTeller = 0;
    private float time = 0;
    private float stopTimer = 0;

    public LiveStage(GenkLoopt app) {
        super(new FitViewport(1080, 1920, new OrthographicCamera(1080, 1920)));
        this.app = app;

        initSchermOnderdelen();

        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        time+=delta;
        // Runs every frame, so each chart gains one sample per frame regardless of the one-second
        // posting interval.
        updateSchermOnderdelen();

        // Resetting time to 0 drops any overshoot, so the interval is slightly over one second.
        if (time > 1) {
            secondeTeller++;
            time = 0;
            addDatabaseData();
        }

        // Reached on the tenth one-second tick, so ECG samples go out roughly every ten seconds.
        // The collection is reset right after the post call so the next batch starts empty.
        if (secondeTeller == 10) {
            secondeTeller = 0;
            addDatabaseEcgData();
            app.dataHandler.getEcgSamples().resetCollection();
        }

        if (start.isClicked) {
            // start.isClicked is true inside this branch, so this calls meting(true); clearing the
            // flag afterwards makes each click start only once.
            app.dataHandler.meting(start.isClicked);
            start.isClicked = false;
        }

        // The stop flag must be seen on frames that add up to over five seconds before
        // meting(false) runs. One frame without it sets the count back to zero.
        if (stop.isClicked) {
            stopTimer += delta;
            if (stopTimer > 5) {
                stopTimer = 0;
                app.dataHandler.meting(false);
            }
        } else {
            stopTimer = 0;
        }
    }

    @Override
    public void draw() {
        super.draw();
        // Charts are drawn after the stage so they appear over the background.
        tempBoven.renderGraffiek();
        druk.renderGraffiek();
        hartslag.renderGraffiek();
    }

    private void updateSchermOnderdelen() {
        tempBoven.addWaarde(app.dataHandler.getData(DataHandler.DataType.TEMPERATUUR_BOVEN));
        // The cast truncates toward zero, so 36.8 shows as 36.
        temperatuurLabel.getLabel().setText(String.format("%d", (int) app.dataHandler.getData(DataHandler.DataType.TEMPERATUUR_BOVEN)));

        druk.addWaarde(app.dataHandler.getData(DataHandler.DataType.DRUK));
        drukLabel.getLabel().setText(String.format("%d", (int) app.dataHandler.getData(DataHandler.DataType.DRUK)));

        hartslag.addWaarde(app.dataHandler.getData(DataHandler.DataType.HARTSLAG));
        hartslagLabel.getLabel().setText(String.format("%d", (int) app.dataHandler.getData(DataHandler.DataType.HARTSLAG)));

        r_rLabel.getLabel().setText(String.format("R tot R interval: %d", (int) app.dataHandler.getData(DataHandler.DataType.R_R)));
    }

    private void addDatabaseData() {

        System.out.println(app.dataHandler.getSensorID() + " data wordt in de database gezet");
        // Values are read fresh from DataHandler at post time, not taken from what the charts
        // received this frame.
        app.httpClientManager.postSensorData(app.dataHandler.getSensorID(),
                app.dataHandler.getData(DataHandler.DataType.TEMPERATUUR_BOVEN),
                app.dataHandler.getData(DataHandler.DataType.DRUK),
                app.dataHandler.getData(DataHandler.DataType.HARTSLAG),
                app.dataHandler.getData(DataHandler.DataType.R_R));
        app.httpClientManager.postSensorAdem(app.dataHandler.getSensorID(), app.dataHandler.getUitrekWaarde());
        app.httpClientManager.postSensorGPS(app.dataHandler.getSensorID(),
                app.dataHandler.getLocation(DataHandler.LocationType.ALTITUDE),
                app.dataHandler.getLocation(DataHandler.LocationType.LATITUDE),
                app.dataHandler.getLocation(DataHandler.LocationType.LONGITUDE),
                app.dataHandler.getLocation(DataHandler.LocationType.SNELHEID),
                app.dataHandler.getLocation(DataHandler.LocationType.AFSTAND));
    }

    private void addDatabaseEcgData() {
        System.out.println(app.dataHandler.getSensorID() + "ECG data wordt in de database gezet");
        System.out.println("Aantal ECG samples: " + app.dataHandler.getEcgSamples().getSize());
        app.httpClientManager.postSensorECG(app.dataHandler.getSensorID(), app.dataHandler.getEcgSamples());
    }

    private void createButtons() {
        start = new Knop("start");
        start.setLocation(100, 50);

        stop = new Knop("stop");
        stop.setLocation(593, 50);

        addActor(start.getButton());
        addActor(stop.getButton());
    }

    private void createLabels() {
        temperatuurLabel = new Tekst("0", 50, new Vector2(620, 1230));
        drukLabel = new Tekst("0", 50, new Vector2(620, 990));
        hartslagLabel = new Tekst("0", 50, new Vector2(620, 721));
        r_rLabel = new Tekst("R tot R interval: 0", 50, new Vector2(102, 420));

        addActor(temperatuurLabel.getLabel());
        addActor(drukLabel.getLabel());
        addActor(hartslagLabel.getLabel());
        addActor(r_rLabel.getLabel());
    }

    private void initSchermOnderdelen() {
        // The background is added before the buttons and labels so it is drawn beneath them.
        achtergrond = new Image(new Texture(Gdx.files.internal("imgs/bgs/live_bg5.png")));
        addActor(achtergrond);

        createButtons();
        createLabels();

        // Each chart's start is given in stage coordinates and converted by the chart itself; its
        // bars reach up to 200 units above that point.
        tempBoven = new Graffiek(new Vector2(102, 1232));
        druk = new Graffiek(new Vector2(102, 994));
        hartslag = new Graffiek(new Vector2(102, 642));
    }
}
