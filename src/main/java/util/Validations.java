/*
 * Null-tolerant checks that return false instead of throwing on null input, except equalsSafe,
 * which treats two nulls as equal.
 */
package util;

import java.util.Collection;
import java.util.Map;

public class Validations {

    public static boolean equalsSafe(String str,String with){
        if(str != null){
            return str.equals(with);
        }else{
            if(with != null){
                return false;
            }else{
                return true;
            }
        }
    }

    public static boolean isNotEmpty(Collection<?> col){
        return col != null && !col.isEmpty();
    }

    public static boolean hasEntries(Map<?,?> map){
        return map != null && !map.isEmpty();
    }

    public static boolean isUsableText(String text){
        // Whitespace-only text and the marker "<n/a>", even with surrounding spaces, count as
        // unusable.
        return text != null && !text.trim().isEmpty() && ! "<n/a>".equals(text.trim());
    }
}
