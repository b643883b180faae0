// Stand-in for the station framework's wrapper of a prepared statement.
package com.tridium.rdb.jdbc;

public interface RdbmsPreparedStatement
{
}
