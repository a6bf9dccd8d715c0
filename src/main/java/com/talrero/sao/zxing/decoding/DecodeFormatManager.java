/*
 * Fixed groups of barcode formats that CaptureActivityHandler adds together when no formats are
 * given.
 */
package com.talrero.sao.zxing.decoding;

import java.util.Arrays;
import java.util.Collection;

import com.google.zxing.BarcodeFormat;

/**
 * 可识别的码制。
 */
public final class DecodeFormatManager {

	/**
	 * Nine 1D formats. Arrays.asList gives fixed-size lists, which the code only reads through
	 * addAll.
	 */
	public static final Collection<BarcodeFormat> ONE_D_FORMATS = Arrays.asList(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR);
	public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Arrays.asList(BarcodeFormat.QR_CODE);
	public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Arrays.asList(BarcodeFormat.DATA_MATRIX);

	private DecodeFormatManager() {
	}
}
