package model;

import android.content.Context;

import inference.LargeNet;

/**
 * Holds the segmentation model; ImageAnalyzer keeps one shared instance.
 */
public final class LargeModel {
    public static LargeModel instance;

    public final LargeNet net;

    public LargeModel(Context context) {
        this.net = new LargeNet(context);
    }
}
