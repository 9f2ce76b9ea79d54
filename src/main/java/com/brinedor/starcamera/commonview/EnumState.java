package com.brinedor.starcamera.commonview;

/** States shared by the camera views. */
public class EnumState {

    /** The self-timer before a shot, with its length in seconds. */
    public enum TimeState {
        TIME_NONE(0), TIME_1(1), TIME_2(2), TIME_5(5);

        public final int seconds;

        TimeState(int seconds) {
            this.seconds = seconds;
        }
    }
}
