/*
 * Sends sensor readings to fixed server scripts as HTTP GET requests whose body is a key=value
 * string, one method per kind of data. Each call builds a fresh request from the shared builder,
 * overwrites httpRequest and hands it to Gdx.net, which sends it asynchronously; the shared
 * listener ignores every response, failure and cancellation. The loop, GPS and adem methods send
 * one request each, while the ECG method sends one request per collected sample.
 */
package com.galrarel.genkloopt.Utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;

import java.util.Locale;

public class HttpClientManager {

    private Net.HttpRequest httpRequest;
    private HttpRequestBuilder requestBuilder;

    public HttpClientManager(){
        requestBuilder = new HttpRequestBuilder();
    }

    private Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
        }
        @Override
        public void failed(Throwable t) {
        }
        @Override
        public void cancelled() {
        }
     };

    public void postSensorData(String sensorID, float temperatuur, float druk, float hartslag, float rtor) {

        // Floats are multiplied by 1000000 and formatted with Locale.US so the decimal separator
        // is always a dot; a druk of 1.5 is sent as druk=1500000.000000.
        String content = String.format(Locale.US, "sensorID=%s&temperatuur=%f&druk=%f&hartslag=%f&rtor=%f", sensorID, temperatuur*1000000, druk*1000000, hartslag*1000000, rtor *1000000);
        httpRequest = requestBuilder.newRequest().method("GET").url("http://sensordata.example/genkloopt2018/post_loopsensor.php").content(content).build();
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
        System.out.println(String.format("%f\n%f\n%f\n%f\n", temperatuur, druk, hartslag, rtor));



    }

    public void postSensorECG(String sensorID, EcgSampleCollector ecg_samples) {

        // Only the filled slots up to getSize are sent, each as its own request with value and hex
        // text, so a full collector issues 1000 requests.
        int loopSize = ecg_samples.getSize();
        // The suffix separates ECG rows from the plain sensor ID, as _GPS and _ADEM do in the
        // other methods.
        sensorID = sensorID+"_ECG";
        String content;
        //send array of values with loop
        for(int i = 0; i < loopSize; i++) {
            content = String.format("sensorID=%s&waarde=%d&hex=%s", sensorID, ecg_samples.getSamples()[i],ecg_samples.getSamplesHex()[i]);
            httpRequest = requestBuilder.newRequest().method("GET").url("http://sensordata.example/genkloopt2018/post_loopsensor_ecg.php").content(content).build();
            Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
        }
    }

    public void postSensorGPS(String sensorID, float altitude, float latitude, float longitude, float snelheid, float afstand) {

        String content = String.format(Locale.US, "sensorID=%s&altitude=%f&latitude=%f&longitude=%f&snelheid=%f&afstand=%f", sensorID+"_GPS", altitude*1000000, latitude*1000000, longitude*1000000, snelheid*1000000, afstand*1000000);
        httpRequest = requestBuilder.newRequest().method("GET").url("http://sensordata.example/genkloopt2018/post_loopsensor_gps.php").content(content).build();
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);


    }

    public void postSensorAdem(String sensorID, int waarde) {

        // The adem value is already an int, so unlike the other methods it is sent unscaled.
        String content = String.format("sensorID=%s&waarde=%d", sensorID+"_ADEM", waarde);
        httpRequest = requestBuilder.newRequest().method("GET").url("http://sensordata.example/genkloopt2018/post_loopsensor_adem.php").content(content).build();
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);

    }
}
