/*
 * Splits one sprite-sheet region into a 4-row by 3-column grid of equal frames. Each row becomes a
 * looping ping-pong animation for one facing direction: row 0 is up, row 1 right, row 2 down and
 * row 3 left. The getters hand these prebuilt animations to callers.
 */
package com.renvirex.starrows.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteAnimation {

    public static final int FRAME_ROWS = 4;
    public static final int FRAME_COLS = 3;
    /**
     * Each frame lasts 0.1 s. Ping-pong over three frames plays 0, 1, 2, 1, 0, … so a full
     * back-and-forth takes about 0.4 s.
     */
    public static final float FRAME_DURATION = .1f;

    private Animation topAnimation;
    private Animation rightAnimation;
    private Animation downAnimation;
    private Animation leftAnimation;

    public SpriteAnimation(TextureRegion texture) {
        // One frame array per direction
        TextureRegion[] topAnimation = new TextureRegion[FRAME_COLS];
        TextureRegion[] rightAnimation = new TextureRegion[FRAME_COLS];
        TextureRegion[] downAnimation = new TextureRegion[FRAME_COLS];
        TextureRegion[] leftAnimation = new TextureRegion[FRAME_COLS];

        // Use the split utility method to create a 2D array of TextureRegions.
        // This is possible because this sprite sheet contains frames of equal size and they are all
        // aligned with the texture's size.
        TextureRegion[][] frames = texture.split(texture.getRegionWidth() / FRAME_COLS, texture.getRegionHeight() / FRAME_ROWS);
        for (int i = 0; i < FRAME_ROWS; i++) {
            for (int j = 0; j < FRAME_COLS; j++) {
                // The row index decides the direction, and the column index is the frame order
                // within that direction.
                switch (i) {
                    case 0:
                        topAnimation[j] = frames[i][j];
                        break;
                    case 1:
                        rightAnimation[j] = frames[i][j];
                        break;
                    case 2:
                        downAnimation[j] = frames[i][j];
                        break;
                    case 3:
                        leftAnimation[j] = frames[i][j];
                        break;
                }
            }
        }

        this.topAnimation = new Animation<TextureRegion>(FRAME_DURATION, topAnimation);
        this.rightAnimation = new Animation<TextureRegion>(FRAME_DURATION, rightAnimation);
        this.downAnimation = new Animation<TextureRegion>(FRAME_DURATION, downAnimation);
        this.leftAnimation = new Animation<TextureRegion>(FRAME_DURATION, leftAnimation);

        // Ping-pong avoids a jump from the last frame back to the first.
        this.topAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        this.rightAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        this.downAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        this.leftAnimation.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
    }

    /**
     * Returns row 0, which is stored as topAnimation.
     */
    public Animation getUpAnimation() {
        return topAnimation;
    }

    public Animation getRightAnimation() {
        return rightAnimation;
    }

    public Animation getDownAnimation() {
        return downAnimation;
    }

    public Animation getLeftAnimation() {
        return leftAnimation;
    }

}
