/*
 * Holds selection-related index arrays and a selected position, reachable through a static
 * instance field that this class never assigns. The initializer starts every array at null and the
 * position at -1.
 */
package app.input;

public final class SelectionState {

    public static SelectionState instance;

    public int[] rowIndexes;
    public int[] columnIndexes;
    public int[] selectedIndexes;
    public int[] pendingIndexes;
    public int[] hiddenIndexes;
    public int[] disabledIndexes;
    public int selectedPosition;
    {
        rowIndexes = null;
        columnIndexes = null;

        selectedIndexes = null;
        pendingIndexes = null;
        hiddenIndexes = null;
        disabledIndexes = null;
        selectedPosition = -1;
    }

}
