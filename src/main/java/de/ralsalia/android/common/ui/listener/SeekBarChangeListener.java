package de.ralsalia.android.common.ui.listener;

import android.widget.SeekBar;

import de.ralsalia.android.common.function.Consumer;
import de.ralsalia.android.common.function.TriConsumer;

/**
 * Adapts SeekBar change events to optional lambdas. The onX setters store a callback and return
 * this, so a listener can be built in one chained expression. Each overridden event method
 * forwards its arguments to the stored callback and ignores the event when none is set. Any
 * callback may be left unset.
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private TriConsumer<SeekBar, Integer, Boolean> progressChangeListener;
    private Consumer<SeekBar> startTrackingTouchListener;
    private Consumer<SeekBar> stopTrackingTouchListener;



    public SeekBarChangeListener onProgressChanged(TriConsumer<SeekBar, Integer, Boolean> progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
        return this;
    }

    public SeekBarChangeListener onStartTrackingTouch(Consumer<SeekBar> startTrackingTouchListener) {
        this.startTrackingTouchListener = startTrackingTouchListener;
        return this;
    }

    public SeekBarChangeListener onStopTrackingTouch(Consumer<SeekBar> stopTrackingTouchListener) {
        this.stopTrackingTouchListener = stopTrackingTouchListener;
        return this;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(this.progressChangeListener != null){
            this.progressChangeListener.accept(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(this.startTrackingTouchListener != null) {
            this.startTrackingTouchListener.accept(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(this.stopTrackingTouchListener != null) {
            this.stopTrackingTouchListener.accept(seekBar);
        }
    }

}
