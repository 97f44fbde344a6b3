/*
 * Shows the twenty fruit words in a grid, with each cell built from WORDS and its picture loaded
 * from the assets. A tapped cell speaks its word through a SoundPlayer given WORD_SOUNDS. The grid
 * position indexes both arrays, so their orders must match. A tap past the third cell checks the
 * stored VIP days and opens a VIP dialog, built in code, when none are left. The back arrow goes
 * through ClickGuard first, and the sound player lives from onCreate to onDestroy.
 */
package com.torririx.earlyeducationkindergarden.activity.english;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;

import listener.ClickCallback;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.SoundPlayer;

/**
 * 英语单词: word cards (picture, English word, Chinese meaning); a tap speaks the word. The first 3
 * are free, the others need VIP.
 */
public class EnglishWordActivity extends AppCompatActivity implements View.OnClickListener {

    // The fruits FruitGuessingActivity names; the picture is images/fruits/<word with '_'>.ekg
    private static final String[][] WORDS = {
            {"apple", "苹果"}, {"banana", "香蕉"}, {"orange", "橙子"}, {"grape", "葡萄"},
            {"strawberry", "草莓"}, {"watermelon", "西瓜"}, {"pear", "梨"}, {"peach", "桃子"},
            {"pineapple", "菠萝"}, {"mango", "芒果"}, {"cherry", "樱桃"}, {"lemon", "柠檬"},
            {"kiwi", "猕猴桃"}, {"blueberry", "蓝莓"}, {"hami melon", "哈密瓜"}, {"papaya", "木瓜"},
            {"pomegranate", "石榴"}, {"coconut", "椰子"}, {"dragon fruit", "火龙果"}, {"lychee", "荔枝"}
    };
    /**
     * Raw sound ids in the same order as WORDS. The tap handler reads WORD_SOUNDS[position], so
     * adding or reordering a word needs the same change here, and a shorter array would throw on
     * the last cells.
     */
    private static final int[] WORD_SOUNDS = {
            R.raw.word_apple, R.raw.word_banana, R.raw.word_orange, R.raw.word_grape,
            R.raw.word_strawberry, R.raw.word_watermelon, R.raw.word_pear, R.raw.word_peach,
            R.raw.word_pineapple, R.raw.word_mango, R.raw.word_cherry, R.raw.word_lemon,
            R.raw.word_kiwi, R.raw.word_blueberry, R.raw.word_hami_melon, R.raw.word_papaya,
            R.raw.word_pomegranate, R.raw.word_coconut, R.raw.word_dragon_fruit, R.raw.word_lychee
    };

    /**
     * The application object, used here only for the shared click sound.
     */
    private EarlyEducationApp app;
    private SoundPlayer soundPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_word);
        app = (EarlyEducationApp) getApplication();

        RelativeLayout rootView = findViewById(R.id.rl_root);
        // A missing asset yields a null drawable, which leaves the root with no background.
        rootView.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        soundPlayer = new SoundPlayer();
        // All word sounds are handed to the player once here, and the tap handler later plays them
        // by raw id.
        soundPlayer.init(this, WORD_SOUNDS, null);

        GridView gvWords = findViewById(R.id.gv_words);
        gvWords.setAdapter(new WordAdapter());
        // Every tap plays the click sound first. The word is spoken when VIP_LEFT_DAYS is above 0
        // or the position is 0 to 2 (apple, banana, orange). For example, a tap on position 3
        // (grape) with 0 days left opens the VIP dialog instead.
        gvWords.setOnItemClickListener((parent, view, position, id) -> {
            app.playSound("CLICK_RAW");
            if (PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0) > 0 || position <= 2) {
                soundPlayer.play(WORD_SOUNDS[position]);
            } else {
                showVipDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        app.playSound("CLICK_RAW");
        // The back action runs only after ClickGuard's press animation, and a second tap during it
        // is dropped, so the screen is not popped twice.
        if (v.getId() == R.id.iv_back) {
            ClickGuard.guard(v, new ClickCallback() {
                @Override
                public void onClick() {
                    onBackPressed();
                }
            });
        }
    }

    /** The VIP dialog of the sibling screens: crown, title, interests card, two buttons. */
    private void showVipDialog() {
        // Padding and size numbers in this dialog are raw pixels, while text sizes go through
        // setTextSize and are read as sp.
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);
        mainLayout.addView(dialogText("👑", 32, Color.BLACK, Gravity.CENTER));
        TextView titleText = dialogText(getString(R.string.purchase_vip_tip), 20,
                getResources().getColor(R.color.purchase_vip_text_color, null), Gravity.CENTER);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setPadding(0, 24, 0, 32);
        mainLayout.addView(titleText);
        TextView descText = dialogText(getString(R.string.vip_interest_tip), 16, Color.BLACK, Gravity.LEFT);
        descText.setPadding(0, 8, 0, 8);
        mainLayout.addView(descText);

        LinearLayout featureCard = new LinearLayout(this);
        featureCard.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardBg.setCornerRadius(30);
        cardBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        featureCard.setBackground(cardBg);
        featureCard.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(0, 32, 0, 32);
        featureCard.setLayoutParams(cardParams);
        // Each row pairs an emoji icon with its interest string, and adding a row here adds it to
        // the card.
        String[][] features = {
                {"🚫", getString(R.string.interest_1)},
                {"🔓", getString(R.string.interest_2)},
                {"⭐", getString(R.string.interest_3)}
        };
        for (String[] feature : features) {
            LinearLayout featureItem = new LinearLayout(this);
            featureItem.setGravity(Gravity.CENTER_VERTICAL);
            featureItem.setPadding(0, 15, 0, 15);
            TextView iconView = dialogText(feature[0], 20, Color.BLACK, Gravity.CENTER);
            iconView.setPadding(0, 0, 20, 0);
            featureItem.addView(iconView);
            featureItem.addView(dialogText(feature[1], 20,
                    getResources().getColor(R.color.interest_text_color, null), Gravity.LEFT));
            featureCard.addView(featureItem);
        }
        mainLayout.addView(featureCard);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        Button thinkButton = new Button(this);
        thinkButton.setText(R.string.think_again);
        thinkButton.setTextSize(15);
        thinkButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable thinkButtonBg = new GradientDrawable();
        thinkButtonBg.setColor(Color.WHITE);
        thinkButtonBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        thinkButtonBg.setCornerRadius(40);
        thinkButton.setBackground(thinkButtonBg);
        // Width 0 with weight 1 on both buttons splits the row equally between them, each 120 px
        // tall.
        LinearLayout.LayoutParams thinkBtnParams = new LinearLayout.LayoutParams(0, 120, 1);
        thinkBtnParams.setMargins(10, 0, 20, 0);
        buttonLayout.addView(thinkButton, thinkBtnParams);
        Button buyButton = new Button(this);
        buyButton.setText(R.string.purchase_vip_now);
        buyButton.setTextSize(15);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setTypeface(null, Typeface.BOLD);
        GradientDrawable buyButtonBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                getResources().getColor(R.color.purchase_text_color_1, null),
                getResources().getColor(R.color.purchase_text_color_2, null)});
        buyButtonBg.setCornerRadius(40);
        buyButton.setBackground(buyButtonBg);
        LinearLayout.LayoutParams buyBtnParams = new LinearLayout.LayoutParams(0, 120, 1);
        buyBtnParams.setMargins(20, 0, 10, 0);
        buttonLayout.addView(buyButton, buyBtnParams);
        mainLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The dialog is cancelable, so the back key closes it just as the think-again button does.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(mainLayout).setCancelable(true).create();
        dialog.show();
        // The window background is set after show(), and only when a window exists, so the rounded
        // drawable replaces the dialog's default frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }
        // The listeners are set after create() because they need the dialog in order to dismiss
        // it.
        thinkButton.setOnClickListener(v -> dialog.dismiss());
        // Buying dismisses the dialog and opens SetActivity. Nothing here refreshes state on
        // return; the next tap simply reads the stored days again.
        buyButton.setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(this, SetActivity.class));
        });
    }

    /**
     * Makes an unstyled TextView for the dialog. sizeSp is passed to setTextSize, so it is read as
     * sp.
     */
    private TextView dialogText(String text, int sizeSp, int color, int gravity) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setGravity(gravity);
        return textView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released once and the field cleared, so nothing plays through it after the
        // screen is gone.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    /**
     * Feeds WORDS to the grid. The item is the {english, chinese} pair and the id is its position.
     */
    private class WordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return WORDS.length;
        }

        @Override
        public Object getItem(int position) {
            return WORDS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so all three fields are set on every call; otherwise a
            // scrolled cell would keep another word's picture or text.
            if (convertView == null) {
                convertView = LayoutInflater.from(EnglishWordActivity.this)
                        .inflate(R.layout.item_english_word, parent, false);
            }
            // Spaces become underscores in the asset name, so "hami melon" loads
            // images/fruits/hami_melon.ekg. The picture is decoded again on each bind, and a
            // missing file gives a null bitmap and an empty picture.
            String[] word = WORDS[position];
            ((ImageView) convertView.findViewById(R.id.iv_word_picture)).setImageBitmap(AssetLoader.loadBitmap(
                    EnglishWordActivity.this, "images/fruits/" + word[0].replace(' ', '_') + ".ekg"));
            ((TextView) convertView.findViewById(R.id.tv_word_english)).setText(word[0]);
            ((TextView) convertView.findViewById(R.id.tv_word_chinese)).setText(word[1]);
            return convertView;
        }
    }
}
