/*
 * Interface for reading loop-sensor floats by DataType, location values by LocationType, the adem
 * sensor's int value, the sensor ID and ECG samples, plus meting with an upload flag.
 */
package com.galrarel.genkloopt.Utils;

public interface DataHandler {
	
	public enum DataType{TEMPERATUUR_BOVEN, TEMPERATUUR_ONDER, VERSNELLING_X, VERSNELLING_Y, VERSNELLING_Z,
						 DRUK, HARTSLAG, R_R};
	public enum LocationType{ALTITUDE, LATITUDE, LONGITUDE, SNELHEID, AFSTAND};

	/**
	 * returns data from loopt sensor
	 */
	public float getData(DataType type);
	
	public float getLocation(LocationType type);
	/**
	 * returns int data from adem sensor
	 */
	public int getUitrekWaarde();

	public String getSensorID();

	public EcgSampleCollector getEcgSamples();
	public void meting(boolean uploaden);

}
