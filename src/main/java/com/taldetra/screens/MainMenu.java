/*
 * Builds the first screen: two buttons in a table over the shared background sprite, with the
 * stage receiving input only while the screen is shown. The create button hands the Game a new
 * game selector and the quit button ends the application. Render clears to black, draws the
 * background stretched to the window size taken at construction, then acts and draws the stage.
 */
package com.taldetra.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * The first screen: one button opens the game selector, the other quits.
 */
public class MainMenu implements Screen {

	/**
	 * Read once when the screen is built; render stretches the background to these sizes, and
	 * resize leaves them as they are.
	 */
	float w = Gdx.graphics.getWidth();
	float h = Gdx.graphics.getHeight();

	private SpriteBatch batch = new SpriteBatch();
	private Stage stage = new Stage(w, h, true);

	public MainMenu(final Game game) {
		// A virtual 800 by 480 viewport that keeps its aspect ratio; setting the camera to (400,
		// 240) puts the stage origin at its lower-left corner, so the fill-parent table centres
		// its buttons.
		stage.setViewport(800, 480, true);
		stage.getCamera().position.set(400, 240, 0);

		TextButton buttonCreate = new TextButton("Crear Partida", SharedResources.getSkin());
		buttonCreate.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new SelectGameDialog());
			}
		});
		TextButton buttonExit = new TextButton("Salir", SharedResources.getSkin());
		buttonExit.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.exit();
			}
		});

		Table tablemenu = new Table(SharedResources.getSkin());
		tablemenu.setFillParent(true);
		tablemenu.add(buttonCreate).size(261, 91).space(10);
		tablemenu.row();
		tablemenu.add(buttonExit).size(261, 91).space(10);
		stage.addActor(tablemenu);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batch.begin();
		Sprite background = SharedResources.getBackground();
		background.setSize(w, h);
		background.draw(batch);
		batch.end();

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Setting the input processor here rather than in the constructor means that coming back
		// through setScreen restores input to these buttons.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		batch.dispose();
		stage.dispose();
	}
}
