/*
 * Result states of a calculation, held in Evaluation's status field.
 */
package imagescan;

public enum CalculationStatus {
    OK,
    INVALID_X_AXIS_ROTATION_ANGLE,
    CALCULATION_ERROR
}
