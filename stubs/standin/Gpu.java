/*
 * Stand-in for the phone's GPU, its GL thread and its touch screen, which Robolectric does not have.
 * GL is a GL20 and GL10 that draws nothing: glCreate* and glGen* answer 1, shaders compile and
 * link, and glGetString answers "OpenGL ES 2.0". A Gpu does the GL thread's part for one
 * AndroidApplication: it creates the 1080 x 1920 surface once (that runs the game's create()), then
 * draws a frame on each call, letting the main thread run its messages in between. drewNaN() tells
 * whether vertex data sent since then held a NaN, which no screen can show. Touches go to
 * the game's view as MotionEvents, aimed at a button by the name of its picture, and labels() and
 * buttons() read what the screen shows.
 */
package standin;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Gpu {
    private static boolean nan;
    public static final Object GL = Proxy.newProxyInstance(Gpu.class.getClassLoader(),
            new Class<?>[]{GL20.class, GL10.class}, (proxy, method, args) -> {
                String name = method.getName();
                Class<?> type = method.getReturnType();
                if (name.equals("glBufferData") && args[2] instanceof ByteBuffer) {
                    FloatBuffer vertices = ((ByteBuffer) args[2]).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer();
                    while (vertices.hasRemaining()) nan |= Float.isNaN(vertices.get());
                }
                // Only these two queries fill their buffer, and only the compile and link status
                // read 1; any other pname, such as GL_ACTIVE_UNIFORMS, reads 0, and buffers passed
                // to other queries like glGetIntegerv stay untouched, where a real GL writes the
                // value.
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    int pname = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                }
                if (type == String.class) return "OpenGL ES 2.0";
                if (type == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                // Every glIs* query answers false, even for a name this GL handed out, where a
                // real GL answers true for a live object.
                if (type == boolean.class) return false;
                return null;
            });

    private final AndroidApplication app;
    private final AndroidGraphics graphics;
    private Vector2 finger;

    public Gpu(AndroidApplication app) {
        this.app = app;
        graphics = (AndroidGraphics) app.getGraphics();
        graphics.setGL20((GL20) GL);
        graphics.onSurfaceCreated((GL10) GL, null);
        graphics.onSurfaceChanged((GL10) GL, 1080, 1920);
        nan = false;
    }

    public boolean drewNaN() {
        return nan;
    }

    public void frame() {
        ShadowLooper.idleMainLooper();
        graphics.onDrawFrame((GL10) GL);
    }

    /** Draws frames for that many seconds of real time, as the game's clock is the real one. */
    public void run(float seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            frame();
            Thread.sleep(15);
        }
    }

    /** A finger down on the visible button showing that picture. */
    public void press(String picture) {
        Button button = null;
        for (Actor actor : stage().getActors()) {
            if (actor instanceof Button && actor.isVisible() && picture.equals(picture((Button) actor))) button = (Button) actor;
        }
        if (button == null) throw new AssertionError("no visible button " + picture + " on " + buttons());
        finger = stage().stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
        touch(MotionEvent.ACTION_DOWN);
    }

    /** The finger up again, where it went down. */
    public void release() {
        touch(MotionEvent.ACTION_UP);
    }

    /** A tap: down for one frame, then up. */
    public void tap(String picture) {
        press(picture);
        frame();
        release();
        frame();
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, finger.x, finger.y, 0));
    }

    public List<Label> labels() {
        List<Label> labels = new ArrayList<>();
        for (Actor actor : stage().getActors()) {
            if (actor instanceof Label && actor.isVisible()) labels.add((Label) actor);
        }
        return labels;
    }

    public List<String> buttons() {
        List<String> buttons = new ArrayList<>();
        for (Actor actor : stage().getActors()) {
            if (actor instanceof Button && actor.isVisible()) buttons.add(picture((Button) actor));
        }
        return buttons;
    }

    private Stage stage() {
        return (Stage) app.getInput().getInputProcessor();
    }

    private static String picture(Button button) {
        FileTextureData picture = (FileTextureData) ((TextureRegionDrawable) button.getStyle().up).getRegion().getTexture().getTextureData();
        return picture.getFileHandle().nameWithoutExtension();
    }
}
