/*
 * Wraps a scene2d Label drawn in a FreeType font generated at the requested size and coloured
 * orange by default. One Color instance is changed in place by setColor and setTransparantie, and
 * a click listener raises the public isSelected flag.
 */
package com.galrarel.genkloopt.SchermOnderdelen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class Tekst {
    private float red;
    private float green;
    private float blue;
    private float alpha;

    private Color color;
    private Label tekst;

    /**
     * Set to true by a click on the label; nothing in this class clears it.
     */
    public boolean isSelected;

    public Tekst(String text, int size, Vector2 position) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("coverface se bold.ttf")); //load the file
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter(); //load the freetypefontparameter
        parameter.size = size; //set the size
        // The font file is read and rasterised again on every construction; the generator is
        // disposed once the BitmapFont exists.
        BitmapFont font = generator.generateFont(parameter); //generate the font
        generator.dispose(); //don't forget to dispose to avoid memory leaks!

        /*label orange*/
        red = 0.988f;
        green = 0.740f;
        blue = 0.0588f;
        alpha = 1f;
        color = new Color(red, green, blue, alpha);

        tekst = new Label(text, new Label.LabelStyle(font, color));
        tekst.setPosition(position.x, position.y);

        tekst.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                isSelected = true;
                System.out.println(tekst.getText() + "was touched");
            }
        });

    }

    public Label getLabel() {
        return tekst;
    }

    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;

        // Keeps the current alpha, so a label faded by setTransparantie stays faded.
        color.set(red, green, blue, alpha);
    }

    public void setTransparantie(float alpha) {
        this.alpha = alpha;

        // Always writes the fixed orange RGB, so a colour given earlier through setColor is
        // replaced on screen, while the red, green and blue fields still hold it.
        color.set(0.988f, 0.740f, 0.0588f, alpha);

    }
}
