/*
 * Collects up to 1000 ECG samples, each built from the first three bytes of an array as an
 * unsigned 24-bit value, keeping the number and its six-digit hex text at the same index. Input
 * beyond the limit, null or shorter than three bytes is dropped until resetCollection.
 */
package com.galrarel.genkloopt.Utils;

public class EcgSampleCollector {

    private final int bufferSize = 1000;

    private int[] samples = new int[bufferSize];
    private String[] samplesHEX = new String[bufferSize];


    /* puntteling van samples. eerste keer item[0] -> item[1]
     */
    private int index = 0;

    public EcgSampleCollector()
    {
    }

    private String createHexString(byte [] sampleBytes)
    {
        // Byte 2 is most significant, so bytes {0x01, 0x02, 0x03} give "030201", which parses to
        // 197121; negative bytes format as two unsigned digits, keeping results between 0 and
        // 16777215.
        return String.format("%02X", sampleBytes[2]) + String.format("%02X", sampleBytes[1]) + String.format("%02X", sampleBytes[0]);
    }

    public void addSample(byte[] sampleBytes)
    {
        if (index >= bufferSize || sampleBytes == null || sampleBytes.length < 3)
        {
            return;
        }
        samplesHEX[index] = createHexString(sampleBytes);
        samples[index] = Integer.parseInt(samplesHEX[index], 16);
        index++;
    }
    public void resetCollection()
    {
        samples = new int[bufferSize];
        samplesHEX = new String[bufferSize];
        index = 0;
    }
    public int getSize()
    {
        return index;
    }

    /**
     * Returns the full 1000-slot array; only the first getSize entries hold samples.
     */
    public int[] getSamples()
    {
        return samples;
    }
    public String[] getSamplesHex()
    {
        return samplesHEX;
    }


}
