/*
 * Runs the live breathing screen. Each frame it reads the stretch value from the app's DataHandler
 * and feeds it into a large rolling chart. It then infers inhaling or exhaling from whether the
 * value fell or rose since the previous frame, and times each phase. About once a second it posts
 * the stretch value and GPS readings through the app's HTTP client, while start and stop begin and
 * end a measurement.
 */
package com.galrarel.genkloopt.SchermStages;

import com.galrarel.genkloopt.GenkLoopt;
import com.galrarel.genkloopt.SchermOnderdelen.GraffiekGroot;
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

public class LiveAdemStage extends Stage {
    enum AdemRichting {IN_ADEM, UIT_ADEM}

    private Image achtergrond;

    private GraffiekGroot sensorUitrekking;
    private Tekst inadem;
    private Tekst uitadem;
    private Tekst uitrekking;

    /**
     * Stays null until start is clicked, so no phase timing, label update or phase switch happens
     * before then.
     */
    private AdemRichting ademrichting;

    private Knop start;
    private Knop stop;
    private GenkLoopt app;

    private float ademtijd = 0;
    private float time = 0;
    private float stopTimer = 0;

    private int vorigeUitrekWaarde = 0;
    private int huidigeUitrekWaarde = 0;

    public LiveAdemStage(GenkLoopt app) {
        // The 1080 by 1920 virtual size matches the chart camera and the stage coordinates used
        // below.
        super(new FitViewport(1080, 1920, new OrthographicCamera(1080, 1920)));
        this.app = app;

        initSchermOnderdelen();

        // Routes touches to this stage so its buttons and labels receive clicks; any later
        // setInputProcessor call replaces it.
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        time += delta;
        updateSchermOnderdelen(delta);

        // Resetting time to 0 rather than subtracting 1 drops the overshoot, so each post comes
        // slightly more than a second after the last.
        if (time > 1) {
            time = 0;
            addDatabaseData();
        }
        if (start.isClicked) {
            ademrichting = AdemRichting.UIT_ADEM;
            app.dataHandler.meting(true);
            start.isClicked = false;
        }
        // stop.isClicked is not cleared here, so while it stays true meting(false) fires every
        // five seconds of accumulated frame time. Any frame with the flag false restarts the
        // count.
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
        // Drawn after the stage so the chart sits over the background image.
        sensorUitrekking.renderGraffiek();
    }

    private void inadem() {
        ademrichting = AdemRichting.IN_ADEM;
        ademtijd = 0;
        inadem.setTransparantie(1);
        uitadem.setTransparantie(0.2f);
    }

    private void uitadem() {
        ademrichting = AdemRichting.UIT_ADEM;
        ademtijd = 0;
        inadem.setTransparantie(0.2f);
        uitadem.setTransparantie(1);
    }

    private void updateSchermOnderdelen(float delta) {

        ademtijd += delta;

        vorigeUitrekWaarde = huidigeUitrekWaarde;
        // One sample per frame goes into the chart, so at 60 frames per second the 1000-sample
        // window covers about 16.7 seconds.
        huidigeUitrekWaarde = app.dataHandler.getUitrekWaarde();

        sensorUitrekking.addWaarde(huidigeUitrekWaarde);

        if (ademrichting == AdemRichting.IN_ADEM) {
            inadem.getLabel().setText(String.format("in adem (s)\n %f", ademtijd));
        }

        if (ademrichting == AdemRichting.UIT_ADEM) {
            uitadem.getLabel().setText(String.format("uit adem (s)\n %f", ademtijd));
        }

        uitrekking.getLabel().setText(String.format("Waarde: (integer)\n            %d", huidigeUitrekWaarde));

        // A drop while exhaling switches to inhaling, and a rise while inhaling switches back. For
        // example, 120 then 118 during UIT_ADEM calls inadem() and resets ademtijd. Equal values
        // change nothing.
        if (huidigeUitrekWaarde < vorigeUitrekWaarde && ademrichting == AdemRichting.UIT_ADEM) {
           inadem();
        } else if (huidigeUitrekWaarde > vorigeUitrekWaarde && ademrichting == AdemRichting.IN_ADEM) {
           uitadem();
        }
    }

    private void addDatabaseData() {

        System.out.println(app.dataHandler.getSensorID() + " data wordt in de database gezet");
        // Reads the stretch value from DataHandler again instead of using huidigeUitrekWaarde, so
        // the posted value is the handler's value at this moment.
        app.httpClientManager.postSensorAdem(app.dataHandler.getSensorID(), app.dataHandler.getUitrekWaarde());
        app.httpClientManager.postSensorGPS(app.dataHandler.getSensorID(),
                app.dataHandler.getLocation(DataHandler.LocationType.ALTITUDE),
                app.dataHandler.getLocation(DataHandler.LocationType.LATITUDE),
                app.dataHandler.getLocation(DataHandler.LocationType.LONGITUDE),
                app.dataHandler.getLocation(DataHandler.LocationType.SNELHEID),
                app.dataHandler.getLocation(DataHandler.LocationType.AFSTAND));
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
        inadem = new Tekst(String.format("in adem (s)\n %f", ademtijd), 70, new Vector2(50, 1400));
        uitadem = new Tekst(String.format("uit adem (s)\n %f", ademtijd), 70, new Vector2(550, 1400));
        uitrekking = new Tekst(String.format("Waarde: (integer)\n            %d", huidigeUitrekWaarde), 70, new Vector2(180, 400));
        uitrekking.setColor(0.639f, 0.776f, 0.176f);

        addActor(inadem.getLabel());
        addActor(uitadem.getLabel());
        addActor(uitrekking.getLabel());
    }

    private void initSchermOnderdelen() {
        // Added first so it is drawn behind the buttons and labels.
        achtergrond = new Image(new Texture(Gdx.files.internal("imgs/bgs/live_adem_bg.png")));
        addActor(achtergrond);

        createButtons();
        createLabels();

        sensorUitrekking = new GraffiekGroot(new Vector2(40,644));
    }
}
