/*
 * Draws a texture region as a rectangular frame whose border is erased clockwise from the top
 * centre as a timer runs, with an orange highlight sprite flickering at the moving cursor. act
 * advances the elapsed time, updatePosition turns it into a distance along the frame and recolours
 * the actor, and rebuild picks one of eighteen segment methods by that distance. Each segment
 * method transforms local points through the shared static Background helper into the vertices
 * array. copyVertices and addMidpoint then pack selected vertices as quads into drawVertices,
 * which draw hands to the batch. updateFrame refreshes the four outer corners whenever position,
 * origin, scale or rotation is set, but the other vertices only change when rebuild runs.
 */
package e.b.d.i;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Random;

/** An {@link Actor} that renders a texture in a rectangular frame. While running, a cursor travels clockwise along the
 * frame, starting at the top center, and the drawn area gets progressively cleared behind it. */
public class ArcEffect extends Actor {
    /** Shared helper that transforms local points into the actor's parent space. */
    private static Background background = new Background();
    /** Duration in seconds for the whole progress. Defaults to 5 seconds. */
    float duration = 5f;
    /** Amount of seconds already elapsed since starting the progress. */
    float elapsed = 0;
    /**
     * Gives two of the three highlight copies a fresh random extra rotation in 0..359 degrees on
     * every draw call, so the cursor glow flickers.
     */
    Random random = new Random();
    /** Indicates whether the progress is stopped or has been finished. */
    private boolean finished = true;
    /** Notified when the progress gets completed. */
    Listener listener;
    /* Textures */
    private TextureRegion region;
    /**
     * Optional sprite drawn at the cursor; when it is null the highlight sizes stay zero and draw
     * skips the highlight block entirely.
     */
    private TextureRegion highlight;
    /* Frame metrics */
    /** Width of the frame border. */
    float border;
    /**
     * Distance of the cursor path from the outer edge of the frame, derived from the constructor
     * arguments rather than stored as passed.
     */
    private float inset;
    /* Highlight metrics */
    private float highlightWidth;
    private float highlightHeight;
    /**
     * The half sizes serve twice in draw: as the offset that centres the sprite on the cursor and
     * as the origin it is scaled and rotated around.
     */
    private float halfHighlightWidth;
    private float halfHighlightHeight;
    /* Texture helpers */
    private float u1;
    /**
     * v1 is the top row and v2 the bottom row of the region in texture space: every segment maps a
     * local y to v2 - vSpan * y / height, so y = 0 gives v2 and y = height gives v1.
     */
    private float v1;
    private float u2;
    private float v2;
    private float vSpan; // precomputed value: v2 - v1
    private float uSpan; // precomputed value: u2 - u1
    private float uMid; // precomputed value: u1 + uSpan / 2
    /** Vertex data (x, y, color, u and v) of the frame corners and of the points of the current segment. */
    float vertices[];
    /** Inner width (without border). */
    float innerWidth;
    /** Inner height (without border). */
    float innerHeight;
    /** Precomputed helpers */
    private float innerHalfWidth;
    /**
     * Distance from the start of each corner stretch to its diagonal; rebuild uses it to choose
     * between a corner's start, diagonal and end methods.
     */
    private float halfBorder;
    /** Full perimeter length covered by the cursor. */
    float perimeter;
    /** Progress amount between 0 and the perimeter. */
    float position;
    /** Current position of the cursor highlight */
    private float pointX;
    /**
     * pointX and pointY hold parent-space coordinates after Background.transform, so draw places
     * the highlight with them directly without applying the actor transform again.
     */
    private float pointY;
    /**
     * Highlight rotation relative to the actor: 0 along the top edge, -90 on the right, -180 on
     * the bottom and 90 on the left, with each corner sweeping between its two edges' values.
     */
    private float angle;
    /**
     * Highlight scale factor set by updatePosition; it grows linearly with time from 0.5 at the
     * start to 1 at the end.
     */
    private float scale;
    /** Vertices (x, y, color, u and v) that are drawn. */
    private float[] drawVertices;
    /**
     * Counts floats, not vertices, filled in drawVertices; it is always a multiple of 20 because
     * segments append whole quads of four five-float vertices, which is what the batch draw call
     * consumes.
     */
    private int vertexCount;

    /** Constructs a new ArcEffect actor in the shape of a frame (rectangular ring).
     * @param border Width of the frame border */
    public ArcEffect (TextureRegion region, TextureRegion highlight, float border, float inset) {
        this.region = region;
        this.highlight = highlight;
        this.border = border;

        // Turns the argument into the cursor's distance from the outer edge: border 10 and
        // argument 4 give 3. Corner arcs then use radius border - 3 = 7 around the inner corner,
        // so they meet the straight path exactly at each edge.
        this.inset = (border - inset) / 2f;
        // Without a highlight these sizes remain zero; draw checks highlight for null before using
        // any of them.
        if (highlight != null) {
            // Absolute values keep the highlight sizes non-negative whatever the region reports.
            this.highlightWidth = Math.abs(highlight.getRegionWidth());
            this.highlightHeight = Math.abs(highlight.getRegionHeight());
            this.halfHighlightWidth = this.highlightWidth / 2;
            this.halfHighlightHeight = this.highlightHeight / 2;
        }
        // The texture bounds are copied once here, so later changes to the region do not reach
        // these cached values or the spans derived from them.
        u1 = this.region.getU();
        v1 = this.region.getV();
        u2 = this.region.getU2();
        v2 = this.region.getV2();
        vSpan = this.v2 - this.v1;
        uSpan = this.u2 - this.u1;
        uMid = this.u1 + this.uSpan / 2;
        // Slots 0 to 3 hold the outer corners written by updateFrame; slots 4 to 12 are working
        // points that each segment method overwrites before packing.
        vertices = new float[65]; // 13 vertices of 5 floats

        final int width = Math.abs(region.getRegionWidth());
        final int height = Math.abs(region.getRegionHeight());
        // The actor takes the region's pixel size, and every frame metric below derives from it;
        // resizing the actor later does not recompute innerWidth, perimeter or the other cached
        // values.
        setSize(width, height);

        // Worked example for a 100 by 60 region with border 10: innerWidth 80, innerHeight 40,
        // innerHalfWidth 40, halfBorder 5, perimeter 280. The cursor covers the top right half in
        // 0..40, corner 40..50, right edge 50..90, corner 90..100, bottom 100..180, corner
        // 180..190, left 190..230, corner 230..240 and top left half 240..280.
        innerWidth = getWidth() - border * 2;
        innerHeight = getHeight() - border * 2;
        innerHalfWidth = innerWidth / 2;
        halfBorder = this.border / 2;
        // Each corner counts as border units of travel, so its 90-degree sweep takes as long as
        // moving border units along a straight edge.
        perimeter = innerWidth * 2 + innerHeight * 2 + border * 4; // cache the perimeter of the inner rectangle
        // Room for 16 quads; each segment method writes at most three quads, twelve vertices, per
        // rebuild.
        drawVertices = new float[5 * 4 * 16]; // 5 floats (x, y, color, u and v) per vertex

        // Self rotate and scale around the center.
        setOrigin(getWidth() / 2, getHeight() / 2);
        // The effect starts stopped; start has to be called before act advances it.
        finished = true;
        // setOrigin(float, float) is not one of the overridden setters, so the corners are built
        // here with the final origin; drawVertices stays empty and vertexCount zero until rebuild
        // runs, for example through reset.
        updateFrame(); // prepare first vertices

    }

    /** Cursor exactly on the diagonal of the top left corner. */
    private void segmentTopLeftDiagonal (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // The cursor sits on the 45-degree ray from the inner top-left corner (x + border, y2 -
        // border) at radius border - inset; the local point is transformed before it is stored, so
        // pointX and pointY end in parent space.
        pointX = x + border - (border - inset) * MathUtils.cosDeg(45);
        pointY = y2 - border + (border - inset) * MathUtils.sinDeg(45);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        // Highlight rotation 45, halfway between 90 on the left edge and 0 on the top edge.
        angle = -45 + 90;
        // Vertices 4 to 7 are the inner rectangle inside the border, packed as one quad so the
        // interior stays visible.
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[4 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(x + border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        // Vertices 8 to 10 bound the still visible top border between the inner left edge and the
        // centre column.
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        background.transform(x + border, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[10 * 5 + 4] = v1;
        // Packs the inner rectangle and the top border from x + border to the centre; addMidpoint
        // then covers the triangle 7, 10, 3, the half of the corner square between the diagonal
        // and the top edge that the cursor has not swept yet.
        copyVertices(4, 5, 6, 7, 7, 8, 9, 10);
        addMidpoint(7, 10, 3);
    }

    /** Cursor in the top left corner, past the diagonal. */
    private void segmentTopLeftCornerEnd (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // The inner rectangle and top border vertices are the same as in the diagonal case; only
        // the corner triangle differs.
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[4 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + (width - border) * uSpan * invWidth;
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(x + border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        background.transform(x + border, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[10 * 5 + 4] = v1;
        // Angle through the top-left corner: the distance past the corner's start, scaled so
        // border units map to 90 degrees; here it lies between 45 and 90. With the 280 example,
        // position 238 gives (238 - 230) * 9 = 72 degrees.
        final float cornerAngle = (position - innerHalfWidth - border - innerHeight - border - innerWidth - border - innerHeight) * 90 / border;
        pointX = x + border - (border - inset) * MathUtils.cosDeg(cornerAngle);
        pointY = y2 - border + (border - inset) * MathUtils.sinDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle + 90;
        // Where the ray from the inner corner towards the cursor meets the outer top edge,
        // measured from x: border - border * tan(90 - angle). At 72 degrees with border 10 that is
        // 10 - 10 * tan(18) ≈ 6.75; at 90 it reaches border and the triangle vanishes.
        final float offset = (float)(border - border * Math.tan((90 - cornerAngle) * MathUtils.degreesToRadians));
        background.transform(x + offset, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[11 * 5] = background.x;
        vertices[11 * 5 + 1] = background.y;
        vertices[11 * 5 + 2] = packedColor;
        vertices[11 * 5 + 3] = u1 + uSpan * offset * invWidth;
        vertices[11 * 5 + 4] = v1;
        // Packs the inner rectangle and the top border to the centre, then the triangle between
        // the inner corner 7, the top of the inner left edge 10 and the ray's hit point 11.
        copyVertices(4, 5, 6, 7, 7, 8, 9, 10);
        addMidpoint(7, 10, 11);
    }

    /** Cursor on the left half of the top edge, heading to the end. */
    private void segmentTopLeftHalf (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // Distance of the cursor from the outer left edge: subtracting every earlier stretch
        // except the final corner leaves border at the start of this segment and width / 2 at the
        // perimeter. With the 280 example, position 260 gives covered 30, so the cursor is at x +
        // 30.
        final float covered = position - innerHalfWidth - border - innerHeight - border - innerWidth - border - innerHeight;
        // The cursor runs on the inset path just below the top edge, at the covered distance from
        // x.
        background.transform(x + covered, y2 - inset,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        // Highlight rotation 0 on the top edge, the same as at the start of the path.
        angle = 0;
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[4 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(x + border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        // Vertices 10 and 11 are the cursor's column on the outer and the inner side of the top
        // border.
        background.transform(x + covered, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * covered * invWidth;
        vertices[10 * 5 + 4] = v1;
        background.transform(x + covered, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[11 * 5] = background.x;
        vertices[11 * 5 + 1] = background.y;
        vertices[11 * 5 + 2] = packedColor;
        vertices[11 * 5 + 3] = u1 + uSpan * covered * invWidth;
        vertices[11 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        // Only two quads remain: the inner rectangle and the top border from the cursor to the
        // centre; the rest of the border has already been swept.
        copyVertices(4, 5, 6, 7, 11, 8, 9, 10);
    }

    /** Cursor on the right half of the top edge. */
    private void segmentTopRightHalf (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // Distances 0..innerHalfWidth map directly to x offsets from the centre, so the cursor
        // sits at centerX + position on the path inset below the top edge.
        background.transform(centerX + position, y2 - inset,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = 0;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX + position, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        // u for local x = width / 2 + position; with width 100 and position 20 that is u1 + 0.7 *
        // uSpan.
        vertices[6 * 5 + 3] = u1 + uSpan * (position * invWidth + 0.5f);
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;
        background.transform(centerX + position, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = u1 + uSpan * (position * invWidth + 0.5f);
        vertices[8 * 5 + 4] = v2;
        background.transform(centerX + position, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = u1 + uSpan * (position * invWidth + 0.5f);
        vertices[9 * 5 + 4] = v1;
        // Three quads: the whole left half (0, 7, 4, 3), the area under the top border from the
        // centre to the cursor (7, 8, 6, 5), and everything right of the cursor (8, 1, 2, 9). The
        // gap between them is the swept part of the top border.
        copyVertices(0, 7, 4, 3, 7, 8, 6, 5, 8, 1, 2, 9);
    }

    /** Cursor in the top right corner, before the diagonal. */
    private void segmentTopRightCornerStart (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // The centre column points 4, 5 and 7 are shared by every segment on the right side of the
        // frame, so the left half is always packed as the quad 0, 7, 4, 3 there.
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        // centerX + innerHalfWidth equals x2 - border, the inner right edge; its u is written as
        // an offset from the centre like the other right-half vertices.
        background.transform(centerX + innerHalfWidth, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;
        // Angle through the top-right corner, from 0 at the top edge towards 45 at the diagonal;
        // with the 280 example, position 43 gives (43 - 40) * 9 = 27 degrees.
        final float cornerAngle = (position - innerHalfWidth) * 90 / border;
        pointX = x2 - border + (border - inset) * MathUtils.sinDeg(cornerAngle);
        pointY = y2 - border + (border - inset) * MathUtils.cosDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle;
        // x of the ray's hit on the outer top edge, measured from the centre: innerHalfWidth +
        // border * tan(angle), which reaches x2 at 45 degrees. tan stays below 1 because larger
        // angles are routed to the end method.
        final float offset = innerHalfWidth + (float)Math.tan(cornerAngle * MathUtils.degreesToRadians) * border;
        background.transform(centerX + offset, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = u1 + uSpan * (offset * invWidth + 0.5f);
        vertices[8 * 5 + 4] = v1;
        // Vertex 9 is the outer right edge at the inner top level; it closes the unswept part of
        // the corner.
        background.transform(x2, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = u2;
        vertices[9 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        // Packs the left half, then 7, 1, 9, 5, the region from the centre to the outer right edge
        // below the inner top level, and finally the corner wedge 6, 9, 2, 8 beyond the cursor
        // ray.
        copyVertices(0, 7, 4, 3, 7, 1, 9, 5, 6, 9, 2, 8);
    }

    /** Cursor exactly on the diagonal of the top right corner. */
    private void segmentTopRightDiagonal (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // The cursor sits on the 45-degree ray from the inner top-right corner.
        pointX = x2 - border + (border - inset) * MathUtils.sinDeg(45);
        pointY = y2 - border + (border - inset) * MathUtils.cosDeg(45);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        // Highlight rotation -45, midway between 0 on the top edge and -90 on the right edge.
        angle = -45;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX + innerHalfWidth, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;
        // Vertex 8 is not written here; the wedge is built from 6, 9 and the outer corner 2
        // instead.
        background.transform(x2, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = u2;
        vertices[9 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        copyVertices(0, 7, 4, 3, 7, 1, 9, 5);
        // addMidpoint(6, 9, 2) draws the triangle between the inner corner, the right edge at the
        // inner top level and the outer corner: the half of the corner square below the diagonal
        // that is still visible.
        addMidpoint(6, 9, 2);
    }

    /** Cursor in the top right corner, past the diagonal. */
    private void segmentTopRightCornerEnd (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX + innerHalfWidth, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;
        // In this method the angle lies between 45 and 90.
        final float cornerAngle = (position - innerHalfWidth) * 90 / border;
        pointX = x2 - border + (border - inset) * MathUtils.sinDeg(cornerAngle);
        pointY = y2 - border + (border - inset) * MathUtils.cosDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle;
        // Height above the inner top level where the ray meets the outer right edge: border *
        // tan(90 - angle). At 72 degrees with border 10 that is about 3.25, shrinking to 0 at 90.
        final float offset = (float)(Math.tan((90 - cornerAngle) * MathUtils.degreesToRadians) * border);
        background.transform(x2, y2 - border + offset,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = u2;
        // v for local y = height - border + offset, the ray's hit point on the right edge.
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border + offset) * invHeight;
        background.transform(x2, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = u2;
        vertices[9 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        // The first two quads match the start method; the triangle 6, 9, 8 is the sliver of the
        // corner below the cursor ray.
        copyVertices(0, 7, 4, 3, 7, 1, 9, 5);
        addMidpoint(6, 9, 8);
    }

    /** Cursor on the right edge. */
    private void segmentRightEdge (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // The cursor's y falls from y2 - border at distance innerHalfWidth + border to y + border
        // at the end of the edge; with the 280 example, position 70 puts it at y2 - 30.
        background.transform(x2 - inset, y2 - (position - innerHalfWidth),
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -90;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = this.v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = this.v2 - this.vSpan * (height - border) * invHeight;
        background.transform(centerX + innerHalfWidth, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = this.u1 + this.uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[6 * 5 + 4] = this.v2 - this.vSpan * (height - border) * invHeight;

        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;

        // Vertices 8 and 9 are the cursor's row across the right border; vertex 10 is the bottom
        // of the inner right edge.
        background.transform(centerX + innerHalfWidth, y2 - (position - innerHalfWidth),
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        // v for local y = height - (position - innerHalfWidth); at position 70 with height 60 that
        // is local y 30 and v1 + vSpan / 2.
        vertices[8 * 5 + 4] = v1 + (vSpan - (height - position + innerHalfWidth) * vSpan * invHeight);

        background.transform(x2, y2 - (position - innerHalfWidth),
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = u2;
        vertices[9 * 5 + 4] = v1 + (vSpan - (height - position + innerHalfWidth) * vSpan * invHeight);

        background.transform(centerX + innerHalfWidth, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[10 * 5 + 4] = v2;
        // Packs the left half, the region left of x2 - border from the bottom up to the inner top
        // level, and the right border below the cursor (10, 1, 9, 8).
        copyVertices(0, 7, 4, 3, 7, 10, 6, 5, 10, 1, 9, 8);
    }

    /** Cursor in the bottom right corner, before the diagonal. */
    private void segmentBottomRightCornerStart (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {

        // The first four points match the right-edge case, so the left half and the area under the
        // top border are packed the same way.
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX + innerHalfWidth, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;

        // Vertex 8 is the inner bottom-right corner (x2 - border, y + border), the pivot of this
        // corner's sweep.
        background.transform(centerX + innerHalfWidth, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[8 * 5 + 4] = v2 - vSpan * border * invHeight;

        // Angle from 0 at the right edge towards 45 at the diagonal; position 93 in the 280
        // example gives (93 - 90) * 9 = 27 degrees.
        final float cornerAngle = (position - innerHalfWidth - border - innerHeight) * 90 / border;
        pointX = x2 - border + (border - inset) * MathUtils.cosDeg(cornerAngle);
        pointY = y + border - (border - inset) * MathUtils.sinDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle - 90;
        // Distance below the inner bottom level where the ray meets the outer right edge: border *
        // tan(angle).
        final float offset = (float)(Math.tan(cornerAngle * MathUtils.degreesToRadians) * border);
        background.transform(x2, y + border - offset,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = u2;
        // v for local y = border - offset.
        vertices[9 * 5 + 4] = v2 - vSpan * (border - offset) * invHeight;
        background.transform(centerX + innerHalfWidth, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[10 * 5 + 4] = v2;
        // The last quad 10, 1, 9, 8 is the part of the corner square still ahead of the cursor,
        // from the bottom edge up to the ray's hit on the right edge.
        copyVertices(0, 7, 4, 3, 7, 10, 6, 5, 10, 1, 9, 8);
    }

    /** Cursor exactly on the diagonal of the bottom right corner. */
    private void segmentBottomRightDiagonal (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        pointX = x2 - border + (border - inset) * MathUtils.cosDeg(45);
        pointY = y + border - (border - inset) * MathUtils.sinDeg(45);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        // Highlight rotation -135, midway between -90 on the right edge and -180 on the bottom
        // edge.
        angle = -135;

        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX + innerHalfWidth, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;

        background.transform(centerX + innerHalfWidth, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[8 * 5 + 4] = v2 - vSpan * border * invHeight;

        // Vertex 9 is left untouched; the remaining triangle uses 10, 1 and 8.
        background.transform(centerX + innerHalfWidth, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[10 * 5 + 4] = v2;
        copyVertices(0, 7, 4, 3, 7, 10, 6, 5);
        // addMidpoint(10, 1, 8) emits the triangle between the bottom of the inner right edge, the
        // outer bottom-right corner and the inner corner: the half of the corner square below the
        // diagonal.
        addMidpoint(10, 1, 8);
    }

    /** Cursor in the bottom right corner, past the diagonal. */
    private void segmentBottomRightCornerEnd (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = uMid;
        vertices[4 * 5 + 4] = v1;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = uMid;
        vertices[5 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX + innerHalfWidth, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = uMid;
        vertices[7 * 5 + 4] = v2;

        background.transform(centerX + innerHalfWidth, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[8 * 5 + 4] = v2 - vSpan * border * invHeight;

        final float cornerAngle = (position - innerHalfWidth - border - innerHeight) * 90 / border;
        pointX = x2 - border + (border - inset) * MathUtils.cosDeg(cornerAngle);
        pointY = y + border - (border - inset) * MathUtils.sinDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle - 90;
        // Distance right of the inner right edge where the ray meets the outer bottom edge: border
        // * tan(90 - angle), falling to 0 at 90 degrees.
        final float offset = (float)(border * Math.tan((90 - cornerAngle) * MathUtils.degreesToRadians));
        background.transform(centerX + innerHalfWidth + offset, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        // u for local x = width / 2 + innerHalfWidth + offset, which equals width - border +
        // offset.
        vertices[9 * 5 + 3] = u1 + uSpan * ((offset + innerHalfWidth) * invWidth + 0.5f);
        vertices[9 * 5 + 4] = v2;
        background.transform(centerX + innerHalfWidth, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * (innerHalfWidth * invWidth + 0.5f);
        vertices[10 * 5 + 4] = v2;
        copyVertices(0, 7, 4, 3, 7, 10, 6, 5);
        // Triangle 10, 9, 8: the remaining sliver between the bottom of the inner right edge, the
        // ray's hit and the inner corner.
        addMidpoint(10, 9, 8);
    }


    /**
     * Overwrites drawVertices from the start, so it must be the first packing call of a segment;
     * addMidpoint only appends after it. Callers pass indexes in groups of four, each group one
     * quad in corner order around the quad.
     */
    private void copyVertices (int... indexes) {
        // float components per vertex: 2 coordinate components + 1 packed color + 2 texture coordinates
        final int FLOAT_GROUP_SIZE = 5;
        int sourceIndex;
        // Resetting to zero discards the quads of the previous rebuild.
        vertexCount = 0;
        for (int index : indexes) {
            sourceIndex = index * FLOAT_GROUP_SIZE;
            // Each vertex is copied as its five floats x, y, color, u and v; indexes must stay
            // within the 13 slots of vertices.
            System.arraycopy(vertices, sourceIndex, drawVertices, vertexCount, FLOAT_GROUP_SIZE);
            vertexCount += FLOAT_GROUP_SIZE;
        }
    }


    /** Appends the first two vertices, the midpoint between the second and the third one, and the third vertex. */
    private void addMidpoint (int vertexIndex1, int vertexIndex2, int vertexIndexMid) {
        // float components per vertex: 2 coordinate components + 1 packed color + 2 texture coordinates
        final int FLOAT_GROUP_SIZE = 5;
        // Emits the triangle vertexIndex1, vertexIndex2, vertexIndexMid as a quad: the fourth
        // corner lies on the midpoint of the edge from the second to the third vertex, so the quad
        // covers exactly the triangle. It appends at vertexCount and therefore has to follow
        // copyVertices.
        int sourceIndex1 = vertexIndex1 * FLOAT_GROUP_SIZE;
        int sourceIndex2 = vertexIndex2 * FLOAT_GROUP_SIZE;
        int sourceIndexMid = vertexIndexMid * FLOAT_GROUP_SIZE;
        System.arraycopy(vertices, sourceIndex1, drawVertices, vertexCount, FLOAT_GROUP_SIZE);
        vertexCount += FLOAT_GROUP_SIZE;
        System.arraycopy(vertices, sourceIndex2, drawVertices, vertexCount, FLOAT_GROUP_SIZE);
        vertexCount += FLOAT_GROUP_SIZE;
        // All five components are averaged: x values 40 and 50 give 45. For the packed colour this
        // reproduces the value, because both vertices carry the same packedColor.
        drawVertices[vertexCount] = (vertices[sourceIndex2] + vertices[sourceIndexMid]) / 2;
        drawVertices[vertexCount + 1] = (vertices[sourceIndex2 + 1] + vertices[sourceIndexMid + 1]) / 2;
        drawVertices[vertexCount + 2] = (vertices[sourceIndex2 + 2] + vertices[sourceIndexMid + 2]) / 2;
        drawVertices[vertexCount + 3] = (vertices[sourceIndex2 + 3] + vertices[sourceIndexMid + 3]) / 2;
        drawVertices[vertexCount + 4] = (vertices[sourceIndex2 + 4] + vertices[sourceIndexMid + 4]) / 2;
        vertexCount += FLOAT_GROUP_SIZE;
        System.arraycopy(vertices, sourceIndexMid, drawVertices, vertexCount, FLOAT_GROUP_SIZE);
        vertexCount += FLOAT_GROUP_SIZE;
    }

    /** Updates the current progress position, highlight scale and color; notifies the listener once the perimeter is reached. */
    private void updatePosition (float newPosition) {
        // Once the computed distance reaches the perimeter, elapsed is pinned to duration, the
        // effect stops and the listener is told, before newPosition is cut back to the perimeter.
        if (newPosition >= perimeter) {
            elapsed = duration;
            finished = true;
            // Trigger completion event
            if (listener != null) {
                // Runs before position is assigned below, so a position set from within onFinished
                // is replaced by the perimeter when this call resumes.
                listener.onFinished();
            }
            newPosition = perimeter;
        }
        // Highlight scale grows linearly with time: 0.5 at elapsed 0, 0.75 at half the duration, 1
        // at the end.
        scale = elapsed * 0.5f / duration + 0.5f;

        // Actor colour, carried into every frame vertex by rebuild. First half: red climbs from
        // 83/255 to 1, green falls from 1 to 212/255; a quarter through, red is (86 + 83) / 255 ≈
        // 0.66 and green 233.5 / 255. Second half: red stays 1, green falls from 85/255 to 0. The
        // half test uses the distance while the formulas use elapsed / duration; from act both
        // fractions are equal.
        if (newPosition < perimeter / 2) {
            getColor().r = ((elapsed / duration) * 344 + 83) / 255;
            getColor().g = (255 - elapsed * 86 / duration) / 255;
        } else {
            getColor().r = 1;
            getColor().g = (170 - elapsed * 170 / duration) / 255;
        }

        // Blue is fixed; alpha is left as the actor has it.
        getColor().b = 20 / 255f;
        position = newPosition;
        // After completion elapsed equals duration exactly because of the clamp above, so the
        // rebuild is skipped; draw returns early at that position anyway.
        if (elapsed == duration) {
            return;
        }
        // Recomputes drawVertices for the new distance using the colour just set.
        rebuild();
    }

    /** Called when the frame position, origin, scale or rotation changes; updates the four outer corner vertices. */
    private void updateFrame () {
        // Only vertices 0 to 3 are touched here; the segment vertices and drawVertices keep their
        // old transform until rebuild runs, which act does every frame while the effect is
        // running.
        float x = getX();
        float y = getY();
        final float width = getWidth();
        final float height = getHeight();

        final float packedColor = getColor().toFloatBits();
        // The origin is turned into parent coordinates by adding the actor position, the same
        // pivot rebuild uses.
        final float originX = getOriginX() + x;
        final float originY = getOriginY() + y;
        final float scaleX = getScaleX();
        final float scaleY = getScaleY();
        final float rotation = getRotation();
        final float x2 = x + width;
        final float y2 = y + height;
        background.transform(x, y,
                originX, originY, scaleX, scaleY, rotation);
        // Corner slots: 0 bottom-left, 1 bottom-right, 2 top-right, 3 top-left, with v2 on the
        // bottom row and v1 on the top row, matching the vertical mapping of the segment methods.
        vertices[0] = background.x;
        vertices[0 + 1] = background.y;
        vertices[0 + 2] = packedColor;
        vertices[0 + 3] = u1;
        vertices[0 + 4] = v2;
        background.transform(x2, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5] = background.x;
        vertices[5 + 1] = background.y;
        vertices[5 + 2] = packedColor;
        vertices[5 + 3] = u2;
        vertices[5 + 4] = v2;
        background.transform(x2, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[2 * 5] = background.x;
        vertices[2 * 5 + 1] = background.y;
        vertices[2 * 5 + 2] = packedColor;
        vertices[2 * 5 + 3] = u2;
        vertices[2 * 5 + 4] = v1;
        background.transform(x, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[3 * 5] = background.x;
        vertices[3 * 5 + 1] = background.y;
        vertices[3 * 5 + 2] = packedColor;
        vertices[3 * 5 + 3] = u1;
        vertices[3 * 5 + 4] = v1;
    }

    /** Cursor at the start; the whole frame is drawn. */
    private void segmentStart (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // Only distance 0 lands here: one quad of the four outer corners draws the whole region,
        // and the cursor is placed at the top centre on the inset path.
        copyVertices(0, 1, 2, 3);
        background.transform(centerX, y2 - inset,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = 0;
    }

    /** Cursor on the bottom edge. */
    private void segmentBottomEdge (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // The cursor moves leftwards from x2 - border to x + border on a path inset above the
        // bottom edge; with the 280 example, position 140 puts it at x2 - 50.
        background.transform(x2 - (position - innerHalfWidth - border - innerHeight), inset + y,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -180;
        // Vertex 5 is the inner bottom-right corner and vertex 6 the outer left edge at the inner
        // bottom level.
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1;
        vertices[6 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        // Vertex 10 splits the remaining area at the centre column just above the bottom border.
        background.transform(centerX, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = uMid;
        vertices[10 * 5 + 4] = v2 - vSpan * border * invHeight;
        // The same distance from x2 as the cursor's: border at the start of this edge and width -
        // border at its end.
        final float covered = position - innerHalfWidth - border - innerHeight;
        background.transform(x2 - covered, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[11 * 5] = background.x;
        vertices[11 * 5 + 1] = background.y;
        vertices[11 * 5 + 2] = packedColor;
        vertices[11 * 5 + 3] = u2 - uSpan * covered * invWidth;
        vertices[11 * 5 + 4] = v2;
        background.transform(x2 - covered, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[12 * 5] = background.x;
        vertices[12 * 5 + 1] = background.y;
        vertices[12 * 5 + 2] = packedColor;
        vertices[12 * 5 + 3] = u2 - uSpan * covered * invWidth;
        vertices[12 * 5 + 4] = v2 - vSpan * border * invHeight;
        // Quads: the bottom border left of the cursor (0, 11, 12, 6), the right half of the
        // interior between the bottom and top borders (10, 5, 7, 8), and the left half above the
        // bottom border up to the top edge (6, 10, 9, 3).
        copyVertices(0, 11, 12, 6, 10, 5, 7, 8, 6, 10, 9, 3);
    }

    /** Cursor in the bottom left corner, before the diagonal. */
    private void segmentBottomLeftCornerStart (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // Vertices 5 to 10 repeat the bottom-edge layout so that the same three quads can be
        // packed.
        background.transform(x2 - border, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[4 * 5 + 4] = v1;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1;
        vertices[6 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        background.transform(centerX, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = uMid;
        vertices[10 * 5 + 4] = v2 - vSpan * border * invHeight;
        // Angle from 0 at the bottom edge towards 45 at the diagonal; position 183 in the 280
        // example gives (183 - 180) * 9 = 27 degrees.
        final float cornerAngle = (position - innerHalfWidth - border - innerHeight - border - innerWidth) * 90 / border;
        pointX = x + border - (border - inset) * MathUtils.sinDeg(cornerAngle);
        pointY = y + border - (border - inset) * MathUtils.cosDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle - 180;
        // x of the ray's hit on the outer bottom edge, measured from x: border - border *
        // tan(angle); at 27 degrees with border 10 that is about 4.9.
        final float offset = border - (float)(border * Math.tan(cornerAngle * MathUtils.degreesToRadians));
        background.transform(x + offset, y,
                originX, originY, scaleX, scaleY, rotation);
        vertices[11 * 5] = background.x;
        vertices[11 * 5 + 1] = background.y;
        vertices[11 * 5 + 2] = packedColor;
        vertices[11 * 5 + 3] = u1 + uSpan * offset * invWidth;
        vertices[11 * 5 + 4] = v2;
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[12 * 5] = background.x;
        vertices[12 * 5 + 1] = background.y;
        vertices[12 * 5 + 2] = packedColor;
        vertices[12 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[12 * 5 + 4] = v2 - vSpan * border * invHeight;
        // Same packing as segmentBottomEdge, but the first quad 0, 11, 12, 6 is now the corner
        // wedge from the outer corner past the ray's hit to the inner corner 12.
        copyVertices(0, 11, 12, 6, 10, 5, 7, 8, 6, 10, 9, 3);
    }

    /** Cursor exactly on the diagonal of the bottom left corner. */
    private void segmentBottomLeftDiagonal (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        pointX = x + border - (border - inset) * MathUtils.sinDeg(45);
        pointY = y + border - (border - inset) * MathUtils.cosDeg(45);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        // Highlight rotation -225, midway between -180 on the bottom edge and -270, the same
        // direction as the 90 used on the left edge.
        angle = -45 - 180;
        background.transform(x2 - border, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[4 * 5 + 4] = v1;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1;
        vertices[6 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        background.transform(centerX, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = uMid;
        vertices[10 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[12 * 5] = background.x;
        vertices[12 * 5 + 1] = background.y;
        vertices[12 * 5 + 2] = packedColor;
        vertices[12 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[12 * 5 + 4] = v2 - vSpan * border * invHeight;
        // Packs the right half of the interior and the left half above the bottom border;
        // addMidpoint(12, 6, 0) adds the corner triangle between the inner corner, the left edge
        // at the inner bottom level and the outer corner.
        copyVertices(10, 5, 7, 8, 6, 10, 9, 3);
        addMidpoint(12, 6, 0);
    }

    /** Cursor in the bottom left corner, past the diagonal. */
    private void segmentBottomLeftCornerEnd (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        background.transform(x2 - border, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[4 * 5 + 4] = v1;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1;
        vertices[6 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        background.transform(centerX, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = uMid;
        vertices[10 * 5 + 4] = v2 - vSpan * border * invHeight;
        final float cornerAngle = (position - innerHalfWidth - border - innerHeight - border - innerWidth) * 90 / border;
        pointX = x + border - (border - inset) * MathUtils.sinDeg(cornerAngle);
        pointY = y + border - (border - inset) * MathUtils.cosDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle - 180;
        // y of the ray's hit on the outer left edge, measured from y: border - border * tan(90 -
        // angle), reaching border at 90 degrees, where the triangle collapses.
        final float offset = (float)(border - border * Math.tan((90 - cornerAngle) * MathUtils.degreesToRadians));
        background.transform(x, y + offset,
                originX, originY, scaleX, scaleY, rotation);
        vertices[11 * 5] = background.x;
        vertices[11 * 5 + 1] = background.y;
        vertices[11 * 5 + 2] = packedColor;
        vertices[11 * 5 + 3] = u1;
        // v for local y = offset.
        vertices[11 * 5 + 4] = v2 - vSpan * offset * invHeight;
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[12 * 5] = background.x;
        vertices[12 * 5 + 1] = background.y;
        vertices[12 * 5 + 2] = packedColor;
        vertices[12 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[12 * 5 + 4] = v2 - vSpan * border * invHeight;
        copyVertices(10, 5, 7, 8, 6, 10, 9, 3);
        // Triangle 12, 6, 11: the part of the corner between the inner corner, the left edge at
        // the inner bottom level and the ray's hit.
        addMidpoint(12, 6, 11);
    }

    /** Cursor on the left edge. */
    private void segmentLeftEdge (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        // Height of the cursor above y, from border at the start of this edge to height - border
        // at its end; position 210 in the 280 example gives 30.
        final float covered = position - innerHalfWidth - border - innerHeight - border - innerWidth;
        background.transform(x + inset, y + covered,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        // Highlight rotation 90 on the left edge, where the cursor moves upwards.
        angle = 90;
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[4 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + (width - border) * uSpan * invWidth;
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(x + border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        // Vertex 10 is the outer left edge at the inner top level, where the remaining left border
        // ends.
        background.transform(x, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1;
        vertices[10 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(x, y + covered,
                originX, originY, scaleX, scaleY, rotation);
        vertices[11 * 5] = background.x;
        vertices[11 * 5 + 1] = background.y;
        vertices[11 * 5 + 2] = packedColor;
        vertices[11 * 5 + 3] = u1;
        vertices[11 * 5 + 4] = v2 - vSpan * covered * invHeight;
        background.transform(x + border, y + covered,
                originX, originY, scaleX, scaleY, rotation);
        vertices[12 * 5] = background.x;
        vertices[12 * 5 + 1] = background.y;
        vertices[12 * 5 + 2] = packedColor;
        vertices[12 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[12 * 5 + 4] = v2 - vSpan * covered * invHeight;
        // Quads: the left border from the cursor up to the inner top level (11, 12, 7, 10), the
        // inner rectangle, and the top-left corner together with the top border up to the centre
        // (10, 8, 9, 3).
        copyVertices(11, 12, 7, 10, 4, 5, 6, 7, 10, 8, 9, 3);
    }

    /** Cursor in the top left corner, before the diagonal. */
    private void segmentTopLeftCornerStart (final float x, final float y, final float width, final float height, final float packedColor,
            final float originX, final float originY, final float scaleX, final float scaleY, final float rotation,
            final float x2, final float y2, final float centerX, final float invWidth, final float invHeight) {
        background.transform(x + border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[4 * 5] = background.x;
        vertices[4 * 5 + 1] = background.y;
        vertices[4 * 5 + 2] = packedColor;
        vertices[4 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[4 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y + border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[5 * 5] = background.x;
        vertices[5 * 5 + 1] = background.y;
        vertices[5 * 5 + 2] = packedColor;
        vertices[5 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[5 * 5 + 4] = v2 - vSpan * border * invHeight;
        background.transform(x2 - border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[6 * 5] = background.x;
        vertices[6 * 5 + 1] = background.y;
        vertices[6 * 5 + 2] = packedColor;
        vertices[6 * 5 + 3] = u1 + uSpan * (width - border) * invWidth;
        vertices[6 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(x + border, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[7 * 5] = background.x;
        vertices[7 * 5 + 1] = background.y;
        vertices[7 * 5 + 2] = packedColor;
        vertices[7 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[7 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2 - border,
                originX, originY, scaleX, scaleY, rotation);
        vertices[8 * 5] = background.x;
        vertices[8 * 5 + 1] = background.y;
        vertices[8 * 5 + 2] = packedColor;
        vertices[8 * 5 + 3] = uMid;
        vertices[8 * 5 + 4] = v2 - vSpan * (height - border) * invHeight;
        background.transform(centerX, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[9 * 5] = background.x;
        vertices[9 * 5 + 1] = background.y;
        vertices[9 * 5 + 2] = packedColor;
        vertices[9 * 5 + 3] = uMid;
        vertices[9 * 5 + 4] = v1;
        background.transform(x + border, y2,
                originX, originY, scaleX, scaleY, rotation);
        vertices[10 * 5] = background.x;
        vertices[10 * 5 + 1] = background.y;
        vertices[10 * 5 + 2] = packedColor;
        vertices[10 * 5 + 3] = u1 + uSpan * border * invWidth;
        vertices[10 * 5 + 4] = v1;
        // Angle from 0 at the left edge towards 45 at the diagonal, computed with the same formula
        // as the end method.
        final float cornerAngle = (position - innerHalfWidth - border - innerHeight - border - innerWidth - border - innerHeight) * 90 / border;
        pointX = x + border - (border - inset) * MathUtils.cosDeg(cornerAngle);
        pointY = y2 - border + (border - inset) * MathUtils.sinDeg(cornerAngle);
        background.transform(pointX, pointY,
                originX, originY, scaleX, scaleY, rotation);
        pointX = background.x;
        pointY = background.y;
        angle = -cornerAngle + 90;
        // y of the ray's hit on the outer left edge, measured from y: the inner top level height -
        // border plus border * tan(angle).
        final float offset = (float)(border * Math.tan(cornerAngle * MathUtils.degreesToRadians) + border + innerHeight);
        background.transform(x, y + offset,
                originX, originY, scaleX, scaleY, rotation);
        vertices[11 * 5] = background.x;
        vertices[11 * 5 + 1] = background.y;
        vertices[11 * 5 + 2] = packedColor;
        vertices[11 * 5 + 3] = u1;
        vertices[11 * 5 + 4] = v2 - vSpan * offset * invHeight;
        // Packs the inner rectangle, the top border from x + border to the centre, then the corner
        // wedge 7, 10, 3, 11 from the top of the inner left edge round the outer corner down to
        // the ray's hit.
        copyVertices(4, 5, 6, 7, 7, 8, 9, 10, 7, 10, 3, 11);
    }

    /** Rebuilds the arc progress, internally calling its correct segment method. */
    public void rebuild () {
        // Works from the current actor position, size, origin, scale, rotation and distance; it
        // rewrites the working vertices and drawVertices but leaves the corner positions to
        // updateFrame.
        float x = getX();
        float y = getY();
        final float width = getWidth();
        final float height = getHeight();

        final float packedColor = getColor().toFloatBits();
        // The corner slots get the current colour here because updateFrame only runs when the
        // transform changes.
        vertices[3 * 5 + 2] = packedColor;
        vertices[2 * 5 + 2] = packedColor;
        vertices[5 + 2] = packedColor;
        vertices[0 + 2] = packedColor;
        // Same pivot in parent coordinates as updateFrame.
        final float originX = getX() + getOriginX();
        final float originY = getY() + getOriginY();
        // Global transform
        final float scaleX = getScaleX();
        final float scaleY = getScaleY();
        final float rotation = getRotation();
        final float x2 = x + width;
        final float y2 = y + height;
        // Top-centre column where the path starts; the right half of the frame is described as
        // offsets from it.
        final float centerX = x + width / 2;
        // Texture coordinate helpers
        final float invWidth = 1 / width;
        final float invHeight = 1 / height;
        // The chain follows the path in travel order, splitting each corner at halfBorder into a
        // start method, an exact-equality diagonal method and an end method. Neighbouring bounds
        // meet at single values: innerHalfWidth belongs to the top-right half, innerHalfWidth +
        // border to the right edge. A distance of perimeter or more matches no branch and leaves
        // drawVertices unchanged.
        if (position == 0) {
            segmentStart(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > 0 && position <= innerHalfWidth) {
            segmentTopRightHalf(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2, y2,
                    centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth && position < innerHalfWidth + halfBorder) {
            segmentTopRightCornerStart(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position == innerHalfWidth + halfBorder) {
            // Only an exactly equal distance lands here; a neighbouring value reaches the start or
            // end method, whose wedge at 45 degrees is the same triangle.
            segmentTopRightDiagonal(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth + halfBorder && position < innerHalfWidth + border) {

            segmentTopRightCornerEnd(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position >= innerHalfWidth + border && position <= innerHalfWidth + border + innerHeight) {

            segmentRightEdge(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth + border + innerHeight && position < innerHalfWidth + border + innerHeight + halfBorder) {

            segmentBottomRightCornerStart(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position == innerHalfWidth + border + innerHeight + halfBorder) {
            segmentBottomRightDiagonal(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth + border + innerHeight + halfBorder && position < innerHalfWidth + border + innerHeight + border) {

            segmentBottomRightCornerEnd(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position >= innerHalfWidth + border + innerHeight + border && position <= innerHalfWidth + border + innerHeight + border + innerWidth) {

            segmentBottomEdge(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth + border + innerHeight + border + innerWidth && position < innerHalfWidth + border + innerHeight + border + innerWidth + halfBorder) {

            segmentBottomLeftCornerStart(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position == innerHalfWidth + border + innerHeight + border + innerWidth + halfBorder) {

            segmentBottomLeftDiagonal(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth + border + innerHeight + border + innerWidth + halfBorder && position < innerHalfWidth + border + innerHeight + border + innerWidth + border) {

            segmentBottomLeftCornerEnd(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position >= innerHalfWidth + border + innerHeight + border + innerWidth + border
                && position <= innerHalfWidth + border + innerHeight + border + innerWidth + border + innerHeight) {
            segmentLeftEdge(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth + border + innerHeight + border + innerWidth + border + innerHeight
                && position < innerHalfWidth + border + innerHeight + border + innerWidth + border + innerHeight + halfBorder) {
            segmentTopLeftCornerStart(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position == innerHalfWidth + border + innerHeight + border + innerWidth + border + innerHeight + halfBorder) {
            segmentTopLeftDiagonal(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position > innerHalfWidth + border + innerHeight + border + innerWidth + border + innerHeight + halfBorder
                && position < innerHalfWidth + border + innerHeight + border + innerWidth + border + innerHeight + border) {

            segmentTopLeftCornerEnd(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);
        } else if (position >= innerHalfWidth + border + innerHeight + border + innerWidth + border + innerHeight + border
                && position < innerWidth + border + innerHeight + border + innerWidth + border + innerHeight + border) {

            // remaining portion of the top edge

            segmentTopLeftHalf(x, y, width, height, packedColor, originX, originY, scaleX, scaleY, rotation, x2,
                    y2, centerX, invWidth, invHeight);

        }


    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#act(float) */
    @Override
    public void act (float delta) {
        // Actions run first through super.act; then, while running, elapsed grows by delta and
        // maps linearly onto the path. With duration 5 and perimeter 280, one second in gives
        // distance 56, on the right edge.
        super.act(delta);
        if (!finished) {
            elapsed += delta;
            updatePosition(elapsed * perimeter / duration);
        }
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#draw(com.badlogic.gdx.graphics.g2d.Batch, float) */
    @Override
    public void draw (Batch batch, float parentAlpha) {
        // Nothing is drawn once the cursor has reached the end, which is the state after
        // completion until reset.
        if (position >= perimeter) {
            return;
        }
        // Draws the packed quads with the region's texture; the batch reads vertexCount floats as
        // whole quads of four five-float vertices, each tinted by its packed colour.
        batch.draw(region.getTexture(), drawVertices, 0, vertexCount);
        // Draw the highlight at the cursor position
        if (highlight != null) {
            // The batch colour is saved and restored so the orange tint for the highlight does not
            // carry over into later draws.
            float color = batch.getPackedColor();
            batch.setColor(1f, 86 / 255f, 0, 1);
            // The first copy follows the path direction; the sprite is centred on the cursor and
            // rotated about its centre, with the actor's own scale and rotation added to scale and
            // angle.
            batch.draw(highlight, pointX - halfHighlightWidth, pointY - halfHighlightHeight, halfHighlightWidth,
                    halfHighlightHeight, highlightWidth, highlightHeight, getScaleX() * scale, getScaleY() * scale,
                    getRotation() + angle);

            // Two further copies each get a random extra rotation every frame, which makes the
            // glow flicker.
            batch.draw(highlight, pointX - halfHighlightWidth, pointY - halfHighlightHeight, halfHighlightWidth,
                    halfHighlightHeight, highlightWidth, highlightHeight, getScaleX() * scale, getScaleY() * scale,
                    random.nextInt(360) + (angle + getRotation()));

            batch.draw(highlight, pointX - halfHighlightWidth, pointY - halfHighlightHeight, halfHighlightWidth,
                    halfHighlightHeight, highlightWidth, highlightHeight, getScaleX() * scale, getScaleY() * scale,
                    random.nextInt(360) + (angle + getRotation()));
            batch.setPackedColor(color);
        }
    }

    // === Getters and Setters ================================================

    /** Sets the display duration for the whole progress, by default 5 seconds. */
    public void setDuration (float seconds) {
        // Must be positive, since act and updatePosition divide by it. The distance is recomputed
        // from elapsed on each act, so changing it while running moves the cursor on the next
        // frame.
        this.duration = seconds;
    }

    // === Design methods =====================================================

    /** Sets the object which will be notified when the progress gets completed.
     * @see ArcEffect.Listener#onFinished() */
    public void setListener (Listener listener) {
        // Only one listener is kept; setting another replaces it, and null disables the
        // notification.
        this.listener = listener;
    }

    /** Resumes the timer and the progress. */
    public void start () {
        // Only clears the stopped flag. After completion elapsed still equals duration, so without
        // reset the next act finishes again at once and notifies the listener once more.
        this.finished = false;
    }

    /** Restores the initial position and stops the timer. */
    public void reset () {
        // Elapsed is cleared before updatePosition so the colour and highlight scale return to
        // their start values and the rebuild at distance 0 selects segmentStart. The flag is set
        // afterwards, so reset also stops a running effect.
        elapsed = 0f;
        updatePosition(0);
        this.finished = true;
    }

    /** Stops the timer, preserving its position. */
    public void stop () {
        // Keeps elapsed and position, so a later start resumes from the same point.
        this.finished = true;
    }

    // === Overridden frame methods that refresh the frame vertices ===========

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setOriginX(float) */
    @Override
    public void setOriginX (float originX) {
        super.setOriginX(originX);
        // Moves the pivot used by Background.transform; only the four outer corners follow at
        // once, the rest of the frame at the next rebuild, which happens on each act while running
        // or on a direct call.
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setOriginY(float) */
    @Override
    public void setOriginY (float originY) {
        super.setOriginY(originY);
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setPosition(float, float) */
    @Override
    public void setPosition (float x, float y) {
        super.setPosition(x, y);
        // Every point is computed from getX and getY, so the segment vertices follow the new
        // position at the next rebuild.
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setRotation(float) */
    @Override
    public void setRotation (float degrees) {
        super.setRotation(degrees);
        // Background.transform applies the rotation around the origin to every vertex and to the
        // cursor; draw also adds getRotation to the highlight's own angle.
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setScale(float) */
    @Override
    public void setScale (float scaleXY) {
        super.setScale(scaleXY);
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setScale(float, float) */
    @Override
    public void setScale (float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setScaleX(float) */
    @Override
    public void setScaleX (float scaleX) {
        super.setScaleX(scaleX);
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setScaleY(float) */
    @Override
    public void setScaleY (float scaleY) {
        super.setScaleY(scaleY);
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setX(float) */
    @Override
    public void setX (float x) {
        super.setX(x);
        updateFrame();
    }

    /** (non-Javadoc)
     * @see com.badlogic.gdx.scenes.scene2d.Actor#setY(float) */
    @Override
    public void setY (float y) {
        super.setY(y);
        updateFrame();
    }

    /** Notified when the progress gets completed, i.e. when its display duration elapses. */
    public interface Listener {
        /** Triggered when the cursor reaches the full perimeter and the status is changed to finished. */
        void onFinished ();
    }

    /** Transforms local x,y coordinates by the actor's origin, scale and rotation. */
    protected static class Background {
        /**
         * Output of the last transform call; the single static instance is shared by every
         * ArcEffect, so callers read x and y before the next call.
         */
        float x, y;

        /** Stores the transformed point in {@link #x} and {@link #y}. */
        public void transform (float localX, float localY, float originX, float originY, float scaleX, float scaleY, float rotation) {
            // Offset of the point from the pivot; it is scaled, rotated and moved back, so the
            // pivot itself always maps to itself.
            float offsetX = -(originX - localX);
            float offsetY = -(originY - localY);
            // The checks only skip work: scale 1 or rotation 0 give the same result either way.
            if (scaleX != 1f || scaleY != 1f) {
                offsetX *= scaleX;
                offsetY *= scaleY;
            }
            // Apply rotation
            if (rotation != 0) {
                final float cos = MathUtils.cosDeg(rotation);
                final float sin = MathUtils.sinDeg(rotation);
                // Counter-clockwise rotation by the given degrees: an offset of (10, 0) rotated by
                // 90 becomes (0, 10).
                x = cos * offsetX - sin * offsetY;
                y = sin * offsetX + cos * offsetY;
            } else {
                x = offsetX;
                y = offsetY;
            }
            // Adds the pivot back, giving parent coordinates because originX and originY already
            // include the actor position.
            x += originX;
            y += originY;
        }
    }
}
