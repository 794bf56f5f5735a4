/*
 * Recycles VideoFrame objects so their byte arrays can be reused. acquire hands out a pooled frame
 * whose data is large enough, or builds a new one by reflection. release puts frames back in the
 * order set by the shared comparator. totalBytes counts only frames held in the list, and release
 * trims the list to stay within maxBytes and 45 frames. All public methods lock the pool instance.
 */
package com.netease.nrtc.util.videocache;

import com.netease.nrtc.sdk.common.VideoFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class VideoFramePool {
    private static Comparator<VideoFrame> comparator = new VideoFrameSizeComparator();
    private Class frameClass;
    private List<VideoFrame> frames = new ArrayList<>(64);
    private int maxBytes;
    private int maxCount;
    private int totalBytes;

    /**
     * The middle argument is not used, and maxCount is fixed at 45. Fields are assigned before the
     * type check, which throws IllegalArgumentException when elementClass is not a VideoFrame
     * type.
     */
    public VideoFramePool(Class elementClass, int ignored, int maxBytes) {
        this.maxBytes = maxBytes;
        this.maxCount = 45;
        this.frameClass = elementClass;
        if (!VideoFrame.class.isAssignableFrom(elementClass)) {
            throw new IllegalArgumentException("The element type error");
        }
    }

    /**
     * Scans in list order and takes the first frame whose data length is at least size, so the
     * returned array may be longer than requested. A null size throws on unboxing, even when the
     * pool is empty.
     */
    public final synchronized VideoFrame acquire(Integer size) {
        int i = 0;
        while (true) {
            if (i < this.frames.size()) {
                VideoFrame videoFrame = this.frames.get(i);
                if (videoFrame.data.length >= size.intValue()) {
                    this.totalBytes -= videoFrame.data.length;
                    this.frames.remove(i);
                    return videoFrame;
                }
                i++;
            } else {
                // No pooled frame is large enough, so create a new one
                try {
                    // Needs an accessible no-argument constructor. If creation fails, the stack
                    // trace is printed and null is returned. A newly created frame is not added to
                    // totalBytes.
                    VideoFrame newFrame = (VideoFrame) this.frameClass.newInstance();
                    newFrame.data = new byte[size.intValue()];
                    return newFrame;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    /**
     * Drops only the pool's own references; frames already handed out are unaffected.
     */
    public final synchronized void clear() {
        this.frames.clear();
        this.totalBytes = 0;
    }

    public final synchronized boolean release(VideoFrame videoFrame) {
        if (videoFrame == null) {
            return false;
        }
        // contains compares with equals, so a frame that equals one already pooled is refused
        // rather than added twice.
        if (videoFrame.data.length > this.maxBytes || this.frames.contains(videoFrame)) {
            return false;
        }
        int binarySearch = Collections.binarySearch(this.frames, videoFrame, comparator);
        if (binarySearch < 0) {
            // A negative result encodes the insertion point as -(point) - 1; for example, -3
            // becomes 2. Inserting there keeps the list in comparator order for later binary
            // searches.
            binarySearch = (-binarySearch) - 1;
        }
        this.frames.add(binarySearch, videoFrame);
        // The frame is counted before trimming. The loop below removes from index 0 and may remove
        // the frame just added, yet the method still returns true.
        this.totalBytes += videoFrame.data.length;
        // Evict the smallest frames until the pool is within its limits
        while (this.totalBytes > this.maxBytes || this.frames.size() > this.maxCount) {
            // A frame that is larger than maxBytes on its own is rejected above and never
            // reaches this loop.
            this.totalBytes -= this.frames.remove(0).data.length;
        }
        return true;
    }
}
