/*
 * Runs the coloring screen: the user picks one of eight swatch colors and one of ten picture
 * templates, and each choice is pushed into the ColoringCanvasView while the matching swatch and
 * card are highlighted. The choices live in two fields, selectedSwatch and selectedTemplate. Every
 * click lands in onClick, which updates one of them and calls refreshSwatches or refreshTemplates
 * to apply it to the canvas and the views. Undo, reset, save and the works list go through
 * ClickGuard to the canvas, to saveWork, or to CraftWorksActivity. saveWork writes a PNG under the
 * app's external Pictures/craft folder.
 */
package com.torririx.earlyeducationkindergarden.activity.craft;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.customerview.ColoringCanvasView;

import listener.ClickCallback;
import util.AssetLoader;
import util.ClickGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CraftColoringActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parallel to swatchColors: index i here names the view that paints color i. Both arrays must
     * keep the same length and order, or the loops in initViews and refreshSwatches pair the wrong
     * color or run past the end.
     */
    private static final int[] swatchViewIds = new int[]{
            R.id.swatch_red,
            R.id.swatch_yellow,
            R.id.swatch_blue,
            R.id.swatch_green,
            R.id.swatch_orange,
            R.id.swatch_purple,
            R.id.swatch_pink,
            R.id.swatch_black
    };

    private static final int[] swatchColors = new int[]{
            Color.parseColor("#FF5B5B"),
            Color.parseColor("#FFD95E"),
            Color.parseColor("#59A8FF"),
            Color.parseColor("#6ED26E"),
            Color.parseColor("#FF9A57"),
            Color.parseColor("#B57BFF"),
            Color.parseColor("#FF7DB8"),
            Color.parseColor("#2F3443")
    };

    /**
     * The order here only drives listener setup and highlighting. The card-to-template pairing is
     * spelled out separately in refreshTemplates and onClick, so a new template needs an entry
     * here, in both of those chains, and in getTemplateTip.
     */
    private static final int[] templateCardIds = new int[]{
            R.id.card_template_butterfly,
            R.id.card_template_apple,
            R.id.card_template_fish,
            R.id.card_template_house,
            R.id.card_template_heart,
            R.id.card_template_balloon,
            R.id.card_template_sun,
            R.id.card_template_snail,
            R.id.card_template_star,
            R.id.card_template_car
    };

    private SoundPool soundPool;
    /**
     * Sound ids keyed by name, taken from the application; only the CLICK_RAW entry is read here.
     */
    private Map<String, Integer> sounds;

    private ImageView backButton;
    private ColoringCanvasView canvas;
    private TextView templateTip;

    /**
     * Index into both swatch arrays; it starts at the first swatch and is only set from a swatch
     * click, so it stays within range.
     */
    private int selectedSwatch = 0;
    private ColoringCanvasView.Template selectedTemplate = ColoringCanvasView.Template.BUTTERFLY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_craft_coloring);
        // Views must be bound before the two refresh calls, which dereference canvas and
        // templateTip; the refreshes then push the initial color and template into the canvas.
        loadResources();
        initViews();
        refreshSwatches();
        refreshTemplates();
    }

    private void loadResources() {
        // The cast assumes the manifest's application class is EarlyEducationApp; the pool and map
        // come from it rather than being created per screen.
        EarlyEducationApp app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        sounds = app.getSoundMap();
    }

    private void initViews() {
        View root = findViewById(R.id.rl_root);
        root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));

        backButton = findViewById(R.id.iv_back);
        backButton.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        backButton.setOnClickListener(this);

        canvas = findViewById(R.id.coloring_canvas);
        templateTip = findViewById(R.id.tv_template_tip);

        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_my_works).setOnClickListener(this);

        // Gives each swatch its first ring, with the one at selectedSwatch drawn as selected.
        for (int i = 0; i < swatchViewIds.length; i++) {
            View swatch = findViewById(swatchViewIds[i]);
            swatch.setOnClickListener(this);
            swatch.setBackground(createSwatchDrawable(swatchColors[i], i == selectedSwatch));
        }

        for (int cardId : templateCardIds) {
            findViewById(cardId).setOnClickListener(this);
        }
    }

    private void playClickSound() {
        // Plays only when the map has a non-zero id under CLICK_RAW; the arguments are full left
        // and right volume, priority 0, no loop and normal rate.
        if (sounds != null && sounds.containsKey("CLICK_RAW") && sounds.get("CLICK_RAW") != 0) {
            soundPool.play(sounds.get("CLICK_RAW"), 1f, 1f, 0, 0, 1f);
        }
    }

    private void refreshSwatches() {
        // Sets the canvas color first, then rebuilds every swatch background so that only the one
        // at selectedSwatch shows the thick white ring.
        canvas.setSelectedColor(swatchColors[selectedSwatch]);
        for (int i = 0; i < swatchViewIds.length; i++) {
            View swatch = findViewById(swatchViewIds[i]);
            swatch.setBackground(createSwatchDrawable(swatchColors[i], i == selectedSwatch));
        }
    }

    private void refreshTemplates() {
        canvas.setTemplate(selectedTemplate);
        templateTip.setText(getTemplateTip(selectedTemplate));
        // Highlight the card that belongs to the current template
        for (int cardId : templateCardIds) {
            CardView card = findViewById(cardId);
            // Each card id is checked only against its own template constant, so only the card for
            // selectedTemplate evaluates true.
            boolean selected = (cardId == R.id.card_template_butterfly && selectedTemplate == ColoringCanvasView.Template.BUTTERFLY)
                    || (cardId == R.id.card_template_apple && selectedTemplate == ColoringCanvasView.Template.APPLE)
                    || (cardId == R.id.card_template_fish && selectedTemplate == ColoringCanvasView.Template.FISH)
                    || (cardId == R.id.card_template_house && selectedTemplate == ColoringCanvasView.Template.HOUSE)
                    || (cardId == R.id.card_template_heart && selectedTemplate == ColoringCanvasView.Template.HEART)
                    || (cardId == R.id.card_template_balloon && selectedTemplate == ColoringCanvasView.Template.BALLOON)
                    || (cardId == R.id.card_template_sun && selectedTemplate == ColoringCanvasView.Template.SUN)
                    || (cardId == R.id.card_template_snail && selectedTemplate == ColoringCanvasView.Template.SNAIL)
                    || (cardId == R.id.card_template_star && selectedTemplate == ColoringCanvasView.Template.STAR)
                    || (cardId == R.id.card_template_car && selectedTemplate == ColoringCanvasView.Template.CAR);
            // The selected card gets a warm tint, elevation 10 instead of 4, and a 20dp instead of
            // 18dp corner radius.
            card.setCardBackgroundColor(selected ? Color.parseColor("#FFF3D8") : Color.WHITE);
            card.setCardElevation(selected ? 10f : 4f);
            card.setRadius(dpToPx(selected ? 20 : 18));
        }
    }

    private GradientDrawable createSwatchDrawable(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // Selected swatches get a 4dp white border and the others a 2dp pale one, both converted
        // to pixels by dpToPx.
        drawable.setStroke(dpToPx(selected ? 4 : 2), selected ? Color.WHITE : Color.parseColor("#E4EAF7"));
        return drawable;
    }

    private int dpToPx(int dp) {
        // Scales by screen density and truncates toward zero; at density 2.75, 18dp gives 49.5,
        // which becomes 49 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private String getTemplateTip(ColoringCanvasView.Template template) {
        // BUTTERFLY shares the default branch, so any constant without its own case also shows the
        // butterfly tip.
        switch (template) {
            case APPLE:
                return getString(R.string.craft_tip_apple);
            case FISH:
                return getString(R.string.craft_tip_fish);
            case HOUSE:
                return getString(R.string.craft_tip_house);
            case HEART:
                return getString(R.string.craft_tip_heart);
            case BALLOON:
                return getString(R.string.craft_tip_balloon);
            case SUN:
                return getString(R.string.craft_tip_sun);
            case SNAIL:
                return getString(R.string.craft_tip_snail);
            case STAR:
                return getString(R.string.craft_tip_star);
            case CAR:
                return getString(R.string.craft_tip_car);
            case BUTTERFLY:
            default:
                return getString(R.string.craft_tip_butterfly);
        }
    }

    private void saveWork() {
        // The canvas supplies the picture as a bitmap. It is written as PNG, which is lossless, so
        // the quality value of 100 has no effect.
        Bitmap bitmap = canvas.toBitmap();
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale; the .png
        // suffix is what CraftWorksActivity filters on when listing works.
        String fileName = "craft_coloring_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + ".png";
        try {
            // This is the same Pictures/craft folder that CraftWorksActivity lists. A failed
            // mkdirs is turned into an exception so it reaches the failure toast below.
            File outputDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "craft");
            if (!outputDir.exists()) {
                if (!outputDir.mkdirs()) {
                    throw new IllegalStateException("mkdirs failed");
                }
            }

            File outputFile = new File(outputDir, fileName);
            OutputStream outputStream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(this, R.string.craft_save_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.craft_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every view routed here, including swatches and cards, before
        // any branch is chosen.
        playClickSound();
        int id = v.getId();
        // The action buttons run their work through ClickGuard and return. Swatch and card clicks
        // below take effect immediately without it.
        if (id == R.id.iv_back) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            return;
        }
        if (id == R.id.btn_undo) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    // undo returning false is the only case that shows the nothing-to-undo toast.
                    if (!canvas.undo()) {
                        Toast.makeText(CraftColoringActivity.this, R.string.craft_nothing_to_undo, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }
        if (id == R.id.btn_reset) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    canvas.resetColors();
                    Toast.makeText(CraftColoringActivity.this, R.string.craft_reset_done, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (id == R.id.btn_save) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    saveWork();
                }
            });
            return;
        }
        if (id == R.id.btn_my_works) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    startActivity(CraftWorksActivity.createIntent(CraftColoringActivity.this));
                }
            });
            return;
        }

        // A swatch click stores its index and redraws the rings; returning keeps it out of the
        // template chain below.
        for (int i = 0; i < swatchViewIds.length; i++) {
            if (id == swatchViewIds[i]) {
                selectedSwatch = i;
                refreshSwatches();
                return;
            }
        }

        // Every remaining click reaches this chain. A template card sets its constant, while any
        // other id leaves selectedTemplate unchanged and refreshTemplates simply reapplies it.
        if (id == R.id.card_template_butterfly) {
            selectedTemplate = ColoringCanvasView.Template.BUTTERFLY;
        } else if (id == R.id.card_template_apple) {
            selectedTemplate = ColoringCanvasView.Template.APPLE;
        } else if (id == R.id.card_template_fish) {
            selectedTemplate = ColoringCanvasView.Template.FISH;
        } else if (id == R.id.card_template_house) {
            selectedTemplate = ColoringCanvasView.Template.HOUSE;
        } else if (id == R.id.card_template_heart) {
            selectedTemplate = ColoringCanvasView.Template.HEART;
        } else if (id == R.id.card_template_balloon) {
            selectedTemplate = ColoringCanvasView.Template.BALLOON;
        } else if (id == R.id.card_template_sun) {
            selectedTemplate = ColoringCanvasView.Template.SUN;
        } else if (id == R.id.card_template_snail) {
            selectedTemplate = ColoringCanvasView.Template.SNAIL;
        } else if (id == R.id.card_template_star) {
            selectedTemplate = ColoringCanvasView.Template.STAR;
        } else if (id == R.id.card_template_car) {
            selectedTemplate = ColoringCanvasView.Template.CAR;
        }
        refreshTemplates();
    }
}
