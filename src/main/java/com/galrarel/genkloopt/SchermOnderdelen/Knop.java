/*
 * Wraps a scene2d Button whose up and pressed images come from imgs/knoppen/<naam>.png and
 * <naam>_ingedrukt.png. It exposes the press as the isClicked flag, which the stages poll each
 * frame instead of handling events.
 */
package com.galrarel.genkloopt.SchermOnderdelen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Knop {
    private Button knop;

    /**
     * True from the touch down until the release; the stages clear it themselves after acting on a tap.
     */
    public boolean isClicked;

    public Knop(String naam) {
        // Both image files must exist among the internal assets, or the Texture constructor
        // throws.
        TextureRegionDrawable los = new TextureRegionDrawable(new Texture(Gdx.files.internal("imgs/knoppen/" + naam + ".png")));
        TextureRegionDrawable ingedrukt = new TextureRegionDrawable(new Texture(Gdx.files.internal("imgs/knoppen/" + naam + "_ingedrukt.png")));

        knop = new Button(los, ingedrukt);
        knop.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                isClicked = true;
                // Returning true claims the touch, and that is what makes scene2d deliver the
                // matching touchUp to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isClicked = false;
            }
        });
    }

    public Button getButton() {
        return knop;
    }

    public void setLocation(float x, float y) {
        // Sets the stage coordinates of the button's lower-left corner.
        knop.setPosition(x, y);
    }
}
