// Stand-in for the station framework's encoder of values with the system key (nothing here encodes).
package com.tridium.rdb.aes;

public class AesSysKeyEncoder
{
}
