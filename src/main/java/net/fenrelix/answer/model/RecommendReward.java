package net.fenrelix.answer.model;

public class RecommendReward {
    // 分
    public int reward;

    public float getRewardYuan() {
        return reward / 100f;
    }
}
