/*
 * Shows the lottery view as this activity's whole content and acts as its listener. The end of a
 * draw sets result code 33 for the caller, and a confirmed result dialog closes the screen.
 */
package com.torririx.earlyeducationkindergarden.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.customerview.LotteryView;

import listener.LotteryListener;

/**
 * 积分抽奖弹窗：内容是抽奖View；抽中积分时返回33（积分已变化），结果对话框确定后关闭。
 */
public class LuckyDrawDialogActivity extends AppCompatActivity implements LotteryListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's root is cast to LotteryView, so the root of that layout must stay that view
        // type.
        LotteryView lotteryView = (LotteryView) LayoutInflater.from(this).inflate(R.layout.dialog_lucky_draw, null);
        lotteryView.setmIdiomIterface(this);
        setContentView(lotteryView);
    }

    @Override
    public void onLotteryStart() {
    }

    @Override
    public void onLotteryEnd() {
        setResult(33);
    }

    @Override
    public void onReward(String des, int rewardType, int index) {
        // -1: 点击开始；0: 结果对话框已确定
        if (index == 0) {
            finish();
        }
    }
}
