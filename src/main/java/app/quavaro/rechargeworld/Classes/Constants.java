/*
 * Shared string keys and fixed values. Most of the string keys name entries in the app's shared
 * preferences; for example, the offers screen reads userId, tokenNumber and authoKey from them.
 * projectKey is the wrapper key for request bodies and for the reply object, and fontstyle is the
 * asset path handed to ReplaceFont.
 */
package app.quavaro.rechargeworld.Classes;

public class Constants {


    public static final String user = "userType";
    public static final String userId = "userId";
    public static final String remId = "remId";
    public static final String outletId = "outletId";
    public static final String parentId = "parentId";
    public static final String currentBalance = "currentBalance";
    public static final String tokenNumber = "tokenNumber";
    public static final String utilityBalance = "utilityBalance";
    public static final String authoKey = "authoKey";
    public static final String Login = "false";
    public static final String companyName = "companyName";
    public static final String projectKey="Multi";
    public static final int kZero=0;
    public static final String bank_array="bank_array";
    public static final String acc_array="acc_array";
    public static final String isRemember="isRemember";
    public static final String rem_phone_number="phone";
    public static final String rem_password="pass";
    public static final String holiday_array="holiday_array";
    public static final String fontstyle = "fonts/sansserif.ttf";


}
