package listener;

/**
 * Events of the lucky-draw wheel and of the reward tiles.
 */
public interface LotteryListener {
    void onLotteryStart();

    void onLotteryEnd();

    /** A wheel event or a tapped tile; index is the tile's position. */
    void onReward(String des, int rewardType, int index);
}
