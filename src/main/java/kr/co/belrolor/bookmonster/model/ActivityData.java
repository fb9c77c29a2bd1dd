/*
 * Paired request codes and result keys for the QR and barcode flows, kept as shared constants.
 */
package kr.co.belrolor.bookmonster.model;

public class ActivityData
{

    final public static int QR_RESPONSE_CODE = 1200;
    final public static String QR_ITEM = "QR_ITEM_BARCODE";

    final public static int BARCODE_RESPONSE_CODE = 1201;
    final public static String BARCODE_ITEM_BARCODE = "BARCODE_ITEM";
}
