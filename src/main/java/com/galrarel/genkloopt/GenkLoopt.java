package com.galrarel.genkloopt;

import com.galrarel.genkloopt.Schermen.LiveAdemScherm;
import com.galrarel.genkloopt.Schermen.LiveScherm;
import com.galrarel.genkloopt.Schermen.SyncScherm;
import com.galrarel.genkloopt.Utils.DataHandler;
import com.galrarel.genkloopt.Utils.HttpClientManager;
import com.galrarel.genkloopt.Utils.ScanHandler;
import com.badlogic.gdx.Game;

/**
 * libGDX Game whose first screen depends on which constructor built it.
 */
public class GenkLoopt extends Game {

	public HttpClientManager httpClientManager;

	public ScanHandler scanHandler;
	public DataHandler dataHandler;

	/**
	 * Set once by a constructor and read only in create().
	 */
	Mode mode;
	
	enum Mode{
			SYNC_MODE,
			LIVE_MODE,
			ADEM_MODE
	}

	// Constructor for SYNC_MODE
	public GenkLoopt(ScanHandler scanHandler) {
		// In sync mode dataHandler and httpClientManager stay null, so screens used here must not
		// touch them.
		this.scanHandler = scanHandler;
		mode = Mode.SYNC_MODE;
	}

	// Constructor for LIVE_MODE
	public GenkLoopt(DataHandler dataHandler) {
		this.dataHandler = dataHandler;
		this.httpClientManager = new HttpClientManager();
		mode = Mode.LIVE_MODE;
	}

	// Constructor for ADEM_MODE
	public GenkLoopt(DataHandler dataHandler, boolean adem) {
		// The boolean's value is never read; any two-argument call gives ADEM_MODE.
		this.dataHandler = dataHandler;
		this.httpClientManager = new HttpClientManager();
		mode = Mode.ADEM_MODE;
	}

	@Override
	public void create () {
		// create() runs once libGDX is initialized, after the constructor has fixed the mode.
		switch (mode) {
			case SYNC_MODE: setScreen(new SyncScherm(this)); break; //Start the SyncScherm (Synchronization) Screen
			case LIVE_MODE: setScreen(new LiveScherm(this)); break; // Start the LiveScherm (Live data with database) Screen
			case ADEM_MODE: setScreen(new LiveAdemScherm(this)); break; // Start the LiveAdemScherm (Live breathing data) Screen
		}


	}
}
