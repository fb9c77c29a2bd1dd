/*
 * Barcode reply: the found item, plus Count and PkId as strings.
 */
package kr.co.belrolor.connection.object;

public class  BarcodeResult extends AResult{
        public AItem Item;
        public String Count;
        public String PkId;
    }
