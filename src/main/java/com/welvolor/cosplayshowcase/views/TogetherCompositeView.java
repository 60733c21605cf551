/*
 * Lays up to five character images as stacked layers over the photo area, one ImageView per layer,
 * each able to move sideways, turn and change depth. Per-layer state lives in parallel arrays
 * indexed by layer (dataId, dataX, dataRot, ivs, bms), and every edit updates those arrays and
 * then redraws all layers. A higher index is added later, so it draws on top. The image size is
 * scaled down to the screen width in the constructor, and centerX and the default spread are only
 * known once the window has focus and the view has a width.
 */
package com.welvolor.cosplayshowcase.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvolor.cosplayshowcase.utils.CosplayImageUtils;
import com.welvolor.cosplayshowcase_lite.R;

public class TogetherCompositeView extends RelativeLayout{
	/*
	 *****************************************************************************
	 ** タイトル：コスプレアプリ/スマートフォン用
	 ** 概要：写真撮影した画像にキャラを載せるクラス
	 *****************************************************************************
	 */
	
	private Context ct;
	
	private static final int FP = LayoutParams.FILL_PARENT;
	
	/* 定数 */
	private final int ROTATE_NUM; //回転数
	/**
	 * Layer index 0 is the back and LAYER_NUM - 1 is the front.
	 */
	public final int LAYER_NUM = 5; //レイヤー数
	/**
	 * Stays 0 until the first focus callback, so layers cleared in the constructor all start at
	 * offset 0.
	 */
	private int DEFAULT_LAYER_DIFF = 0; //右からのデフォルトズレ（orientation時に設定）
	
	/* 各レイヤーを表す定数 */
	public final int LAYER_CENTER = 2; //中央レイヤー
	
	/* 登録された画像固定のデータ */
	public String[] dataId = new String[LAYER_NUM]; //登録した画像id
	/**
	 * Horizontal offset of each layer from centerX, in pixels.
	 */
	public int[] dataX = new int[LAYER_NUM]; //X座標位置
	/**
	 * Rotation index per layer, from 0 to ROTATE_NUM - 1, used as the second index into bms.
	 */
	public int[] dataRot = new int[LAYER_NUM]; //回転位置

	/* 可変のデータ */
	public int nowLayer = LAYER_CENTER;
	
	/* View WidgetとBitmap */
	public ImageView[] ivs = new ImageView[LAYER_NUM];
	/**
	 * One bitmap slot per rotation for each layer; only the slot for the current rotation is
	 * normally kept loaded.
	 */
	public Bitmap[][] bms = new Bitmap[LAYER_NUM][8];
	
	/* 画像系 */
	private CosplayImageUtils imageUtils;
	
	private int imgW = 0, imgH = 0;
	private int centerX;
	/**
	 * Display size divided by source size, used to map touch points back to bitmap pixels.
	 */
	private float imgScaleRatio = 1.0f;
	
	/**
	 * コンストラク
	 */
	public TogetherCompositeView(Context context) {
		super(context);
		ct = context;
		
		/* 定数の取得 */
		ROTATE_NUM = getResources().getInteger(R.integer.rotationNum);
		
		/* 画像系 */
		imageUtils = new CosplayImageUtils(ct, CosplayImageUtils.MODE_CASE_SIZE);
		// These locals hold the unscaled size and are scaled before being copied to the fields.
		int imgW = imageUtils.imgW;
		int imgH = imageUtils.imgH;
		WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int windowW = display.getWidth();
		// Example: a 1200 px image on a 600 px screen gives a ratio of 0.5, so the width becomes
		// 600 and the height is halved too.
		if(imgW > windowW){
			imgScaleRatio = (float) windowW / imgW;
			imgW *= imgScaleRatio;
			imgH *= imgScaleRatio;
		}
		this.imgW = imgW;
		this.imgH = imgH;
		
		/* 画像を入れるコントレーナーを設定 */
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, this.imgH));
		
		/* ImageViewをすべて追加 */
		for(int i = 0; i < LAYER_NUM; i++){
			ivs[i] = new ImageView(ct);
			addView(ivs[i]);
		}
		
		/* ImageViewをすべて初期化 */
		clearAll();
	}
	
	/**
	 * ウインドウがフォーカスされた時のcallback
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		/* 必要数値を取得 */
		centerX = (this.getWidth() - imgW) / 2;
		// Only on the first focus with a width: example, a width of 600 gives a spread of 100, and
		// clearAll then resets every layer to its default offset.
		if(DEFAULT_LAYER_DIFF == 0){
			DEFAULT_LAYER_DIFF = this.getWidth() / 6;
			clearAll();
		}
	}
	
	/**
	 * すべてのImageViewを描画
	 */
	public void allDraw(){
		for(int i = 0; i < LAYER_NUM; i++){
			ImageView iv = drawImageView(i);
			if(nowLayer != i){
				// Unselected layers are drawn half transparent so the selected one stands out.
				iv.setAlpha(0.5f);
			}else{
				iv.setAlpha(1.0f);
			}
		}
	}
	
	/**
	 * すべてのImageViewを描画（透明なし）
	 */
	public void allDrawNoTransparent(){
		for(int i = 0; i < LAYER_NUM; i++){
			ImageView iv = drawImageView(i);
			iv.setAlpha(1.0f);
		}
	}
	
	/**
	 * ImageViewを描画 / Bitmap, 回転位置, X座標位置の更新インタフェース
	 * @param layer  描画するレイヤーの番号
	 * @return  対象のImageViewを返す
	 */
	public ImageView drawImageView(int layer){
		if(ivs[layer] == null){
			ivs[layer] = new ImageView(ct);
			addView(ivs[layer]);
		}
		ImageView iv = ivs[layer];
		
		/* View widgetの位置決め */
		int left = centerX + dataX[layer];
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imgW, imgH);
		rlp.leftMargin = left;
		// The negative right margin offsets the left margin so the view shifts by left while
		// keeping width imgW.
		rlp.rightMargin = -left;

		/* 画像を設定 */
		if(bitmapValid(bms[layer][dataRot[layer]])){
			iv.setImageBitmap(bms[layer][dataRot[layer]]);
		}else{
			iv.setImageBitmap(null);
		}
		
		/* センタークロップ & 位置変更 */
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(rlp);
		
		return iv;
	}
	
	/**
	 * 右に移動
	 */
	public void moveRight(){
		int moveX = dataX[nowLayer] + (int) getResources().getDimension(R.dimen.together_move_value);
		// Stops once the left edge would pass the right edge of this view.
		if(centerX + moveX <= getWidth()){ //範囲内なら
			dataX[nowLayer] = moveX;
		}
		allDraw();
	}
	
	/**
	 * 左に移動 
	 */
	public void moveLeft(){
		int moveX = dataX[nowLayer] - (int) getResources().getDimension(R.dimen.together_move_value);
		// Stops once the right edge (left + imgW) would go left of 0.
		if(centerX + moveX >= - imgW){ //範囲内なら
			dataX[nowLayer] = moveX;
		}
		allDraw();
	}
	
	/**
	 * レイヤーを背面に
	 */
	public void layerBack(){
		int target = nowLayer - 1;
		if(target < 0){
			target = 0;
		}
		// At the end of the range target equals nowLayer, so nothing is swapped and only a redraw
		// happens.
		if(nowLayer != target){
			// Swapping data with the next layer down and following it moves the selected image
			// back one step while every other layer keeps its place.
			toggleData(nowLayer, target);
			nowLayer = target;
		}
		allDraw();
	}
	
	/**
	 * レイヤーを前面に
	 */
	public void layerFront(){
		int target = nowLayer + 1;
		if(target >= LAYER_NUM){
			target = LAYER_NUM - 1;
		}
		if(nowLayer != target){
			toggleData(nowLayer, target);
			nowLayer = target;
		}
		allDraw();
	}
	
	/**
	 * 指定のレイヤー同士のデータを切り替える
	 */
	public void toggleData(int from, int to){
		// 変数に格納
		String tmpId = dataId[to];
		int tmpX = dataX[to];
		int tmpRot = dataRot[to];
		// The whole rotation row of bitmaps is swapped by reference, so each rotation stays with
		// its image.
		Bitmap[] tmpBms = bms[to];
		Drawable tmpDraw = ivs[to].getDrawable();
		// 値を入れ替え
		dataId[to] = dataId[from];
		dataX[to] = dataX[from];
		dataRot[to] = dataRot[from];
		bms[to] = bms[from];
		ivs[to].setImageDrawable(ivs[from].getDrawable());
		// 値を入れ替え
		dataId[from] = tmpId;
		dataX[from] = tmpX;
		dataRot[from] = tmpRot;
		bms[from] = tmpBms;
		ivs[from].setImageDrawable(tmpDraw);
	}
	
	/**
	 * 指定したレイヤーを選択状態にする
	 */
	public void setLayer(int layer){
		// The argument is 1-based; touchLayerChange passes index + 1.
		nowLayer = layer - 1;
		allDraw();
	}
	
	/**
	 * 左回転インターフェース
	 */
	public void leftRoll(){
		int next = dataRot[nowLayer] - 1;
		int now = dataRot[nowLayer];
		if(next < 0){
			// Wraps around, e.g. from 0 to ROTATE_NUM - 1.
			next = ROTATE_NUM - 1;
		}
		rolling(now, next);
	}
	
	/**
	 * 右回転インターフェース
	 */
	public void rightRoll(){
		int next = dataRot[nowLayer] + 1;
		int now = dataRot[nowLayer];
		if(next >= ROTATE_NUM){
			next = 0;
		}
		rolling(now, next);
	}
	
	/**
	 * 回転インターフェースの実装本体（左回転と右回転を兼ねる）
	 * @param before  回転前を渡す（ひとつまえの回転データを開放しに行くために必要）
	 * @param after  回転後を渡す
	 */
	private void rolling(int before, int after){
		if(dataRot[nowLayer] != after){
			dataRot[nowLayer] = after;
			// The new rotation is loaded and shown before the old bitmap is recycled, so the
			// ImageView is never left drawing a recycled bitmap.
			loadAndCompositeNowLayer();
			allDraw();
			if(bitmapValid(bms[nowLayer][before])){
				bms[nowLayer][before].recycle();
				bms[nowLayer][before] = null;
			}
		}
	}
	
	/**
	 * すべてのレイヤーのImageViewをクリア
	 */
	public void clearAll(){
		for(int i = 0; i < LAYER_NUM; i++){
			clear(i);
		}
	}
	
	/**
	 * 選択中のレイヤーをクリア
	 */
	public void clearNowLayer(){
		clear(nowLayer);
	}
	
	/**
	 * 指定のレイヤーのImageViewをクリア
	 */
	public void clear(int layer){
		dataId[layer] = "";
		// Equals (layer - LAYER_CENTER) * spread: with a spread of 100, layer 0 sits at -200, the
		// center at 0 and layer 4 at +200.
		dataX[layer] = (LAYER_CENTER - layer) * -1 * DEFAULT_LAYER_DIFF;
		dataRot[layer] = 0;
		ivs[layer].setImageBitmap(null);
		for(int i = 0; i < bms[layer].length; i++){
			if(bitmapValid(bms[layer][i])){
				if(!bms[layer][i].isRecycled()){
					bms[layer][i].recycle();
				}
				bms[layer][i] = null;
			}
		}
	}
	
	/**
	 * 選択中のレイヤーのImageViewにロードと合成処理を行う
	 */
	private void loadAndCompositeNowLayer(){
		loadAndComposite(nowLayer);
	}
	
	public void loadAndComposite(int layer){
		// 現在の表面にある画像を解放
		int nowRoll = dataRot[layer];
		if(bitmapValid(bms[layer][nowRoll])){
			if(!bms[layer][nowRoll].isRecycled()){
				bms[layer][nowRoll].recycle();
			}
			bms[layer][nowRoll] = null;
		}
		String cId = dataId[layer];
		// An empty id means the layer has no character, so the slot is left null and nothing is
		// drawn.
		if(cId == "" || cId == null || cId.length() < 1){
			return;
		}

		// ロードし、合成
		bms[layer][nowRoll] = imageUtils.loadBitmapMidium(cId, nowRoll + 1);
	}
	
	/**
	 * キャラクター選択時
	 */
	public void _setCharacter(String cId){
		dataId[nowLayer] = cId;
		// A newly picked character always starts at rotation 0.
		dataRot[nowLayer] = 0; //回転位置初期化
		
		loadAndCompositeNowLayer();
		allDraw();
	}
	
	private boolean bitmapValid(Bitmap bm){
		return bm != null && !bm.isRecycled();
	}
	
	public void touchLayerChange(MotionEvent event){
		/*
		 * タッチされた座標を取得し、
		 * その座標が有効ピクセル座標ならそのレイヤーを選択状態にする。
		 * なかったらなにもしない
		 */
		
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		
		int targetLayer = -1;
		
		// Later layers overwrite earlier hits, so the front-most layer with a visible pixel under
		// the touch wins.
		for(int i = 0; i < LAYER_NUM; i++){
			RelativeLayout.LayoutParams ivParams = ((RelativeLayout.LayoutParams)ivs[i].getLayoutParams());
			int ivX = ivParams.leftMargin;
			if(touchX >= ivX && touchX < (ivX + imgW)){ //Xの範囲にあったら
				if(bms[i][dataRot[i]] != null){ //生画像があったら
					// The touch offset is divided by the scale ratio to reach source pixels, e.g.
					// 100 px into the view at ratio 0.5 reads bitmap x 200; a pixel value of 0
					// (fully transparent) is not a hit.
					if(bms[i][dataRot[i]].getPixel((int) ((touchX - ivX) / imgScaleRatio), (int) (touchY / imgScaleRatio)) != 0){ //範囲内と色がアレだったら
						targetLayer = i;
					}
				}
			}
		}
		
		// When no layer has a visible pixel at the touch point, the selection stays unchanged.
		if(targetLayer >= 0){ //選択する
			setLayer(targetLayer + 1);
		}
	}

}
