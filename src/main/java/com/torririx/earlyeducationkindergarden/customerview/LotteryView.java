/*
 * Draws a square lottery board sized from the screen, and spins a highlight around its eight outer
 * cards when the center card is tapped. A center tap starts a background thread that fetches a
 * time string, resets the stored daily total when that string changes, and posts a code to the
 * handler; code 1 picks a target step count and sets revealed. Each onDraw paints the ring, dots,
 * background and cards, advances the dot phase, and moves the highlight one card every 50 ms until
 * step equals targetIndex. ResultRunnable then maps targetIndex % 9 to a prize, adds points to the
 * stored SCORE and MAX_SCORE, notifies the listener and shows a dialog.
 */
package com.torririx.earlyeducationkindergarden.customerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.torririx.earlyeducationkindergarden.R;

import java.util.ArrayList;
import java.util.Random;

import listener.LotteryListener;

import util.PrefsUtil;
import util.AssetCopier;

import u2.LoadingDialogHelper;

/**
 * 抽奖View
 */
public class LotteryView extends View {
    /**
     * 所有坐标信息
     **/
    private ArrayList<Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>> cardBounds;
    /**
     * 初始化
     **/
    private boolean initialized = false;
    /**
     * 边框和边框内两个正方形背景的画笔
     **/
    private Paint outerPaint, innerPaint;
    /**
     * 外边框和内背景的颜色，内容文本颜色
     **/
    private int outerColor, innerColor, blueColor, yellowColor, textColor, centerCardColor, cardColor;
    /**
     * textSize is used for ordinary card labels; bigTextSize is used for the two-line labels on
     * cards 4 and 8.
     */
    private float textSize, bigTextSize;
    /**
     * All sizes are in pixels; viewSize is the edge of the square view, and init derives cardSize
     * from viewSize, padding, outerCircleWidth and cardGap.
     */
    private int outerCircleWidth, cardGap, cardSize, screenWidth, screenHeight, viewSize, smallCircleRadius;
    private Context context;
    /**
     * Both arrays are indexed by card number 0..8 in row-major order; an icon id of 0 means no
     * icon is drawn for that card.
     */
    private String cardTexts[];
    private int cardIcons[];
    private Paint smallCirclePaint;

    private LotteryListener listener;
    /* 缓存文本边界尺寸 */
    private Rect textBounds = new Rect();
    /**
     * Set once the handler has drawn a random target; while false, the next start keeps a nonzero
     * targetIndex, such as one from the lotteryTargetStep attribute, instead of drawing a new one.
     */
    private boolean resultReady = false;

    /**
     * 是否已开始旋转
     */
    private boolean revealed = false;
    /**
     * 旋转是否已停在目标格子
     */
    private boolean stopping = false;
    /**
     * step counts cards advanced in the current spin and, modulo 9, picks the highlighted card;
     * phase, modulo 2, picks which dots are yellow.
     */
    private int step, phase;
    /**
     * Set by the background thread and cleared by handler codes 0, 1 and 2; while true, a second
     * center tap does not start another check.
     */
    private boolean loading = false;
    /**
     * Static, so the value read from lotterySizeScale by one instance becomes the default for
     * every instance created afterwards.
     */
    private static float sizeScale = 0.85f;
    /**
     * 抽中的index，旋转停止时的步数
     */
    private int targetIndex;


    public LotteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation passes through here; init needs the attributes before any size is known.
     */
    public LotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Non-cancelable, so OK is the only way out; it dismisses the dialog and reports
     * onReward(null, 0, 0) to the listener.
     */
    private void showDialog(Context context, String title, String msg) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onReward(null, 0, 0);
                }
            }
        });
        b.create().show();
    }

    /**
     * Accessors for the listener that receives the tap, start, end and reward callbacks.
     */
    public LotteryListener getmIdiomIterface() {
        return listener;
    }

    public void setmIdiomIterface(LotteryListener l) {
        listener = l;
    }

    /**
     * Resets spin state so a reattached view is idle; clearing resultReady means the next start
     * reuses the current targetIndex if it is nonzero.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        revealed = false;
        phase = 0;
        step = 0;
        resultReady = false;
    }

    /**
     * The ring is painted with the inner square clipped out, then the dots go over the ring and
     * the cards over the inner background. updateAnimation and advanceSpin run after drawing and
     * schedule the next frame, so the animation is driven entirely by redraw requests.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawOuterRing(canvas);
        drawDots(canvas);
        drawInnerBackground(canvas);
        drawCards(canvas);
        updateAnimation();
        advanceSpin();
    }

    /**
     * Ignores the parent's measure specs and always asks for a viewSize by viewSize square
     * computed in init.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture through ACTION_UP; only
     * a release over the center card does anything.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = 0;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                // getTouchIndex is 1-based, so 5 means card index 4, the center.
                position = getTouchIndex(x, y);
                if (position == 5) {
                    if (listener != null) {
                        // Reported on every center tap, even while a check or spin is already
                        // running.
                        listener.onReward(null, 0, -1);
                    }
                    if (!loading && !revealed) {
                        // The time lookup runs off the main thread, and results come back as
                        // handler codes so that dialogs, toasts and invalidate run on the main
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Code 3 shows the loading dialog before the network call starts.
                                handler.sendEmptyMessage(3);
                                loading = true;
                                // 请求网络需判断网络是否正常
                                String time = AssetCopier.fetchTime();
                                // A null time is treated as no connection and ends with code 0.
                                if (time == null) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    // 日期变化时重置当日积分
                                    String lastTime = PrefsUtil.getString(getContext(), "TIME");
                                    // The first run only stores the time; later, a different time
                                    // string resets the stored daily MAX_SCORE to 0 before the
                                    // limit check below.
                                    if (lastTime == null) {
                                        PrefsUtil.putString(getContext(), "TIME", time);
                                    } else {
                                        if (!lastTime.equalsIgnoreCase(time)) {
                                            PrefsUtil.putInt(getContext(), "MAX_SCORE", 0);
                                            PrefsUtil.putString(getContext(), "TIME", time);
                                        }
                                    }
                                    int maxScore = PrefsUtil.getInt(getContext(), "MAX_SCORE");
                                    // MAX_SCORE holds the points won since the stored TIME last
                                    // changed; at 100 or more no spin starts (code 2).
                                    if (maxScore >= 100) {
                                        // 当日积分已达上限
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }
                                }

                            }
                        }.start();

                    }
                    return true;
                }
                return true;
        }

        return true;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view. Codes: 0 no time, 1 start spin, 2 daily limit reached, 3 show loading;
     * codes 0 to 2 also dismiss loading.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LoadingDialogHelper.dismiss();
                    loading = false;
                    Toast.makeText(getContext(), R.string.please_connect_internet, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    LoadingDialogHelper.dismiss();
                    loading = false;
                    // A new target is drawn after every finished spin and whenever none is set;
                    // only a nonzero targetIndex that the handler has not yet replaced is kept.
                    if (resultReady || targetIndex == 0) {
                        // Gives a step count from 9 to 89: one to nine rounds of nine steps plus a
                        // 0..8 offset, and the offset alone fixes the prize. For example, nextInt
                        // values 2 and 3 give 3 * 9 + 3 = 30, and 30 % 9 = 3 lights card 5.
                        targetIndex = (new Random().nextInt(9) + 1) * 9 + new Random().nextInt(9);
                        resultReady = true;
                    }
                    // Setting revealed makes the next onDraw start advanceSpin's 50 ms loop.
                    revealed = true;
                    invalidate();
                    break;
                case 2:
                    LoadingDialogHelper.dismiss();
                    loading = false;
                    Toast.makeText(getContext(), R.string.max_score, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    LoadingDialogHelper.show(getContext(), "Ready");
                    break;
            }
        }
    };

    /**
     * Clipping out the inner square with DIFFERENCE leaves only the band between it and the
     * rounded outer rectangle. A filled round rect therefore paints just the frame.
     */
    private void drawOuterRing(Canvas canvas) {
        canvas.save();
//        内部是一个正方形，外部是一个圆角矩形，作差即为边框
        canvas.clipRect(outerCircleWidth + getPaddingLeft(), outerCircleWidth + getPaddingTop(), viewSize - outerCircleWidth - getPaddingRight(), viewSize - outerCircleWidth - getPaddingBottom(), Region.Op.DIFFERENCE);
//       此处需要判断使用何种绘制方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The float-coordinate drawRoundRect overload exists only from API 21, so older
            // versions pass the same bounds as a RectF.
            canvas.drawRoundRect(getPaddingLeft(), getPaddingTop(), viewSize - getPaddingRight(), viewSize - getPaddingBottom(), 18, 18, outerPaint);
        } else {
            canvas.drawRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), viewSize - getPaddingRight(), viewSize - getPaddingBottom()), 18, 18, outerPaint);

        }

        canvas.restore();
    }

    /**
     * Places 10 dots on the top and bottom edges and 9 on each side, alternating yellow and blue;
     * each phase change swaps the colors, which makes them blink. The pitch per dot is 2 * radius
     * plus a gap of (blankSpace - 18 * radius) / 9. For example, blankSpace 540 and radius 6 give
     * a 48 px gap and a 60 px pitch.
     */
    private void drawDots(Canvas canvas) {
        int swapColorFlag = phase % 2;
        int blankSpace = (viewSize - (outerCircleWidth * 2) - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < 10; i++) {

            smallCirclePaint.setColor(i % 2 == swapColorFlag ? yellowColor : blueColor);
            // The y value (outerCircleWidth - 2r) / 2 + r centers the dot vertically in the top
            // band, up to integer rounding.
            canvas.drawCircle(outerCircleWidth + (blankSpace - smallCircleRadius * 2 * 9) / 9 * i + smallCircleRadius * 2 * i + getPaddingLeft(), (outerCircleWidth - smallCircleRadius * 2) / 2 + smallCircleRadius + getPaddingTop(), smallCircleRadius, smallCirclePaint);
        }
        for (int i = 0; i < 10; i++) {

            smallCirclePaint.setColor(i % 2 == swapColorFlag ? yellowColor : blueColor);
            canvas.drawCircle(outerCircleWidth + (blankSpace - smallCircleRadius * 2 * 9) / 9 * i + smallCircleRadius * 2 * i + getPaddingLeft(), viewSize - outerCircleWidth + (outerCircleWidth - smallCircleRadius * 2) / 2 + smallCircleRadius - getPaddingBottom(), smallCircleRadius, smallCirclePaint);

        }
        for (int i = 0; i < 9; i++) {

            // The left column compares against the inverted flag, so its colors run opposite to
            // those on the other edges.
            smallCirclePaint.setColor(i % 2 == (swapColorFlag == 0 ? 1 : 0) ? yellowColor : blueColor);
            // Side columns start 2 * outerCircleWidth below the top and sit at outerCircleWidth /
            // 2, the middle of the side band.
            canvas.drawCircle((outerCircleWidth / 2 + getPaddingLeft()), outerCircleWidth * 2 + (blankSpace - smallCircleRadius * 2 * 9) / 9 * i + smallCircleRadius * 2 * i + getPaddingTop(), smallCircleRadius, smallCirclePaint);

        }
        for (int i = 0; i < 9; i++) {

            smallCirclePaint.setColor(i % 2 == swapColorFlag ? yellowColor : blueColor);
            canvas.drawCircle(viewSize - (outerCircleWidth / 2) - getPaddingRight(), outerCircleWidth * 2 + (blankSpace - smallCircleRadius * 2 * 9) / 9 * i + smallCircleRadius * 2 * i + getPaddingTop(), smallCircleRadius, smallCirclePaint);
        }
    }


    private void drawInnerBackground(Canvas canvas) {

        // Fills the square inside the ring; drawCards paints the cards over it.
        canvas.drawRect(outerCircleWidth + getPaddingLeft(), outerCircleWidth + getPaddingTop(), viewSize - outerCircleWidth - getPaddingRight(), viewSize - outerCircleWidth - getPaddingBottom(), innerPaint);
    }

    private void drawCards(Canvas canvas) {
//        绘制3行3列方格
        for (int i = 0; i < 9; i++) {

            // Row-major layout with column i % 3 and row i / 3, each card preceded by one gap, so
            // a row spans three cards and four gaps. For example, column 2 starts at
            // outerCircleWidth + 2 * cardSize + 3 * cardGap + left padding.
            int left = outerCircleWidth + cardSize * (i % 3) + cardGap * (i % 3 + 1) + getPaddingLeft();
            int top = outerCircleWidth + cardSize * (i / 3) + cardGap * (i / 3 + 1) + getPaddingTop();
            int right = left + cardSize;
            int bottom = top + cardSize;
            // Bounds are recorded only on the first draw, in card order 0..8, and getTouchIndex
            // relies on that order; a touch before the first draw finds an empty list and misses.
            if (!initialized) {
                cardBounds.add(new Pair<>(new Pair<>(left, right), new Pair<>(top, bottom)));
            }
            drawCard(canvas, left, top, right, bottom, i);
        }
        initialized = true;
    }


    /**
     * Picks the fill in priority order: the card color, then the ring color if this card is lit
     * during a spin, then a fixed color for the center card. The center card also gets a smaller
     * inset square in centerCardColor, and the icon and label are drawn on top of the fill.
     */
    private void drawCard(Canvas canvas, int left, int top, int right, int bottom, int index) {
//           当前步数是否高亮该格子
        boolean needDraw = isHighlighted(index);

        innerPaint.setColor(cardColor);
//           按时间先后，模拟出来的结果
        if (revealed && needDraw) {
            innerPaint.setColor(outerColor);
        }
//          中间的格子
        if (index == 4) {
            innerPaint.setColor(Color.parseColor("#73D7F8"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(left, top, right, bottom, 12, 12, innerPaint);
        } else {
            canvas.drawRoundRect(new RectF(left, top, right, bottom), 12, 12, innerPaint);

        }
        if (index == 4) {
            innerPaint.setColor(centerCardColor);
            // The inset is one ninth of the card on each side; for example, a 270 px card keeps a
            // 30 px border around its inner square.
            int biasDistance = cardSize / 9;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(left + biasDistance, top + biasDistance, right - biasDistance, bottom - biasDistance, 12, 12, innerPaint);
            } else {
                canvas.drawRoundRect(new RectF(left + biasDistance, top + biasDistance, right - biasDistance, bottom - biasDistance), 12, 12, innerPaint);

            }
        }
        int iconHeight = 0;
        if (cardIcons != null && cardIcons[index] != 0) {//图标drawable id存在
            // The resource is decoded on every frame, once for its size and again for drawing. The
            // icon is centered horizontally and placed cardSize / 7 below the card top.
            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), cardIcons[index]);
            iconHeight = iconBitmap.getHeight();
            int iconleft = left + (cardSize - iconBitmap.getWidth()) / 2;
            int icontop = top + cardSize / 7;
            canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), cardIcons[index]), iconleft, icontop, innerPaint);
        }
        if (cardTexts != null && !TextUtils.isEmpty(cardTexts[index])) {
            // Cards 4 and 8 show their label on two lines, characters 0-2 and 2-4, so these
            // strings need at least four characters for substring and drawText. Both lines are
            // centered using the width of the first two characters.
            if (index == 4 || index == 8) {
                innerPaint.setColor(index == 4 ? Color.parseColor("#ffffff") : textColor);
                innerPaint.setTextSize(bigTextSize);
                int textLeft = left + (cardSize - textWidth(cardTexts[index].substring(0, 2), innerPaint)) / 2;
                int textRightTopPosition = top + cardSize / 4 + textHeight(cardTexts[index].substring(0, 2), innerPaint) - 8;
                // The second line sits one text height plus cardSize / 10 below the first.
                int textRightBellowPosition = top + cardSize / 4 + textHeight(cardTexts[index].substring(0, 2), innerPaint) * 2 + cardSize / 10 - 8;
                canvas.drawText(cardTexts[index], 0, 2, textLeft, textRightTopPosition, innerPaint);
                canvas.drawText(cardTexts[index], 2, 4, textLeft, textRightBellowPosition, innerPaint);

            } else {
                innerPaint.setColor(textColor);
                innerPaint.setTextSize(textSize);
                // Other labels are centered horizontally and pushed down by the icon height plus a
                // quarter of the card.
                int textleft = left + (cardSize - textWidth(cardTexts[index], innerPaint)) / 2;
                int texttop = top + iconHeight + cardSize / 4 + textHeight(cardTexts[index], innerPaint) - 10;
                canvas.drawText(cardTexts[index], textleft, texttop, innerPaint);
            }
        }

    }

    /**
     * 返回当前步数下该格子是否需要高亮展示
     *
     * @param index 格子下标
     * @return true 该格子需要高亮展示
     */
    private boolean isHighlighted(int index) {
        // Maps step % 9 to a clockwise walk around the outer cards: 0, 1, 2 across the top, 5 and
        // 8 down the right, 7 and 6 back along the bottom, then 3. A remainder of 8 lights
        // nothing, and the center card 4 is never lit.
        int m = step % 9;
        if (m == 0 && index == 0
                || m == 1 && index == 1
                || m == 2 && index == 2
                || m == 6 && index == 6
        )
            return true;
        return m == 3 && index == 5
                || m == 4 && index == 8
                || m == 5 && index == 7
                || m == 7 && index == 3;
    }

    /**
     * Both helpers reuse the shared textBounds rect, so each call overwrites the previous
     * measurement.
     */
    private int textHeight(String str, Paint paint) {
        paint.getTextBounds(str, 0, str.length(), textBounds);
        return textBounds.height();
    }

    private int textWidth(String str, Paint paint) {
        paint.getTextBounds(str, 0, str.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Returns the 1-based card number under the point, or 0 if it lies outside every card; edges
     * count as outside because the comparisons are strict.
     */
    private int getTouchIndex(int x, int y) {
        int index = 0;
        if (cardBounds != null) {

            for (Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> cardBound : cardBounds) {
                if (x > cardBound.first.first && x < cardBound.first.second && y > cardBound.second.first && y < cardBound.second.second) {
                    return index + 1;
                }
                index++;
            }
        }
        return 0;
    }

    /**
     * Color defaults of 0 are replaced by resource colors in init. lotteryTargetStep seeds
     * targetIndex, which fixes the length and prize of the first spin until the handler draws its
     * own.
     */
    private void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.LotteryView);
        blueColor = a.getColor(R.styleable.LotteryView_lotteryBlueColor, 0x00000000);
        yellowColor = a.getColor(R.styleable.LotteryView_lotteryYellowColor, 0x00000000);
        targetIndex = a.getInt(R.styleable.LotteryView_lotteryTargetStep, 0x00000000);
        // Falls back to the current static value, which is 0.85 unless an earlier instance changed
        // it.
        sizeScale = a.getFloat(R.styleable.LotteryView_lotterySizeScale, sizeScale);
        cardColor = a.getColor(R.styleable.LotteryView_lotteryCardColor, Color.parseColor("#ffffff"));
        a.recycle();
    }

    /**
     * 初始化各个参数
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        loadAttributes(context, attrs);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The view edge is the shorter screen side times sizeScale; for example, a 1080 x 1920
        // screen at 0.85 gives 918 px.
        float size = screenWidth < screenHeight ? screenWidth : screenHeight;
        viewSize = (int) (size * sizeScale);
        textSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_text_size);
        bigTextSize = context.getResources().getDimension(R.dimen.lotteryview_inner_card_big_text_size);
        outerCircleWidth = (int) context.getResources().getDimension(R.dimen.lotteryview_outer_circle_width);
        cardGap = (int) context.getResources().getDimension(R.dimen.lotteryview_inner_card_blank);
        // Three cards plus four gaps fill the space inside the ring; for example, 918 px with no
        // padding, a 30 px ring and 12 px gaps gives (918 - 60 - 48) / 3 = 270 px.
        cardSize = (viewSize - getPaddingLeft() - getPaddingRight() - outerCircleWidth * 2 - cardGap * 4) / 3;
        smallCircleRadius = (int) context.getResources().getDimension(R.dimen.lotteryview_outer_small_circle_radius);
        textColor = context.getResources().getColor(R.color.inner_card_text_color);
        centerCardColor = context.getResources().getColor(R.color.center_card_bg_color);

        outerColor = context.getResources().getColor(R.color.outer_circle_bg_color);
        outerPaint = new Paint();
        outerPaint.setColor(outerColor);
        outerPaint.setAntiAlias(true);
        outerPaint.setStrokeWidth(outerCircleWidth);
        outerPaint.setStyle(Paint.Style.FILL);

        // 0 means the attribute was absent or explicitly transparent, and in either case the
        // resource color is used.
        blueColor = blueColor == 0 ? context.getResources().getColor(R.color.small_circle_color_blue) : blueColor;
        yellowColor = yellowColor == 0 ? context.getResources().getColor(R.color.small_circle_color_yellow) : yellowColor;
        smallCirclePaint = new Paint();
        smallCirclePaint.setColor(blueColor);
        smallCirclePaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.FILL);
        innerColor = context.getResources().getColor(R.color.inner_circle_bg_color);
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(innerColor);
        innerPaint.setStyle(Paint.Style.FILL);

        cardBounds = new ArrayList<>();

        loadCardData();
    }

    private void loadCardData() {
        // Cards 4 and 8 get no icon and carry the two-line labels instead.
        cardIcons = new int[]{R.drawable.coin, R.drawable.coin, R.drawable.coin, R.drawable.coin,
                0, R.drawable.coin, R.drawable.coin, R.drawable.coin, 0};
        // The array needs at least nine entries, one per card, because drawing and ResultRunnable
        // index it by card number.
        cardTexts = context.getResources().getStringArray(R.array.jifeng_array_info);
    }

    /**
     * While spinning, each frame moves the highlight one step and schedules the next frame 50 ms
     * later, so a spin lasts roughly targetIndex * 50 ms, about 1.5 s for 30 steps. When step
     * reaches targetIndex, stopping freezes the highlight on the final card, one more redraw shows
     * it, and ResultRunnable fires 300 ms later.
     */
    private void advanceSpin() {
//       开启抽奖，且尚未停止的过程中，根据时间累计，自动执行下一个格子的展示，直到最终停止到中奖的格子
        if (revealed && !stopping) {
            if (step == targetIndex) {
                stopping = true;
                postInvalidate();
                postDelayed(new ResultRunnable(targetIndex), 300);
                return;
            }
            ++step;
            postInvalidateDelayed(50);
        }
    }

    /**
     * During a spin, phase advances on each frame whose step is a multiple of 8. When idle, phase
     * advances and another frame is requested after 800 ms, which keeps the blink running while
     * onDraw keeps being called.
     */
    private void updateAnimation() {
//        抽奖中每8步切换一次小圆点颜色，未抽奖时每800ms切换一次
        if (revealed) {
            if (step % 8 == 0) {
                ++phase;
            }
        } else {
            ++phase;
            postInvalidateDelayed(800);
        }
    }

    /**
     * Runs on the main thread after the highlight stops. resultIndex % 9 is the same remainder
     * isHighlighted used, so each case stands for the card that was lit and not for a card index.
     */
    private class ResultRunnable implements Runnable {
        int resultIndex;

        public ResultRunnable(int resultIndex) {
            this.resultIndex = resultIndex;
        }

        @Override
        public void run() {
            // Resetting step and stopping here lets the next spin start again from card 0.
            step = 0;
            stopping = false;
            int which = resultIndex % 9;
            String msg = cardTexts[which];
            int maxScore = PrefsUtil.getInt(getContext(), "MAX_SCORE");
            int previousMaxScore = maxScore;
            int userScore = PrefsUtil.getInt(getContext(), "SCORE");
            String title = getContext().getResources().getString(R.string.result_title);
            // Remainders 0, 1, 2 and 6 light the card with the same index; remainders 3, 5 and 7
            // light cards 5, 7 and 3, so their messages use those cards' labels. Points: 1 for
            // cards 0, 1, 6 and 3, 2 for card 2, 3 for card 7 and 4 for card 5.
            switch (which) {
                case 0:
                case 1:
                case 6:
                    PrefsUtil.putInt(getContext(), "SCORE", userScore + 1);
                    maxScore += 1;
                    msg = getContext().getResources().getString(R.string.result_message, msg);
                    break;
                case 2:
                    PrefsUtil.putInt(getContext(), "SCORE", userScore + 2);
                    msg = getContext().getResources().getString(R.string.result_message, msg);
                    maxScore += 2;
                    break;
                case 3:
                    PrefsUtil.putInt(getContext(), "SCORE", userScore + 4);
                    msg = cardTexts[5];
                    msg = getContext().getResources().getString(R.string.result_message, msg);
                    maxScore += 4;
                    break;
                case 5:
                    PrefsUtil.putInt(getContext(), "SCORE", userScore + 3);
                    msg = cardTexts[7];
                    msg = getContext().getResources().getString(R.string.result_message, msg);
                    maxScore += 3;
                    break;
                case 7:
                    PrefsUtil.putInt(getContext(), "SCORE", userScore + 1);
                    msg = cardTexts[3];
                    msg = getContext().getResources().getString(R.string.result_message, msg);
                    maxScore += 1;
                    break;
                case 4:
                case 8:
                    // Remainder 4 lights card 8 and remainder 8 lights nothing; both award no
                    // points and show the sorry texts.
                    title = getContext().getResources().getString(R.string.result_sorry_title);
                    msg = getContext().getResources().getString(R.string.result_sorry_content);

                default:
                    break;
            }

            // The listener gets onLotteryEnd when points were won and onLotteryStart when none
            // were.
            if (maxScore > previousMaxScore) {
                if (listener != null) {
                    listener.onLotteryEnd();
                }
            } else {
                if (listener != null) {
                    listener.onLotteryStart();
                }
            }

            // MAX_SCORE accumulates the day's winnings and is what the 100-point check in
            // onTouchEvent reads; SCORE is the running total and is not reset in this view.
            PrefsUtil.putInt(getContext(), "MAX_SCORE", maxScore);
            // Clearing revealed lets the next center tap start a new check.
            revealed = false;
            showDialog(context, title, msg);
        }
    }
}
