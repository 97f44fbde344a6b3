/*
 * Shows a full-screen dialog listing the learning activities of one category as a two-column grid
 * of icon-and-name tiles, chosen by the category index given to the constructor. onCreate drops
 * the title bar and sets the layout, then configures the window, binds views and click handlers,
 * fills the grid for that category and plays a scale-and-fade entrance. Tapping a tile plays the
 * click sound and maps category plus tile position to an Intent for the matching activity. After
 * starting that activity the dialog shrinks and fades, and it is dismissed when that animation
 * ends. The close button, the background and Back all close through the same animation.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.animal.AnimalGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.animal.AnimalsActivity;
import com.torririx.earlyeducationkindergarden.activity.chinese.ChineseWordActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterListActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterSongActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishWordActivity;
import com.torririx.earlyeducationkindergarden.activity.english.LetterMatchActivity;
import com.torririx.earlyeducationkindergarden.activity.garden.FindDifferentLevelActivity;
import com.torririx.earlyeducationkindergarden.activity.math.CalculationActivity;
import com.torririx.earlyeducationkindergarden.activity.math.CountActivity;
import com.torririx.earlyeducationkindergarden.activity.math.NumberCompareActivity;

import adapter.ImageTextAdapter;

import listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.AssetLoader;

/**
 * 功能选择弹窗
 * 根据传入的类别，显示对应的功能列表
 */
public class FunctionSelectDialog extends Dialog {

    private Context context;
    /**
     * Category selector read by both loadFunctions and openActivity; a value neither switch lists,
     * such as 4, gives an empty title, no tiles and no navigation.
     */
    private int gradeIndex; // 0:数学, 1:语文, 2:英语, 3:动物, 5:幼儿园

    private CardView cardContainer;
    private RecyclerView rvFunctions;
    private ImageButton ibClose;
    private TextView tvDialogTitle;

    /**
     * The app, its sound pool and its name-to-sound-ID map come from the application object rather
     * than being created here; playClickSound looks up the CLICK_RAW entry in the map.
     */
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundMap;

    public FunctionSelectDialog(Context context, int gradeIndex) {
        super(context, R.style.ChildFriendlyDialogTheme);
        this.context = context;
        this.gradeIndex = gradeIndex;
        // The cast requires the application context to be an EarlyEducationApp; any other
        // application class makes construction throw ClassCastException.
        this.app = (EarlyEducationApp) context.getApplicationContext();
        this.soundPool = app.getSoundPool();
        this.soundMap = app.getSoundMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, which Android rejects once content has been set.
        setContentView(R.layout.dialog_child_friendly_function);

        // Order matters: views must be bound before loadFunctions and the entrance animation use
        // cardContainer, rvFunctions and tvDialogTitle.
        setupWindow();
        bindViews();
        loadFunctions();
        playEnterAnimation();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // Transparent window background, so only the layout's own rl_background view shows;
            // the animations fade that view in and out.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Filling the whole screen lets rl_background cover everything, so taps around the
            // card reach its click handler.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = android.view.Gravity.CENTER;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * Finds the views by ID and wires closing. The close button and the background both call
     * hideWithAnimation. The card gets an empty click listener, so taps on the card itself are
     * consumed and do not close the dialog.
     */
    private void bindViews() {
        cardContainer = findViewById(R.id.cv_dialog_container);
        rvFunctions = findViewById(R.id.rv_functions);
        ibClose = findViewById(R.id.ib_close_dialog);
        tvDialogTitle = findViewById(R.id.tv_dialog_title);

        // 关闭按钮
        ibClose.setOnClickListener(v -> {
            // Only the close button plays the click sound; background taps close silently.
            playClickSound();
            hideWithAnimation();
        });

        // 点击背景关闭
        findViewById(R.id.rl_background).setOnClickListener(v -> hideWithAnimation());

        // 点击卡片不关闭（防止误触）
        cardContainer.setOnClickListener(v -> {
            // 阻止事件传递
        });
    }

    private void loadFunctions() {
        // Two columns: the eight math tiles fill four rows, and the four tiles of the other
        // categories fill two.
        rvFunctions.setLayoutManager(new GridLayoutManager(context, 2));

        // Parallel lists: the tile at position i shows functionNames[i] with iconList[i].
        // openActivity switches on that same position, so the order of adds here must match its
        // cases.
        List<String> functionNames = new ArrayList<>();
        List<Bitmap> iconList = new ArrayList<>();

        String gradeName;
        switch (gradeIndex) {
            case 0:
                gradeName = "数学乐园";
                functionNames.add("认数字");
                functionNames.add("数苹果");
                functionNames.add("比大小");
                functionNames.add("加法");
                functionNames.add("减法");
                functionNames.add("乘法");
                functionNames.add("除法");
                functionNames.add("加减乘除");
                // Icons follow the tile order rather than the file numbering, so subitem_1_4 is
                // added last and sits at position 7 with 加减乘除.
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_1.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_2.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_3.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_addition.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_minus.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_multiple.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_divide.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_1_4.cwd"));
                break;

            case 1:
                gradeName = "语文天地";
                functionNames.add("韵母");
                functionNames.add("声母");
                functionNames.add("整体音");
                functionNames.add("汉字");
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_2_1.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_2_2.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_2_3.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_2_4.cwd"));
                break;

            case 2:
                gradeName = "英语世界";
                functionNames.add("英文字母");
                functionNames.add("字母配对");
                functionNames.add("字母歌");
                functionNames.add("英语单词");
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_3_1.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_3_2.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_3_3.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_3_4.cwd"));
                break;

            case 3:
                gradeName = "动物王国";
                functionNames.add("家禽家畜");
                functionNames.add("猛禽");
                functionNames.add("海洋生物");
                functionNames.add("动物猜猜");
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_4_1.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_4_2.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_4_3.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_4_4.cwd"));
                break;

            case 5: // 幼儿园
                gradeName = "幼儿园";
                functionNames.add("找找乐1");
                functionNames.add("找找乐2");
                functionNames.add("儿童时光");
                functionNames.add("卡通找茬");
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_5_1.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_5_2.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_5_3.cwd"));
                iconList.add(AssetLoader.loadBitmap(context, "images/subitems/subitem_5_4.cwd"));
                break;
            // Unknown categories keep both lists empty, so the grid shows no tiles.
            default:
                gradeName = "";
                break;
        }

        tvDialogTitle.setText(gradeName);

        // 创建适配器并设置点击监听
        ImageTextAdapter adapter = new ImageTextAdapter(context, functionNames, iconList, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playClickSound();
                openActivity(position);
            }
        });
        rvFunctions.setAdapter(adapter);
    }

    /**
     * Turns category plus tile position into an Intent. A position with no matching case leaves
     * intent null, so nothing starts and the dialog stays open.
     */
    private void openActivity(int functionIndex) {
        Intent intent = null;
        switch (gradeIndex) {
            case 0:
                switch (functionIndex) {
                    // The first math tile reuses ChineseWordActivity and passes GRADE_INDEX 4.
                    case 0: intent = new Intent(context, ChineseWordActivity.class); intent.putExtra("GRADE_INDEX", 4); break;
                    case 1: intent = new Intent(context, CountActivity.class); break;
                    case 2: intent = new Intent(context, NumberCompareActivity.class); break;
                    case 3:  // 加法
                    case 4:  // 减法
                    case 5:  // 乘法
                    case 6:  // 除法
                        intent = new Intent(context, CalculationActivity.class);
                        // OPERATOR is the offset from the addition tile: 加法 3→0, 减法 4→1, 乘法 5→2,
                        // 除法 6→3.
                        intent.putExtra("OPERATOR", functionIndex-3);
                        break;

                    case 7:  // 加减乘除
                        intent = new Intent(context, CalculationActivity.class);
                        // The combined tile sends -1, outside the 0–3 range used by the
                        // single-operator tiles.
                        intent.putExtra("OPERATOR", -1);
                        break;
                }
                break;

            case 1:
                intent = new Intent(context, ChineseWordActivity.class);
                // Chinese tiles pass their position, 0 to 3, directly as GRADE_INDEX.
                intent.putExtra("GRADE_INDEX", functionIndex);
                break;

            case 2:
                switch (functionIndex) {
                    case 0: intent = new Intent(context, EnglishLetterListActivity.class); break;
                    case 1: intent = new Intent(context, LetterMatchActivity.class); break;
                    case 2: intent = new Intent(context, EnglishLetterSongActivity.class); break;
                    case 3: intent = new Intent(context, EnglishWordActivity.class); break;
                }
                break;

            case 3:
                switch (functionIndex) {
                    case 0:
                    case 1:
                    case 2:
                        intent = new Intent(context, AnimalsActivity.class);
                        // Animal tiles 0–2 share one activity, sending the category (3) as
                        // GRADE_INDEX and the tile position as OPERATOR; tile 3 opens the guessing
                        // game.
                        intent.putExtra("GRADE_INDEX", gradeIndex);
                        intent.putExtra("OPERATOR", functionIndex);
                        break;
                    case 3: intent = new Intent(context, AnimalGuessingActivity.class); break;
                }
                break;
            // Every kindergarten tile opens the level screen, with the tile position 0–3 as
            // GRADE_INDEX; no break is needed because this is the last case.
            case 5:
                intent = new Intent(context, FindDifferentLevelActivity.class);
                intent.putExtra("GRADE_INDEX", functionIndex);
        }

        if (intent != null) {
            // The activity starts first; the dialog then runs its 200 ms exit animation and is
            // dismissed when it ends.
            context.startActivity(intent);
            hideWithAnimation();
        }
    }

    private void playClickSound() {
        // Plays only when CLICK_RAW exists and maps to a non-zero ID; containsKey is checked
        // first, so get never unboxes a null.
        if (soundMap.containsKey("CLICK_RAW") && soundMap.get("CLICK_RAW") != 0) {
            // Full volume on both channels, priority 0, no looping (0), normal playback rate 1.0.
            soundPool.play(soundMap.get("CLICK_RAW"), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    private void playEnterAnimation() {
        // 卡片缩放动画
        cardContainer.setScaleX(0.8f);
        cardContainer.setScaleY(0.8f);
        // The card starts at 80% scale and fully transparent, so the animation below grows and
        // fades it in from there.
        cardContainer.setAlpha(0f);

        // Reaches full size and opacity in 300 ms; the overshoot interpolator with tension 0.8
        // carries the scale slightly past 1 before it settles.
        cardContainer.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new android.view.animation.OvershootInterpolator(0.8f))
                .start();

        // 背景淡入
        View background = findViewById(R.id.rl_background);
        // The background fades in over the same 300 ms as the card.
        background.setAlpha(0f);
        background.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
    }

    /**
     * Reverses the entrance in 200 ms. dismiss runs from the card animation's end action, so the
     * dialog stays visible until the shrink finishes, while the background fades alongside it.
     */
    private void hideWithAnimation() {
        // 卡片缩小动画
        cardContainer.animate()
                .scaleX(0.8f)
                .scaleY(0.8f)
                .alpha(0f)
                .setDuration(200)
                .withEndAction(() -> dismiss())
                .start();

        // 背景淡出
        findViewById(R.id.rl_background).animate()
                .alpha(0f)
                .setDuration(200)
                .start();
    }

    /**
     * Back closes with the exit animation instead of the default immediate cancel.
     */
    @Override
    public void onBackPressed() {
        hideWithAnimation();
    }
}
