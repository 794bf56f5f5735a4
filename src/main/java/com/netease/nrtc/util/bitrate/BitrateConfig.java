/*
 * Holds per-state bitrate and bitrate-limit values plus up and down weights, and publishes the
 * pair for the current state in the public bitrate and bitrateLimit fields. setState and setLevel
 * both reload those fields from the stored per-state values, using the other method's last input.
 * Each takes 2000 off both values when the level is 4. Because every call starts again from the
 * stored values, that reduction never accumulates.
 */
package com.netease.nrtc.util.bitrate;

import com.netease.nrtc.engine.rawapi.RtcConfig;

public final class BitrateConfig {
    public int bitrate;
    private int bitrateForState1;
    private int bitrateForState3;
    private int bitrateForState4;
    private int bitrateForState5;
    public int bitrateLimit;
    public int downWeight;
    /**
     * Set to 4 by the constructor, so the first setState call already applies the 2000 reduction.
     */
    private int level;
    private int limitForState1;
    private int limitForState3;
    private int limitForState4;
    private int limitForState5;
    private int state;
    public int upWeight;

    public BitrateConfig() {
        // Defaults: both weights are 10, and the per-state bitrates are 14000, 20000, 20000 and
        // 26000 for states 3, 4, 5 and 1.
        this(10, 10, 14000, 20000, 20000, 26000, 10000, 10000, 10000, 10000);
    }

    /**
     * Per-state arguments come in the order 3, 4, 5, 1. The initial state is 2 and the initial
     * level is 4.
     */
    private BitrateConfig(int downWeight, int upWeight, int bitrateForState3, int bitrateForState4, int bitrateForState5, int bitrateForState1, int limitForState3, int limitForState4, int limitForState5, int limitForState1) {
        this.state = 2;
        this.level = 4;
        this.downWeight = downWeight;
        this.upWeight = upWeight;
        this.bitrateForState3 = bitrateForState3;
        this.bitrateForState4 = bitrateForState4;
        this.bitrateForState5 = bitrateForState5;
        this.bitrateForState1 = bitrateForState1;
        this.limitForState3 = 10000;
        this.limitForState4 = 10000;
        this.limitForState5 = 10000;
        this.limitForState1 = 10000;
    }

    public BitrateConfig(RtcConfig.AudioOptionalParam.BitrateWeight bitrateWeight, RtcConfig.CodecBitrate codecBitrate, RtcConfig.CodecBitrate codecBitrate2, RtcConfig.CodecBitrate codecBitrate3, RtcConfig.CodecBitrate codecBitrate4) {
        // A null weight gives 10 for both up and down. Each CodecBitrate, in the order of states
        // 3, 4, 5 and 1, reshapes that state's default through applyBitrate.
        this(bitrateWeight == null ? 10 : bitrateWeight.down, bitrateWeight == null ? 10 : bitrateWeight.up, applyBitrate(14000, codecBitrate), applyBitrate(20000, codecBitrate2), applyBitrate(20000, codecBitrate3), applyBitrate(26000, codecBitrate4), 10000, 10000, 10000, 10000);
    }

    /**
     * Operation 0 returns value, 1 the smaller of default and value, and 2 the larger. Any other
     * operation, or a null override, returns the default. For example, default 20000 with
     * operation 1 and value 16000 gives 16000, while operation 2 gives 20000.
     */
    private static int applyBitrate(int defaultValue, RtcConfig.CodecBitrate codecBitrate) {
        if (codecBitrate == null) {
            return defaultValue;
        }
        int operation = codecBitrate.operation;
        if (operation == 0) {
            return codecBitrate.value;
        }
        if (operation == 1) {
            return Math.min(defaultValue, codecBitrate.value);
        }
        if (operation != 2) {
            return defaultValue;
        }
        return Math.max(defaultValue, codecBitrate.value);
    }

    /**
     * Maps states 1 and 2 to the state 1 values, 3 to state 3, 4 and 6 to state 4, and 5 to state
     * 5. Any other state gets the state 3 values. The level test uses the stored level.
     */
    final synchronized void setState(int newState) {
        int limit;
        if (newState == 1 || newState == 2) {
            this.bitrate = this.bitrateForState1;
            limit = this.limitForState1;
        } else if (newState == 3) {
            this.bitrate = this.bitrateForState3;
            limit = this.limitForState3;
        } else if (newState == 4 || newState == 6) {
            this.bitrate = this.bitrateForState4;
            limit = this.limitForState4;
        } else if (newState != 5) {
            this.bitrate = this.bitrateForState3;
            limit = this.limitForState3;
        } else {
            this.bitrate = this.bitrateForState5;
            limit = this.limitForState5;
        }
        this.bitrateLimit = limit;
        // Example: state 1 with defaults at level 4 turns bitrate 26000 into 24000 and
        // bitrateLimit 10000 into 8000.
        if (this.level == 4) {
            this.bitrate -= 2000;
            this.bitrateLimit -= 2000;
        }
        this.state = newState;
    }

    /**
     * Same mapping as setState, but driven by the stored state, with the 2000 reduction decided by
     * newLevel. newLevel is stored without any range check.
     */
    public final synchronized void setLevel(int newLevel) {
        int limit;
        int currentState = this.state;
        if (currentState == 1 || currentState == 2) {
            this.bitrate = this.bitrateForState1;
            limit = this.limitForState1;
        } else if (currentState == 3) {
            this.bitrate = this.bitrateForState3;
            limit = this.limitForState3;
        } else if (currentState == 4 || currentState == 6) {
            this.bitrate = this.bitrateForState4;
            limit = this.limitForState4;
        } else if (currentState != 5) {
            this.bitrate = this.bitrateForState3;
            limit = this.limitForState3;
        } else {
            this.bitrate = this.bitrateForState5;
            limit = this.limitForState5;
        }
        this.bitrateLimit = limit;
        if (newLevel == 4) {
            this.bitrate -= 2000;
            this.bitrateLimit -= 2000;
        }
        this.level = newLevel;
    }
}
