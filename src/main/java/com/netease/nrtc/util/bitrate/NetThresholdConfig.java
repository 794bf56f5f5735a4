/*
 * Keeps network thresholds: a bandwidth threshold and a packet-loss threshold fixed at
 * construction, plus per-state upper and lower RTT bounds. setState copies the bounds for the
 * given state into bitrate and rttLimit and sets level to a fixed code for that state. Until
 * setState runs, bitrate, rttLimit, level and state all hold 0.
 */
package com.netease.nrtc.util.bitrate;

import com.netease.nrtc.engine.rawapi.RtcConfig;

public final class NetThresholdConfig {
    public int bandwidthThreshold;
    public int bitrate;
    private int bitrateForState1;
    private int bitrateForState3;
    private int bitrateForState4;
    private int bitrateForState5;
    public int level;
    private int limitForState1;
    private int limitForState3;
    private int limitForState4;
    private int limitForState5;
    public int packetLossThreshold;
    public int rttLimit;
    public int state;

    public NetThresholdConfig() {
        // Defaults: bandwidth 27000 and packet loss 6. Upper bounds are 900, 800, 800 and 700 and
        // lower bounds 400, 300, 300 and 300, for states 3, 4, 5 and 1.
        this(27000, 6, 900, 800, 800, 700, 400, 300, 300, 300);
    }

    private NetThresholdConfig(int bandwidthThreshold, int packetLossThreshold, int bitrateForState3, int bitrateForState4, int bitrateForState5, int bitrateForState1, int limitForState3, int limitForState4, int limitForState5, int limitForState1) {
        this.bandwidthThreshold = bandwidthThreshold;
        this.packetLossThreshold = packetLossThreshold;
        this.bitrateForState3 = bitrateForState3;
        this.bitrateForState4 = bitrateForState4;
        this.bitrateForState5 = bitrateForState5;
        this.bitrateForState1 = bitrateForState1;
        this.limitForState3 = limitForState3;
        this.limitForState4 = limitForState4;
        this.limitForState5 = limitForState5;
        this.limitForState1 = limitForState1;
    }

    public NetThresholdConfig(RtcConfig.NetOptionalParam.OtherThreshold otherThreshold, RtcConfig.NetOptionalParam.RttRange rttRange, RtcConfig.NetOptionalParam.RttRange rttRange2, RtcConfig.NetOptionalParam.RttRange rttRange3, RtcConfig.NetOptionalParam.RttRange rttRange4) {
        // The four RttRange arguments serve states 3, 4, 5 and 1 in that order. Each range's max
        // goes to the per-state bitrate value and its min to the per-state limit. A null range or
        // a null threshold keeps the defaults.
        this(otherThreshold == null ? 27000 : otherThreshold.bandwidth_threshold, otherThreshold == null ? 6 : otherThreshold.packet_loss_threshold, rttRange == null ? 900 : rttRange.max, rttRange2 == null ? 800 : rttRange2.max, rttRange3 == null ? 800 : rttRange3.max, rttRange4 == null ? 700 : rttRange4.max, rttRange == null ? 400 : rttRange.min, rttRange2 == null ? 300 : rttRange2.min, rttRange3 == null ? 300 : rttRange3.min, rttRange4 == null ? 300 : rttRange4.min);
    }

    /**
     * States 1 and 2 share the state 1 values, and 4 and 6 share state 4's. Any state outside 1 to
     * 6 takes the state 5 values but level 0 instead of 12, so level is the only field that tells
     * those two cases apart.
     */
    public final synchronized void setState(int newState) {
        int limit;
        if (newState == 1 || newState == 2) {
            this.level = 2;
            this.bitrate = this.bitrateForState1;
            limit = this.limitForState1;
        } else if (newState == 3) {
            this.level = 11;
            this.bitrate = this.bitrateForState3;
            limit = this.limitForState3;
        } else if (newState == 4 || newState == 6) {
            this.level = 1;
            this.bitrate = this.bitrateForState4;
            limit = this.limitForState4;
        } else if (newState != 5) {
            this.level = 0;
            this.bitrate = this.bitrateForState5;
            limit = this.limitForState5;
        } else {
            this.level = 12;
            this.bitrate = this.bitrateForState5;
            limit = this.limitForState5;
        }
        this.rttLimit = limit;
        this.state = newState;
    }
}
