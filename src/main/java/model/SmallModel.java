/*
 * Pairs the SmallNet classifier with a fixed list of four error-code labels, sizing the net by
 * that list so each output score has a label.
 */
package model;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import imagescan.ErrorCode;
import imagescan.ErrorResult;
import inference.SmallNet;

/**
 * Holds the brush-type classifier; score i of its output belongs to labels.get(i).
 */
public final class SmallModel {
    public static SmallModel instance;

    /**
     * Order matters, since index i names output i; Arrays.asList gives a fixed-size list.
     */
    public static final List<ErrorResult> labels = Arrays.asList(
            new ErrorResult(ErrorCode.EW_0800), new ErrorResult(ErrorCode.EW_0801),
            new ErrorResult(ErrorCode.EW_0820), new ErrorResult(ErrorCode.EW_0810));

    public final SmallNet net;

    public SmallModel(Context context) {
        this.net = new SmallNet(context, labels.size());
    }
}
