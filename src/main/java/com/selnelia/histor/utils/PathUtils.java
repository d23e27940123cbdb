/*
 * Counts regex matches in a string and finds where the nth one starts.
 */
package com.selnelia.histor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathUtils {
    public static int findKeyCount(String str, String key){
        if(str == null){
            return 0;
        }
        // key is a regular expression, so "." matches any character.
        Pattern p=Pattern.compile(key);
        Matcher m=p.matcher(str);
        int i=0;
        while(m.find()){
                i++;
        }
        return i;
    }

    public static int findCharacterPosition(String str,String key,int count){
        Pattern p=Pattern.compile(key);
        Matcher m=p.matcher(str);
        int i=0;
        int keyTimes = findKeyCount(str,key);
        // Fewer matches than count gives 0, the same as a match at index 0; "/a/b" with "/" and
        // count 2 gives 2.
        if(keyTimes<count){
            return 0;
        }
        while(m.find()){
            i++;
                if(i==count){
                    break;
                }
        }
        return m.start();

    }
}
