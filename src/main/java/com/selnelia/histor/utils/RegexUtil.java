/*
 * Regular-expression helpers for recognising download links by scheme, splitting pasted text into
 * link lines, spotting ideographs, ASCII letters or digits, detecting characters barred from file
 * names, and grading password strength. The patterns are compiled once as static fields and reused
 * by every call.
 */
package com.selnelia.histor.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    private static Pattern PATTERN_CHINESE = Pattern.compile("^[\\u4E00-\\u9FA5]+$");
    public static String rename ="/ * ? \" : \\  | < >";
    public static String RENAME ="[/:*?\"\\\\<>|]";
    public static String RENAME_BAIDU_SPEACIAL = "[\"?|<>:* ]";
    private static Pattern PATTERN_FILE_NAME = Pattern.compile(RENAME);
    private static Pattern PATTERN_DOWNLOAD_URLS = Pattern.compile("(?i)http(?-i)://|(?i)https(?-i)://|(?i)ftp(?-i)://|(?i)magnet(?-i):");
    private static Pattern PATTERN_ONE_DOWNLOAD_URL = Pattern.compile("((?i)http(?-i)://|(?i)https(?-i)://|(?i)ftp(?-i)://|(?i)magnet(?-i):)[^\n]*");
    /**
     * \s* alone covers spaces, tabs and line breaks, so replaceAll removes every whitespace
     * character, including any inside a link.
     */
    private static Pattern PATTERN_BLACK = Pattern.compile("\\s*|\t|\r|\n");
    private static Pattern Patter_Letter = Pattern.compile("[a-zA-Z]");
    private static Pattern PATTER_NUMBER = Pattern.compile("[0-9]");



    public static boolean isDownloadUrl(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        } else {
            Matcher matcher = PATTERN_DOWNLOAD_URLS.matcher(string);
            return matcher.lookingAt();
        }
    }

    //从文本中提取所有下载地址
    @Deprecated
    public static ArrayList<String> getDownloadUrlList(String string) {
        Matcher m = PATTERN_ONE_DOWNLOAD_URL.matcher(string);
        ArrayList<String> list = new ArrayList<>();
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    public static ArrayList<String> splitDownloadUrl(String string){
        // Each line has all whitespace removed and blank lines are dropped; a null string throws.
        String[] arr = string.split("\n");
        ArrayList<String> list = new ArrayList<>();
        for(String item : arr){
            item = replaceBlank(item);
            if (!TextUtils.isEmpty(item)){
                list.add(item);
            }
        }
        return list;
    }

    public static boolean isAllDownloadUrl(List<String> strings) {
        if (strings == null || strings.size() == 0) {
            // An empty or null list gives false rather than a vacuous true.
            return false;
        } else {
            for (String string : strings) {
                if (!isDownloadUrl(string)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static String replaceBlank(String string) {
        return string != null ? PATTERN_BLACK.matcher(string).replaceAll("") : "";
    }

    public static boolean isChinese(String string) {
        if (string == null) {
            return false;
        } else {
            Matcher matcher = PATTERN_CHINESE.matcher(string);
            // The pattern has ^ and $, so find still requires the whole string to be ideographs,
            // in a narrower range than InputFiterUtil's.
            return matcher.find();
        }
    }

    public static boolean isLetter(String string){
        // True when at least one ASCII letter appears anywhere; null throws.
        Matcher matcher = Patter_Letter.matcher(string);
        return matcher.find();
    }

    public static boolean isNumber(String string){
        Matcher matcher = PATTER_NUMBER.matcher(string);
        return matcher.find();
    }


    public static boolean isReName(String string) {
        if (string == null) {
            return false;
        } else {
            // True if the name contains any of / : * ? " \ < > |.
            Matcher matcher = PATTERN_FILE_NAME.matcher(string);
            return matcher.find();
        }
    }

    /**
     * 判断密码的强弱
     * 只有一种字符则是弱
     * 有两种字符则是中等
     * 其余则是强
     */
    public static String passwordStrong(String pass) {
        // Order matters and each test is a whole-string match: "" and "123" are weak, "abc!" and
        // "123!" are medium, "abc_1" is medium because _ counts as \w, and "a1!" is strong.
        if (pass.matches("\\d*")) {//只是数字，返回弱
            return "弱";
        }
        if (pass.matches("[a-zA-Z]+")) {//只是字母，返回弱
            return "弱";
        }
        if (pass.matches("\\W+$")) {//没有数字、字母和下划线，返回弱
            return "弱";
        }
        if (pass.matches("\\D*")) {//没有数字，返回中
            return "中";
        }
        if (pass.matches("[\\d\\W]*")) {//没有字母，返回中
            return "中";
        }
        if (pass.matches("\\w*")) {//没有特殊字符，返回中
            return "中";
        }
        if (pass.matches("[\\w\\W]*")) {//没有以上三种可能，返回强
            return "强";
        } else {
            return pass;
        }
    }
}
