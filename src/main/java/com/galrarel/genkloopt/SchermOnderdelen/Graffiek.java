/*
 * Keeps a rolling window of the 500 most recent samples and draws it as one thin bar plus one dot
 * per sample, one unit apart, scaled so that the window's minimum-to-maximum range fills 200 units
 * of height. renderGraffiek recomputes min and max from the whole window on every call, so the
 * scale shifts as values enter and leave. It draws through its own 1080 by 1920 orthographic
 * camera, apart from any stage.
 */
package com.galrarel.genkloopt.SchermOnderdelen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class Graffiek {
    private ShapeRenderer graffiekRenderer;
    private Vector2 begin;
    private float[] data;
    private float max;
    private float min;
    private Camera camera;

    /**
     * Stores the caller's Vector2 and then shifts that same object by half the camera size, which
     * maps bottom-left-origin stage coordinates onto the centred camera: (102, 1232) becomes
     * (-438, 272).
     */
    public Graffiek(Vector2 begin) {
        this.begin = begin;
        begin.x -= 540;
        begin.y -= 960;

        data = new float[500];
        graffiekRenderer = new ShapeRenderer();
        camera = new OrthographicCamera(1080, 1920);

        for (int i =  0; i < data.length; i++) {
            data[i] = 0;
        }
    }

    private boolean isEmpty() {
        float total = 0;
        for (int i = 0; i < data.length - 1; i++) {
            total += data[i];
        }

        return total == 0;
    }

    public void addWaarde(float data) {

        // The first sample into an all-zero window fills every slot, so the chart starts flat at
        // that value instead of climbing from zero. After that, each sample shifts the window left
        // by one.
        if (isEmpty()) {
            for (int i = 0; i < this.data.length - 1; i++) {
                this.data[i] = data;
            }
        } else {

            for (int i = 0; i < this.data.length - 1; i++) {
                this.data[i] = this.data[i + 1];
            }
        }

        this.data[this.data.length - 1] = data;
    }

    public void renderGraffiek() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        camera.update();
        graffiekRenderer.setProjectionMatrix(camera.combined);

        max = getMaxWaarde(data);
        min = getMinWaarde(data);

        float size = max - min;
        // Equal samples would make the range zero and divide by zero; with a range of 1, every
        // nonzero bar gets the full height of 200.
        if (size == 0) size = 1;

        graffiekRenderer.begin(ShapeRenderer.ShapeType.Line);
        graffiekRenderer.setColor(0.631f, 0.792f, 0.427f, 0.5f);
        for (int i = 0; i < data.length; i++) {
            // With min 60 and max 100, a value of 80 gives 200 - (20/40 * 200) = 100. Zero samples
            // stay flat at the baseline whatever the minimum is.
            if (data[i] != 0)
                graffiekRenderer.line(begin.x + i, begin.y, begin.x + i, begin.y + 200 - ((max - data[i])/size * 200));
            else graffiekRenderer.line(begin.x + i, begin.y, begin.x + i, begin.y);

        }
        graffiekRenderer.end();

        graffiekRenderer.begin(ShapeRenderer.ShapeType.Filled);
        graffiekRenderer.setColor(0.639f, 0.776f, 0.176f, 1f);
        for (int i = 0; i < data.length-1; i++) {
            if (data[i] != 0)
                graffiekRenderer.circle(begin.x + i, begin.y + 200 - ((max - data[i])/size * 200),5);
            else graffiekRenderer.circle(begin.x + i, begin.y, 5);
        }
        graffiekRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public float getMaxWaarde(float[] data) {
        float maxWaarde = data[0];
        for (int i = 1; i < data.length; i++) {
            if(data[i] > maxWaarde) {
                maxWaarde = data[i];
            }
        }
        return maxWaarde;
    }

    public float getMinWaarde(float[] data) {
        float minWaarde = data[0];
        for (int i = 1; i < data.length; i++) {
            if (data[i] < minWaarde) {
                minWaarde = data[i];
            }
        }
        return minWaarde;
    }
}
