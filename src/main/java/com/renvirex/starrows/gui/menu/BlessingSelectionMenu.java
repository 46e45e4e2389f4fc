/*
 * Shows a list of blessings next to a description panel and starts a match with the chosen one.
 * The selected index is restored from Save and written back on every change, and each change also
 * rebuilds the panel through refreshDescription. Confirm passes the blessing's faction to
 * mainState, saves, and goes to the loading screen on WebGL or straight into the game elsewhere.
 * Back returns to hero selection, and the base header is suppressed so the inherited table holds
 * only the list.
 */
package com.renvirex.starrows.gui.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.MainState;
import com.renvirex.starrows.Ressources;
import com.renvirex.starrows.entity.team.Blessing;
import com.renvirex.starrows.utils.BeansLists;
import com.renvirex.starrows.utils.Const;
import com.renvirex.starrows.utils.Global;
import com.renvirex.starrows.utils.Save;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class BlessingSelectionMenu extends AbstractMenu {

	/**
	 * Vertical gap in pixels between the subtitle and the description.
	 */
	private static final int MARGIN_TOP = 25;
	private List<Blessing> blessingList;
	private Table blessingDescription;

	public BlessingSelectionMenu(final MainState mainState) {
		super();
		Label titleLabel = new Label("Receive a Blessing", skin, "big");
		titleLabel.setAlignment(Align.center);
		titleLabel.setWidth(Global.width);
		titleLabel.setPosition(0, Global.height - Const.MENU_TITLE_PADDING);
		Label playAsLabel = new Label("Begin", skin);
		stage.addActor(titleLabel);

		Array<Blessing> blessings = BeansLists.getInstance().blessingList;
		blessingList = new List<Blessing>(skin);
		blessingList.setItems(blessings);
		// The saved index must be valid for the list, which throws for values outside -1 to size -
		// 1; it is set before the listener is attached, so restoring it plays no sound.
		blessingList.setSelectedIndex(Save.getInstance().lastBlessing);
		blessingList.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				MainState.getSoundManager().playButtonSound();
				refreshDescription();
				Save.getInstance().lastBlessing = blessingList.getSelectedIndex();
			}
		});
		blessingList.setWidth(Global.width/2.5f);
		// These insets change the selection drawable taken from the skin's list style, so they
		// also apply to every other List using that style.
		blessingList.getStyle().selection.setLeftWidth(34.0f);
		blessingList.getStyle().selection.setRightWidth(24.0f);
		blessingList.getStyle().selection.setTopHeight(Global.height/70f);
		blessingList.getStyle().selection.setBottomHeight(Global.height/70f);
		blessingList.addAction(forever(sequence(color(Color.GRAY, 2f), color(Color.WHITE, 2f))));
		
		table.add(blessingList);

		// Wrapping the inherited fill-parent table moves it from the stage into this pane, which
		// takes the left 40 percent of the screen.
		ScrollPane blessingListScrollPane = new ScrollPane(table, skin);
		blessingListScrollPane.setWidth(Global.width/2.5f);
		blessingListScrollPane.setHeight(Global.height);
		stage.addActor(blessingListScrollPane);

		blessingDescription = new Table(skin);
		blessingDescription.setWidth(Global.width/2);
		blessingDescription.setPosition(0, Global.height/2);
		ScrollPane blessingDescriptionScrollPane = new ScrollPane(blessingDescription, skin);
		blessingDescriptionScrollPane.setWidth(Global.width * 0.6f);
		blessingDescriptionScrollPane.setHeight(Global.height / 1.4f);
		blessingDescriptionScrollPane.setX(Global.width * 0.4f);
		// With a height of 700 the pane is 500 tall and sits at y = (700 - 466.7) / 2 ≈ 116.7.
		blessingDescriptionScrollPane.setY((Global.height - Global.height/1.5f)/2f);
		refreshDescription();
		stage.addActor(blessingDescriptionScrollPane);

		Button confirm = new Button(skin, "bottom-right");
		confirm.add(playAsLabel);
		confirm.padBottom(11);
		// The extra 10 pixels together with the -10 y offset push the bottom and right edges past
		// the screen.
		confirm.setSize(Global.width/2 + 10, Global.height/13 + 10);
		confirm.setPosition(Global.width/2, -10);
		confirm.addAction(forever(sequence(color(Color.GRAY, 2f), color(Color.WHITE, 2f))));
		confirm.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.getSoundManager().playButtonSound();
				mainState.setFaction(blessingList.getSelected().faction);
				Save.getInstance().save();
				// WebGL builds go through the loading screen first; other platforms enter the game
				// directly.
				if(Gdx.app.getType() == Application.ApplicationType.WebGL) {
					mainState.setScreen(MainState.STATE.LOADING);
				} else {
					mainState.setScreen(MainState.STATE.INGAME);
				}
			}
		});
		stage.addActor(confirm);

		Button back = new Button(skin, "bottom-left");
		Label backLabel = new Label("Back", skin);
		back.add(backLabel);
		back.padBottom(11);
		back.setSize(Global.width/3 + 10, Global.height/13 + 10);
		back.setPosition(-10, -10);
		back.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				mainState.setScreen(MainState.STATE.HERO_SELECTION);
			}
		});
		stage.addActor(back);

	}

	/**
	 * Rebuilds the panel from scratch for the selected blessing: an icon spinning once per 100
	 * seconds about its centre, the title, a yellow italic subtitle and a wrapped description.
	 */
	private void refreshDescription() {
		Blessing blessing = blessingList.getSelected();
		blessingDescription.clear();

		// Locale.ENGLISH keeps lowercasing independent of the device language, so a title such as
		// "Iron" always gives "blessings/iron" rather than a dotless ı under a Turkish locale.
		Image logo = new Image(Ressources.INSTANCE.atlas.findRegion("blessings/" + blessing.title.toLowerCase(Locale.ENGLISH)));
		logo.setOrigin(logo.getWidth() / 2, logo.getHeight() / 2);
		logo.addAction(forever(rotateBy(360, 100)));
		blessingDescription.add(logo).row();

		blessingDescription.add(new Label("Blessing of \n The " + blessing.title, skin, "hero")).row();

		Label role = new Label(blessing.subtitle, skin, "italic");
		role.setColor(Color.YELLOW);
		blessingDescription.add(role).row();

		blessingDescription.row().spaceTop(MARGIN_TOP);
		Label description = new Label(blessing.description, skin, "default-markup");
		description.setWrap(true);
		blessingDescription.add(description).width(Global.width * 0.6f);

	}
	
	/**
	 * Left empty so the base constructor adds neither a logo nor a version row to the table that
	 * holds the list.
	 */
	@Override
	protected void createMenuHeader(Skin skin, TextureRegion logoRegion) {
	}

}
