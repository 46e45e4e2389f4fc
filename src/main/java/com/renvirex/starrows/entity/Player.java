/*
 * Player is the hero steered by touch. Each update turns a held touch into a world destination
 * when every input gate passes. Online, it also sends position and destination at most once per
 * tenth of a second of touch time, then runs Hero's own update. Death costs gold according to the
 * passive skill. Level bonuses are also given to Game.lanaya when she exists, and GUI hooks are
 * told about skill state. The once-per-second hook auto-attacks while idle and plays a one-time
 * dialogue at difficulty 11.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.renvirex.starrows.Game;
import com.renvirex.starrows.entity.team.Team;
import com.renvirex.starrows.gui.menu.HeroBean;
import com.renvirex.starrows.multiplayer.Client;
import com.renvirex.starrows.projectile.ProjectileFactory;
import com.renvirex.starrows.utils.IngameInputProcessor;
import com.renvirex.starrows.utils.Save;

public class Player extends Hero {

    public int goldSpent = 0;
    /**
     * Grows by delta only while touch input is moving the player. At 60 fps (delta about 0.0167)
     * it passes 0.1 and sends a packet roughly every sixth or seventh frame.
     */
    private float packetOptimiser = 0f; //used to limit packet per seconds for the player movement
    /**
     * Latch that makes the difficulty 11 dialogue happen at most once per Player instance.
     */
    private boolean hasSaidDarkMesmer = false;

    // If turned to false, cannot move using touch input
    public boolean acceptInput = true;

    public Player(Vector2 centerPosition, HeroBean heroBean, Team team){
        this(centerPosition, heroBean, team, -1, null);
    }

    public Player(Vector2 centerPosition, HeroBean heroBean, Team team, int id, String name) {
        super(centerPosition, team, heroBean, id, name);
    }

    public Player(Hero hero){
        // Copies position, team, hero bean and id from the given hero. No name is passed on.
        super(hero.position, hero.getTeam(), hero.heroBean, hero.heroId);
    }

    public void setDestination(float x, float y){
        destination.set(x,y);
    }

    @Override
    public Vector2 getDestination() {
        return destination;
    }

    @Override
    public void update(float delta) {

        // A touch sets a destination only if every gate is open: input allowed, screen touched,
        // not in construction mode or a cutscene, the bow not attacking, nothing being chased, and
        // acceptInput true.
        if(Game.inputProcessor.canMove && Gdx.input.isTouched() && !Game.isConstructionMode() && !Game.isCutscene() && !Game.player.getBow().isAttacking() && Game.player.getChased() == null && acceptInput) {
            // set the destination
            Game.player.setDestination(IngameInputProcessor.getAbsoluteTouchX(Gdx.input.getX()), IngameInputProcessor.getAbsoluteTouchY(Gdx.input.getY()));

            // Send the destination over the network if the client controls the player character
            if(Game.isOnline){
                // The accumulator is not cleared when the touch ends, so leftover time carries
                // into the next touch.
                packetOptimiser += delta;
                if(packetOptimiser>0.1f){
                    packetOptimiser=0;
                    Client.getInstance().sendPositionAndDestination(position, destination, false, true);
                }
            }
        }

        // Runs after the destination is set, so Hero's update this frame already sees the new
        // target.
        super.update(delta);
    }

    @Override
    public void die(Character killer, boolean askedFromServer) {

        // Offline the penalty is applied at once. Online it is applied only when the server asks
        // for the death, so gold is not cut twice.
        if(!Game.isOnline || askedFromServer) {
            //The camera stay where you die during the respawn time
            Game.cameraPositionSwitch = Game.camera.position.cpy();

            // Worked example with 100 gold: STEAM_SALES leaves 70, GIANT leaves 0, and otherwise
            // 50 remains. The int cast truncates, so 15 gold halves to 7.
            if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.STEAM_SALES) {
                //Since you are generous you loose a bit less gold : )
                gold = (int) (gold * 0.7);
            } else if (heroBean.getPassiveSkill() == HeroBean.PassiveSkill.GIANT) {
                gold = 0;
            } else {
                //you lose half of your gold when you die
                gold = (int) (gold * 0.5);
            }
        }
        // Always reached, whatever branch set the gold.
        super.die(killer, askedFromServer);
    }

    @Override
    protected void checkLevelUp(){
        super.checkLevelUp();
        // The GUI receives xp modulo 5. The level-up particle below fires only when that remainder
        // is 0.
        Game.getGameGUI().onKill(Game.player.xp % 5);
        // The particle effect is skipped on LOW graphics and when there is no Lanaya.
        if(Game.lanaya != null && xp % 5 == 0 && Save.getInstance().graphics != Save.Graphics.LOW){
            Game.particleManager.playLevelUp(Game.lanaya);
        }
    }

    @Override
    public Vector2 getVelocity(){
        return velocity;
    }

    @Override
    public void giveLvlStatBonus(){
        super.giveLvlStatBonus();

        // Lanaya also gains the level bonus
        if(Game.lanaya != null){
            // Index 0 of the attack gain is passed as the minimum and index 1 as the maximum.
            Game.lanaya.bow.addAttackMinMax(heroBean.getAttackGain()[0], heroBean.getAttackGain()[1]);
            Game.lanaya.stats.hpCur += heroBean.getHpGain();
            Game.lanaya.stats.hpMax += heroBean.getHpGain();
            // The speed gain stops once this player's level reaches 99. HP and attack still grow.
            if(getLevel()<99){
                Game.lanaya.stats.speed += heroBean.getSpeedGain();
            }
        }
    }

    /**
     * Empty constructor used for serialization purposes only
     */
    protected Player(){

    }

    @Override
    protected void onActiveSkillFinished(){
        // The GUI is notified before Hero's own handling runs.
        Game.getGameGUI().onActiveSkillFinished();
        super.onActiveSkillFinished();
    }

    @Override
    protected void onActiveSkillReady(){
        Game.getGameGUI().onActiveSkillReady();
        super.onActiveSkillReady();
    }

    @Override
    protected void doEachSeconds(){
        super.doEachSeconds();

        // Auto attack enemies when player is waiting
        if(Save.getInstance().enableAutoAttack && !isMoving() && chased == null && displayBow){
            attackClosestTarget();
        }

        // Say some dialog for difficulty 11
        if(Game.difficulty == 11 && !hasSaidDarkMesmer && Game.timer >= 55F){
            // The latch is set before the alive checks, so the dialogue is tried only once even if
            // nothing is said.
            hasSaidDarkMesmer = true;
            if(Game.heroAIs.first().isAlive()) {
                // Playing as LANAYA1 gives a two-line exchange when Lanaya is alive and a solo
                // line otherwise. Other heroes get a line only from a living Lanaya.
                if (heroBean.getId() == HeroBean.Hero.LANAYA1) {
                    if(Game.lanaya != null && Game.lanaya.isAlive()){
                        Game.lanaya.addText("Sister... I'm feeling her dark aura...");
                        addText("Me too. She's near. Be careful!", 5.2f);
                    }
                    else {
                        addText("I'm feeling her... She's close...");
                    }
                }
                else {
                    if(Game.lanaya != null && Game.lanaya.isAlive()){
                        Game.lanaya.addText("Something bad is coming, be careful!");
                    }
                }
            }
        }
    }

    @Override
    public void receiveDamage(Character killer, int damage, float angle, ProjectileFactory.TYPE projectileType) {
        super.receiveDamage(killer, damage, angle, projectileType);

        // Auto attack enemies when player is waiting
        if(Save.getInstance().enableAutoAttack && !isMoving() && chased == null && killer != null && canAttackThisTarget(killer) && range.contains(killer.getCenterPosition())){
            setChased(killer);
        }
    }

    @Override
    protected int getGoldValue(){
        return 0; //dynamic
    }
}
