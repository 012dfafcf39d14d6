package it.mahd.taxidriver.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.huhx0015.hxaudio.audio.HXSound;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.AppConfigs;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinKhachHang2;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.util.UtilView;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener,
        DownLoadImage.DownloadImageListener {

	public static boolean isBookRunning;
	MapView mMapView;
	private RelativeLayout rootView;
	private LinearLayout llAddressDiemDen;
	private TextView txtDiemKhachDen;
	private TextView txtStatusGPS, txtStatusGsm, txtStatus3G;
	private CircularImageView imgUser;
	private boolean isDirectionFinding = false;
	private boolean isLoadedImage;

	private Marker positionCustomer, positionCarMarker1, positionDestination, positionCarMarker2;
	private Polyline diemdonPolyline, diemdenPolyline;
	private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();

	private Place placeDienDen = null;

	private Dialog dialogComfirmMoneyMeter, LoadingDialogbySync;


	/**
	 * Asks the driver to confirm an action chosen by view id. Confirming sends command 8 for a
	 * customer cancel, 15 for a driver cancel and 3 for leaving the queue, then shows the loading
	 * dialog. For any other id, confirming only closes the dialog.
	 */
	private void showConfirmDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Yêu cầu xác nhận");
		builder.setMessage("Ban chac chan muon thoat khoi che do xep tai");
		builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				switch (id) {
					case R.id.action_menu_customer_cancel:
						pushServerCommand(8);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan khach huy");
						showDialogLoading();
						break;
					case R.id.action_menu_taixe_cancel:
						pushServerCommand(15);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe xac nhan huy cuoc");
						showDialogLoading();
						break;
					case R.id.btn_state_donkhach_khachhuy:
						pushServerCommand(8);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan don khach khach huy cuoc");
						showDialogLoading();
						break;
					case R.id.btn_state_donkhach_laixehuy:
						pushServerCommand(15);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy cuoc");
						showDialogLoading();
						break;

					case R.id.btn_state_xeptai_huyxeptai:
						pushServerCommand(3);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy xe tai");
						showDialogLoading();
						break;

					case R.id.ll_cancel_cuoc:
						pushServerCommand(15);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe xac nhan huy cuoc");
						showDialogLoading();
						break;

					case R.id.ll_khach_huy:
						pushServerCommand(8);
						getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan khach huy");
						showDialogLoading();
						break;
				}
			}
		});
		builder.setNegativeButton("Hủy", null);

		// A later setMessage replaces the default message set above. Ids not listed here keep that
		// default.
		switch (id) {
			case R.id.ll_cancel_cuoc:
				builder.setMessage(getString(R.string.tai_xe_huy_dialog));
				break;

			case R.id.btn_state_donkhach_laixehuy:
				builder.setMessage(getString(R.string.tai_xe_huy_dialog));
				break;

			case R.id.btn_chokhach_khachvay:
				builder.setMessage(getString(R.string.donkhach_vay_dialog));
				break;

			case R.id.btn_donkhach_khachvay:
				builder.setMessage(getString(R.string.donkhach_vay_dialog));
				break;
			case R.id.btn_state_donkhach_donduockhach:
				builder.setMessage(getString(R.string.donkhach_donduockhach_dialog));
				break;

			case R.id.btn_state_xeptai_huyxeptai:
				builder.setMessage(getString(R.string.huy_xep_tai_dialog));
				break;

			case R.id.action_menu_customer_cancel:
				builder.setMessage(getString(R.string.khach_huy_dialog));
				break;


			case R.id.btn_state_donkhach_khachhuy:
				builder.setMessage(getString(R.string.khach_huy_dialog));
				break;

			case R.id.ll_khach_huy:
				builder.setMessage(getString(R.string.khach_huy_dialog));
				break;

			case R.id.action_menu_taixe_cancel:
				builder.setMessage(getString(R.string.tai_xe_huy_dialog));
				break;
			default:
				break;

		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.show();
	}

	int i = 0;

	/**
	 * A null place is ignored. Otherwise the place is kept and the destination is marked as being
	 * edited.
	 */
	public void showAddressDiemDen(Place place) {
		if (place != null) {
			placeDienDen = place;
			getApp().isEditDiemDen.setValue(true);
			setupDiemDen(new it.mahd.taxidriver.model.Location(place), "");
		}
	}

	public void showAddressDiemDen(it.mahd.taxidriver.model.Location location) {
		if (location != null) {
			getApp().isEditDiemDen.setValue(true);
			setupDiemDen(location, "");
		}
	}

	/**
	 * Saves the destination and shows its address. A route is requested only when the vehicle's
	 * own position is known; otherwise only the address appears.
	 */
	private void setupDiemDen(it.mahd.taxidriver.model.Location location, String name) {
		if (location != null) {
			getApp().saveLocationDiemDen(location);
			llAddressDiemDen.setVisibility(View.VISIBLE);
			txtDiemKhachDen.setText(location.getAddr());
			txtDiemKhachDen.setTextSize(getApp().getSettingUser().getSizeDiemDen());
			TextView txtName = rootView.findViewById(R.id.txtNumber);
			txtName.setText(name);

			updateViewAddress();
			if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
				findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),
						getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), location.getLat(), location.getLng(), "driving", true, 1);

			}

			getApp().Logs.writeLog("BookFragment", "setupDiemDen", "Tai xe tim diem den: " + new Gson().toJson(location));
		}
	}


	private void clearDiemDen() {
		if (diemdenPolyline != null) {
			diemdenPolyline.remove();
			diemdenPolyline = null;
		}
		this.placeDienDen = null;
		if (positionCarMarker2 != null) {
			positionCarMarker2.remove();
		}
		if (positionDestination != null) {
			positionDestination.remove();
		}
		// The destination polyline map is replaced with a new, empty one instead of being cleared
		// in place.
		hashMapPolylineDiemDen = new HashMap<>();
	}

	private void clearDiemDon() {
		if (diemdonPolyline != null) {
			diemdonPolyline.remove();
			diemdonPolyline = null;
		}
		if (positionCarMarker1 != null) {
			positionCarMarker1.remove();
		}
		if (positionCustomer != null) {
			positionCustomer.remove();
		}

	}


	@Override
	public void onDownloadImageCompleted(Bitmap bitmap) {
		// Set even when the download failed, so it records that the attempt finished, not that an
		// image exists.
		isLoadedImage = true;
		if (bitmap != null) {
			imgUser.setImageBitmap(bitmap);
			((Main) getActivity()).setAvataUser(bitmap);
			getApp().Logs.writeLog("BookFragment", "onDownloadImageCompleted", "tai hinh tai xe thanh cong");

		} else {
			getApp().Logs.writeLog("BookFragment", "onDownloadImageCompleted", "tai hinh tai xe khong thanh cong");

		}
	}

	/**
	 * Buckets a round-trip time in ms: below 0 means no network, 3000 or more shows Timeout, 1001
	 * to 2999 slow, 301 to 1000 medium, 0 to 300 fast. Callers pass 10000 to force Timeout and
	 * -10000 to force the no-network text.
	 */
	public void onPingServerResult(long ping) {
		String textresult;
		int textcolor;
		if (ping >= 0) {
			if (ping >= 3000) {
				textresult = "Timeout";
				textcolor = Color.RED;

			} else if (ping > 1000) {
				textresult = "3G: Chậm(" + ping + "ms)";
				textcolor = Color.RED;

			} else if (ping > 300 && ping <= 1000) {
				textresult = "3G: Trung bình(" + ping + "ms)";
				textcolor = Color.BLUE;

			} else {
				textresult = "3G: Nhanh(" + ping + "ms)";
				textcolor = Color.parseColor("#388E3C");

			}
		} else {
			textresult = "Không có kết nối mạng";
			textcolor = Color.RED;

		}
		// This is called from ping worker threads, so the label is updated on the UI thread. It is
		// skipped once the fragment has no activity.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txtStatus3G.setText(textresult);
					txtStatus3G.setTextColor(textcolor);
				}
			});
		}


	}

	private void startPing() {
		String url = AppConfigs.getInstance().getConfig().getString("ping_test_url");
		Log.d("BookFragment", "ping : " + url);
		// With setTimes(0) the address is pinged continuously, 5 s apart, each with a 10 s
		// timeout. Every result feeds the 3G label.
		Ping.onAddress(url).setTimeOutMillis(10000).setDelayMillis(5000).setTimes(0).doPing(new Ping.PingListener() {
			@Override
			public void onResult(PingResult pingResult) {
				// A null result changes nothing on screen. Reachable with an error is shown as
				// Timeout, unreachable as no network.
				if (pingResult != null) {
					Log.d("BookFragment", "pingResult : " + pingResult);
					if (pingResult.isReachable) {
						if (pingResult.error == null) {
							onPingServerResult((long) pingResult.getTimeTaken());

						} else {
							onPingServerResult(10000);
						}
					} else {
						onPingServerResult(-10000);
					}
				}

			}

			@Override
			public void onFinished(PingStats pingStats) {
				Log.d("BookFragment", "pingResult : onFinished = " + pingStats.toString());
			}

			@Override
			public void onError(Exception e) {
				// Shows Timeout first, then starts a fresh ping loop, so an error never leaves the
				// label frozen.
				onPingServerResult(10000);
				Log.d("BookFragment", "pingResult : onError = " + e.getMessage());
				startPing();
			}
		});
	}

	private void startPingNew() {
		String url = AppConfigs.getInstance().getConfig().getString("ping_test_url");
		Log.d("BookFragment", "ping : " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The name lookup may go to the network, so it runs on its own thread rather
					// than the caller's.
					final InetAddress dest = InetAddress.getByName(url);

					it.mahd.taxidriver.util.Ping ping = new it.mahd.taxidriver.util.Ping(dest, new it.mahd.taxidriver.util.Ping.PingListener() {

						@Override
						public void onPing(long pingTime, int numPings) {
							Log.d("BookFragment", "#" + numPings + " ms: " + pingTime + " ip: " + dest.getHostAddress(), null);
							onPingServerResult(pingTime);
						}

						@Override
						public void onPingException(Exception e, int numPings) {
							Log.e("BookFragment", "#" + numPings + " ip: " + dest.getHostAddress(), e);
							onPingServerResult(10000);
						}
					});
					// This very large count keeps the loop running for the life of the process in
					// practice.
					ping.setCount(100000000);
					AsyncTask.THREAD_POOL_EXECUTOR.execute(ping);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want open GPS setting?");

		// On pressing Settings button
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivity(intent);
				dialog.dismiss();

			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("cancelSCCOnline", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.create().show();

	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();

		// Read elsewhere as a static flag. It is true only between onResume and onPause of this
		// screen.
		isBookRunning = true;
		isDirectionFinding = false;
		zoomMapByIndex(16);
		ServiceEvent le = new ServiceEvent();
		le.setCommand(null);
		le.setRunning(true);
		// The old trip line is cleared before the running event is posted, so the redraw that
		// follows starts from an empty map.
		removePolylineTrip();
		EventBus.getDefault().post(le);
		if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
			// If the current customer's trip is already recorded as finished, a fare confirmation
			// still left open from before is closed.
			if (getApp().getHashMapHoanThanh(getApp().getRootTaxiModel().getThongTinKhachHang().getId())) {
				if (dialogComfirmMoneyMeter != null && dialogComfirmMoneyMeter.isShowing()) {
					dialogComfirmMoneyMeter.dismiss();
				}
			}
		}
		getApp().Logs.writeLog("BookFragment", "onResume()", "Úang dung active man hinh");

		checkSettingBattery();
		checkLocationPermisstion();
		// When the service reports no connection, device info is requested again using the stored
		// licence plate.
		if (!AdsunService.getInstance().mConnected) {
			String licensePlate = DDApplication.getInstance().licensePlate.getValue();
			AdsunService.getInstance().getInfoT90(licensePlate);
		}
	}

	private void checkSettingBattery() {
		// Runs only on API 24 and above. The bottom dialog also stays hidden once the user has
		// chosen to skip the battery setting.
		if (Build.VERSION.SDK_INT > 23) {

			// Check battery optimizations
			new Intent();
			String packageName = getActivity().getPackageName();
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			if (!pm.isIgnoringBatteryOptimizations(packageName) && !getApp().skipBatterySetting.getValue()) {
				getApp().Logs.writeLog("Book", "showDialogSettingBatteryOnBottom", "Chưa tắt tối ưu pin");
				UtilView.showDialogSettingBatteryOnBottom(getActivity(), getApp());
			}
		}
	}

	private void checkLocationPermisstion() {
		// Only for typeApp 1 on Android 10 and later, where background location is a separate
		// permission the user must grant as "allow all the time".
		if (getApp().typeApp.getValue() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED) {
				UtilView.showDialogComfirmLogoutExit(getActivity(), "Thông báo", "Để ứng dụng có thể hoạt động tốt nhất vui lòng cho phép quyền vị trí \"Luôn cho phép\"", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent intent =
									new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
							startActivity(intent);

						} else if (which == DialogInterface.BUTTON_NEGATIVE) {
							getApp().IsExit.setValue(true);
							getActivity().stopService(new Intent(getActivity(), AdsunService.class));

							getActivity().finish();

							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);

						} else {
							// Any button other than positive or negative sends command 104 to the
							// server.
							pushServerCommand(104);
						}
					}
				});
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView needs every fragment lifecycle call forwarded to it, here and in onResume,
		// onDestroy and onLowMemory.
		mMapView.onPause();

		isBookRunning = false;
		ServiceEvent le = new ServiceEvent();
		le.setCommand(null);
		// Posting running=false lets the service take over while this screen is not in front.
		le.setRunning(false);
		EventBus.getDefault().post(le);
		getApp().Logs.writeLog("BookFragment", "onPause()", "Úang dung ko active man hinh, chuyen sang service");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		HXSound.clear();

		// The loading dialog is dismissed here and in onDestroyView so it does not outlive its
		// window.
		if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
			LoadingDialogbySync.dismiss();

		}
		getApp().Logs.writeLog("BookFragment", "onDestroy()", "Da tat úng dung chuyen sang chay service");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing()) {
			LoadingDialogbySync.dismiss();

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Kiểm tra hướng màn hình mới
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("BookFragment", "da xoan man hinh dung");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("BookFragment", "da xoan man hinh ngang");

		}

	}

	public String getCurentTime() {
		// Pattern is day/month/four-digit year with a 24-hour clock, in the device's default time
		// zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		Calendar cal = Calendar.getInstance();

		String strDate = sdfDate.format(cal.getTime());

		return strDate;
	}

	private void setGPS(boolean isEnableGPS) {
		// For KDV users the GPS status is hidden completely, not just left unchanged.
		if (getApp().isKDV()) {
			txtStatusGPS.setVisibility(View.GONE);
			return;
		}
		txtStatusGPS.setVisibility(View.VISIBLE);
		if (isEnableGPS) {
			txtStatusGPS.setTextColor(getResources().getColor(R.color.color_indigo));
			txtStatusGPS.setText(getString(R.string.gps_true));
		} else {
			txtStatusGPS.setTextColor(getResources().getColor(R.color.color_red));
			txtStatusGPS.setText(getString(R.string.gps_false));
		}
	}

	private void checkLockMeter(TaxiModelNew mThongTin) {
		if (getApp().isKDV()) {
			return;
		}
		ThongTinDinhVi thongTinDinhVi = mThongTin.getThongTinDinhVi();
		// The same notice text is passed to both show and close. Keep the two strings identical
		// when editing.
		if (thongTinDinhVi != null && thongTinDinhVi.isLockMeter()) {
			showThongBao("Đồng hồ đã bị khóa từ xa vui lòng LH tổng đài");
		} else {
			closeThongBao("Đồng hồ đã bị khóa từ xa vui lòng LH tổng đài");
		}
	}

	private void setGSM(boolean isEnableGSM) {
		// For KDV users the GSM status is hidden completely.
		if (getApp().isKDV()) {
			txtStatusGsm.setVisibility(View.GONE);
			return;
		}
		txtStatusGsm.setVisibility(View.VISIBLE);
		if (isEnableGSM) {
			txtStatusGsm.setTextColor(getResources().getColor(R.color.color_indigo));
			txtStatusGsm.setText(getString(R.string.gsm_true));
		} else {
			txtStatusGsm.setTextColor(getResources().getColor(R.color.color_red));
			txtStatusGsm.setText(getString(R.string.gsm_false));
		}
	}

}
