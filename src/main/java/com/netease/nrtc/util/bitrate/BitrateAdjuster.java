/*
 * Picks a video BitrateRange from a fixed table, indexed by a level (the row) and a state (the
 * column), and can reshape it with a per-state CodecBitrate override. setState and setLevel each
 * rebuild the public bitrate field using the stored value of the other, so after either call
 * bitrate reflects both. Both methods are synchronized on the instance. Until one of them runs,
 * bitrate stays null, while level starts at 4 and state at 2.
 */
package com.netease.nrtc.util.bitrate;

import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.video2.bitrate.BitrateRange;

public final class BitrateAdjuster {
    /**
     * Eleven rows of four ranges each. The row is level minus one. The column follows the state:
     * states 1 and 2 use column 3, state 3 column 0, state 4 column 1 and state 5 column 2.
     */
    private static final BitrateRange[][] BITRATE_TABLE = {new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 150000), new BitrateRange(80000, 200000), new BitrateRange(80000, 200000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 200000), new BitrateRange(80000, 200000), new BitrateRange(80000, 200000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 200000), new BitrateRange(80000, 250000), new BitrateRange(80000, 300000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 200000), new BitrateRange(80000, 250000), new BitrateRange(80000, 300000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 300000), new BitrateRange(80000, 400000), new BitrateRange(150000, 400000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 400000), new BitrateRange(80000, 600000), new BitrateRange(200000, 600000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 600000), new BitrateRange(200000, 800000), new BitrateRange(800000, 900000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 600000), new BitrateRange(200000, 1000000), new BitrateRange(800000, 1200000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 600000), new BitrateRange(200000, 1200000), new BitrateRange(800000, 1600000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 600000), new BitrateRange(200000, 1800000), new BitrateRange(300000, 2000000)}, new BitrateRange[]{new BitrateRange(80000, 120000), new BitrateRange(80000, 600000), new BitrateRange(200000, 2800000), new BitrateRange(300000, 3000000)}};
    public BitrateRange bitrate;
    private int level = 4;
    private RtcConfig.CodecBitrate overrideForState1 = null;
    private RtcConfig.CodecBitrate overrideForState3 = null;
    private RtcConfig.CodecBitrate overrideForState4 = null;
    private RtcConfig.CodecBitrate overrideForState5 = null;
    private int state = 2;

    /**
     * Arguments come in the order state 3, 4, 5, then 1. Any of them may be null, which leaves
     * that state's table max unchanged.
     */
    BitrateAdjuster(RtcConfig.CodecBitrate overrideForState3, RtcConfig.CodecBitrate overrideForState4, RtcConfig.CodecBitrate overrideForState5, RtcConfig.CodecBitrate overrideForState1) {
        this.overrideForState3 = overrideForState3;
        this.overrideForState4 = overrideForState4;
        this.overrideForState5 = overrideForState5;
        this.overrideForState1 = overrideForState1;
    }

    /**
     * Builds a new range from the table entry and writes only to that new object, so the shared
     * table entry is not modified. Operation 0 replaces maxBitrate with value, 1 lowers it to at
     * most value, and 2 raises it to at least value. Any other operation, or a null override,
     * keeps the table max.
     */
    private static BitrateRange applyOverride(BitrateRange range, RtcConfig.CodecBitrate codecBitrate) {
        BitrateRange result = new BitrateRange(range);
        if (codecBitrate != null) {
            int operation = codecBitrate.operation;
            if (operation == 0) {
                result.maxBitrate = codecBitrate.value;
            } else if (operation == 1) {
                result.maxBitrate = Math.min(range.maxBitrate, codecBitrate.value);
            } else if (operation == 2) {
                result.maxBitrate = Math.max(range.maxBitrate, codecBitrate.value);
            }
        }
        // targetBitrate is recomputed as 80 percent of the final max using integer division. For
        // example, level 4 and state 5 give (80000, 250000); an operation 1 override of 200000
        // cuts max to 200000, so target becomes 160000.
        result.targetBitrate = (result.maxBitrate * 8) / 10;
        return result;
    }

    /**
     * Chooses the column from newState and keeps the current level. A stored level outside 1 to 9
     * is first reset to 4 so the row index stays within the table.
     */
    final synchronized void setState(int newState) {
        BitrateRange range;
        int currentLevel = this.level;
        if (currentLevel <= 0 || currentLevel > 9) {
            this.level = 4;
        }
        if (newState == 1 || newState == 2) {
            range = applyOverride(BITRATE_TABLE[this.level - 1][3], this.overrideForState1);
        } else if (newState == 3) {
            range = applyOverride(BITRATE_TABLE[this.level - 1][0], this.overrideForState3);
        } else if (newState == 4) {
            range = applyOverride(BITRATE_TABLE[this.level - 1][1], this.overrideForState4);
        } else if (newState != 5) {
            // States outside 1 to 5, including 6 in this method, get a copy of the fixed row 3,
            // column 1 entry, with no override applied.
            range = new BitrateRange(BITRATE_TABLE[3][1]);
        } else {
            range = applyOverride(BITRATE_TABLE[this.level - 1][2], this.overrideForState5);
        }
        // bitrate is replaced before state is recorded; both writes happen under the instance
        // lock, so setLevel never observes one without the other.
        this.bitrate = range;
        this.state = newState;
    }

    /**
     * Changes the row and keeps the current state's column. A level outside 1 to 9 is replaced by
     * 4 before indexing, and that corrected value is the one stored.
     */
    final synchronized void setLevel(int newLevel) {
        BitrateRange range;
        if (newLevel <= 0 || newLevel > 9) {
            newLevel = 4;
        }
        int currentState = this.state;
        if (currentState == 1 || currentState == 2) {
            range = applyOverride(BITRATE_TABLE[newLevel - 1][3], this.overrideForState1);
        } else if (currentState != 3) {
            // Unlike setState, this method gives state 6 the same column and override as state 4.
            if (currentState == 4 || currentState == 6) {
                range = applyOverride(BITRATE_TABLE[newLevel - 1][1], this.overrideForState4);
            } else if (currentState != 5) {
                range = new BitrateRange(BITRATE_TABLE[3][1]);
            } else {
                range = applyOverride(BITRATE_TABLE[newLevel - 1][2], this.overrideForState5);
            }
        } else {
            range = applyOverride(BITRATE_TABLE[newLevel - 1][0], this.overrideForState3);
        }
        this.bitrate = range;
        this.level = newLevel;
    }
}
