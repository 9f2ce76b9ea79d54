package unnamed;

import android.content.Context;
import android.os.Handler;

import com.brinedor.starcamera.camera.ActivityCameraNew;
import com.brinedor.starcamera.commonview.EnumState;

/**
 * The self-timer: counts the state's seconds on the handler, sending it message 1 each second,
 * and when they run out takes the photo through the activity and calls onFinished().
 */
public class CountdownTimer {
    private static final int TICK_CODE = 1;
    private static final long TICK_MS = 1000;

    public interface Callback {
        void onFinished();
    }

    private final Context context;
    private final Handler handler;
    private final Callback callback;
    private int remaining;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            handler.sendEmptyMessage(TICK_CODE);
            if (remaining > 0) {
                handler.postDelayed(this, TICK_MS);
            } else {
                running = false;
                ((ActivityCameraNew) context).capturePhoto();
                callback.onFinished();
            }
        }
    };

    public CountdownTimer(Context context, EnumState.TimeState state, Handler handler, Callback callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        this.remaining = state.seconds;
    }

    public void start() {
        resume();
    }

    public boolean isRunning() {
        return running;
    }

    /** Stops counting; resume() goes on from the seconds left. */
    public void pause() {
        handler.removeCallbacks(tick);
        running = false;
    }

    public void resume() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }
}
