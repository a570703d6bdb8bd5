/*
 * Drives a screen where the user picks a sensor kind, then one of twelve numbered sensors, then
 * scans for and connects to the device whose name matches that choice. Every frame act runs the
 * actors and then updateState, which reads the buttons' isClicked flags, shows or hides the
 * matching buttons and moves the state field forward. The chosen kind and number live in
 * sensortype, sensornaam and ademsensornaam, and connectWithSensor compares them with the names
 * the shared ScanHandler reports. Reaching RESET hides the loading icon and stop button and
 * returns to START on the next frame.
 */
package com.galrarel.genkloopt.SchermStages;

import com.galrarel.genkloopt.GenkLoopt;
import com.galrarel.genkloopt.SchermOnderdelen.Knop;
import com.galrarel.genkloopt.SchermOnderdelen.Tekst;
import com.galrarel.genkloopt.Utils.ScanHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class SyncSensorStage extends Stage{
	
	/* STATES */
	enum States{START, CHOOSE_NR, START_ACTIVITY, RESET}
	/**
	 * Chooses which name string connectWithSensor matches and whether connect gets true (adem) or
	 * false (loop).
	 */
	enum SensorType{LOOPSENSOR, ADEMSENSOR}

	private States state;
	private SensorType sensortype;
	/**
	 * Both names start as a single space and are always filled together by setSensorName with the
	 * same number; only the one matching sensortype is used.
	 */
	private String sensornaam = " ";
	private String ademsensornaam = " ";

	private ScanHandler scanner;
	private Image achtergrond;
	private Tekst instructie;
	private Knop loopsensor; 
	private Knop ademsensor;
	private Knop stop;
		
	private Knop nummer[];
	private Image verbinden;
	/**
	 * Seconds summed from act deltas; in START_ACTIVITY it wraps to zero once above 3 and drives
	 * the loading icon's rotation.
	 */
	private float time;
	
	public SyncSensorStage(GenkLoopt app)
	{
		// Fixed 1080 by 1920 portrait virtual screen, so every hard-coded position below is in
		// this space and gets scaled to fit the real display.
		super(new FitViewport(1080, 1920, new OrthographicCamera(1080, 1920)));

		scanner = app.scanHandler;

		initSchermOnderdelen();
		// Routes touches to this stage so the buttons added as actors can register clicks.
		Gdx.input.setInputProcessor(this);
		state = States.START;
		time = 0;
		
	}
	
	
	@Override
    public void act(float delta){

        super.act(delta);
        // State logic runs once per rendered frame, after the actors have acted, with the same
        // delta.
        updateState(delta);
    }

	/* states run
	 * start:
	 * -> keuze uit loopsensor, ademsensor
	 * 
	 * keuze:
	 * -> keuze uit 12 nr sensoren
	 * 
	 * start activity:
	 * -> scan en verbind
	 * stop knop
	 */

	private void updateState(float delta){
		time += delta;

        switch(state){


            case START:
                //set instructie text
                instructie.getLabel().setPosition(250, 1330);
                instructie.getLabel().setText("Welk sensor\nType?");
                enableSensors(true);
                enableNumbers(false);

                // START is only left when a kind button reports a click; until then the same text
                // and visibility are reapplied every frame.
                setSensortype();

                break;

            case CHOOSE_NR:

                instructie.getLabel().setPosition(250, 1330);
                instructie.getLabel().setText("Welk sensor\nNummer?");

                enableSensors(false);
                enableNumbers(true);

                setSensorName();

                break;


            case START_ACTIVITY:

                    // Called on every frame spent in this state, not just once on entry.
                    scanner.scan();

                    if(sensortype == SensorType.LOOPSENSOR) System.out.println(sensornaam+" wordt gezocht");
                    if(sensortype == SensorType.ADEMSENSOR) System.out.println(ademsensornaam+" wordt gezocht");

                    instructie.getLabel().setText("Verbinden...");

                    enableNumbers(false);

                    verbinden.setVisible(true);
                    stop.getButton().setVisible(true);
                    // Stop aborts the search through RESET, which returns to START without
                    // connecting.
                    if(stop.isClicked)
                    {
                        stop.isClicked = false;
                        state = States.RESET;
                    }

                    // Example: at time 2.5 the icon sits at 300 degrees; once time passes 3 it
                    // restarts at 0, so one full 360-degree turn takes 3 seconds.
                    if(time > 3) time = 0;
                    verbinden.setRotation(40*3*time);
                    // Still runs in the frame stop was clicked; a name match here also sets RESET,
                    // so either way the next frame resets.
                    connectWithSensor();

                break;

            case RESET:
                verbinden.setVisible(false);
                stop.getButton().setVisible(false);
                state = States.START;
                break;


		}

	}

	private void enableSensors(boolean t)
    {
        loopsensor.getButton().setVisible(t);
        ademsensor.getButton().setVisible(t);
    }

    private void enableNumbers(boolean t)
    {
        for(int i = 0; i < nummer.length; i++)
            nummer[i].getButton().setVisible(t);
    }


	/**
	 * Each flag is cleared when read so one touch is handled once; if both were clicked in one
	 * frame the adem check runs last and wins.
	 */
	private void setSensortype(){

        if (loopsensor.isClicked)
        {
            loopsensor.isClicked = false;
            sensortype = SensorType.LOOPSENSOR;
            state = States.CHOOSE_NR;
        }
        if (ademsensor.isClicked)
        {
            ademsensor.isClicked = false;
            sensortype = SensorType.ADEMSENSOR;
            state = States.CHOOSE_NR;
        }

	}

	private void setSensorName(){
        // Button index i maps to sensor number i + 1, so nummer[0] gives loopsensor1 and
        // ademsensor1 and nummer[11] gives the 12 names; with several clicks in one frame the
        // highest index wins.
        for (int i = 0; i < nummer.length; i++)
        {
            if (nummer[i].isClicked)
            {
                nummer[i].isClicked = false;
                //set sensornaam
                sensornaam = String.format("loopsensor%d", i + 1);
                ademsensornaam = String.format("ademsensor%d", i + 1);
                state = States.START_ACTIVITY;

            }
        }
	}

	private void connectWithSensor(){

            // Walks every device found so far and connects to each one whose name equals the
            // chosen name; with no devices yet nothing happens and the state stays, so the next
            // frame tries again.
            if(scanner.getDeviceCount() != 0)
            {
                for(int i = 0; i < scanner.getDeviceCount(); i++)
                {
                    String devicename = scanner.getDeviceName(i);
                    // Unnamed devices become "unknown" so equals needs no null check; that string
                    // never equals a generated loopsensorN or ademsensorN name.
                    if(devicename == null) devicename = "unknown";
                    if(sensortype == SensorType.LOOPSENSOR)
                        if(devicename.equals(sensornaam))
						{
							state = States.RESET;
							scanner.connect(i, false);
						}
                    if(sensortype == SensorType.ADEMSENSOR)
                        if(devicename.equals(ademsensornaam))
                        {
                            state = States.RESET;
                            scanner.connect(i, true);
                        }
                }
            }

	}


    /**
     * Builds every actor once; later actors draw on top, so the background is added first and the
     * loading icon last.
     */
    private void initSchermOnderdelen(){
        
		//afbeelding die het scherm vult
        achtergrond = new Image(new Texture(Gdx.files.internal("imgs/bgs/sync_bg2.png")));
        addActor(achtergrond);
        
        //stel eerste instructie in
        instructie = new Tekst("Welk Sensor\nType?", 90, new Vector2(120, 830 )); 
        addActor(instructie.getLabel());
        
        //knoppen toevoegen
        loopsensor = new Knop("loopsensor");
        ademsensor = new Knop("ademsensor");
        
        stop = new Knop("stop");

        loopsensor.getButton().setPosition(90, 685);
        ademsensor.getButton().setPosition(90, 122); 
        
        stop.getButton().setPosition(346, 50); 
        stop.getButton().setVisible(false);
        
        // Twelve buttons labelled nr1 to nr12, placed below as four rows of three at x 140, 440
        // and 740.
        nummer = new Knop[12];
        for (int i = 0; i < nummer.length; i++)
        {
        	nummer[i] = new Knop(String.format("nr%d", (i + 1)));
        }
        
        
        nummer[0].getButton().setPosition(140, 970);
        nummer[1].getButton().setPosition(440, 970); 
        nummer[2].getButton().setPosition(740, 970); 
        nummer[3].getButton().setPosition(140, 700); 
        nummer[4].getButton().setPosition(440, 700); 
        nummer[5].getButton().setPosition(740, 700);
        nummer[6].getButton().setPosition(140, 417); 
        nummer[7].getButton().setPosition(440, 417); 
        nummer[8].getButton().setPosition(740, 417);
        nummer[9].getButton().setPosition(140, 140);
        nummer[10].getButton().setPosition(440, 140); 
        nummer[11].getButton().setPosition(740, 140); 
        
        //add buttons to the stage
        addActor(loopsensor.getButton()); 
        addActor(ademsensor.getButton()); 
        addActor(stop.getButton());
        
        for(int i = 0; i < nummer.length; i++)
        {
        	addActor(nummer[i].getButton());
        }
        
        //verbindings-icoontje
        verbinden = new Image(new Texture(Gdx.files.internal("imgs/loading.png")));
        verbinden.setPosition(295,550);
        // Centring the origin makes setRotation in START_ACTIVITY spin the icon in place rather
        // than around its corner.
        verbinden.setOrigin( verbinden.getWidth()/2, verbinden.getHeight()/2);
        verbinden.setVisible(false);
        addActor(verbinden);
        
    }
}
