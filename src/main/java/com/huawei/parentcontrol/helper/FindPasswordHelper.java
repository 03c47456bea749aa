package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.parentcontrol.oeminfo.OemInfoHelper;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.crypto.HexEncoder;
import com.huawei.parentcontrol.utils.encrypt.PBKDF2Hash;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * find password helper class
 */
public class FindPasswordHelper {
    /**
     * get find password question
     * @param c context
     * @return question
     */
    public static String getFindPswQues(Context c) {
        return getSharedPreferences(c).getString("find_psw_ques", "");
    }

    /**
     * get find password ans content
     * @param c context
     * @return content of password ans
     */
    public static String getFindPswAns(Context c) {
        return getSharedPreferences(c).getString("find_psw_ans", "");
    }

    /**
     * get cust question
     * @param c context
     * @return cust question
     */
    public static String getFindPswCustQues(Context c) {
        return getSharedPreferences(c).getString("find_psw_cust_ques", "");
    }

    /**
     * get find password salt
     * @param c context
     * @return salt
     */
    public static String getFindPswSalt(Context c) {
        return getSharedPreferences(c).getString("find_psw_salt", "");
    }

    /**
     * set find password question
     * @param c context
     * @param question question
     */
    public static void setFindPswQues(Context c, String question) {
        SharedPreferences sp = getSharedPreferences(c);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("find_psw_ques", question);
        // commit() writes synchronously, so an immediate getFindPswQues sees the new value.
        ed.commit();
    }

    /**
     * set find password answer
     * @param c context
     * @param answer answer
     */
    public static void setFindPswAns(Context c, String answer) {
        SharedPreferences sp = getSharedPreferences(c);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("find_psw_ans", answer);
        ed.commit();
    }

    /**
     * set find password custom question
     * @param c context
     * @param question question
     */
    public static void setFindPswCustQues(Context c, String question) {
        SharedPreferences sp = getSharedPreferences(c);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("find_psw_cust_ques", question);
        ed.commit();
    }

    /**
     * set find password salt
     * @param c context
     * @param salt salt
     */
    public static void setFindPswSalt(Context c, String salt) {
        SharedPreferences sp = getSharedPreferences(c);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("find_psw_salt", salt);
        ed.commit();
    }

    private static SharedPreferences getSharedPreferences(Context c) {
        // Every find-password key lives in the private "settings" preferences file.
        return c.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * check is find ques-ans set or not
     * @param c context
     * @return true: have saved the ques-ans, false: none ques-ans is saved
     */
    public static boolean isFindPswSet(Context c) {
        // All three values must be non-empty. A stored question alone does not count as set.
        return !TextUtils.isEmpty(getFindPswQues(c))
                && !TextUtils.isEmpty(getFindPswSalt(c))
                && !TextUtils.isEmpty(getFindPswAns(c));
    }

    /**
     * create a new salt and store it
     * @param c context
     * @return stored salt
     */
    public static String createPasswordSalt(Context c) {

        // Generate a random 64-byte (512-bit) salt
        SecureRandom rand = new SecureRandom();
        // 64 random bytes encode to 128 hex characters.
        byte[] salt = new byte[64];
        rand.nextBytes(salt);

        // Store the salt as a hex string and return it.
        String saltText = "";
        try {
            saltText = new String(new HexEncoder().encode(salt), "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e("FindPasswordHelper", "Unsupported utf-8 Encoding");
            // If encoding fails, the stored salt becomes the current time in milliseconds as
            // decimal text.
            saltText = String.valueOf(System.currentTimeMillis());
        }
        setFindPswSalt(c, saltText);
        // This returns the value read back from preferences after the synchronous commit.
        return getFindPswSalt(c);
    }

    /**
     * check find password ans
     * @param c   context
     * @param answer   find password answer
     * @return true:  answer is right   false: answer is wrong
     */
    public static boolean checkFindPasswordAns(Context c, String answer) {
        // The stored value is a hash, so the candidate answer is hashed with the stored salt and
        // the two strings are compared.
        String encodeAns = PBKDF2Hash.hash(answer, getFindPswSalt(c));
        return getFindPswAns(c).equals(encodeAns);
    }

    /**
     * store question, hashed answer and salt to preferences and oeminfo
     * @param c   context
     * @param question   question
     * @param answer   answer
     */
    public static void storeFindPwsInfo(Context c, String question, String answer) {
        // The answer is written to preferences last, so isFindPswSet stays false until question,
        // salt and hashed answer are all stored.
        setFindPswQues(c, question);
        String salt = createPasswordSalt(c);
        String encodePsw = PBKDF2Hash.hash(answer, salt);
        // Only the PBKDF2 hash of the answer goes to oeminfo, together with the plain question and
        // salt.
        setQuesAndAnswerAndSaltToOeminfo(question, encodePsw, salt);
        setFindPswAns(c, encodePsw);
    }

    /**
     * store question, answer and salt to oeminfo
     * @param question   question
     * @param answer   answer
     * @param salt   salt
     */
    public static void setQuesAndAnswerAndSaltToOeminfo(String question, String answer, String salt) {
        // The question, hashed answer and salt are written in one setAllData call under keys 2, 3
        // and 4.
        SparseArray<String> data = new SparseArray<String>();
        data.put(2, question);
        data.put(3, answer);
        data.put(4, salt);
        OemInfoHelper.setAllData(data);
    }

    /**
     * get find psw keeper name
     * @param c context
     * @return find psw keeper name
     */
    public static String getFindPswKeeperName(Context c) {
        // The name depends on the running package name.
        return c.getPackageName() + ".find_psw_keeper";
    }
}
