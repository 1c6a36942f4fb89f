/*
 * Shared intent action names, extra keys and the recording state used between the screen-record
 * request activity, the recorder service and the floating record control.
 */
package com.privedex.screenrecording;

public class Const {
    public static final String SCREEN_RECORDING_START = "com.assistivetouch.screenrecorder.services.action.startrecording";
    public static final String SCREEN_RECORDING_STOP = "com.assistivetouch.screenrecorder.services.action.stoprecording";
    public static final String RECORDER_INTENT_DATA = "recorder_intent_data";
    public static final String RECORDER_INTENT_RESULT = "recorder_intent_result";

    /**
     * The two states the floating record control switches between.
     */
    public enum RecordingState {
        RECORDING, STOPPED
    }
}
