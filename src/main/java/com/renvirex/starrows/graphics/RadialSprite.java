package com.renvirex.starrows.graphics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/**
 * Draws only a pie slice of a region: the part of the circle around the origin that angle degrees
 * have not swept yet, so the slice shrinks as the angle grows. The sweep starts straight down from
 * the origin and runs counterclockwise, so once flipped vertically (setScale(1, -1)) it starts
 * straight up and runs clockwise. Being a Drawable, it is shown through
 * an Image, which sizes itself to the region.
 */
public class RadialSprite extends BaseDrawable {

    private static final float START_ANGLE = 270;

    private final TextureRegion region;
    private float originX, originY;
    private float scaleX = 1, scaleY = 1;
    private float angle;
    private boolean visible = true;

    // 4 vertices of 5 floats (x, y, color, u, v) per triangle, drawn as a quad whose last vertex
    // repeats the third one. A sweep has at most 5 triangles: 4 corners plus the end point.
    private final float[] vertices = new float[20 * 5];
    // Points of the sweep on the region's edge, in region units: at most start, 4 corners, end.
    private final float[] edgeX = new float[6], edgeY = new float[6];
    private final float[] cornerAngles = new float[6];

    public RadialSprite(TextureRegion region) {
        this.region = region;
        setMinWidth(region.getRegionWidth());
        setMinHeight(region.getRegionHeight());
    }

    public float getWidth() {
        return region.getRegionWidth();
    }

    public float getHeight() {
        return region.getRegionHeight();
    }

    /**
     * The centre of the pie, in region units from the bottom-left corner. The scale is applied
     * around it too.
     */
    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The swept part in degrees, 0 (the whole region is drawn) to 360 (nothing is).
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (!visible || angle >= 360) {
            return;
        }
        float w = getWidth(), h = getHeight();
        float start = START_ANGLE + Math.max(angle, 0);
        float end = START_ANGLE + 360;

        // The corners passed by the sweep, kept in sweep order, between its start and end points.
        int nbPoints = 0;
        setEdgePoint(nbPoints++, start, w, h);
        for (int i = 0; i < 4; i++) {
            float cx = (i == 1 || i == 2) ? w : 0;
            float cy = (i >= 2) ? h : 0;
            if (cx == originX && cy == originY) {
                continue;
            }
            float a = (float) Math.toDegrees(Math.atan2(cy - originY, cx - originX));
            while (a < start) {
                a += 360;
            }
            if (a < end) {
                int j = nbPoints++;
                while (j > 1 && cornerAngles[j - 1] > a) {
                    cornerAngles[j] = cornerAngles[j - 1];
                    edgeX[j] = edgeX[j - 1];
                    edgeY[j] = edgeY[j - 1];
                    j--;
                }
                cornerAngles[j] = a;
                edgeX[j] = cx;
                edgeY[j] = cy;
            }
        }
        setEdgePoint(nbPoints++, end, w, h);

        float color = batch.getPackedColor();
        int idx = 0;
        for (int i = 0; i < nbPoints - 1; i++) {
            idx = putVertex(idx, originX, originY, w, h, x, y, width, height, color);
            idx = putVertex(idx, edgeX[i], edgeY[i], w, h, x, y, width, height, color);
            idx = putVertex(idx, edgeX[i + 1], edgeY[i + 1], w, h, x, y, width, height, color);
            idx = putVertex(idx, edgeX[i + 1], edgeY[i + 1], w, h, x, y, width, height, color);
        }
        batch.draw(region.getTexture(), vertices, 0, idx);
    }

    /**
     * Where the ray from the origin at this angle (in degrees) leaves the region.
     */
    private void setEdgePoint(int index, float degrees, float w, float h) {
        float dx = (float) Math.cos(Math.toRadians(degrees)), dy = (float) Math.sin(Math.toRadians(degrees));
        float t = Float.MAX_VALUE;
        if (dx > 0.0001f) t = Math.min(t, (w - originX) / dx);
        if (dx < -0.0001f) t = Math.min(t, -originX / dx);
        if (dy > 0.0001f) t = Math.min(t, (h - originY) / dy);
        if (dy < -0.0001f) t = Math.min(t, -originY / dy);
        edgeX[index] = MathUtils.clamp(originX + dx * t, 0, w);
        edgeY[index] = MathUtils.clamp(originY + dy * t, 0, h);
    }

    /**
     * Puts a point given in region units, scaled around the origin and stretched to the drawn
     * size, with its texture coordinates.
     */
    private int putVertex(int idx, float px, float py, float w, float h, float x, float y, float width,
                          float height, float color) {
        float nx = px / w, ny = py / h;
        float ox = originX / w, oy = originY / h;
        vertices[idx++] = x + (ox + (nx - ox) * scaleX) * width;
        vertices[idx++] = y + (oy + (ny - oy) * scaleY) * height;
        vertices[idx++] = color;
        vertices[idx++] = region.getU() + nx * (region.getU2() - region.getU());
        // v grows downwards in the texture: the bottom of the region is v2, its top v.
        vertices[idx++] = region.getV2() + ny * (region.getV() - region.getV2());
        return idx;
    }
}
