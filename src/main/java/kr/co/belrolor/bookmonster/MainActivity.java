/*
 * Hosts the app's fragment screens, starting with the intro screen, and routes scheme links and
 * scan requests to ScannerActivity. A link whose data string contains the scheme name is parsed by
 * SchemeData. A barcode or QR request then goes through setBarcordeCall, which checks the camera
 * permission first; if a permission request is needed, onRequestPermissionsResult replays the call
 * using mIsQrAsked. The scanner's answer returns in onActivityResult, keyed by request code, and
 * loads a page into MainFragment when that fragment is on top.
 */
package kr.co.belrolor.bookmonster;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import kr.co.belrolor.bookmonster.barcode.ScannerActivity;
import kr.co.belrolor.bookmonster.model.ActivityData;
import kr.co.belrolor.bookmonster.model.SchemeData;
import kr.co.belrolor.bookmonster.ui.IntroFragment;
import kr.co.belrolor.bookmonster.ui.LoginFragment;
import kr.co.belrolor.bookmonster.ui.MainFragment;
import kr.co.belrolor.lib.ui.Alert;
import kr.co.belrolor.lib.ui.module.BaseActivity;
import kr.co.belrolor.lib.util.ALLog;
import kr.co.belrolor.lib.util.AladinUtil;
import kr.co.belrolor.lib.util.Sec;

public class MainActivity extends BaseActivity {
	Context mContext;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
	 * with any other code are ignored there.
	 */
	final int CAMERA_CALLBACK = 11; 		// 카메라 권한
	/**
	 * Keeps the scanner kind that was asked for, because the permission callback carries no such
	 * flag and must reopen the same kind of scanner.
	 */
	boolean mIsQrAsked = false;			// 권한 요청 중인 스캐너 (QR 여부)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());
		Fabric.with(this, new Answers());

		startFragment(new IntroFragment(), IntroFragment.TAG, false);
		mContext = this;

		try {

			ALLog.longMessage("", Sec.encrypt(this, "https://www.shop.example/m/api/"));

			ALLog.em("", Sec.encrypt(this,"applogin.aspx"));
			ALLog.em("", Sec.encrypt(this,"utility.aspx?"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A link present at launch is handled 2500 ms later on the inherited mHandler; links that
		// arrive while the activity runs come through onNewIntent and are handled at once.
		final Intent intent = getIntent(); //SCHEME URL 확인
		Uri data = intent.getData();
		if (data != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setIntentDatacall(intent);
				}
			}, 2500);
		}
    }

	@Override
	public void onBackPressed() {
		// Only MainFragment gets first say on Back: if its onBackPressed returns true the event is
		// consumed, otherwise the default back handling runs; any other top fragment goes straight
		// to the default.
		String fra = getLastFragment().getTag();
		ALLog.em(this, "메인 onBackPressed " + fra);
		if (fra != null && fra.equals(MainFragment.TAG)) {
			if (!((MainFragment) getLastFragment()).onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			setIntentDatacall(intent);
			// Clears extras, action, data and flags once the link is handled, so later reads of
			// this same Intent object find no link.
			intent.replaceExtras(new Bundle());
			intent.setAction("");
			intent.setData(null);
			intent.setFlags(0);
		}
	}

	private void  setIntentDatacall(Intent intent) { // SCHEME URL
		Uri uri = intent.getData();
		String data = intent.getDataString();
		// Both flags are tested independently, so a link that sets both calls the barcode scanner
		// and then the QR scanner.
		if (data != null && data.contains("aladinbookmonster")) { // aladinbookmonster://host?url=
			ALLog.em(this, "메인 setIntentDatacall " + uri.toString());
			SchemeData mSchemeData = new SchemeData(uri);
			if (mSchemeData.isHost()) {
				if (mSchemeData.isMovewBarcode()) { //바코드
					setBarcordeCall();
				}
				if (mSchemeData.isMovewQR()) { //QR코드
					setQRcordeCall();
				}
			}
		}
	}

	/** 현재 작업 중인 페이지 있으면 URL 새로 고침
	 * */
	public void setMainWebLoad(String url) {
		ALLog.em(this, "메인 setLoginMainWeb ");
		// Does nothing when no fragment with MainFragment's tag is present.
		Fragment mMainWebFragment = findFragmentByTag(MainFragment.TAG);
		if (mMainWebFragment != null) {
			ALLog.em(this, "메인 setLoginMainWeb 2");
			((MainFragment) mMainWebFragment).setLoadUrl(url);
		}
	}

	/** 로그인후 Url 호출이 필요한 경우
	 * */
	public void setLoginMainWeb() {
		ALLog.em(this, "메인 setLoginMainWeb ");
		Fragment mMainWebFragment = findFragmentByTag(MainFragment.TAG);
		if (mMainWebFragment != null) {
			ALLog.em(this, "메인 setLoginMainWeb 2");
			((MainFragment) mMainWebFragment).setWebLogin(null);
		}
	}

	/** 로그인 화면 공통 처리
	 * */
	public void setLoginCall() {
		addFragment(new LoginFragment(), LoginFragment.TAG);
	}

	/** Scanner Activity Call 바코드
	 * */
	public void setBarcordeCall() {
		setBarcordeCall(false);
	}
	/** Scanner Activity Call QR
	 * */
	public void setQRcordeCall() {
		setBarcordeCall(true);
	}
	/** Scanner Activity Call
	 * 카메라 권한 처리도 같이 함
	 * */
	public void setBarcordeCall(boolean isQr) {
		// Set before the permission check so that, if the check starts a permission request, the
		// callback reopens the same scanner kind.
		mIsQrAsked = isQr;
		if (permissionCheck(Manifest.permission.CAMERA)) {
			Answers.getInstance().logCustom(new CustomEvent("Barcode Call"));
			Intent intent = new Intent(this, ScannerActivity.class);
			Bundle extras = new Bundle();
			extras.putBoolean("IS_QR", isQr);
			intent.putExtras(extras); // Optional parameters
			// The request code encodes the scanner kind, so onActivityResult can tell a QR result
			// from a barcode result; ScannerActivity reads IS_QR to configure itself.
			startActivityForResult(intent, isQr ? ActivityData.QR_RESPONSE_CODE : ActivityData.BARCODE_RESPONSE_CODE);
		}
	}

	/** 권한 별 처리
	 * @param callPermissionCheck : android.Manifest.permission APP에서 필요한 권한 (사용처에 따라 계속 추가)
	 * */
	public boolean permissionCheck(String callPermissionCheck) {
    	// Returns true only when the caller may go ahead: below Marshmallow, for any permission
    	// other than CAMERA, or when CAMERA is not denied. On a denied camera it either offers a
    	// dialog that opens this app's system settings page (when a rationale should be shown) or
    	// requests the permission; both cases return false, so the scanner is not started.
    	boolean backResult = false;
        if (AladinUtil.hasMarshmallow()) {
        	// 카메라 권한
            if (callPermissionCheck.equals(Manifest.permission.CAMERA) && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            	if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
                    Alert.OKCancel(this, R.string.msg_permissions_to_setting_camera, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            i.setData(uri);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    });
            	}else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_CALLBACK);
                }
            } else {
                backResult = true;
            }
        } else {
            backResult = true;
        }
        return backResult;
    }
	
	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case CAMERA_CALLBACK: {
				// An empty grantResults or a denial leaves the scanner unopened; on grant the
				// scanner call is retried 500 ms later with the remembered kind.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							setBarcordeCall(mIsQrAsked);
						}
					}, 500);
				}
				break;
			}
		}
	}

	/** 스캐너 결과 처리
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALLog.em(this, "requestCode: " + requestCode + ", " + resultCode);
		// Only RESULT_OK is handled. QR text is loaded as a URL when it contains http and
		// MainFragment is on top; other QR text shows a no-barcode alert. A barcode result carries
		// no code here and opens a fixed cart page instead.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode == ActivityData.QR_RESPONSE_CODE) {
				Bundle bundle = data.getExtras();
				if(bundle != null){
					String barcord = bundle.getString("QR_ITEM_BARCODE" );
					ALLog.em(this, "requestCode qr: " + barcord);
					if (barcord.contains("http")) {
						String fra = getLastFragment().getTag();
						if (fra.equals(MainFragment.TAG)) {
							((MainFragment) getLastFragment()).setLoadUrl(barcord);
						}
					} else {
						Alert.OK(this, R.string.msg_no_barcode);
					}
				}
			} else if (requestCode == ActivityData.BARCODE_RESPONSE_CODE) {
				Bundle bundle = data.getExtras();
				if(bundle != null){

					String fra = getLastFragment().getTag();
					if (fra.equals(MainFragment.TAG)) {
						((MainFragment) getLastFragment()).setLoadUrl("http://www.shop.example/buyback/wcart.aspx");
					}
				}
			}
		}

	}
}
