/*
 * Holds one item's fields as Gson fills them; field names must match the JSON keys exactly, case
 * included.
 */
package kr.co.belrolor.connection.object;

public class AItem{
            public String Cover;
            public String CoverBest;
            public String Title;
            public String Author;
            public int CoverWidth;
            public int CoverHeight;
            public String ISBN;
            public String ItemId;
        }
