/*
 * Builds one composite image of an upper or lower dental arch and shows it as this view's
 * background. It decodes a base drawable, then stacks overlay drawables found by resource name,
 * with each step replacing clBitmap through overlayBitmap. applyResult, applyEdit and
 * applyPushResults reload the base first. The part and tooth methods add onto whatever clBitmap
 * already holds, so one of those full builders has to run first. upperPosition, isForResult and
 * packageName must be set before any loading, because they decide which resource names are built
 * and looked up.
 */
package jp.zennolor.teeth.doltz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.panasonic.oraldoltz.R;

import java.util.Locale;

import app.course2.TeethState;

public class ToothTypeBitmapCanvas extends View
{
	/**
	 * Current composite image. Each overlay replaces it with a new bitmap, and onDraw and
	 * getClBitmap read it.
	 */
	public Bitmap clBitmap = null;
	public String packageName = null;
    /**
     * Chooses the "_up_" or "_low_" part of every resource name, and the upper or lower base image
     * in loadBaseBitmap.
     */
    public boolean upperPosition = false;
    public Context context;
    /**
     * Makes loadBaseBitmap pick the result base image instead of the edit base image.
     */
    public boolean isForResult = false;
    /**
     * While true, onDraw returns early and leaves the previous background in place.
     */
    public boolean suppressed = false;

    // === 部位名 <-> 画像リソース名 ===
    public String[] partNames = { "front_backgums_l", "front_frontgums", "front_backgums_r", "back_backgums_l", "back_frontgums", "back_backgums_r" };

    // === Bitmap load helpers ===
    public final Bitmap loadPartBitmap(int idx, String prefix) {
        // The name is prefix, then "_up_" or "_low_", then partNames[idx], so idx must be 0..5.
        // For example, prefix "edit", idx 1 and upper give "edit_up_front_frontgums".
        String key;
        int resId;
        if (true == upperPosition) {
            key = prefix + "_up_" + partNames[idx];
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        } else {
            key = prefix + "_low_" + partNames[idx];
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        }
    }

    /**
     * Builds exactly the same name as loadPartBitmap. The result and push drawing methods use this
     * one for the six areas.
     */
    public final Bitmap loadResultBitmap(int idx, String prefix) {
        String key;
        int resId;
        if (true == upperPosition) {
            key = prefix + "_up_" + partNames[idx];
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        } else {
            key = prefix + "_low_" + partNames[idx];
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        }
    }

    public final Bitmap loadEditBitmap(int idx, String suffix) {
        String key;
        int resId;
        if (true == upperPosition) {
            // The index becomes a 1-based two-digit number with Locale.US digits. For example, idx
            // 13, suffix "twist" and lower give "edit_low_twist_14".
            String indVal = String.format(Locale.US, "%02d", (idx + 1));
            key = "edit_up_" + suffix + "_" + indVal;
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        } else {
            String indVal = String.format(Locale.US, "%02d", (idx + 1));
            key = "edit_low_" + suffix + "_" + indVal;
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        }
    }

    public final Bitmap loadToothBitmap(int idx, String prefix) {
        String key;
        int resId;
        if (true == upperPosition) {
            // The name is prefix, then "_up_tooth_" or "_low_tooth_", then a 1-based two-digit
            // number. For example, prefix "result_soft", idx 10 and upper give
            // "result_soft_up_tooth_11".
            String indVal = String.format(Locale.US, "%02d", (idx + 1));
            key = prefix + "_up_tooth_" + indVal;
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        } else {
            String indVal = String.format(Locale.US, "%02d", (idx + 1));
            key = prefix + "_low_tooth_" + indVal;
            resId = getResources().getIdentifier(key, "drawable", packageName);
            return BitmapFactory.decodeResource(getResources(), resId);
        }
    }

    public final Bitmap overlayBitmap(Bitmap target, Bitmap top) {
        // If either bitmap is null, target comes back unchanged. So a null clBitmap stays null,
        // and a missing overlay leaves the composite as it was.
        if (target == null || top == null) return target;
        int w = target.getWidth();
        int h = target.getHeight();
        // The result is always a new bitmap the size of target, so overlays never change the
        // canvas size.
        Bitmap merged = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(target, 0, 0, null);
        // Centres top using integer division. A 400x300 target with a 200x100 top draws at
        // (100,100). A larger top gets negative offsets and is clipped.
        canvas.drawBitmap(top, (w - top.getWidth()) / 2, (h - top.getHeight()) / 2, null);
        // top is recycled here, so callers must not draw it again after this call.
        top.recycle();
        return merged;
    }

	public Bitmap getClBitmap() {
		return clBitmap;
	}
	
	public void setIsForResult(boolean isForResult) {
		this.isForResult = isForResult;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setUpperPosition(boolean upperPosition) {
		this.upperPosition = upperPosition;
	}

	/**
	 * パーツ描画(結果)
	 * @param tsResult
	 */
	public final void applyResult(TeethState tsResult) {

		// 引数：NULLチェック
		if (tsResult == null) {
			return;
		}

		// ベースレイヤー
		Bitmap bitmap = null;
		// Tries up to ten times because loadBaseBitmap returns null after catching a decode error
		// and requesting GC. If every try fails, nothing is drawn and clBitmap stays null.
		for(int i=0;i<10;i++) {
			clBitmap = loadBaseBitmap();
			if(clBitmap != null) break;
		}
		if(clBitmap==null) {
			return;
		}

		int drawType = 0;
		
		// Set Value
		int[] posLine = null;
		// The chosen array must hold at least six entries, one flag per area in partNames order.
		if(true == upperPosition) {
			posLine = tsResult.upperLine;
		} else {
			posLine = tsResult.lowerLine;
		}
		
		
		// 6エリア分
		for(int i=0;i<6;i++) {

			bitmap = null;
			
			// ポジションのフラグ確認(1:Wクリーン 2:ノーマル 3:やわらか 4:センシティブ 5:Wガムケア)
			int typeFlag = posLine[i];
			String rdKey = null;
			
			// Flags 1..5 choose a result image. Any other value leaves bitmap null, so that area
			// keeps the base image.
			if(1==typeFlag) {
				rdKey = "result_wclean";
				bitmap = loadResultBitmap(i, rdKey);
			} 
			else if(2==typeFlag) {
				rdKey = "result_normal";
				bitmap = loadResultBitmap(i, rdKey);
			} 
			else if(3==typeFlag) {
				rdKey = "result_soft";
				bitmap = loadResultBitmap(i, rdKey);
			} 
			else if(4==typeFlag) {
				rdKey = "result_sensitive";
				bitmap = loadResultBitmap(i, rdKey);
			} 
			else if(5==typeFlag) {
				rdKey = "result_wgumcare";
				bitmap = loadResultBitmap(i, rdKey);
			} 
			else {
				// 未定義は何もしない
			}
			
			// ★ベースとの合成
			if(null != bitmap) {
				clBitmap = overlayBitmap(clBitmap, bitmap);
				bitmap.recycle();
			}
		}
		
		// Set Value
		int[] awase = tsResult.awase;
		// awase entries 0 and 1 are used only for the upper arch, and 2 and 3 only for the lower
		// arch. With upperPosition true, i=2 and i=3 are skipped.
		for (int i = 0; i < 4; i++) {
			drawType = awase[i];
			
			// 4領域の判定
			if (0 != i && 1 != i) {
				if (2 == i || 3 == i) { // 下位
					if (upperPosition) {
						continue;
					}
				}
			} else { // 上位
				if (!upperPosition) {
					continue;
				}
			}

			// applyMaskLayers turns 0 and 2 into teeth 0..3, and 1 and 3 into teeth 10..13.
			switch (i) {
			case 0:
				applyMaskLayers(0, drawType);
				break;
			case 1:
				applyMaskLayers(1, drawType);
				break;
			case 2:
				applyMaskLayers(2, drawType);
				break;
			case 3:
				applyMaskLayers(3, drawType);
				break;
			default:
				break;
			}
		}
		
		// Posts the redraw to the main looper, so this method can be called off the UI thread.
		// applyEdit instead calls invalidate directly.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		        invalidate();
		    }
		});
	}

	/**
	 * パーツ描画(記録)
	 * @param tsEdit
	 */
	public final void applyEdit(TeethState tsEdit) {
		
		// 引数：NULLチェック
		if (tsEdit == null) {
			return;
		}

		Bitmap bitmap = null;

		// ベースレイヤー
		for(int i=0;i<10;i++) {
			clBitmap = loadBaseBitmap();
			if(clBitmap != null) break;
		}
		if(clBitmap==null) {
			return;
		}
		
		int drawPoint = -1;
		int drawType = 0;
		String rdKey = null;
		
		// Value set from Edit
		int[] posTeeth = null;

		if (true == upperPosition) {
			// The record array must hold at least 14 entries, one per tooth image index.
			posTeeth = tsEdit.upperTeethRecord;
		} else {
			posTeeth = tsEdit.lowerTeethRecord;
		}

		// drawPoint starts at -1 and is incremented first, so the loop visits teeth 0..13 and
		// stops when it reaches 14.
		while (true) {
			
			drawPoint++;
			if (14 == drawPoint) {
				break;
			}
			bitmap = null;
			
			// 識別フラグを算出
			drawType = posTeeth[drawPoint];
			
			// Edit flags are 0 normal, 1 double, 2 unevenness and 3 twist. Other values overlay
			// nothing for that tooth.
			if(1==drawType) {
				
				rdKey = new String("double");
				bitmap = loadEditBitmap(drawPoint, rdKey);
			} 
			else if(3==drawType) {
				
				rdKey = new String("twist");
				bitmap = loadEditBitmap(drawPoint, rdKey);
			} 
			else if(2==drawType) {
				
				rdKey = new String("unevenness");
				bitmap = loadEditBitmap(drawPoint, rdKey);
			} 
			else if(0==drawType) {
				
				rdKey = new String("normal");
				bitmap = loadEditBitmap(drawPoint, rdKey);
			} 
			
			// ★ベースとの合成
			if(null != bitmap) {
				clBitmap = overlayBitmap(clBitmap, bitmap);
				bitmap.recycle();
			}
		}

		invalidate();
	}

	/**
	 * 押し付け描画(結果)
	 */
	public final void applyPushResults(int[] pushUp, int[] pushLow) {

		// 引数：NULLチェック
		if(null==pushUp || 0==pushUp.length || null==pushLow || 0==pushLow.length) {
			return;
		}

		// ベースレイヤー
		Bitmap bitmap = null;
		for(int i=0;i<10;i++) {
			clBitmap = loadBaseBitmap();
			if(clBitmap != null) break;
		}
		if(clBitmap==null) {
			return;
		}
		
		int drawPoint = -1;
		String rdKey = null;
		
		// 対象データ
		int[] pushData = null;

		// Both arrays were checked to be non-empty, but the selected one must hold at least eight
		// entries for the loop below.
		if (true == upperPosition) {
			pushData = pushUp;
		} else {
			pushData = pushLow;
		}

		while (true) {
			
			drawPoint++;
			if (8 == drawPoint) {
				break;
			}
			bitmap = null;
			
			// 押し付けフラグ確認(-1:push4 0:Wクリーン 1:ノーマル 2:やわらか 3:センシティブ)
			int drawFlag = pushData[drawPoint];
			
			// Entries 0..5 are whole areas drawn with area images. Entry 6 is drawn tooth by tooth
			// on teeth 0..3, and entry 7 on teeth 10..13.
			if(drawPoint<6) {
				
				// Push flags are -1 push4, 0 wclean, 1 normal, 2 soft and 3 sensitive. Flag 3
				// reuses the plain result_sensitive image rather than a push-numbered one.
				if(-1==drawFlag) {
					
					rdKey = "result_push4";
					bitmap = loadResultBitmap(drawPoint, rdKey);
				} 
				else if(0==drawFlag) {
					
					rdKey = "result_push1_wclean";
					bitmap = loadResultBitmap(drawPoint, rdKey);
				} 
				else if(1==drawFlag) {
					
					rdKey = "result_push2_normal";
					bitmap = loadResultBitmap(drawPoint, rdKey);
				} 
				else if(2==drawFlag) {
					
					rdKey = "result_push3_soft";
					bitmap = loadResultBitmap(drawPoint, rdKey);
				} 
				else if(3==drawFlag) {
					
					rdKey = "result_sensitive";
					bitmap = loadResultBitmap(drawPoint, rdKey);
				}
				else {
					// 未定義は何もしない
				}
			}
			// 6,7は歯単位で描画
			else {
				
				// These calls change clBitmap directly and leave bitmap null, so the overlay step
				// below skips them. Only the last call of each group posts a redraw.
				if(6==drawPoint) {
					applyPushResultTooth(0, drawFlag, false);
					applyPushResultTooth(1, drawFlag, false);
					applyPushResultTooth(2, drawFlag, false);
					applyPushResultTooth(3, drawFlag, true);
				}
				else if(7==drawPoint) {
					applyPushResultTooth(10, drawFlag, false);
					applyPushResultTooth(11, drawFlag, false);
					applyPushResultTooth(12, drawFlag, false);
					applyPushResultTooth(13, drawFlag, true);
				}
				
			}

			// ★ベースとの合成
			if(null != bitmap) {
				clBitmap = overlayBitmap(clBitmap, bitmap);
				bitmap.recycle();
			}
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		        invalidate();
		    }
		});
	}
	
	/**************************************************************************************************************
	 * Sub Routines                                                                                               *
	 **************************************************************************************************************/
    /**
     * パーツ描画（編集部分のセット)
     * @param posKey
     * @param isEdit
     **/
	public final void applyEditPart(int posKey, boolean isEdit) {
		
		// 識別フラグを算出
		String rdKey = null;
		// isEdit chooses the highlighted "edit" part image, and false chooses "edit_normal".
		// Either is laid over the current composite without reloading the base.
		if (true == isEdit) {
			rdKey = new String("edit");
		} else {
			rdKey = new String("edit_normal");
		}

		// ★
		Bitmap bitmapEdit = loadPartBitmap(posKey, rdKey);
		if(null != bitmapEdit) {
			clBitmap = overlayBitmap(clBitmap, bitmapEdit);
			bitmapEdit.recycle();
		}

		invalidate();
	}

	/**
	 * パーツ描画（結果セット)
	 * 部分で利用(結果)
	 * @param posKey
	 * @param drawFlag
	 * @param drawOn
	 */
	public final void applyResultPart(int posKey, int drawFlag, boolean drawOn) {
		
		// Uses the same 1..5 flag mapping as applyResult, but for a single area. drawOn lets
		// callers overlay several parts before asking for a single redraw.
		Bitmap bitmapResult = null;
		String rdKey = null;

		if(1==drawFlag) {
			rdKey = new String("result_wclean");
			bitmapResult = loadResultBitmap(posKey, rdKey);
		} 
		else if(2==drawFlag) {
			rdKey = new String("result_normal");
			bitmapResult = loadResultBitmap(posKey, rdKey);
		} 
		else if(3==drawFlag) {
			rdKey = new String("result_soft");
			bitmapResult = loadResultBitmap(posKey, rdKey);
		} 
		else if(4==drawFlag) {
			rdKey = new String("result_sensitive");
			bitmapResult = loadResultBitmap(posKey, rdKey);
		} 
		else if(5==drawFlag) {
			rdKey = new String("result_wgumcare");
			bitmapResult = loadResultBitmap(posKey, rdKey);
		}
		else {
			// 未定義は何もしない
		}
		
		// ★ベースとの合成
		if(null != bitmapResult) {
			clBitmap = overlayBitmap(clBitmap, bitmapResult);
			bitmapResult.recycle();
		}

		if (true == drawOn) {
			invalidate();
		}
	}
	
	/**
	 * パーツ描画（結果セット)
	 * 歯単位で利用
	 */
	public final void applyResultTooth(int insParts, int drawFlag, boolean drawOn) {
		
		String rdKey = null;
		
		// Flags 1..5 choose a result tooth image directly.
		if(1==drawFlag) {
			rdKey = new String("result_wclean");
		} 
		else if(2==drawFlag) {
			rdKey = new String("result_normal");
		} 
		else if(3==drawFlag) {
			rdKey = new String("result_soft");
		} 
		else if(4==drawFlag) {
			rdKey = new String("result_sensitive");
		}
		else if(5==drawFlag) {
			rdKey = new String("result_wgumcare");
		} 
		else {
			// For any other flag, the edit_mask tooth image is laid down first and then
			// edit_normal on top of it. overlayBitmap recycles the mask.
			Bitmap maskLayer = loadToothBitmap(insParts, "edit_mask");
			clBitmap = overlayBitmap(clBitmap, maskLayer);
			rdKey = new String("edit_normal");
		}
		
		Bitmap bitmap = loadToothBitmap(insParts, rdKey);
		// ★ベースとの合成
		if(null != bitmap) {
			clBitmap = overlayBitmap(clBitmap, bitmap);
			bitmap.recycle();
		}
		
		if(true==drawOn) {

            // The redraw is posted to the main looper, so per-tooth drawing can run from a
            // background thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
		}
		
	}
	
	/**
	 * 押し付け描画(歯単位)
	 */
	public final void applyPushResultTooth(int insParts, int drawFlag, boolean drawOn) {
		
		Bitmap bitmap = null;
		String rdKey = null;
		
		// Uses the same push flag mapping as applyPushResults, but loads per-tooth images for a
		// single tooth.
		if(-1==drawFlag) {
			rdKey = new String("result_push4");
			bitmap = loadToothBitmap(insParts, rdKey);
		} 
		else if(0==drawFlag) {
			rdKey = new String("result_push1_wclean");
			bitmap = loadToothBitmap(insParts, rdKey);
		} 
		else if(1==drawFlag) {
			rdKey = new String("result_push2_normal");
			bitmap = loadToothBitmap(insParts, rdKey);
		} 
		else if(2==drawFlag) {
			rdKey = new String("result_push3_soft");
			bitmap = loadToothBitmap(insParts, rdKey);
		} 
		else if(3==drawFlag) {
			rdKey = new String("result_sensitive");
			bitmap = loadToothBitmap(insParts, rdKey);
		}
		else {
			// 未定義は何もしない
		}
		
		// ★ベースとの合成
		if(null != bitmap) {
			clBitmap = overlayBitmap(clBitmap, bitmap);
			bitmap.recycle();
		}
		
		if(true==drawOn) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
		}
		
	}
	
    /**
     * パーツ描画（編集部分のセット)
     * @param insParts
     * @param drawFlag
     */
	public final void applyEditPartByType(int insParts, int drawFlag) {
		
		String rdKey = null;
		Bitmap bitmap = null;
		
		// Uses the same edit flag mapping as applyEdit for a single tooth. Values outside 0..3
		// draw nothing, but invalidate still runs.
		if(1==drawFlag) {
			rdKey = new String("double");
			bitmap = loadEditBitmap(insParts, rdKey);
		} 
		else if(3==drawFlag) {
			rdKey = new String("twist");
			bitmap = loadEditBitmap(insParts, rdKey);
		} 
		else if(2==drawFlag) {
			rdKey = new String("unevenness");
			bitmap = loadEditBitmap(insParts, rdKey);
		}	
		else if(0==drawFlag) {
			rdKey = new String("normal");
			bitmap = loadEditBitmap(insParts, rdKey);
		}
		else {
			// パーツ(4種)以外は対象外
		}
		
		// ★ベースとの合成
		if(null != bitmap) {
			clBitmap = overlayBitmap(clBitmap, bitmap);
			bitmap.recycle();
		}
		
		invalidate();
	}
	
	/**
	 * 合わせ
	 * @param insParts
	 * @param drawFlag
	 */
	public final void applyMaskLayers(int insParts, int drawFlag) {

		// 0 and 2 both mean teeth 0..3, and 1 and 3 both mean teeth 10..13. Any other value draws
		// nothing. Only the fourth call posts a redraw.
		switch (insParts) {
		case 0: // no break
		case 2:
			applyResultTooth(0, drawFlag, false);
			applyResultTooth(1, drawFlag, false);
			applyResultTooth(2, drawFlag, false);
			applyResultTooth(3, drawFlag, true);
			break;
			
		case 1: // no break
		case 3:
			applyResultTooth(10, drawFlag, false);
			applyResultTooth(11, drawFlag, false);
			applyResultTooth(12, drawFlag, false);
			applyResultTooth(13, drawFlag, true);
			break;
			
		default:
			break;
		}
	}

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
	public ToothTypeBitmapCanvas(Context context, AttributeSet attrs) {

		super(context, attrs);
		// Kept so that onDraw can reach resources when it wraps clBitmap.
		this.context = context;
	}

    /**
     * 上下・結果分岐ベースBitmap
     * @return
     */
	public final Bitmap loadBaseBitmap() {

		Bitmap baseBitmap = null;
		try{
			// Four base images exist, chosen by upperPosition and by isForResult.
			if(true == upperPosition) {
				baseBitmap = (isForResult) ?
						BitmapFactory.decodeResource(getResources(), R.drawable.result_none_up_tooth_base) :
						BitmapFactory.decodeResource(getResources(), R.drawable.edit_up_base);
			} else {
				baseBitmap = (isForResult) ?
						BitmapFactory.decodeResource(getResources(), R.drawable.result_none_low_tooth_base) :
						BitmapFactory.decodeResource(getResources(), R.drawable.edit_low_base);
			}
		} catch(Exception | OutOfMemoryError e) {
			// Any Exception or OutOfMemoryError asks for garbage collection and gives back null.
			// The callers' ten-try loops rely on this.
			System.gc();
			baseBitmap = null;
		}
		
		return baseBitmap;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.suppressed) {
			return;
		}

        // Does not paint on canvas. Instead it sets clBitmap as the view background on every draw.
        setBackground(new BitmapDrawable(context.getResources(), clBitmap));
	}

	// 抑止解除時に再描画する
	public final void setSuppressed(boolean suppressed)
    {
        // Redraws only when the flag goes from true to false. Setting true just stops later
        // background updates, and setting the same value does nothing.
        boolean trigger = this.suppressed;
        this.suppressed = suppressed;
        if (trigger == true && suppressed == false) {
            this.invalidate();
        }
    }

}
