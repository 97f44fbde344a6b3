/*
 * Draws one of ten outline pictures whose parts a child taps to fill with the selected color, with
 * undo and reset. buildTemplate lays every part out in fractions of a padded box and turns them
 * into pixel paths through toViewX and toViewY. Fillable parts are stored as Shape entries and
 * outline-only strokes as Painter details; the layout is built in the constructor, again on each
 * size change and on each template switch. onTouchEvent hit-tests a finger lift against each
 * shape's Region, recolors the topmost hit and pushes the old color onto history, which undo pops.
 * onDraw fills and strokes the shapes in list order, then draws the details over them.
 */
package com.torririx.earlyeducationkindergarden.customerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColoringCanvasView extends View {
    /**
     * Selects which build method buildTemplate runs; BUTTERFLY is also the fallback for any value
     * without its own case.
     */
    public enum Template {
        BUTTERFLY,
        APPLE,
        FISH,
        HOUSE,
        HEART,
        BALLOON,
        SUN,
        SNAIL,
        STAR,
        CAR
    }

    /**
     * Dark 7 px outline drawn around every shape after its fill.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by all shapes; onDraw sets its color to each shape's current color just before
     * filling that shape.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thinner 4 px stroke handed to every Painter; CirclePainter copies it rather than changing
     * its style.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Padded drawing box in pixels that toViewX and toViewY map 0..1 ratios into; buildTemplate
     * sets it before any build method runs.
     */
    private final RectF bounds = new RectF();
    /**
     * Fillable parts in draw order: later entries are painted over earlier ones and are hit-tested
     * first.
     */
    private final List<Shape> shapes = new ArrayList<>();
    /**
     * Outline-only strokes, drawn after all shapes so they stay visible over fills; they never
     * take taps.
     */
    private final List<Painter> details = new ArrayList<>();
    /**
     * Undo stack of ColorChange entries, newest last. Entries point at Shape objects in the
     * current list, so it is cleared whenever the template is rebuilt.
     */
    private final List<ColorChange> history = new ArrayList<>();

    private Template template = Template.BUTTERFLY;
    /**
     * Color given to the next tapped shape; changing it does not recolor shapes already filled.
     */
    private int selectedColor = Color.parseColor("#FF5B5B");

    public ColoringCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(7f);
        strokePaint.setColor(Color.parseColor("#2E3A59"));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint.setStyle(Paint.Style.FILL);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        linePaint.setColor(Color.parseColor("#2E3A59"));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Runs before layout, while getWidth and getHeight are still zero, so shapes use the 1000
        // px fallback box until onSizeChanged rebuilds them at the real size.
        buildTemplate();
    }

    public void setTemplate(Template newTemplate) {
        // Picking the current template again returns early, keeping colors and undo history.
        if (template == newTemplate) {
            return;
        }
        template = newTemplate;
        history.clear();
        buildTemplate();
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void resetColors() {
        // Clearing history first means undo cannot bring back colors from before the reset.
        history.clear();
        for (Shape shape : shapes) {
            // Restores each part to its template color, which is white for most parts but cream
            // for the house chimney.
            shape.color = shape.defaultColor;
        }
        invalidate();
    }

    public boolean undo() {
        if (history.isEmpty()) {
            return false;
        }
        // Pops the newest change and puts back the color that shape had before it; returns false
        // above when nothing is left.
        ColorChange change = history.remove(history.size() - 1);
        change.shape.color = change.previousColor;
        invalidate();
        return true;
    }

    public Bitmap toBitmap() {
        // Needs a laid-out view, since Bitmap.createBitmap rejects a zero width or height; draw
        // runs the normal view drawing, including onDraw, into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public Template getTemplate() {
        return template;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the width at a fixed aspect ratio.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 1000 px width asks for 720 px of height; resolveSize then gives way to an
        // exact or smaller at-most height from the parent.
        int height = (int) (width * 0.72f);
        int resolvedHeight = View.resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), resolvedHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding rescales every path and region to the new bounds; the old shapes are dropped,
        // so colors return to defaults and their history goes too.
        history.clear();
        buildTemplate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event other than a finger lift is consumed so the view keeps receiving the
        // gesture; a view that does not consume ACTION_DOWN gets no ACTION_UP.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Truncated to whole pixels because Region.contains takes ints.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Topmost shape under the finger gets the selected color.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape shape = shapes.get(i);
            if (shape.region != null && shape.region.contains(x, y)) {
                // Tapping with the color a shape already has adds no history entry, so undo never
                // replays a no-op change.
                if (shape.color != selectedColor) {
                    history.add(new ColorChange(shape, shape.color, selectedColor));
                    shape.color = selectedColor;
                    invalidate();
                }
                // Stops at the first hit whether or not its color changed, so a part lying under
                // it is never recolored.
                break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        for (Shape shape : shapes) {
            // Each shape is filled and then outlined before the next, so a later shape's fill
            // covers earlier outlines where they overlap.
            fillPaint.setColor(shape.color);
            canvas.drawPath(shape.path, fillPaint);
            canvas.drawPath(shape.path, strokePaint);
        }
        for (Painter painter : details) {
            painter.draw2(canvas, linePaint);
        }
    }

    private void buildTemplate() {
        shapes.clear();
        details.clear();

        // Before layout the size is zero, so a 1000 x 1000 fallback gives the paths a usable size
        // until onSizeChanged rebuilds them.
        float viewWidth = getWidth() > 0 ? getWidth() : 1000f;
        float viewHeight = getHeight() > 0 ? getHeight() : 1000f;
        // Padding is 8% of the shorter side on all four edges; e.g. 1000 x 720 gives 57.6 px and
        // bounds of 57.6..942.4 by 57.6..662.4.
        float padding = Math.min(viewWidth, viewHeight) * 0.08f;
        bounds.set(padding, padding, viewWidth - padding, viewHeight - padding);

        switch (template) {
            case APPLE:
                buildApple();
                break;
            case FISH:
                buildFish();
                break;
            case HOUSE:
                buildHouse();
                break;
            case HEART:
                buildHeart();
                break;
            case BALLOON:
                buildBalloon();
                break;
            case SUN:
                buildSun();
                break;
            case SNAIL:
                buildSnail();
                break;
            case STAR:
                buildStar();
                break;
            case CAR:
                buildCar();
                break;
            case BUTTERFLY:
            default:
                buildButterfly();
                break;
        }
    }

    /**
     * The body is four cubic curves meeting at the top dip (0.50, 0.22); stem and leaf come after
     * it in the list, so they sit on top and catch taps where they overlap the body.
     */
    private void buildApple() {
        Path body = new Path();
        body.moveTo(toViewX(0.50f), toViewY(0.22f));
        body.cubicTo(toViewX(0.36f), toViewY(0.12f), toViewX(0.18f), toViewY(0.26f), toViewX(0.22f), toViewY(0.48f));
        body.cubicTo(toViewX(0.25f), toViewY(0.72f), toViewX(0.38f), toViewY(0.86f), toViewX(0.50f), toViewY(0.88f));
        body.cubicTo(toViewX(0.62f), toViewY(0.86f), toViewX(0.75f), toViewY(0.72f), toViewX(0.78f), toViewY(0.48f));
        body.cubicTo(toViewX(0.82f), toViewY(0.26f), toViewX(0.64f), toViewY(0.12f), toViewX(0.50f), toViewY(0.22f));
        body.close();
        addShape(body, Color.WHITE);

        Path stem = buildPath(
                moveStep(0.49f, 0.22f),
                quadStep(0.47f, 0.12f, 0.53f, 0.08f),
                quadStep(0.56f, 0.14f, 0.52f, 0.24f));
        addShape(stem, Color.WHITE);

        Path leaf = new Path();
        leaf.moveTo(toViewX(0.54f), toViewY(0.12f));
        leaf.quadTo(toViewX(0.70f), toViewY(0.06f), toViewX(0.76f), toViewY(0.18f));
        leaf.quadTo(toViewX(0.64f), toViewY(0.24f), toViewX(0.54f), toViewY(0.12f));
        leaf.close();
        addShape(leaf, Color.WHITE);

        // The vein on the leaf and a short curve on the body are outline only.
        details.add(new LinePainter(point(0.60f, 0.15f), point(0.70f, 0.16f)));
        details.add(new PathPainter(buildPath(
                moveStep(0.50f, 0.34f),
                quadStep(0.44f, 0.30f, 0.40f, 0.36f))));
    }

    private void buildBalloon() {
        // The oval spans x 0.28..0.72 and y 0.16..0.58, so the knot triangle below starts at its
        // bottom edge.
        addCircle(relativeBox(0.28f, 0.16f, 0.44f, 0.42f), Color.WHITE);

        Path tie = new Path();
        tie.moveTo(toViewX(0.46f), toViewY(0.58f));
        tie.lineTo(toViewX(0.54f), toViewY(0.58f));
        tie.lineTo(toViewX(0.50f), toViewY(0.66f));
        tie.close();
        addShape(tie, Color.WHITE);

        // The string hangs from the knot's tip at (0.50, 0.66).
        details.add(new PathPainter(buildPath(
                moveStep(0.50f, 0.66f),
                quadStep(0.44f, 0.78f, 0.52f, 0.92f))));
        // The dots have a fixed 6 px radius and do not scale with the view.
        details.add(new CirclePainter(point(0.44f, 0.36f), 6f));
        details.add(new CirclePainter(point(0.56f, 0.36f), 6f));
        details.add(new ArcPainter(relativeRect(0.40f, 0.40f, 0.20f, 0.10f)));
    }

    private void buildButterfly() {
        // The four wings are ovals; the rounded body is added after them, so it is drawn over
        // their inner edges.
        RectF leftWingTop = relativeBox(0.18f, 0.16f, 0.34f, 0.26f);
        RectF rightWingTop = relativeBox(0.48f, 0.16f, 0.34f, 0.26f);
        RectF leftWingBottom = relativeBox(0.22f, 0.43f, 0.28f, 0.22f);
        RectF rightWingBottom = relativeBox(0.50f, 0.43f, 0.28f, 0.22f);

        addCircle(leftWingTop, Color.WHITE);
        addCircle(rightWingTop, Color.WHITE);
        addCircle(leftWingBottom, Color.WHITE);
        addCircle(rightWingBottom, Color.WHITE);
        addRoundedRect(relativeRect(0.45f, 0.22f, 0.10f, 0.40f), Color.WHITE);
        addCircle(relativeBox(0.30f, 0.74f, 0.12f, 0.12f), Color.WHITE);
        addCircle(relativeBox(0.44f, 0.70f, 0.12f, 0.12f), Color.WHITE);
        addCircle(relativeBox(0.58f, 0.74f, 0.12f, 0.12f), Color.WHITE);

        // Two curves rise from the top of the body, one mirrored on each side of x 0.50.
        details.add(new PathPainter(buildPath(
                moveStep(0.49f, 0.18f),
                quadStep(0.42f, 0.06f, 0.34f, 0.10f))));
        details.add(new PathPainter(buildPath(
                moveStep(0.51f, 0.18f),
                quadStep(0.58f, 0.06f, 0.66f, 0.10f))));
        details.add(new LinePainter(point(0.30f, 0.86f), point(0.20f, 0.94f)));
        details.add(new LinePainter(point(0.33f, 0.86f), point(0.27f, 0.96f)));
        details.add(new LinePainter(point(0.67f, 0.86f), point(0.73f, 0.96f)));
        details.add(new LinePainter(point(0.70f, 0.86f), point(0.80f, 0.94f)));
    }

    private void buildCar() {
        // The window rounded rect is added last so it sits over the cabin; it spans x 0.46..0.58,
        // and the line at its midpoint, 0.52, splits it in two.
        addRoundedRect(relativeRect(0.22f, 0.46f, 0.56f, 0.18f), Color.WHITE);
        Path cabin = new Path();
        cabin.moveTo(toViewX(0.34f), toViewY(0.46f));
        cabin.lineTo(toViewX(0.44f), toViewY(0.30f));
        cabin.lineTo(toViewX(0.62f), toViewY(0.30f));
        cabin.lineTo(toViewX(0.72f), toViewY(0.46f));
        cabin.close();
        addShape(cabin, Color.WHITE);
        addCircle(relativeBox(0.30f, 0.60f, 0.14f, 0.14f), Color.WHITE);
        addCircle(relativeBox(0.56f, 0.60f, 0.14f, 0.14f), Color.WHITE);
        addRoundedRect(relativeRect(0.46f, 0.34f, 0.12f, 0.10f), Color.WHITE);

        details.add(new LinePainter(point(0.52f, 0.34f), point(0.52f, 0.44f)));
    }

    private void buildFish() {
        // The body oval spans x 0.22..0.64, so the tail triangle starts at its right end (0.64,
        // 0.45).
        addCircle(relativeBox(0.22f, 0.32f, 0.42f, 0.26f), Color.WHITE);

        Path tail = new Path();
        tail.moveTo(toViewX(0.64f), toViewY(0.45f));
        tail.lineTo(toViewX(0.82f), toViewY(0.28f));
        tail.lineTo(toViewX(0.82f), toViewY(0.62f));
        tail.close();
        addShape(tail, Color.WHITE);

        Path topFin = new Path();
        topFin.moveTo(toViewX(0.40f), toViewY(0.32f));
        topFin.lineTo(toViewX(0.52f), toViewY(0.18f));
        topFin.lineTo(toViewX(0.58f), toViewY(0.34f));
        topFin.close();
        addShape(topFin, Color.WHITE);

        addCircle(relativeBox(0.18f, 0.22f, 0.10f, 0.10f), Color.WHITE);
        addCircle(relativeBox(0.12f, 0.18f, 0.06f, 0.06f), Color.WHITE);
        addCircle(relativeBox(0.18f, 0.12f, 0.05f, 0.05f), Color.WHITE);

        details.add(new CirclePainter(point(0.32f, 0.43f), 8f));
        details.add(new ArcPainter(relativeRect(0.18f, 0.40f, 0.12f, 0.10f)));
    }

    private void buildHeart() {
        // Two circles form the lobes, and the curved triangle from (0.30, 0.34) down to the point
        // at (0.50, 0.82) is added after them, so it is drawn over and hit first where they
        // overlap; the lobes keep separate colors.
        addCircle(relativeBox(0.28f, 0.18f, 0.24f, 0.24f), Color.WHITE);
        addCircle(relativeBox(0.48f, 0.18f, 0.24f, 0.24f), Color.WHITE);

        Path heart = new Path();
        heart.moveTo(toViewX(0.30f), toViewY(0.34f));
        heart.quadTo(toViewX(0.18f), toViewY(0.52f), toViewX(0.50f), toViewY(0.82f));
        heart.quadTo(toViewX(0.82f), toViewY(0.52f), toViewX(0.70f), toViewY(0.34f));
        heart.close();
        addShape(heart, Color.WHITE);

        details.add(new ArcPainter(relativeRect(0.40f, 0.46f, 0.20f, 0.10f)));
        details.add(new CirclePainter(point(0.42f, 0.42f), 6f));
        details.add(new CirclePainter(point(0.58f, 0.42f), 6f));
    }

    private void buildHouse() {
        // The roof base at y 0.40 overlaps the wall top at 0.38 and is drawn over it; door and
        // windows follow, and the chimney comes last with a cream default color.
        addRoundedRect(relativeRect(0.22f, 0.38f, 0.56f, 0.38f), Color.WHITE);

        Path roof = new Path();
        roof.moveTo(toViewX(0.18f), toViewY(0.40f));
        roof.lineTo(toViewX(0.50f), toViewY(0.18f));
        roof.lineTo(toViewX(0.82f), toViewY(0.40f));
        roof.close();
        addShape(roof, Color.WHITE);

        addRoundedRect(relativeRect(0.44f, 0.54f, 0.12f, 0.22f), Color.WHITE);
        addRoundedRect(relativeRect(0.28f, 0.50f, 0.12f, 0.12f), Color.WHITE);
        addRoundedRect(relativeRect(0.60f, 0.50f, 0.12f, 0.12f), Color.WHITE);
        addRoundedRect(relativeRect(0.70f, 0.24f, 0.06f, 0.16f), Color.parseColor("#F6E4C0"));

        // Crossbars split each window at its centre; e.g. the left window spans x 0.28..0.40, so
        // its upright sits at 0.34.
        details.add(new LinePainter(point(0.34f, 0.50f), point(0.34f, 0.62f)));
        details.add(new LinePainter(point(0.28f, 0.56f), point(0.40f, 0.56f)));
        details.add(new LinePainter(point(0.66f, 0.50f), point(0.66f, 0.62f)));
        details.add(new LinePainter(point(0.60f, 0.56f), point(0.72f, 0.56f)));
    }

    private void buildSnail() {
        // Oval body and round shell; the two 300° spirals inside the shell are outline only and
        // cannot be filled.
        addCircle(relativeBox(0.22f, 0.46f, 0.44f, 0.22f), Color.WHITE);
        addCircle(relativeBox(0.48f, 0.28f, 0.24f, 0.24f), Color.WHITE);
        details.add(new SweepArcPainter(relativeRect(0.54f, 0.34f, 0.12f, 0.12f), 0f, 300f));
        details.add(new SweepArcPainter(relativeRect(0.57f, 0.37f, 0.06f, 0.06f), 0f, 300f));
        details.add(new LinePainter(point(0.28f, 0.46f), point(0.24f, 0.34f)));
        details.add(new LinePainter(point(0.38f, 0.46f), point(0.42f, 0.34f)));
        details.add(new CirclePainter(point(0.24f, 0.34f), 5f));
        details.add(new CirclePainter(point(0.42f, 0.34f), 5f));
    }

    private void buildStar() {
        // The ten points alternate between outer tips and inner corners, clockwise from the top
        // tip (0.50, 0.14).
        Path star = new Path();
        star.moveTo(toViewX(0.50f), toViewY(0.14f));
        star.lineTo(toViewX(0.59f), toViewY(0.36f));
        star.lineTo(toViewX(0.82f), toViewY(0.38f));
        star.lineTo(toViewX(0.64f), toViewY(0.52f));
        star.lineTo(toViewX(0.70f), toViewY(0.76f));
        star.lineTo(toViewX(0.50f), toViewY(0.62f));
        star.lineTo(toViewX(0.30f), toViewY(0.76f));
        star.lineTo(toViewX(0.36f), toViewY(0.52f));
        star.lineTo(toViewX(0.18f), toViewY(0.38f));
        star.lineTo(toViewX(0.41f), toViewY(0.36f));
        star.close();
        addShape(star, Color.WHITE);
        details.add(new CirclePainter(point(0.42f, 0.42f), 6f));
        details.add(new CirclePainter(point(0.58f, 0.42f), 6f));
        details.add(new ArcPainter(relativeRect(0.40f, 0.46f, 0.20f, 0.10f)));
    }

    private void buildSun() {
        addCircle(relativeBox(0.32f, 0.24f, 0.36f, 0.36f), Color.WHITE);
        // Eight rays 45° apart run from 0.24 to 0.34 ratio units out from the disc centre (0.50,
        // 0.42), just past its 0.18 radius; e.g. i = 0 goes from (0.74, 0.42) to (0.84, 0.42), and
        // since y grows downwards, i = 2 points straight down.
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(i * 45);
            float startX = 0.50f + (float) Math.cos(angle) * 0.24f;
            float startY = 0.42f + (float) Math.sin(angle) * 0.24f;
            float endX = 0.50f + (float) Math.cos(angle) * 0.34f;
            float endY = 0.42f + (float) Math.sin(angle) * 0.34f;
            details.add(new LinePainter(point(startX, startY), point(endX, endY)));
        }
        details.add(new CirclePainter(point(0.44f, 0.40f), 6f));
        details.add(new CirclePainter(point(0.56f, 0.40f), 6f));
        details.add(new ArcPainter(relativeRect(0.40f, 0.44f, 0.20f, 0.10f)));
    }

    private void addCircle(RectF oval, int defaultColor) {
        Path path = new Path();
        path.addOval(oval, Path.Direction.CW);
        addShape(path, defaultColor);
    }

    private void addRoundedRect(RectF rect, int defaultColor) {
        Path path = new Path();
        // The corner radius is a fixed 18 px whatever the view size.
        path.addRoundRect(rect, 18f, 18f, Path.Direction.CW);
        addShape(path, defaultColor);
    }

    private void addShape(Path path, int defaultColor) {
        Shape shape = new Shape();
        shape.path = path;
        shape.defaultColor = defaultColor;
        shape.color = defaultColor;
        // Region used for hit testing touches against the shape.
        Region clip = new Region(0, 0, Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        shape.region = new Region();
        // setPath turns the filled path into pixel areas inside the clip, so hit testing follows
        // the drawn outline rather than the path's bounding box.
        shape.region.setPath(path, clip);
        shapes.add(shape);
    }

    private PathStep moveStep(float x, float y) {
        // Steps hold ratios and convert them when buildPath applies them, using bounds as set for
        // the current build.
        return path -> moveToRelative(x, y, path);
    }

    private PathStep quadStep(float cx, float cy, float x, float y) {
        return path -> quadToRelative(cx, cy, x, y, path);
    }

    private void moveToRelative(float x, float y, Path path) {
        path.moveTo(toViewX(x), toViewY(y));
    }

    private void quadToRelative(float cx, float cy, float x, float y, Path path) {
        path.quadTo(toViewX(cx), toViewY(cy), toViewX(x), toViewY(y));
    }

    private Coordinate point(float xRatio, float yRatio) {
        return new Coordinate(toViewX(xRatio), toViewY(yRatio));
    }

    /**
     * Width and height are ratios too; the right and bottom edges come from mapping left + width
     * and top + height, e.g. (0.40, 0.40, 0.20, 0.10) covers 0.40..0.60 by 0.40..0.50.
     */
    private RectF relativeRect(float left, float top, float width, float height) {
        return new RectF(
                toViewX(left),
                toViewY(top),
                toViewX(left + width),
                toViewY(top + height));
    }

    private RectF relativeBox(float left, float top, float width, float height) {
        return relativeRect(left, top, width, height);
    }

    /**
     * Applies the steps in order to one new path; the first step must be a moveStep, or the first
     * curve starts from the path origin (0, 0).
     */
    private Path buildPath(PathStep... steps) {
        Path path = new Path();
        for (PathStep step : steps) {
            step.apply(path);
        }
        return path;
    }

    /**
     * Maps a 0..1 ratio into bounds; with bounds from 57.6 to 942.4, 0.5 gives 57.6 + 0.5 x 884.8
     * = 500.
     */
    private float toViewX(float ratio) {
        return bounds.left + ratio * bounds.width();
    }

    /**
     * Same mapping vertically: with bounds from 57.6 to 662.4, 0.5 gives 57.6 + 0.5 x 604.8 = 360.
     * X and Y scale separately, so equal-ratio boxes become ovals on a non-square view.
     */
    private float toViewY(float ratio) {
        return bounds.top + ratio * bounds.height();
    }

    /**
     * One deferred path command that buildPath applies.
     */
    private interface PathStep {
        void apply(Path path);
    }

    /**
     * An outline detail drawn with the shared line paint after all shapes.
     */
    private interface Painter {
        void draw2(Canvas canvas, Paint paint);
    }

    private static final class Coordinate {
        final float x;
        final float y;

        Coordinate(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static final class LinePainter implements Painter {
        private final Coordinate start;
        private final Coordinate end;

        LinePainter(Coordinate start, Coordinate end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void draw2(Canvas canvas, Paint paint) {
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }

    private static final class CirclePainter implements Painter {
        private final Coordinate center;
        private final float radius;

        CirclePainter(Coordinate center, float radius) {
            this.center = center;
            this.radius = radius;
        }

        @Override
        public void draw2(Canvas canvas, Paint paint) {
            // Copies the line paint so that switching to FILL does not change it for later
            // painters; the dot comes out solid in the line color.
            Paint pointPaint = new Paint(paint);
            pointPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(center.x, center.y, radius, pointPaint);
        }
    }

    private static final class PathPainter implements Painter {
        private final Path path;

        PathPainter(Path path) {
            this.path = path;
        }

        @Override
        public void draw2(Canvas canvas, Paint paint) {
            canvas.drawPath(path, paint);
        }
    }

    private static final class ArcPainter implements Painter {
        private final RectF bounds;

        ArcPainter(RectF bounds) {
            this.bounds = bounds;
        }

        @Override
        public void draw2(Canvas canvas, Paint paint) {
            // A fixed 15° start and 150° sweep, measured clockwise from the 3 o'clock point, trace
            // the lower part of the oval as a curve that is open at the top.
            canvas.drawArc(bounds, 15f, 150f, false, paint);
        }
    }

    private static final class SweepArcPainter implements Painter {
        private final RectF bounds;
        private final float startAngle;
        private final float sweepAngle;

        SweepArcPainter(RectF bounds, float startAngle, float sweepAngle) {
            this.bounds = bounds;
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
        }

        @Override
        public void draw2(Canvas canvas, Paint paint) {
            // Passing false draws only the curve, without lines to the oval's centre.
            canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
        }
    }

    /**
     * A fillable part: its path for drawing, its region for hit testing, its current color and the
     * color that reset restores.
     */
    private static final class Shape {
        Path path;
        Region region;
        int color;
        int defaultColor;
    }

    /**
     * An undo record holding the shape and the color it had before one tap; undo reads back only
     * previousColor.
     */
    private static final class ColorChange {
        final Shape shape;
        final int previousColor;

        ColorChange(Shape shape, int previousColor, int color) {
            this.shape = shape;
            this.previousColor = previousColor;
        }
    }
}
