/*
 * SpiritGreen is a spirit that stays fixed below and to the left of its character, spins, and
 * heals it. Once per second of updates while the character lives, it restores 4% of max HP, capped
 * at the missing amount.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.graphics.Colors;

public class SpiritGreen extends Spirit {

    private float timer = 0f;
    private static final float HEAL_TIME = 1f;

    protected SpiritGreen(){}

    SpiritGreen(Character character, Vector2 centerPosition, Team team){
        super(character, centerPosition, team);

        // It does not chase. update places it directly at a fixed offset every frame instead.
        follow = false;
    }

    @Override
    public void loadTransient(){
        super.loadTransient();

        sprite.setColor(Colors.LIGHT_GREEN);
        sprite.setScale(0.25f);
        // Scaled to a quarter, with rotation pivoting around (50,50).
        sprite.setOrigin(50,50);
    }

    @Override
    public void update(float delta) {
        // Set before super.update. While the character is dead, super then moves it to the king,
        // but the next frame resets it here.
        centerPosition.set(character.centerPosition.x - 50, character.centerPosition.y - 45);
        sprite.rotate(delta * 80f);
        super.update(delta);

        if (!character.isAlive()) {
            return;
        }

        // Only advances while the character is alive, because of the return above.
        timer += delta;

        if (timer >= HEAL_TIME) {
            timer = 0f;
            if (character.stats.hpCur < character.stats.hpMax) {
                // Example: hpMax 250 gives 10. At hpCur 245 the amount is clamped to 5, so HP
                // never passes the maximum.
                int amount = Math.round(character.stats.hpMax * 0.04f);
                if (character.stats.hpCur + amount > character.stats.hpMax) {
                    amount = character.stats.hpMax - character.stats.hpCur;
                }
                character.stats.heal(amount);
            }
        }

    }

    @Override
    protected float floatMax() {
        return 3f;
    }

    @Override
    protected float duration() {
        return 0.5f;
    }
}
