/*
 * Reorders a string's characters deterministically over level+1 rounds; round i takes every
 * (level+1-i)th remaining character. The last round uses step 1 and takes all the rest, so each
 * character appears once. Example: "abcdef" with level 1 gives "ace" and then "bdf", returning
 * "acebdf".
 */
package com.quaberia.ugpay.utils.crypto;

import com.quaberia.ugpay.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StringShuffler {
    public static String shuffle(String str, int level){
        if(StringUtils.isEmpty(str)){
            return null;
        }
        char[] chars = str.toCharArray();
        List<Character> list = new ArrayList<>();
        for(int i = 0; i < chars.length; i++){
            list.add(chars[i]);
        }
        char[] newChars = new char[chars.length];
        List<Integer> arr = new ArrayList<>();
        for(int k = 0, i = 0; i < level + 1; i++){
            int size = list.size();
            arr.clear();
            for(int j = 0; j < size; j++){
                if(j % (level + 1 - i) == 0){
                    // A guard on k; no round can pick more characters than remain, so this break
                    // stops nothing.
                    if(k >= chars.length){
                        break;
                    }
                    arr.add(j);
                    newChars[k++] = list.get(j);
                }
            }

            for(int a = 0; a < arr.size(); a++){
                // Each earlier removal shifts later indices down by one, so the a-th index is
                // reduced by a.
                list.remove((int)arr.get(a) - a);
            }

        }
       return new String(newChars);
    }
}
