/*
 * Loads each per-language text and help-screen resource id once, in the constructor, and exposes
 * them as public fields. The language code passed in picks one switch branch. LANG_EN reads the
 * en_ string and string-array resources. LANG_JA and every other value read the ja_ ones. Help
 * titles and captions come from string-array resources, while the help base images and overlay
 * images are drawable-id arrays built inline for each language. Every field except lang is final,
 * so switching language means constructing a new instance.
 */
package com.welvolor.cosplayshowcase.utils;

import android.content.res.Resources;

import com.welvolor.cosplayshowcase_lite.R;

// 多言語対応



public class Multilingual {
    
    /**
     * The constructor always overwrites the initial 1 with its argument as passed. A code other
     * than LANG_JA or LANG_EN, such as 3, stays stored here even though the Japanese resources are
     * the ones loaded.
     */
    public int lang = 1; // 表示言語状態保持変数(初期は日本語(1))
    /**
     * These are the language codes the constructor accepts. They also serve as switch case labels,
     * so they must stay distinct compile-time constants.
     */
    public static final int LANG_JA = 1; // 言語状態定数(日)
    public static final int LANG_EN = 2; // 言語状態定数(英)	
    
    // 各国固有の文字列保存用定数
    public final String MAIN_FIRST_ATTENTION_TITLE;
    public final String MAIN_FIRST_ATTENTION_BODY;
    public final String LANG_DELETE; //  お気に入りを削除
    public final String LANG_DELETE_CONFIRM; //  お気に入りを削除しますか？
    public final String LANG_REPLACE; //  画像置換
    public final String LANG_REPLACE_CONFIRM; //  保存画像と置換しますか？
    public final String LANG_SAVE; //  お気に入りに保存
    public final String LANG_SAVE_BUTTON; // 保存
    public final String LANG_SAVE_LIMIT; // 保存件数の上限
    public final String LANG_CANCEL_BUTTON; // キャンセル
    public final String LANG_EXTERNAL_LINK; // 外部リンク確認
    public final String LANG_EXTERNAL_LINK_CONFIRM; //  外部リンクへ飛びますか？
    public final String LANG_DOWNLOAD_CONFIRM; //  ダウンロードしますか？
    public final String LANG_DOWNLOADING; // ダウンロードしています
    public final String LANG_FAIL_DOWNLOAD; // ダウンロードに失敗しました
    public final String LANG_GUIDE_TO_MARKET; // マーケットへの誘導
    public final String URL_CREDIT; //  クレジットキャプションのリンク先
    public final String[] HELP_TITLE_MAIN; // 詳細ヘルプメイン画面のタイトル
    public final String[] HELP_TEXT_MAIN; // 詳細ヘルプのキャプション
    /**
     * These drawable ids are built in code rather than read from resources. Each HELP_IMAGE_*
     * array has the same length as its HELP_OVER_IMAGE_* partner (main 5, detail 11, together 13,
     * index 7), so a position in one lines up with the same position in the other.
     */
    public final int[] HELP_IMAGE_MAIN; // ヘルプ画像(静止画)のID
    /**
     * -1 fills the slots that have no overlay drawable id, so code loading entries from these
     * arrays has to check for it before passing one to Resources.
     */
    public final int[] HELP_OVER_IMAGE_MAIN; // ヘルプ処理説明(重ねたい)画像のID
    public final String[] HELP_TITLE_DETAIL; // 詳細ヘルプ詳細画面のタイトル
    public final String[] HELP_TEXT_DETAIL; // 詳細ヘルプのキャプション
    public final int[] HELP_IMAGE_DETAIL; // ヘルプ画像(静止画)のID
    public final int[] HELP_OVER_IMAGE_DETAIL; // ヘルプ処理説明(重ねたい)画像のID
    public final String[] HELP_TITLE_TOGETHER; // 詳細ヘルプ共通画面のタイトル
    public final String[] HELP_TEXT_TOGETHER; // 詳細ヘルプのキャプション
    public final int[] HELP_IMAGE_TOGETHER; // ヘルプ画像(静止画)のID
    public final int[] HELP_OVER_IMAGE_TOGETHER; // ヘルプ処理説明(重ねたい)画像のID
    public final String[] HELP_TITLE_INDEX; // 詳細ヘルプインデックス画面のタイトル
    public final String[] HELP_TEXT_INDEX; // 詳細ヘルプのキャプション
    public final int[] HELP_IMAGE_INDEX; // ヘルプ画像(静止画)のID
    public final int[] HELP_OVER_IMAGE_INDEX; // ヘルプ処理説明(重ねたい)画像のID
    public final String[] CREDIT_TEXT; //  クレジットテキスト
    
    
    		  
    // コンストラクタ
    public Multilingual(Resources res, int setLang){
        
        lang = setLang; // 表示言語状態反映
        
        // Every final field must be assigned in each branch or the constructor will not compile,
        // so a new field needs a line under both LANG_EN and the LANG_JA/default case.
        switch(setLang){
        
        case LANG_EN:
            
            // Text comes from separately named en_ resources, so which language is shown follows
            // setLang rather than the device locale.
            MAIN_FIRST_ATTENTION_TITLE = res.getString(R.string.en_main_first_attention_title);
            MAIN_FIRST_ATTENTION_BODY = res.getString(R.string.en_main_first_attention_body);	
            LANG_DELETE = res.getString(R.string.en_delete); //  お気に入りを削除
            LANG_DELETE_CONFIRM = res.getString(R.string.en_delete_confirm); //  お気に入りを削除しますか？
            LANG_REPLACE = res.getString(R.string.en_replace); //  画像置換
            LANG_REPLACE_CONFIRM = res.getString(R.string.en_replace_confirm); //  保存画像と置換しますか？
            LANG_SAVE = res.getString(R.string.en_save); //  お気に入りに保存
            LANG_SAVE_BUTTON = res.getString(R.string.en_save_button); // 保存
            LANG_SAVE_LIMIT = res.getString(R.string.en_save_limit); // 保存件数の上限
            LANG_CANCEL_BUTTON = res.getString(R.string.en_cancel_button); // キャンセル
            LANG_EXTERNAL_LINK = res.getString(R.string.en_external_link); // 外部リンク
            LANG_EXTERNAL_LINK_CONFIRM = res.getString(R.string.en_external_link_confirm); //  外部リンクへ飛びますか？
            LANG_DOWNLOAD_CONFIRM = res.getString(R.string.en_download_confirm); //  ダウンロードしますか？
            LANG_DOWNLOADING = res.getString(R.string.en_downloading); // ダウンロードしています
            LANG_FAIL_DOWNLOAD = res.getString(R.string.en_fail_download); // ダウンロードに失敗しました
            LANG_GUIDE_TO_MARKET = res.getString(R.string.en_guide_to_market); // マーケットへの誘導
            URL_CREDIT = res.getString(R.string.en_url_credit); //  クレジットキャプションのリンク先
            HELP_TITLE_MAIN = res.getStringArray(R.array.en_help_title_main); // 詳細ヘルプメイン画面のタイトル
            HELP_TEXT_MAIN = res.getStringArray(R.array.en_help_text_main); // 詳細ヘルプのキャプション
            // Slots 1 and 4 differ from the Japanese list: here they are help_cap_04 and
            // help_cap_40, there help_cap_03 and help_cap_05. Slots 0, 2 and 3 use the same
            // drawables in both lists, and slot 3 repeats slot 0's image.
            HELP_IMAGE_MAIN = new int[]{R.drawable.help_cap_01, R.drawable.help_cap_04, R.drawable.help_cap_02, 
                    R.drawable.help_cap_01, R.drawable.help_cap_40}; // ヘルプ画像(静止画)のID
            // Slots 1 and 2 are -1. Only the last overlay differs by language: help_over_m04e
            // here, help_over_m04j in the Japanese branch.
            HELP_OVER_IMAGE_MAIN = new int[]{R.drawable.help_over_m01, -1, -1, R.drawable.help_over_m03, R.drawable.help_over_m04e}; // ヘルプ処理説明(重ねたい)画像のID
            HELP_TITLE_DETAIL = res.getStringArray(R.array.en_help_title_detail); // 詳細ヘルプ詳細画面のタイトル
            HELP_TEXT_DETAIL = res.getStringArray(R.array.en_help_text_detail); // 詳細ヘルプのキャプション
            // This list has 11 entries. Only slots 8 to 10 differ from the Japanese branch:
            // help_cap_37, 36, 36 here against 38, 39, 39 there.
            HELP_IMAGE_DETAIL = new int[]{R.drawable.help_cap_32, R.drawable.help_cap_31, R.drawable.help_cap_33, 
                    R.drawable.help_cap_31, R.drawable.help_cap_34, R.drawable.help_cap_34, 
                    R.drawable.help_cap_35, R.drawable.help_cap_31, R.drawable.help_cap_37, R.drawable.help_cap_36, R.drawable.help_cap_36}; // ヘルプ画像(静止画)のID
            // Only slot 0 differs by language. Slot 4 is -1, while its base image help_cap_34
            // repeats in slot 5, which does have an overlay.
            HELP_OVER_IMAGE_DETAIL = new int[]{R.drawable.help_over_c01e, R.drawable.help_over_c02, R.drawable.help_over_c02, 
                    R.drawable.help_over_c04, -1, R.drawable.help_over_c04, 
                    R.drawable.help_over_c07, R.drawable.help_over_c08, R.drawable.help_over_c09, R.drawable.help_over_c09, R.drawable.help_over_c11}; // ヘルプ処理説明(重ねたい)画像のID
            HELP_TITLE_TOGETHER = res.getStringArray(R.array.en_help_title_together); // 詳細ヘルプ共通画面のタイトル
            HELP_TEXT_TOGETHER = res.getStringArray(R.array.en_help_text_together); // 詳細ヘルプのキャプション
            // This list has 13 entries. Slots 4, 8 and 12 differ from the Japanese list:
            // help_cap_08, 25, 28 here against 09, 24, 29 there.
            HELP_IMAGE_TOGETHER = new int[]{R.drawable.help_cap_18, R.drawable.help_cap_20, R.drawable.help_cap_30,
                    R.drawable.help_cap_21, R.drawable.help_cap_08,
                    R.drawable.help_cap_22, R.drawable.help_cap_23, R.drawable.help_cap_22,
                    R.drawable.help_cap_25, R.drawable.help_cap_22, R.drawable.help_cap_26, R.drawable.help_cap_27, R.drawable.help_cap_28}; // ヘルプ画像(静止画)のID
            // This array is identical in both branches. Six of its 13 slots are -1: 4, 5, 8, 10,
            // 11 and 12.
            HELP_OVER_IMAGE_TOGETHER = new int[]{R.drawable.help_over_awa01, R.drawable.help_over_awa02, R.drawable.help_over_awa03, R.drawable.help_over_awa04, -1,
                    -1, R.drawable.help_over_awa07, R.drawable.help_over_awa08, -1, 
                    R.drawable.help_over_awa10, -1, -1, -1}; // ヘルプ処理説明(重ねたい)画像のID
            HELP_TITLE_INDEX = res.getStringArray(R.array.en_help_title_index); // 詳細ヘルプインデックス画面のタイトル
            HELP_TEXT_INDEX = res.getStringArray(R.array.en_help_text_index); // 詳細ヘルプのキャプション
            // Every slot here uses a different base image from the Japanese branch, but both
            // follow the same pattern. Slot 4 reuses slot 3's image and slot 5 reuses slot 2's.
            HELP_IMAGE_INDEX = new int[]{R.drawable.help_cap_13, R.drawable.help_cap_14, R.drawable.help_cap_15, R.drawable.help_cap_16, R.drawable.help_cap_16,
                    R.drawable.help_cap_15, R.drawable.help_cap_17}; // ヘルプ画像(静止画)のID
            // This array is the same in both branches, with the odd slots 1, 3 and 5 set to -1.
            HELP_OVER_IMAGE_INDEX = new int[]{R.drawable.help_over_in01, -1, R.drawable.help_over_in03, -1, R.drawable.help_over_in05,
                    -1, R.drawable.help_over_in07}; // ヘルプ処理説明(重ねたい)画像のID
            // The break stops execution from falling into the Japanese branch. Falling through
            // would assign each final field a second time, which the compiler rejects.
            CREDIT_TEXT = res.getStringArray(R.array.en_credit); //  クレジットテキスト
            break;	
        
        // LANG_JA shares its body with default, so an unknown or unset code such as 0 or 3 gets
        // Japanese text.
        case LANG_JA:
        default: // 言語設定を行っていない場合のキャッチオール
            
            MAIN_FIRST_ATTENTION_TITLE = res.getString(R.string.ja_main_first_attention_title);
            MAIN_FIRST_ATTENTION_BODY = res.getString(R.string.ja_main_first_attention_body);				
            LANG_DELETE = res.getString(R.string.ja_delete); //  お気に入りを削除
            LANG_DELETE_CONFIRM = res.getString(R.string.ja_delete_confirm); //  お気に入りを削除しますか？
            LANG_REPLACE = res.getString(R.string.ja_replace); //  画像置換
            LANG_REPLACE_CONFIRM = res.getString(R.string.ja_replace_confirm); //  保存画像と置換しますか？
            LANG_SAVE = res.getString(R.string.ja_save); //  お気に入りに保存
            LANG_SAVE_BUTTON = res.getString(R.string.ja_save_button); // 保存
            LANG_SAVE_LIMIT = res.getString(R.string.ja_save_limit); // 保存件数の上限
            LANG_CANCEL_BUTTON = res.getString(R.string.ja_cancel_button); // キャンセル
            LANG_EXTERNAL_LINK = res.getString(R.string.ja_external_link); // 外部リンク
            LANG_EXTERNAL_LINK_CONFIRM = res.getString(R.string.ja_external_link_confirm); //  外部リンクへ飛びますか？
            LANG_DOWNLOAD_CONFIRM = res.getString(R.string.ja_download_confirm); //  ダウンロードしますか？
            LANG_DOWNLOADING = res.getString(R.string.ja_downloading); // ダウンロードしています
            LANG_FAIL_DOWNLOAD = res.getString(R.string.ja_fail_download); // ダウンロードに失敗しました
            LANG_GUIDE_TO_MARKET = res.getString(R.string.ja_guide_to_market); // マーケットへの誘導
            URL_CREDIT = res.getString(R.string.ja_url_credit); //  クレジットキャプションのリンク先
            HELP_TITLE_MAIN = res.getStringArray(R.array.ja_help_title_main); // 詳細ヘルプメイン画面のタイトル
            HELP_TEXT_MAIN = res.getStringArray(R.array.ja_help_text_main); // 詳細ヘルプのキャプション
            HELP_IMAGE_MAIN = new int[]{R.drawable.help_cap_01, R.drawable.help_cap_03, R.drawable.help_cap_02, 
                    R.drawable.help_cap_01, R.drawable.help_cap_05}; // ヘルプ画像(静止画)のID
            HELP_OVER_IMAGE_MAIN = new int[]{R.drawable.help_over_m01, -1, -1, R.drawable.help_over_m03, R.drawable.help_over_m04j}; // ヘルプ処理説明(重ねたい)画像のID
            HELP_TITLE_DETAIL = res.getStringArray(R.array.ja_help_title_detail); // 詳細ヘルプ詳細画面のタイトル
            HELP_TEXT_DETAIL = res.getStringArray(R.array.ja_help_text_detail); // 詳細ヘルプのキャプション
            HELP_IMAGE_DETAIL = new int[]{R.drawable.help_cap_32, R.drawable.help_cap_31, R.drawable.help_cap_33, 
                    R.drawable.help_cap_31, R.drawable.help_cap_34, R.drawable.help_cap_34, 
                    R.drawable.help_cap_35, R.drawable.help_cap_31, R.drawable.help_cap_38, R.drawable.help_cap_39, R.drawable.help_cap_39}; // ヘルプ画像(静止画)のID
            HELP_OVER_IMAGE_DETAIL = new int[]{R.drawable.help_over_c01j, R.drawable.help_over_c02, R.drawable.help_over_c02, 
                    R.drawable.help_over_c04, -1, R.drawable.help_over_c04, 
                    R.drawable.help_over_c07, R.drawable.help_over_c08, R.drawable.help_over_c09, R.drawable.help_over_c09, R.drawable.help_over_c11}; // ヘルプ処理説明(重ねたい)画像のID
            HELP_TITLE_TOGETHER = res.getStringArray(R.array.ja_help_title_together); // 詳細ヘルプ共通画面のタイトル
            HELP_TEXT_TOGETHER = res.getStringArray(R.array.ja_help_text_together); // 詳細ヘルプのキャプション
            HELP_IMAGE_TOGETHER = new int[]{R.drawable.help_cap_18, R.drawable.help_cap_20, R.drawable.help_cap_30,
                    R.drawable.help_cap_21, R.drawable.help_cap_09,
                    R.drawable.help_cap_22, R.drawable.help_cap_23, R.drawable.help_cap_22,
                    R.drawable.help_cap_24, R.drawable.help_cap_22, R.drawable.help_cap_26, R.drawable.help_cap_27, R.drawable.help_cap_29}; // ヘルプ画像(静止画)のID
            HELP_OVER_IMAGE_TOGETHER = new int[]{R.drawable.help_over_awa01, R.drawable.help_over_awa02, R.drawable.help_over_awa03, R.drawable.help_over_awa04, -1,
                    -1, R.drawable.help_over_awa07, R.drawable.help_over_awa08, -1, 
                    R.drawable.help_over_awa10, -1, -1, -1}; // ヘルプ処理説明(重ねたい)画像のID
            HELP_TITLE_INDEX = res.getStringArray(R.array.ja_help_title_index); // 詳細ヘルプインデックス画面のタイトル
            HELP_TEXT_INDEX = res.getStringArray(R.array.ja_help_text_index); // 詳細ヘルプのキャプション
            HELP_IMAGE_INDEX = new int[]{R.drawable.help_cap_06, R.drawable.help_cap_07, R.drawable.help_cap_10, R.drawable.help_cap_11, R.drawable.help_cap_11,
                    R.drawable.help_cap_10, R.drawable.help_cap_12}; // ヘルプ画像(静止画)のID
            HELP_OVER_IMAGE_INDEX = new int[]{R.drawable.help_over_in01, -1, R.drawable.help_over_in03, -1, R.drawable.help_over_in05,
                    -1, R.drawable.help_over_in07}; // ヘルプ処理説明(重ねたい)画像のID
            CREDIT_TEXT = res.getStringArray(R.array.ja_credit); //  クレジットテキスト
            break;
        }	
    }
}
