/*
 * Rebuilds images from files under the app's external files directory by putting a format header
 * in front of each file's bytes before decoding. Medium images are composited from a body layer
 * (a), a mask layer (b) and either a shadow layer (c) or the case image behind the result. Large
 * images are a single file. In every mode except MODE_CHECK, the constructor decodes the asset
 * caseimg.jpg and records its size in imgW and imgH, which sets the size of every medium canvas.
 * downloadCheckAll reports whether all four files exist for each rotation, and caseRecycle
 * releases the case bitmap.
 */
package com.welvolor.cosplayshowcase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.welvolor.cosplayshowcase_lite.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//画像管理ユーティリティー
//画像をロードしてBitmapに統合
public class CosplayImageUtils
{
	//Context
	private final Context CT;
	//Bitmap読み込みオプション
	private BitmapFactory.Options op;

	//大きいサイズのbitmap
	private static final int LARGE_WIDTH = 3360;
	/**
	 * Used only for the blank bitmap that modifiedBitmap returns when a file cannot be read.
	 */
	private static final int LARGE_HEIGHT = 4480;
	//ケース画像のbitmap
	public Bitmap caseBM;
	/**
	 * Size of the case image and of every medium composite; both stay 0 in MODE_CHECK.
	 */
	public int imgW,imgH;

	//動作モード別パラメータ
	//ケース画像をBitmapに格納
	public static final int MODE_CASE_BITMAP = 1;
	//ケース画像のサイズのみ取得
	public static final int MODE_CASE_SIZE = 2;
	//ダウンロード確認のみ
	public static final int MODE_CHECK = 3;

	//対ヘッダ変換
	//ヘッダが違ってるものを対応するものに直す
	//そのBitmapを折り重ねて表示できる様にする
	private static final byte[] JPEG_HEAD = new byte[]{
		(byte)0xFF, (byte)0xD8
	};
	/**
	 * Put in front of the mask (b) and shadow (c) files; JPEG_HEAD goes in front of body and large
	 * files.
	 */
	private static final byte[] PNG_HEAD = new byte[]{
		(byte)0x89, 0x50,
		0x4E, 0x47,
		0x0D, 0x0A,
		0x1A, 0x0A
	};

	/**
	 * MODE_CASE_BITMAP and MODE_CASE_SIZE behave the same here; both decode the case image.
	 */
	public CosplayImageUtils(final Context context,final int MODEOP)
	{
		CT = context;

		//ダウンロード確認のみの場合はケース画像を読み込まない
		if(MODEOP != MODE_CHECK)
		{
			// The same options object is reused by modifiedBitmap, so every decoded layer is
			// ARGB_8888.
			op = new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			op.inPurgeable = true;

			try {
				InputStream in = CT.getResources().getAssets().open("caseimg.jpg");
				caseBM = BitmapFactory.decodeStream(in, null, op);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			imgW = caseBM.getWidth();
			imgH = caseBM.getHeight();
		}
	}

	//Mediumフォルダの画像を指定してbitmap取得
	public Bitmap loadBitmapMidium(String cId,int rotateId)
	{
		String separatorChar = File.separator;
		// Example: cId "A12" with rotateId 3 gives <external>/<medium dir>/A12_03, and the layer
		// letter is appended after that; rotateId 12 would give A12_012.
		String dirPath =
				CT.getExternalFilesDir(null).toString() + separatorChar +
				CT.getText(R.string.midium_directory_name) + separatorChar +
				cId + "_0" + String.valueOf(rotateId);

		//対応Bitmapを取得
		Bitmap mainBM = modifiedBitmap(dirPath + "a", JPEG_HEAD);
		Bitmap silhouetBM = modifiedBitmap(dirPath + "b", PNG_HEAD);
		Bitmap shadowBM = modifiedBitmap(dirPath + "c", PNG_HEAD);

		//ミッドタイムBitmap
		Bitmap midiumBM = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
		// All layers are drawn at the origin without scaling, so any part of a layer beyond imgW
		// by imgH is cropped.
		Canvas cv = new Canvas(midiumBM);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);

		//本体を表示
		cv.drawBitmap(mainBM, 0, 0, paint);
		//シルエットを抜く
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// DST_IN keeps the body only where the mask has alpha, scaling the body's alpha by the
		// mask's alpha.
		cv.drawBitmap(silhouetBM, 0, 0, paint);
		// Clearing the mode restores normal source-over drawing, so the shadow is painted on top
		// of the masked body.
		paint.setXfermode(null);
		//影を表示
		cv.drawBitmap(shadowBM, 0, 0, paint);

		return midiumBM;
	}

	//Mediumフォルダの画像を指定してbitmap取得(ケース背景あり)
	public Bitmap loadBitmapMidiumShaddow(String cId,int rotateId)
	{
		String separatorChar = File.separator;
		String dirPath =
				CT.getExternalFilesDir(null).toString() + separatorChar +
				CT.getText(R.string.midium_directory_name) + separatorChar +
				cId + "_0" + String.valueOf(rotateId);

		//対応Bitmapを取得
		Bitmap mainBM = modifiedBitmap(dirPath + "a", JPEG_HEAD);
		Bitmap silhouetBM = modifiedBitmap(dirPath + "b", PNG_HEAD);

		//ミッドタイムBitmap
		Bitmap midiumBM = Bitmap.createBitmap(imgW, imgH, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(midiumBM);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);

		//本体を表示
		cv.drawBitmap(mainBM, 0, 0, paint);
		//シルエットを抜く
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		cv.drawBitmap(silhouetBM, 0, 0, paint);
		//ケースを背面に描画
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		// DST_OVER puts the case under the existing pixels, so it shows only where the mask left
		// the body transparent; call this only before caseRecycle.
		cv.drawBitmap(caseBM, 0, 0, paint);
		paint.setXfermode(null);

		return midiumBM;
	}

	//Largeフォルダの画像を指定してbitmap取得
	public Bitmap loadBitmapLarge(String cId,int rotateId)
	{
		String separatorChar = File.separator;
		// Large files have no layer letter; the path is the base name itself.
		String dirPath =
				CT.getExternalFilesDir(null).toString() + separatorChar +
				CT.getText(R.string.large_directory_name) + separatorChar +
				cId + "_0" + String.valueOf(rotateId);

		//ラージサイズの画像にヘッダ付加してBitmap化して返却
		return modifiedBitmap(dirPath, JPEG_HEAD);
	}

	//ヘッダを変える
	private Bitmap modifiedBitmap(String filePath,byte[] headImg)
	{
        // Any exception while reading (missing file, I/O error) yields a blank 3360x4480 bitmap
        // instead of null; bytes that BitmapFactory cannot decode return null without an
        // exception.
        Bitmap modifiedBitmap;
        try {
            byte[] filebyte;
            //ファイルをバイト列に変換
            filebyte = file2byte(filePath);
            //ファイルにヘッダー付加
            byte[] bytes = arrayjoin(headImg, filebyte);
            //Bitmap化
            modifiedBitmap =
            		BitmapFactory.decodeByteArray(bytes, 0, bytes.length,op);
        }
        catch (final Exception e) {
            //読み込めなかった場合は空のBitmapを返す
            modifiedBitmap =
            		Bitmap.createBitmap(LARGE_WIDTH, LARGE_HEIGHT, Bitmap.Config.ARGB_8888);

            e.printStackTrace();
        }
        return modifiedBitmap;
	}

	//ダウンロード済みか確認
	public boolean downloadCheckAll(String cId)
	{
		boolean existsFlg = true;

		File dir = CT.getExternalFilesDir(null);
        // Each rotation fills four slots, so 32 slots hold at most 8 rotations; rotationNum must
        // not exceed that.
        final File[] imgs = new File[32];//仮配列
        int imgNum = 0;

        int rotationNum = CT.getResources().getInteger(R.integer.rotationNum);
        for(int i = 0;i < rotationNum;i++)
        {
             //mediumディレクトリ
            String midiumPath = CT.getText(R.string.midium_directory_name) + File.separator;
            //largeディレクトリ
            String largePath = CT.getText(R.string.large_directory_name) + File.separator;

            // Rotations are numbered from 1, matching the rotateId used by the loaders.
            midiumPath += cId + "_0" + String.valueOf(i + 1);
            largePath += cId + "_0" + String.valueOf(i + 1);

            //各ファイルを順に
            imgs[imgNum * 4 + 0] = new File(dir, midiumPath + "a");
            imgs[imgNum * 4 + 1] = new File(dir, midiumPath + "b");
            imgs[imgNum * 4 + 2] = new File(dir, midiumPath + "c");
            imgs[imgNum * 4 + 3] = new File(dir, largePath);

            imgNum++;
        }

        //全て存在するかチェック
        for(int i = 0;i < imgNum * 4;i++)
        {
        	// Every file is checked and the result is true only if all of them exist; with
        	// rotationNum 0 the result is true.
        	existsFlg &= imgs[i].exists();
        }

		return existsFlg;
	}

	//ファイルからバイトデータ取得
	private byte[] file2byte(String path) throws Exception
	{
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] buff = new byte[1024];
		int size = 0;

		try {
			in = new FileInputStream(path);
			out = new ByteArrayOutputStream();

			// read returns -1 at end of stream, which ends the loop.
			while((size = in.read(buff)) > 0)
			{
				out.write(buff, 0, size);
			}
			// Closing here and again in finally does no harm, since closing an already closed
			// stream has no effect.
			in.close();
			out.close();

			return out.toByteArray();

		} catch(Exception e){
			// Rethrown so that modifiedBitmap's catch can substitute the blank bitmap.
			throw e;

		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
			try {
				if (out != null) out.close();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}

	//バイトを結合
	private byte[] arrayjoin(byte[] a, byte[] b)
	{
        // Example: a 2-byte header and a 500-byte file give a 502-byte array with the header
        // first.
        byte c[] = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	//壁紙ベース廃棄
	public void caseRecycle()
	{
        // Safe to call more than once, because the field is nulled after the first call.
        if (caseBM != null) {
            if (caseBM.isRecycled() == false) {
                caseBM.recycle();
            }
            caseBM = null;
        }
	}
}
