/*
 * Adapts one scene2d stage to a libGDX screen. Subclasses only choose the stage, and from then on
 * the screen owns it.
 */
package com.galrarel.genkloopt.Schermen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * A screen that shows one stage: each frame it clears the screen, acts and draws the stage.
 */
public class StageScherm extends ScreenAdapter {
    private Stage stage;

    public StageScherm(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // act runs before draw, so each frame shows actors already advanced by delta seconds.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so stage coordinates stay anchored to the new screen
        // size.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        // Disposes the stage it was given, so one stage must not back two screens.
        stage.dispose();
    }
}
