/*
 * Holds app-wide mutable flags and the key read by the request code, plus fixed endpoint URLs that
 * are all built from one host, most of them also from one API version.
 */
package com.example.movieclasses;

public class Constants {
    /**
     * Null until assigned; APIService passes it to decrypt whenever a response carries a Crypt
     * header.
     */
    public static byte[] CRYPT_KEY;
    /**
     * A boxed Boolean that APIService reads to choose the CRYPT-KEY header, DEBUG when true;
     * setting it to null makes that unboxing throw.
     */
    public static Boolean IS_TEST_ADS = false;
    public static Boolean CHROMECAST = false;
    public static Boolean DOWNLOADING = false;
    public static boolean WITHOUT_ADS = false;
    public static String ADS_LINK = null;
    public static String ADS_IMAGE = null;
    /**
     * Renders bytes as lowercase hex pairs joined by colons: {0x0A, 0xFF} becomes 0a:ff. A
     * single-digit hex value is padded with 0, so each byte takes two characters, and an empty
     * array gives an empty string.
     */
    private static String bytesToString(byte [] b)
    {
        StringBuilder hex = new StringBuilder();
        for(int i=0; i<b.length; i++){
            if(Integer.toHexString(0xFF & b[i]).length() == 1) {
                hex.append("0")
                        .append(Integer.toHexString(0xFF & b[i]));
            }
            else
            {
                hex.append(Integer.toHexString(0xFF & b[i]));
            }
            if((b.length-1) != i)
            {
                hex.append(":");
            }
        }
        return hex.toString();
    }
    public static class APP
    {

    }
    public static class URL {
        /**
         * Changing API_VERSION moves every endpoint built from INDEX or API_VERSION; APK_UPDATE
         * and PRODUCT_ACTIVITY do not use it.
         */
        public static final String API_VERSION = "v16";
        public static final String HOST = "https://api.movieapp.example/";
        public static final String INDEX = HOST + "api/" + API_VERSION;
        public static final String LOAD_PAGE = INDEX + "/category/";
        public static final String LOAD_FILM = INDEX + "/film";
        public static final String HISTORY = INDEX + "/history";
        public static final String CLEAR_CACHE = HISTORY + "/clear";
        public static final String FAVORITES = INDEX + "/favorites";
        public static final String SEARCH = INDEX + "/search";
        public static final String PREMIERS = INDEX + "/premiers";
        public static final String ROULLETE = INDEX + "/top";
        public static final String APK_UPDATE = HOST + "api/apk/download";
        public static final String PRODUCTS = HOST + "api/"+API_VERSION+"/all-products";
        public static final String PRODUCTS_TRIAL = HOST + "api/"+API_VERSION+"/products-trial";
        public static final String PRODUCTS_RESTORE = HOST + "api/"+API_VERSION+"/products-restore";
        public static final String PRODUCT_ACTIVITY = "https://movieapp.example/pay/";
        public static final String VALIDATE_PURCHASE = HOST + "api/"+API_VERSION+"/purchase";
        public static final String PURCHASE_AD_TV = HOST + "api/"+API_VERSION+"/purchasetv";
        public static final String TV_CHANNELS = HOST + "api/"+API_VERSION+"/channels";
    }
}
