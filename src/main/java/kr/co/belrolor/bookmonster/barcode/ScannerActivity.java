/*
 * Runs a camera scanner in one of two modes chosen by the IS_QR extra. In QR mode the first
 * decoded text is returned to the caller under QR_ITEM_BARCODE and the screen closes. In barcode
 * mode each decoded or typed code is looked up on the server in a background thread, and found
 * books are added as cover views at the front of a horizontal strip. The camera then restarts
 * after a delay so scanning continues, and a cover's delete action removes its item on the server
 * and then from the strip. Camera start and stop follow onResume and onPause, touches on the
 * strip, and delayed runnables posted with mScannerView as token so onPause can cancel them.
 */
package kr.co.belrolor.bookmonster.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.HandlerCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.bookmonster.interfaces.AResultListener;
import kr.co.belrolor.bookmonster.model.ActivityData;
import kr.co.belrolor.bookmonster.ui.BarcodeInputFragment;
import kr.co.belrolor.bookmonster.widget.ImageViewCoverBook;
import kr.co.belrolor.connection.ConnectData;
import kr.co.belrolor.connection.manager.SearchManager;
import kr.co.belrolor.connection.object.AResult;
import kr.co.belrolor.connection.object.BarcodeResult;
import kr.co.belrolor.lib.ui.ALToast;
import kr.co.belrolor.lib.ui.module.BaseActivity;
import kr.co.belrolor.lib.util.ALLog;

public class ScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
	Context mContext;
	LayoutInflater mLayoutInflater;
	private ZXingScannerView mScannerView;
	/**
	 * Created on the main thread, so background lookups post view changes through it; delayed
	 * camera restarts use mScannerView as token.
	 */
	private Handler mHandler = new Handler();

	LinearLayout mLinearLayout_itemViewContainer;
	HorizontalScrollView mHorizontalScrollView;
	TextView mTextViewTitle;
	/**
	 * Code whose lookup is in flight, so a repeat of that code starts no second request; volatile
	 * because the lookup thread clears it while the main thread reads it. It is cleared only after
	 * a successful lookup, so after a failure the same code is not retried until a different one
	 * is scanned.
	 */
	volatile String mBeforeLoadBarcode = null;
	boolean mIsQR = false;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		mContext = this;
		mIsQR = getIntent().getBooleanExtra("IS_QR", false);
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.activity_scanner);

		mScannerView = (ZXingScannerView) findViewById(R.id.activityScanner_zxingScannerView);
		if (mIsQR) {
			mScannerView.setUpIsQr(mIsQR);
		}

		mTextViewTitle = (TextView) findViewById(R.id.activityScanner_Text_title);
		findViewById(R.id.activityScanner_imagebutton_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Barcode mode keeps the manual-input and result buttons; QR mode hides both along with
		// the barcode hint, leaving camera decoding as the only source of a result.
		if (!mIsQR) {
			((TextView) findViewById(R.id.activityScanner_Text_title)).setText("Scan Barcode");
			findViewById(R.id.activityScanner_tx_qrMSG).setVisibility(View.GONE);
			findViewById(R.id.activityScanner_Button_userInput).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera stays off while the manual-entry dialog is open; a typed string
					// then takes the same setResult path as a camera scan.
					mScannerView.stopCamera();
					BarcodeInputFragment fragment = new BarcodeInputFragment();
					fragment.setListener(new AResultListener() {

						@Override
						public void onResult(Object isResult) {
							if (isResult != null && isResult instanceof String) {
								String result = (String) isResult;
								setResult(result);
								ALToast.shortMSG(mContext, "debug - " + result);
							}
						}
					});
					pushDialogFragmentIsTablet(fragment, BarcodeInputFragment.TAG);
				}
			});
			findViewById(R.id.activityScanner_bt_barcodeResult).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returns RESULT_OK with empty extras; the caller relies on the barcode
					// request code alone to open its cart page.
					Intent gointent = new Intent();
	            	Bundle extras = new Bundle();

	        		gointent.putExtras(extras); // Optional parameters

					setResult(Activity.RESULT_OK, gointent);
					finish();
				}
			});
		} else {
			((TextView) findViewById(R.id.activityScanner_Text_title)).setText("QR Code");
			findViewById(R.id.activityScanner_bt_barcodeResult).setVisibility(View.GONE);
			findViewById(R.id.activityScanner_Button_userInput).setVisibility(View.GONE);
			findViewById(R.id.activityScanner_tx_barcodeMSG).setVisibility(View.GONE);
		}
		mLinearLayout_itemViewContainer  = (LinearLayout)findViewById(R.id.activityScanner_LinearLayout_imageViewContainer);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.activityScanner_HorizontalScrollView);

		// Any touch on the strip except lifting the finger stops the camera, and ACTION_UP
		// restarts it; returning false leaves scrolling to the view.
		mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.e("", "setOnTouchListener up ");
					mScannerView.startCamera();
				} else {
					mScannerView.stopCamera();
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
		mScannerView.startCamera();          // Start camera on resume
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes only runnables posted with mScannerView as token, which are the delayed camera
		// restarts, so the camera is not reopened after pausing.
		mHandler.removeCallbacksAndMessages(mScannerView); // no restart after pause
		mScannerView.stopCamera();           // Stop camera on pause
	}

	@Override
	public void handleResult(Result rawResult) {
		setResult(rawResult.getText());
	}

	/** MainFragement 로 보내주기
	 * @Param barcord : 바코드 문자열
	 * */
	public void setResult(String barcord) {
		ALLog.e("","setResult" + " barcode : " + barcord);
		// Stopping the camera on every result keeps one code from being decoded over and over; in
		// barcode mode a restart follows 2000 ms later, plus one at 500 ms for a null code.
		mScannerView.stopCamera();
		if (mIsQR) {
			Intent gointent = new Intent();
        	Bundle extras = new Bundle();
    		extras.putString("QR_ITEM_BARCODE", barcord); // Optional parameters
    		gointent.putExtras(extras); // Optional parameters

			setResult(Activity.RESULT_OK, gointent);
			finish();
		} else {
			if(barcord == null){
				ALToast.shortMSG(this, "올바른 바코드값이 아닙니다.");
				HandlerCompat.postDelayed(mHandler, new Runnable() {
					@Override
					public void run() {
						mScannerView.startCamera();
					}
				}, mScannerView, 500);
			}else{
				setScanresult(barcord);
			}
			HandlerCompat.postDelayed(mHandler, new Runnable() {
				@Override
				public void run() {
					mScannerView.startCamera();
				}
			}, mScannerView, 2000);

		}
	}

	/** 스캐너 검색
	 * @param barcode : 바코드 문자열
	 * */
	public void setScanresult(final String barcode) {
		boolean isSameBarcode = false;

		ALLog.em(this, "1, " + barcode);
		// A code already in the strip is moved to the front instead of being looked up again; for
		// example, a strip of [B, A] becomes [A, B] when A is scanned, with no request.
		for (int i = 0; i < mLinearLayout_itemViewContainer.getChildCount(); i++) {
			ImageViewCoverBook imageViewCoverBook = (ImageViewCoverBook)mLinearLayout_itemViewContainer.getChildAt(i);
			ALLog.em(this, "2, " + i + ", " + imageViewCoverBook.mBarcode);
			if (imageViewCoverBook != null && imageViewCoverBook.mBarcode != null && imageViewCoverBook.mBarcode.equals(barcode)) {
				isSameBarcode = true;
				mLinearLayout_itemViewContainer.removeViewAt(i);
				mLinearLayout_itemViewContainer.addView(imageViewCoverBook, 0);
				mLinearLayout_itemViewContainer.requestLayout();
			}
		}
		ALLog.em(this, "2, " + isSameBarcode + ", " + mBeforeLoadBarcode + ", " + barcode);
		// A lookup starts only for a code that is neither in the strip nor the one already being
		// fetched.
		if (!isSameBarcode && (mBeforeLoadBarcode == null || !mBeforeLoadBarcode.equals(barcode))) {
			mBeforeLoadBarcode = barcode;
			ALLog.em(this, "3, " + barcode);
			new Thread(new Runnable() {
				@Override
				public void run() {
    				// The network call runs on this worker thread; views are touched only inside
    				// mHandler.post.
    				final BarcodeResult barcodeResult = new SearchManager().barcodeSearch(mContext, barcode);
    				if (barcodeResult.Result == ConnectData.SERVER_RESULT_SUCCESS) {
    					final ImageViewCoverBook imageViewCoverBook = new ImageViewCoverBook(mContext);
    					imageViewCoverBook.setOnclickMethod(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 클릭 시 동작 없음
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The second listener deletes by the server's PkId rather than by
								// barcode.
								setSearchDelete(barcodeResult.PkId);
							}
						});
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mLinearLayout_itemViewContainer.addView(imageViewCoverBook, 0);
								imageViewCoverBook.setImgItem(mContext, barcode, barcodeResult);
							}
						});
						mBeforeLoadBarcode = null;
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								ALToast.shortMSG(mContext, barcodeResult.ErrMsg);
							}
						});
					}
				}
			}).start();
		}
	}

	/** 왼쪽 이미지뷰 삭제
	 * */
	public void setSearchDelete(final String pkID) {
		ALLog.em(this, "1 itemId, " + pkID);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Views are removed only after a successful server delete; on failure the strip
				// stays unchanged and no message is shown.
				AResult aResult = new SearchManager().searchDelete(mContext, pkID);
				if (aResult.Result == ConnectData.SERVER_RESULT_SUCCESS) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Removes each strip view whose result PkId matches the deleted one.
							for (int i = 0; i < mLinearLayout_itemViewContainer.getChildCount(); i++) {
								ImageViewCoverBook imageViewCoverBook = (ImageViewCoverBook)mLinearLayout_itemViewContainer.getChildAt(i);
								ALLog.em(this, "2, " + i + ", " + imageViewCoverBook.mBarcodeResult.PkId + ", pkID: " + pkID);
								if (imageViewCoverBook != null && imageViewCoverBook.mBarcode  != null && imageViewCoverBook.mBarcodeResult.PkId.equals(pkID)) {
									mLinearLayout_itemViewContainer.removeViewAt(i);
									mLinearLayout_itemViewContainer.requestLayout();
								}
							}
						}
					});
				}
			}
		}).start();
	}


	@Override
	public void onBackPressed() {		//하드웨어 뒤로가기 키 리스너
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ALLog.em(this, "requestCode: " + requestCode);
		// Passes on a QR result from a child activity, renaming REPONSE_ITEM_BARCODE to
		// QR_ITEM_BARCODE, then closes, so the caller receives it as if it had been scanned here.
		if (requestCode == ActivityData.QR_RESPONSE_CODE) {
			if(resultCode == Activity.RESULT_OK){

				Bundle bundle = data.getExtras();
				if(bundle != null)
				{
					String itemNo = bundle.getString("REPONSE_ITEM_BARCODE" );
					Intent gointent = new Intent();
					Bundle extras = new Bundle();

					extras.putString("QR_ITEM_BARCODE", itemNo); // Optional parameters
					gointent.putExtras(extras); // Optional parameters
					setResult(Activity.RESULT_OK, gointent);
					finish();
				}
			}
		}
	}

}
