/*
 * String helpers that accept null. isEmptyOrNull treats null as empty. join returns null for a
 * null collection, "" for an empty one, and otherwise the items with the token between them.
 */
package com.ralvatro.ingame.core;

import java.util.Collection;

public class StringUtil {
    public static boolean isEmptyOrNull(String str)
    {
        return  str != null ? str.isEmpty() : true;
    }

    public static String join(String token, Collection<String> targets)
    {
        String retVal = null;

        if (targets != null)
        {
            retVal = "";

            for (String str : targets)
            {
                retVal += str + token;
            }

            if (retVal.length() > 0)
            {
                // Strip the trailing separator
                retVal = retVal.substring(0, retVal.length() - String.valueOf(token).length());
            }
        }

        return retVal;
    }
}
