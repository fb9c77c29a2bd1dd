/*
 * Compound view that shows a book cover with a separate close control and keeps the barcode and
 * lookup result the cover came from. Every constructor inflates the same template, so both child
 * views exist before any setter runs. setImgItem stores the result and then loads its cover URL
 * through Glide, while the caller wires the two click listeners separately.
 */
package kr.co.belrolor.bookmonster.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.connection.object.BarcodeResult;

public class ImageViewCoverBook extends RelativeLayout {

	ImageView imageViewCoverBook	   = null;
	View closeView		   = null;
	public String	   mBarcode;
	public BarcodeResult	   mBarcodeResult;

	public ImageViewCoverBook(Context context) {
		super(context);
		init(context);
	}

	public ImageViewCoverBook(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageViewCoverBook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The image and the close control get independent listeners, and passing null clears the one
	 * set before.
	 */
	public void setOnclickMethod(OnClickListener imageClickListener, OnClickListener closeClickListener) {

		imageViewCoverBook.setOnClickListener(imageClickListener);
		closeView.setOnClickListener(closeClickListener);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without attaching, so addView below adds it exactly once as a child
		// of this layout.
		View view = inflater.inflate(R.layout.templete_bookcover, this, false);
		addView(view);

		imageViewCoverBook = (ImageView) view.findViewById(R.id.templeteBookcover_ImageView);
		closeView = view.findViewById(R.id.templeteBookcover_close);
	}

	/**
	 * 아이템 셋
	 */
	public void setImgItem(Context context, String barcode, BarcodeResult barcodeResult) {
		mBarcode = barcode;
		mBarcodeResult = barcodeResult;

		setImgCover(context);
	}

	/**
	 * 아이템 겟
	 */
	public BarcodeResult getImgItem() {
		return mBarcodeResult;
	}

	// 커버 이미지
	public void setImgCover(Context context) {
		// A null cover URL skips the load and leaves the previous image showing; mBarcodeResult
		// and its Item must already be set, as setImgItem does before calling here.
		if(mBarcodeResult.Item.Cover != null){
			Glide.with(context).load(Uri.parse(mBarcodeResult.Item.Cover)).into(imageViewCoverBook);
		}
	}

}
