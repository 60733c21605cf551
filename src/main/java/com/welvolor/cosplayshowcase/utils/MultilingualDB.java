/*
 * Extends Multilingual with database column names. The parent constructor first loads the UI
 * strings and help ids for setLang. A second switch on the same code then picks English or
 * Japanese names for the title, character, version, cosplayer, URL and sort-key columns. LANG_JA
 * and any other code fall to the Japanese names, matching the parent's fallback. The id,
 * character-id, favorite and downloaded column names are read from shared db_common_ resources
 * after the switch and are the same for every language.
 */
package com.welvolor.cosplayshowcase.utils;

import android.content.res.Resources;

import com.welvolor.cosplayshowcase_lite.R;

public class MultilingualDB extends Multilingual {
    
    /**
     * These sort-mode codes are plain ints, so ORDER_TITLE equals LANG_JA (1) and ORDER_CHARACTER
     * equals LANG_EN (2), and the compiler cannot tell the two sets apart.
     */
    public static final int ORDER_TITLE = 1; // ソート用定数(タイトル順)
    public static final int ORDER_CHARACTER = 2; // ソート用定数(キャラクター順)
    public static final int ORDER_COSPLAYER = 3; // ソート用定数("コス"プレイヤー順)
    public static final int ORDER_FAVORITE = 4; // ソート用定数(お気に入り順)
    public static final int ORDER_DOWNLOAD = 5; // ソート用定数(DL順)
    
    // 各国固有の文字列保存用定数
    public final String COLUMN_TITLE; // DBタイトルカラム名
    public final String COLUMN_CHARACTER; // DBキャラカラム名
    public final String COLUMN_VERSION; // DBバージョンカラム名
    public final String COLUMN_COSPLAYER; // DB"コス"プレイヤーカラム名
    public final String COLUMN_CURE_URL; // DB URLカラム名
    public final String COLUMN_ORDER_TITLE; // DB並び替え用名
    public final String COLUMN_ORDER_CHARACTER; // DB並び替え用カラム名
    public final String COLUMN_ORDER_COSPLAYER; // DB並び替え用カラム名
    // 定数
    public final String COLUMN_CURE_ID; // DB IDカラム名
    public final String COLUMN_CHARACTER_ID; // DBキャラIDカラム名	
    public final String COLUMN_FAVORITE; // DBお気に入りカラム名
    public final String COLUMN_DOWNLOADED; // DBDLカラム名
    
    public MultilingualDB(Resources res, int setLang) {
        
        // super must run first and already sets lang. The switch below repeats the same fallback,
        // so both classes agree on which language was loaded.
        super(res, setLang);
        
        // As in the parent, each language-specific final field must be assigned in both branches
        // or this constructor will not compile.
        switch (setLang) {
        case LANG_EN:
            COLUMN_TITLE = res.getString(R.string.db_en_title); // DBタイトルカラム名
            COLUMN_CHARACTER = res.getString(R.string.db_en_character); // DBキャラカラム名
            COLUMN_VERSION = res.getString(R.string.db_en_version); // DBバージョンカラム名
            COLUMN_COSPLAYER = res.getString(R.string.db_en_cosplayer); // DB"コス"プレイヤーカラム名
            COLUMN_CURE_URL = res.getString(R.string.db_en_cure_url); // DB URLカラム名
            COLUMN_ORDER_TITLE = res.getString(R.string.db_en_order_title); // ソートタイトルカラム名
            COLUMN_ORDER_CHARACTER = res.getString(R.string.db_en_order_character); // ソートキャラカラム名
            COLUMN_ORDER_COSPLAYER = res.getString(R.string.db_en_order_cosplayer); // ソートコスプレカラム名
            break;
        
        case LANG_JA:
        default:
            COLUMN_TITLE = res.getString(R.string.db_ja_title); // DBタイトルカラム名
            COLUMN_CHARACTER = res.getString(R.string.db_ja_character); // DBキャラカラム名
            COLUMN_VERSION = res.getString(R.string.db_ja_version); // DBバージョンカラム名
            COLUMN_COSPLAYER = res.getString(R.string.db_ja_cosplayer); // DB"コス"プレイヤーカラム名
            COLUMN_CURE_URL = res.getString(R.string.db_ja_cure_url); // DB URLカラム名
            COLUMN_ORDER_TITLE = res.getString(R.string.db_ja_order_title); // ソートタイトルカラム名
            COLUMN_ORDER_CHARACTER = res.getString(R.string.db_ja_order_character); // ソートキャラカラム名
            COLUMN_ORDER_COSPLAYER = res.getString(R.string.db_ja_order_cosplayer); // ソートコスプレカラム名
            break;
        }
        
        // 言語共通のカラム名
        COLUMN_CURE_ID = res.getString(R.string.db_common_cure_id); // DB IDカラム名
        // These are assigned once, outside the switch, because each has only one resource whatever
        // the language.
        COLUMN_CHARACTER_ID = res.getString(R.string.db_common_character_id); // DBキャラIDカラム名	
        COLUMN_FAVORITE = res.getString(R.string.db_common_favorite); // DBお気に入りカラム名
        COLUMN_DOWNLOADED = res.getString(R.string.db_common_downloaded); // DBDLカラム名
    }
}
