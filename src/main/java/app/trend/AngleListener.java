/*
 * Declares what an angle listener must do: classify samples, close and clear windows, reset, take
 * interval positions and write results; the rotation, level, step-change and row hooks default to
 * doing nothing.
 */
package app.trend;

import java.util.List;

import ble.PacketParser;
import notify.settings.PressureLevel;

public abstract class AngleListener {
    public abstract void writeResult(AngleOutput output);

    public abstract void classifyBand(AngleState state, PacketParser packet, int step, int segment);

    public abstract void finishWindow();

    public abstract void reset();

    public abstract void clearWindow();

    public void setRotation(PressureLevel rotationMode) {
    }

    public void setLevel(int level) {
    }

    public void onStepChanged(int step) {
    }

    public abstract void setSamples(List<Integer> positions);

    public void selectRow(int row) {
    }
}
