/*
 * Shows one frame of a multi-frame rotation set and lets the user spin through the frames with a
 * single-finger horizontal drag, or pinch-zoom and pan with two fingers. An outside caller
 * forwards touch events through touchDown, touchMove, touchPointerDown, touchPointerUp and
 * touchUp, which update shared zoom, offset and status fields and then request a redraw. onDraw
 * turns those fields into a source rectangle, which it clamps to the image and centres when the
 * zoomed image is smaller than the view. Above minimum zoom it loads a larger bitmap of the
 * current frame on a background thread and draws from that instead, scaling the source rectangle
 * by maxRatio.
 */
package com.welvolor.cosplayshowcase.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.welvolor.cosplayshowcase.utils.CosplayImageUtils;
import com.welvolor.cosplayshowcase_lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 詳細画面ズームイメージビューカスタマイズ
 */
public class DetailZoomView extends View {

	/**
	 * Posts work from background threads onto the thread that created the view, where invalidate
	 * and bitmap swaps happen.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Starts as an unstarted placeholder so isAlive() can be called before any large-image load
	 * has run.
	 */
	private Thread largeImgThread = new Thread();

	private int nowImgId = 0;			//現在のビットマップインデックス番号
	private float[] touchPoint = new float[2];				//タッチポインター保存
	private List<Bitmap> cosplayBMs = new ArrayList<Bitmap>();
	/**
	 * Higher-resolution copy of the current frame. It is cleared whenever the frame changes, so it
	 * always matches nowImgId.
	 */
	private Bitmap cosplayBM_l;

	private int viewW,viewH,imgW,imgH,imgW_l=-1;	//画像サイズ各種
	/**
	 * maxRatio stays -1 until a large bitmap has been measured, and onDraw only applies the upper
	 * clamp once it exceeds 1.
	 */
	private float minRatio = 1f,maxRatio = -1f;							//ズーム最小値最大値
	private float ratio = 1f;							//ズーム値変数
	/**
	 * zRatio is the per-move pinch factor and zRatio_o the ratio used by the last draw, so their
	 * product is the new total zoom.
	 */
	private float zRatio = 1f,zRatio_o = 1f;			//ズーム値中間変数
	private float[] touchCenterPoint = {0,0};			//マルチタッチ位置/2
	private float[] touchCenterPoint_o = {0,0};			//マルチタッチ位置/2 old

	private Paint mPaint = new Paint( Paint.FILTER_BITMAP_FLAG );
	private Rect mRectSrc = new Rect();			//表示範囲指定 Rect
	private RectF mRectDist = new RectF();		//表示位置指定 RectF
	private int srcLeft_o = 0,srcTop_o = 0;		//移動指令値保持用
	private int _touchStatus = TOUCH_NONE;		//タッチステータス
	private float srcW,srcH,						//ズーム処理時画像サイズ
	pointDis_o;									//マルチタッチ位置距離保存
	/**
	 * Read from an integer resource; it is both the number of medium bitmaps loaded and the
	 * wrap-around bound for frame ids.
	 */
	private final int ROTATION_NUM;	//実際に取得する回転画像枚数
	public final int DOWNLOAD_NONE=0,DOWNLOAD_CENTER_OK=1,DOWNLOAD_ALL_OK=2;
	public int downloadStatus = DOWNLOAD_NONE;
	private static final int TOUCH_NONE = 0;			//タッチステータス定数
	private static final int TOUCH_ROTATION = 1;		//タッチステータス定数
	private static final int TOUCH_PINCH = 3;			//タッチステータス定数
	private static final int TOUCH_PINCH_SINGLE = 4;	//タッチステータス定数

	private final Context ct;									//Activity元Context
	private CosplayImageUtils imageUtils;
	private String cId;
//************************************************************************************************//
	/**
	 * コンストラクタ
	 * @param context
	 */
	public DetailZoomView( Context context ,String cId ,CosplayImageUtils imageUtils) {
		super( context );

		// Software layer rendering is set before any drawing.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		ct = context;
		this.cId = cId;
		this.imageUtils = imageUtils;
		// 初期画像をリストに追加
		cosplayBMs.add(imageUtils.caseBM);

		// This is final, so it must be assigned here in the constructor.
		ROTATION_NUM = getResources().getInteger(R.integer.rotationNum);

		mPaint.setAntiAlias(true);
		imgW = imageUtils.imgW;
		imgH = imageUtils.imgH;
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 画像/canvas描画メイン
	 */
	@Override
	public void onDraw( Canvas canvas ) {
		super.onDraw( canvas );
		// After allRecycle the list is empty, and nothing is drawn until reloadBitmap refills it.
		if (cosplayBMs.isEmpty()) {
			return;
		}
		//サイズ取得
		if( viewW == 0 ){ minValueGetter(); }

		// For example, a last drawn ratio of 0.8 and a pinch step of 1.25 give 1.0.
		ratio = zRatio * zRatio_o;

		//最小値設定
		if( ratio < minRatio ){ ratio = minRatio ; }
		//最大値設定
		if( ratio > maxRatio && maxRatio > 1 ){ ratio = maxRatio; zRatio = 1; }

		float zImgW = imgW * ( ratio < minRatio ?  minRatio : ratio );
		float zImgH = imgH * ( ratio < minRatio ?  minRatio : ratio );

		this.mRectSrc.left = 0;
		this.mRectSrc.top = 0;
		this.mRectSrc.right = imgW;
		this.mRectSrc.bottom = imgH;

		//各種サイズ設定
		if(zImgW >= viewW && zImgH >= viewH ){		//縦横ズーム時
			this.mRectSrc.left = 0;
			this.mRectSrc.top = 0;
			this.mRectSrc.right = (int) (viewW / ratio);
			this.mRectSrc.bottom = (int) (viewH / ratio);
		}else if( zImgW >= viewW && zImgH < viewH ){	//横ズーム縦縮小時
			this.mRectSrc.left = 0;
			this.mRectSrc.top = 0;
			this.mRectSrc.right = (int) (viewW / ratio);
			this.mRectSrc.bottom = imgH;
		}else if( zImgH >= viewH && zImgW < viewW ){	//縦ズーム横縮小時(スロットマシン問題)
			this.mRectSrc.left = 0;
			this.mRectSrc.top = 0;
			this.mRectSrc.right = imgW;
			this.mRectSrc.bottom = (int) (viewH / ratio);
		}

		// A zero srcW, set at start-up or by doubleTap, falls back to the full image width for the
		// pan calculation.
		if(srcW == 0){ srcW = imgW; }
		//ズーム処理開始
		if( zImgW > viewW ){
			//現在のタッチ位置/ImgView
			float edgeToCenter = touchCenterPoint[0] / viewW * srcW;
			//位置差分抽出
			float dis = edgeToCenter - edgeToCenter / zRatio;
			dis += srcLeft_o;
			//一度目の指差し以降
			if( touchCenterPoint_o[0] != 0 ){
				// Adds the finger movement since the last draw, mapped into image pixels, so the
				// zoomed area follows a two-finger drag.
				dis += touchCenterPoint_o[0] / viewW * srcW - edgeToCenter;
			}
			//画像右端を超えたら
			if( imgW < this.mRectSrc.right + dis ){
				// Pulls the window back so its right edge lands exactly on the image width.
				dis -= this.mRectSrc.right + dis - imgW ;
			}
			//左端を超えたら
			if( 0 > dis ){
				dis = 0;
			}
			this.mRectSrc.left += dis;
			this.mRectSrc.right += dis;
		}
		//ズーム処理開始
		if( zImgH > viewH ){
			//現在のタッチ位置/ImgView
			float edgeToCenter = touchCenterPoint[1] / viewH * srcH;
			//位置差分抽出
			float dis = edgeToCenter - edgeToCenter / zRatio;
			dis += srcTop_o;
			//一度目の指差し以降
			if( touchCenterPoint_o[1] != 0 ){
				dis += touchCenterPoint_o[1] / viewH * srcH - edgeToCenter;
			}
			//画像下端を超えたら
			if( imgH < this.mRectSrc.bottom + dis ){
				dis -= this.mRectSrc.bottom + dis - imgH ;
			}
			//上端を超えたら
			if( 0 > dis ){
				dis = 0;
			}
			this.mRectSrc.top += dis;
			this.mRectSrc.bottom += dis;
		}

		//表示位置
		mRectDist.left = 0;
		mRectDist.top = 0;
		mRectDist.right = viewW;
		mRectDist.bottom = viewH;
		//センタリング処理
		if( zImgW < viewW && zImgH < viewH ){							//縦横縮小時
			mRectDist.left = ( viewW - zImgW ) / 2;
			mRectDist.top = ( viewH - zImgH ) / 2;
			mRectDist.right = mRectDist.left + zImgW;
			mRectDist.bottom = mRectDist.top + zImgH;
		}else if( zImgW >= viewW && zImgH < viewH ){					//横ズーム縦縮小時
			mRectDist.top = ( viewH - zImgH ) / 2;
			mRectDist.bottom = mRectDist.top + zImgH;
		}else if( zImgH >= viewH && zImgW < viewW ){					//縦ズーム横縮小時(スロットマシン問題)
			mRectDist.left = ( viewW - zImgW ) / 2;
			mRectDist.right = mRectDist.left + zImgW;
		}

		//最大値まで引き伸ばし時
		boolean largeFlg = false;
		if( ratio > minRatio ){
			//指差しチェック
			if( !bitmapValid(cosplayBM_l) && _touchStatus != TOUCH_ROTATION && !largeImgThread.isAlive()){
				largeImgThread = largeImgLoadThread();
				largeImgThread.start();
			}
			if( bitmapValid(cosplayBM_l)){
				// Maps the medium-image rectangle onto the large bitmap. With a large width of
				// 2400 and imgW 600, maxRatio is 4, so 0..540 becomes 0..2160.
				Rect lRect = new Rect(
						(int)(mRectSrc.left * maxRatio),
						(int)(mRectSrc.top * maxRatio),
						(int)(mRectSrc.right * maxRatio),
						(int)(mRectSrc.bottom * maxRatio)
						);
				canvas.drawBitmap( cosplayBM_l ,lRect ,mRectDist ,mPaint );
				largeFlg = true;
			}
		}
		if(!largeFlg){
			canvas.drawBitmap( cosplayBMs.get(nowImgId) ,mRectSrc ,mRectDist ,mPaint );
		}

		//移動指令値保持用
		zRatio_o = ratio;
		srcLeft_o = this.mRectSrc.left;
		srcTop_o = this.mRectSrc.top;
		touchCenterPoint_o = touchCenterPoint;
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 初期化処理
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		//各種値取得
		minValueGetter();
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 各種pixel値キャッシュ取得
	 */
	private void minValueGetter(){
		viewW = this.getWidth();
		viewH = this.getHeight();

		//画面最小サイズ取得用
		if((float)viewW / imgW < (float)viewH / imgH){
			minRatio = (float)viewW / imgW;
		}else{
			minRatio = (float)viewH / imgH;
		}
		// An image smaller than the view is never enlarged at rest.
		minRatio = minRatio > 1 ? 1 : minRatio;

		zRatio_o = zRatio = ratio = minRatio;
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 描画再実行
	 */
	private void readyInvalidate() {
		// 親スレッド側の処理では invalidate する。
		this.invalidate();

	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * リストにイメージを挿入
	 */
	public void loadMidiumImages(){
		// The new frames are built in a local list, so onDraw keeps drawing the old list until the
		// single swap below.
		List<Bitmap> cosplayBMs = new ArrayList<Bitmap>();
		for( int i = 0;ROTATION_NUM > i;i++ ){
			// Resource indices are 1-based while frame ids are 0-based.
			cosplayBMs.add(imageUtils.loadBitmapMidiumShaddow(this.cId ,i+1 ));
		}
		this.cosplayBMs = cosplayBMs;
		// The case may still be drawn on the UI thread, so it is recycled there after the swap.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				imageUtils.caseRecycle();
			}
		});
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 大画像読み込み
	 */
	private Thread largeImgLoadThread(){
		return new Thread(new Runnable(){
			@Override
			public void run(){
				// The frame id is captured before loading, so a result that arrives after the user
				// rotated is discarded on the UI thread.
				final int id = nowImgId;
				final Bitmap bm = imageUtils.loadBitmapLarge( cId ,id + 1 );
				imgW_l = bm.getWidth();
				// The large width divided by the medium width gives the factor that onDraw uses to
				// map source rectangles.
				maxRatio = (float)imgW_l / imgW;
				mHandler.post(new Runnable() {
				    @Override
				    public void run() {
						if(id == nowImgId){
							cosplayBM_l = bm;
							readyInvalidate();
						}
				    }
				});
			}
		});
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * ビットマップが有効か?lib
	 * @param bm
	 * @return
	 */
	private boolean bitmapValid(Bitmap bm){
		if(null != bm){
			if( bm.isRecycled() == true ){
				return false;
			}else{
				return true;
			}
		}else{
			return false;
		}
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 実際の回転処理
	 * @param x タッチイベント系のX
	 */
	private int nextImgId(float x) {
		final int THRESHOLD_VALUE = 50;
		int id = -1;
		//右
		if( touchPoint[0] - x > THRESHOLD_VALUE * ratio ){
			// Resetting the anchor makes each further threshold of drag step exactly one more
			// frame.
			touchPoint[0] = x;
			_touchStatus = TOUCH_ROTATION;
			id = nowImgId + 1;
			if( id >= ROTATION_NUM ){ id = 0; }
			//左
		}else if( touchPoint[0] - x < -THRESHOLD_VALUE * ratio ){
			touchPoint[0] = x;
			_touchStatus = TOUCH_ROTATION;
			id = nowImgId - 1;
			if( id < 0 ){ id = ROTATION_NUM - 1; }
		}
		return id;
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 2つの点の距離を返す
	 * @param event
	 * @return
	 */
	private float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 2つの点の中間を返す
	 * @param event
	 * @return
	 */
	private float[] getCenterPoint(MotionEvent event) {
		float[] point = {
				(event.getX(0)+ event.getX(1))/2 ,
				(event.getY(0)+ event.getY(1))/2
		};
		return point;
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * メモリクリア
	 */
	public void allRecycle(){
		for(int i = 0; i < cosplayBMs.size();i++ ){
			if(bitmapValid(cosplayBMs.get(i))){
				cosplayBMs.get(i).recycle();
			}
		}
		cosplayBMs.clear();

		if(bitmapValid(cosplayBM_l)){
			cosplayBM_l.recycle();
		}
		cosplayBM_l = null;
	}
	/**
	 * View生き返り用
	 */
	public void reloadBitmap(){
		if(cosplayBMs.isEmpty()){
			loadMidiumImages();
		}
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * タッチダウン
	 * @param event
	 */
	public void touchDown( MotionEvent event) {
		touchPoint[0] = event.getX();
		touchPoint[1] = event.getY();
	}
	/**
	 * タッチ移動
	 * @param event
	 */
	public void touchMove( MotionEvent event) {
		int count = event.getPointerCount();
		// Rotation is allowed only for one pointer while no pinch is active. Any other case just
		// tracks the finger position.
		if(count == 1 && (_touchStatus == TOUCH_NONE || _touchStatus == TOUCH_ROTATION )){
			int nextImgId = nextImgId(event.getX());
			//回転処理
			if( nextImgId >= 0 ){
				if( largeImgThread.isAlive() ){
					// The running load is not stopped. Replacing the reference lets a new load
					// start, and the id check discards the old result.
					largeImgThread = new Thread();
				}
				if(bitmapValid(cosplayBM_l)){
					cosplayBM_l.recycle();
					cosplayBM_l = null;
				}
				nowImgId = nextImgId;
				readyInvalidate();
			}
		}else{
			touchPoint[0] = event.getX();
			touchPoint[1] = event.getY();
		}

if(_touchStatus == TOUCH_PINCH ){
			float dis = getDistance(event);
			// Distance now divided by distance at the previous move gives an incremental factor.
			// For example, 330/300 gives 1.1.
			zRatio = dis / pointDis_o;	//大きくするなら大きく掛け算/小さくするなら小さく掛け算
			pointDis_o = dis;
			//縦横位置確定
			srcW = mRectSrc.right - mRectSrc.left;
			srcH = mRectSrc.bottom - mRectSrc.top;
			//中心位置
			touchCenterPoint = getCenterPoint(event);
			readyInvalidate();
		}
	}
	/**
	 * タッチポインターダウン
	 * @param event
	 */
	public void touchPointerDown( MotionEvent event) {
		// A second finger starts a pinch from idle or after an earlier pinch finger lifted, but
		// not during a rotation.
		if( _touchStatus == TOUCH_NONE || _touchStatus == TOUCH_PINCH_SINGLE ){
			_touchStatus = TOUCH_PINCH;
		}
		if(_touchStatus == TOUCH_PINCH){
			pointDis_o = getDistance(event);
			touchCenterPoint = getCenterPoint(event);
			// Both midpoint arrays start at the same point, so the first pinch draw adds no pan
			// offset.
			touchCenterPoint_o = touchCenterPoint;
		}
	}
	/**
	 * タッチポインターアップ
	 * @param event
	 */
	public void touchPointerUp( MotionEvent event) {
		//2点タッチ時のアップのみキャッチ
			if (event.getPointerCount() == 2) {
				// With two pointers down, a lift leaves one finger. PINCH_SINGLE blocks rotation
				// until touchUp, and zRatio 1 freezes the zoom.
				zRatio = 1;
				_touchStatus = TOUCH_PINCH_SINGLE;
			}
	}
	/**
	 * タッチアップ
	 * @param event
	 */
	public void touchUp( MotionEvent event) {
		_touchStatus = TOUCH_NONE;
		readyInvalidate();
	}
	/**
	 * ダブルタップ
	 */
	public void doubleTap(){
		// Both factors set to minRatio give minRatio squared, which is at most minRatio, so onDraw
		// clamps the zoom back to exactly minRatio.
		zRatio = minRatio;
		zRatio_o = minRatio;
		// Zero sizes and offsets make onDraw restart panning from the top-left with the full image
		// width.
		srcW = 0;
		srcH = 0;
		srcLeft_o = 0;
		srcTop_o = 0;
		readyInvalidate();
	}
////////////////////////////////////////////////////////////////////////////////////////////////////
	//最小画像チェック
	public boolean downloadCheckCenter(){
		boolean all_exists = true;
		File dir = ct.getExternalFilesDir(null);
		File[] imgs = {
				new File(dir , ct.getText(R.string.midium_directory_name) +File.separator + cId + "_01.jpg"),	//縦長画像
				new File(dir , ct.getText(R.string.midium_directory_name) +File.separator + cId + "_01.png"),	//横長画像
				new File(dir , ct.getText(R.string.midium_directory_name) +File.separator + cId + "_01a.png")	//影つき
		};
		for( int i=0 ; i < imgs.length ; i++){
			// The result is true only if all three files are present in the app's external files
			// directory.
			all_exists &= imgs[i].exists();
		}
		return all_exists;
	}
}
