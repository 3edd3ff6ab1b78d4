/*
 * Reports whether an OrmLite Where has no clauses: only an IllegalStateException from getStatement
 * gives true, and an SQLException gives false.
 */
package com.ralvatro.ingame.core;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class OrmLiteUtil {
    public static boolean isWhereEmpty(Where<?, ?> where)
    {
        try
        {
            where.getStatement();
            return false;
        }
        catch (SQLException e)
        {
        }
        catch (IllegalStateException e)
        {
            return true;
        }

        return false;
    }
}
