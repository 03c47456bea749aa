/*
 * Reads and writes the HWPARENTCONTROL_RECOVER_DATA OEM info entry as one string of 15
 * space-separated slots, with the literal NULL marking an empty slot. getOemInfo and writeOemInfo
 * each handle one slot: they parse the stored string, pad it to 15 slots and rebuild it.
 * getAllDataInOrder, setAllData, clearAllData and decryptOemInfo read or replace the whole record.
 * Because a space separates the slots, each value passes through SpaceConverter with its slot
 * index before it is stored and after it is read. setAllData encrypts with AesCbcCipher only
 * before EMUI 25, and getAllDataInOrder decrypts only when asked.
 */
package com.huawei.parentcontrol.oeminfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.crypto.AesCbcCipher;

import java.util.Arrays;

/**
 * 该类是访问oeminfo中HWPARENTCONTROL_RECOVER_DATA接口的辅助实现类
 * 主要是为实现空格分隔符解析
 */
public class OemInfoHelper {
    /**
     * This is the key of the single OEM info entry that holds all 15 slots; every read and write
     * in this class goes through it.
     */
    private static final String OEMINFO_KEY = "HWPARENTCONTROL_RECOVER_DATA";

    /**
     * 按顺序读取所有数据
     *
     * @param needDecrypt 是否需要解密
     * @return 返回用空格分隔字符串数组
     */
    public static String[] getAllDataInOrder(boolean needDecrypt) {
        LogUtils.logInfo("OemInfoHelper", "getAllDataInOrder begin");
        String allInfo = OemInfoUtils.readOemInfo(OEMINFO_KEY);

        // When nothing is stored, this array is returned unchanged, giving 15 null slots.
        String[] allData = new String[15];
        if (!TextUtils.isEmpty(allInfo)) {
            String[] encryptDataArray = allInfo.split(" ");
            int size = encryptDataArray.length;
            for (int index = 0; index < size; index++) {
                String encryptInfo = encryptDataArray[index];
                // Skipped slots keep their raw token in the array, so a NULL marker comes back as
                // the string "NULL", not as null.
                if ("NULL".equals(encryptInfo) || encryptInfo == null) {
                    LogUtils.logWarn("OemInfoHelper",
                        "getAllDataInOrder error : encryptInfo is null, index=" + index);
                    continue;
                }
                String info = encryptInfo;
                // A decryption that returns null also leaves the raw encrypted token in place.
                if (needDecrypt) {
                    info = AesCbcCipher.decrypt(info);
                }
                if (info == null) {
                    LogUtils.logWarn("OemInfoHelper", "getAllDataInOrder error : info is null, index=" + index);
                    continue;
                }
                encryptDataArray[index] = info;
            }

            // Spaces are restored across the whole array only after the per-slot decryption above.
            SpaceConverter.reverseArray(encryptDataArray);
            size = encryptDataArray.length;
            // A record of 15 or more tokens is returned at its own length; a shorter one is copied
            // into the 15-slot array, so 12 tokens leave slots 12 to 14 null.
            if (size >= 15) {
                return encryptDataArray;
            }
            for (int i = 0; i < 15; i++) {
                if (i < size) {
                    allData[i] = encryptDataArray[i];
                } else {
                    allData[i] = null;
                }
            }
        }
        return allData;
    }

    /**
     * 根据数组及传入的key、value生成序列化字符串
     *
     * @param data  源数据
     * @param key   传入的key
     * @param value 传入的value
     * @return 序列化字符串
     */
    private static String buildDataString(String[] data, int key, String value) {
        StringBuffer allData = new StringBuffer();
        int length = data.length;
        // OemInfo共有15组数据，0XX-14XX
        for (int index = 0; index < 15; index++) {
            if (index == key) { // 在更新此数据的情况下，为value
                allData.append(value);
            } else { // 补充其他数据
                // Positions past the end of data, or holding null, become the NULL marker, and
                // tokens beyond index 14 are dropped.
                if (index >= length || data[index] == null) {
                    allData.append("NULL");
                } else {
                    allData.append(data[index]);
                }
            }
            // Every slot, the last one included, is followed by a space. For example, key 2 with
            // value x on an empty record gives "NULL NULL x NULL ... NULL ", and split(" ") drops
            // the trailing empty token on reading.
            allData.append(" ");
        }
        return allData.toString();
    }

    /**
     * 生成初始化数据列表
     *
     * @return 序列化字符串
     */
    private static String buildEmptyDataString() {
        StringBuilder initialInfo = new StringBuilder();
        // Fourteen NULL-and-space pairs plus a final NULL give 15 slots with no trailing space.
        for (int i = 0; i < 14; i++) {
            initialInfo.append("NULL");
            initialInfo.append(" ");
        }
        initialInfo.append("NULL");
        return initialInfo.toString();
    }

    /**
     * 根据键对应值在数组中的位置，读取相应的数据
     *
     * @param key 根据键对应值在数组中的位置读取对应数据,从0开始
     * @return 对应位置的数据，不存在时为null
     */
    public static String getOemInfo(int key) {
        LogUtils.logInfo("OemInfoHelper", "getOemInfo begin!");

        // The token is returned without decryption; callers decrypt it when the slot was stored
        // encrypted.
        String allKeys = OemInfoUtils.readOemInfo(OEMINFO_KEY);
        String allKeyArray = null;
        if (!TextUtils.isEmpty(allKeys)) {
            String[] allDataArray = allKeys.split(" ");
            // A negative key, a key past the stored token count, or the NULL marker all yield
            // null.
            if (allDataArray.length > key && key > -1) {
                allKeyArray = allDataArray[key];
                if ("NULL".equals(allKeyArray)) {
                    allKeyArray = null;
                }
            }
        }

        return SpaceConverter.reverseSpaces(key, allKeyArray);
    }

    /**
     * Returns true when slot 13 is empty or the system is before EMUI 25; OemInfoDataSpaceRepairer
     * passes this result to getAllDataInOrder as the decrypt flag.
     */
    public static boolean needsDataRecovery() {
        String oemData =
            OemInfoHelper.getOemInfo(13);
        return oemData == null || !CommonUtils.isEmui25OrLater();
    }

    /**
     * 用separator连接所有data，最后一位不带separator
     *
     * @param data      源数据
     * @param separator 连接分隔符
     * @return 字符串
     */
    private static String joinWithSeparator(String[] data, String separator) {
        int length = data.length;
        StringBuilder result = new StringBuilder();
        // The array must not be empty, because data[length - 1] is read unconditionally; the last
        // element gets no trailing separator.
        for (int i = 0; i < length - 1; i++) {
            result.append(data[i]);
            result.append(separator);
        }
        result.append(data[length - 1]);
        return result.toString();
    }

    /**
     * 根据键，将该键对应的值存到数组中对应的位置及用空格分隔的字符串的键对应的位置
     *
     * @param data 数组形式的所有数据
     */
    public static void setAllData(SparseArray<String> data) {
        LogUtils.logInfo("OemInfoHelper", "setAllData begin");
        if (data == null) {
            LogUtils.logWarn("OemInfoHelper", "setAllData() -> data is null.");
            return;
        }

        // Values are space-converted before they are merged into the stored record.
        SpaceConverter.convertSparseArray(data);
        // 先读出原来的数据，然后切割转化成数组，用新数据覆盖
        String originData = OemInfoUtils.readOemInfo(OEMINFO_KEY);
        String initialInfo;
        if (TextUtils.isEmpty(originData)) {
            initialInfo = buildEmptyDataString();
        } else {
            initialInfo = originData;
        }

        String[] updateDataArray = initialInfo.split(" ");
        // A shorter record is padded with NULL markers up to 15 slots; a longer one keeps its
        // extra tokens, which the loop below still overwrites if data has those keys.
        if (updateDataArray.length < 15) { // 确保数组长度不少于15
            String[] resultArray = new String[15];
            Arrays.fill(resultArray, "NULL");
            System.arraycopy(updateDataArray, 0, resultArray, 0, updateDataArray.length);
            updateDataArray = resultArray;
        }
        for (int i = 0; i < updateDataArray.length; i++) {
            if (!TextUtils.isEmpty(data.get(i))) { // 值为空时去除自身的更新
                try {
                    // From EMUI 25 on, values are stored as plain text; earlier systems store them
                    // encrypted.
                    updateDataArray[i] = CommonUtils.isEmui25OrLater() ? data.get(i) : AesCbcCipher.encrypt(data.get(i));
                } catch (IndexOutOfBoundsException exception) {
                    LogUtils.logWarn("OemInfoHelper", "IndexOutOfBoundsException");
                }
            }
        }

        // The slots are joined without a trailing space, unlike in buildDataString and
        // clearAllData.
        OemInfoUtils.writeOemInfo(OEMINFO_KEY, joinWithSeparator(updateDataArray, " "));
    }

    /**
     * 清除OeminfoUtils中HWPARENTCONTROL_RECOVER_DATA数据
     */
    public static void clearAllData() {
        StringBuffer originData = new StringBuffer();
        // This writes 15 NULL markers with a trailing space; split(" ") drops the trailing empty
        // token, so readers see exactly 15 slots.
        for (int i = 0; i < 15; i++) {
            originData.append("NULL");
            originData.append(" ");
        }
        OemInfoUtils.writeOemInfo(OEMINFO_KEY, originData.toString());
    }

    /**
     * 将加密的oeminfo转化成非加密数据
     *
     * @param context 上下文
     */
    public static void decryptOemInfo(Context context) {
        if (context == null) {
            LogUtils.logWarn("OemInfoHelper", "transEncryptInfoToNonEncrypted context is null");
            return;
        }
        // Slots are read decrypted, but slots 1, 3 and 13 are then taken from the current provider
        // settings instead of from the stored values.
        String[] allData = OemInfoHelper.getAllDataInOrder(true);
        StringBuffer nonEncryptData = new StringBuffer();

        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        for (int i = 0; i < 15; i++) {
            switch (i) {
                case 1:
                    nonEncryptData.append(
                        SpaceConverter.convertSpaces(i, providerSettingsHelper.getStudentPwd(context)));
                    break;
                case 3:
                    nonEncryptData.append(
                        SpaceConverter.convertSpaces(i, providerSettingsHelper.getFindPswAns(context)));
                    break;
                case 13:
                    nonEncryptData.append(
                        SpaceConverter.convertSpaces(i, providerSettingsHelper.getStudentSalt(context)));
                    break;
                default:
                    nonEncryptData.append(SpaceConverter.convertSpaces(i, allData[i]));
                    break;
            }
            nonEncryptData.append(" ");
        }

        // The whole record is replaced in plain text; this method never encrypts.
        OemInfoUtils.writeOemInfo(OEMINFO_KEY, nonEncryptData.toString());
    }

    /**
     * 根据key、value写入oeminfo中对应的位置
     *
     * @param key   数组key，取值0-14
     * @param value key相应的值
     */
    public static void writeOemInfo(int key, String value) {
        LogUtils.logDebug("OemInfoHelper", "writeOemInfo begin!");
        // A key outside 0 to 14, or a null value, makes this call do nothing.
        if (key < 15 && key > -1 && value != null) {
            // value不为null
            String originData = OemInfoUtils.readOemInfo(OEMINFO_KEY);
            // With no stored record, the value goes into slot key and the other 14 slots become
            // NULL.
            if (TextUtils.isEmpty(originData)) {
                String[] allData = new String[15];
                for (int i = 0; i < 15; i++) {
                    allData[i] = null;
                }
                String allKeys = buildDataString(allData, key, SpaceConverter.convertSpaces(key, value));
                OemInfoUtils.writeOemInfo(OEMINFO_KEY, allKeys);
                return;
            }

            String[] allData = originData.split(" ");
            int size = allData.length;
            String[] originDataNew = new String[15];
            // originDataNew is filled only for records shorter than 15 tokens; longer records use
            // the split array, and buildDataString keeps only their first 15 tokens.
            if (size < 15) {
                for (int i = 0; i < 15; i++) {
                    if (i < size) {
                        originDataNew[i] = allData[i];
                    } else {
                        originDataNew[i] = null;
                    }
                }
            }
            String allKeys = size < 15
                ? buildDataString(originDataNew, key, SpaceConverter.convertSpaces(key, value))
                : buildDataString(allData, key, SpaceConverter.convertSpaces(key, value));

            OemInfoUtils.writeOemInfo(OEMINFO_KEY, allKeys);
        }
    }
}
