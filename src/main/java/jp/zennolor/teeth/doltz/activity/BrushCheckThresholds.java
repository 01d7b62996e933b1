/*
 * Per-brush float values keyed by ErrorCode: 12.6 for EW_0800 and EW_0820, 11.4 for EW_0801;
 * absent keys give null.
 */
package jp.zennolor.teeth.doltz.activity;

import java.util.EnumMap;

import imagescan.ErrorCode;

public final class BrushCheckThresholds extends EnumMap<ErrorCode, Float>
{

    /**
     * ブラシの種類ごとの値を登録する。
     */
    public BrushCheckThresholds()
    {
        super(ErrorCode.class);
        this.put(ErrorCode.EW_0800, 12.6F);
        this.put(ErrorCode.EW_0801, 11.4F);
        this.put(ErrorCode.EW_0820, 12.6F);
    }
}
