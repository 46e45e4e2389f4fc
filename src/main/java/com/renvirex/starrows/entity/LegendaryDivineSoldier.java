/*
 * A boss variant of DivineSoldier with its own sprite, much higher HP, a faster bow and slow
 * movement with slow animation. Its death moves the camera to the killer, rewards and voices a
 * hero killer according to its hero id, promotes an AI killer, and starts the final in-game music.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;

public class LegendaryDivineSoldier extends DivineSoldier {

    private static SpriteAnimation spriteAnimation;
    private static TextureAtlas.AtlasRegion spritesheet;


    public LegendaryDivineSoldier(Vector2 position, Team team) {
        super(position, team);
        isCharmed = true;
        // Max HP grows by half, then current HP starts at five times that new max. For example, a
        // max of 100 becomes 150, with 750 current HP.
        stats.hpMax *= 1.5f;
        stats.hpCur = stats.hpMax * 5;
        bow.attackTime /= 2;
        stats.speed = 10f;
        // Movement speed is fixed at 10 regardless of the parent's value, and animations play at a
        // quarter of the speed multiplier.
        speedAnimationMultiplier = .25f;
    }

    /**
     * Must run before any instance is drawn. These statics belong to this class alone, separate
     * from any parent sprite.
     */
    public static void loadImage(TextureAtlas atlas) {
        spritesheet = atlas.findRegion("graphics/spritesheets/legendary-archer-hawk");
        spriteAnimation = new SpriteAnimation(spritesheet);
    }

    @Override
    protected SpriteAnimation generateSpriteAnimation() {
        return spriteAnimation;
    }

    @Override
    public void die(Character killer, boolean askedFromServer) {
        super.die(killer, askedFromServer);

        // The camera cuts to the killer for 4 seconds, so killer must be non-null here.
        Game.setCutscene(killer.getCenterPosition().cpy(), 4f);

        if(killer instanceof Hero) {
            Hero hero = (Hero) killer;
            // A hero killer has its current HP set to twice its max, then speaks the line for its
            // hero id.
            hero.stats.hpCur = hero.stats.hpMax * 2;
            String text = null;
            switch (hero.heroBean.getId()){
                case GODRIK:
                    text = "The Legendary Divine Archer wasn't strong enough to endure my attacks!";
                    break;
                case INSIPID:
                    text = "You were a worthy opponent, Legendary Divine Archer.";
                    break;
                case LANAYA1:
                    text = "The Legendary Divine Archer is now gone. Let's go claim the throne now!";
                    break;
                case ASSASSIN:
                    text = "A legendary death for a legendary archer!";
                    break;
                case FROST:
                    text = "My ice will is now the grave of the Legendary Divine Archer!";
                    break;
                case CRIMSON:
                    text = "My fire has consumed the Legendary Divine Archer.";
                    break;
                case ARBALEST:
                    text = "The Legendary Divine Archer has fallen under my piercing arrows!";
                    break;
                case REPLICANT:
                    text = "The Legendary Divine Archer was no match to my swords.";
                    break;
                case VALKYRIE:
                    text = "The Niflheim has fallen! To victory!";
                    break;
                case DARKMAGE:
                    text = "My Darkness was superior to The Legendary Divine Archer!";
                    break;
                case DARKMESMER:
                    text = "Begone!";
                    break;
            }
            hero.addText(text);
        } else {
            // A non-hero killer announces the victory. If it is an AI, it is promoted without
            // checking whether it already was.
            killer.addText("I've defeated the legendary Archer! Victory is ours!");
            if(killer instanceof CharacterAI) {
                ((CharacterAI) killer).promote();
            }
        }
        // Every death of this unit starts the final in-game music.
        Game.getSoundManager().playInGameFinalMusic();
    }

    @Override
    protected Color retrieveColor() {
        // Cyan while frosted, plain white otherwise.
        if(stats.isFrosted()) {
            return Color.CYAN;
        } else {
            return Color.WHITE;
        }
    }
}
