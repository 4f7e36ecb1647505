/*
 * A Cordova plugin that binds to the MirrorLink Common API service and relays its data and events
 * to the JavaScript side. connectMirrorLinkService resolves the bind intent to a single service
 * and binds to it; onServiceConnected then announces the app and acquires the manager interfaces,
 * attaching one listener stub to each. execute maps each action string to an eAction and
 * dispatches it. The *_INIT_CB actions store a callback context that is kept open, and the
 * matching listener pushes JSON events tagged with a FUNCTION code to it; the Get/Set actions
 * query a manager once and answer with a single OK or ERROR result. The service binder and the
 * supported flag are static, while the managers, the callback contexts and the audio category list
 * belong to the plugin instance.
 */
package at.nortatix.mirrorlink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mirrorlink.android.commonapi.ICertificationListener;
import com.mirrorlink.android.commonapi.ICertificationManager;
import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;
import com.mirrorlink.android.commonapi.IContextListener;
import com.mirrorlink.android.commonapi.IContextManager;
import com.mirrorlink.android.commonapi.IDataServicesListener;
import com.mirrorlink.android.commonapi.IDataServicesManager;
import com.mirrorlink.android.commonapi.IDeviceInfoListener;
import com.mirrorlink.android.commonapi.IDeviceInfoManager;
import com.mirrorlink.android.commonapi.IDeviceStatusListener;
import com.mirrorlink.android.commonapi.IDeviceStatusManager;
import com.mirrorlink.android.commonapi.IDisplayListener;
import com.mirrorlink.android.commonapi.IDisplayManager;
import com.mirrorlink.android.commonapi.IEventMappingListener;
import com.mirrorlink.android.commonapi.IEventMappingManager;
import com.mirrorlink.android.commonapi.INotificationListener;
import com.mirrorlink.android.commonapi.INotificationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceConnection so the bind callbacks from bindService land on this object, and
 * IMirrorLinkKeyEventCb so the hosting activity can hand key events to keyEventCallback.
 */
public class MirrorLinkPlugin extends CordovaPlugin implements
		ServiceConnection, IMirrorLinkKeyEventCb {

	public static final String TAG = "MirrorLinkPlugin";

	/**
	 * The ML instance
	 */
	private volatile static ICommonAPIService mService = null;

    /* The ml is supported.
    This Boolean is set by the connectMirrorLinkService() method.
    */
	private volatile static boolean mIsMirrorLinkSupported = false;

	/**
	 * Context stored by ML_KEYEVENT_INIT_CB. While it is null, keyEventCallback drops every key
	 * event.
	 */
	CallbackContext mlKeyEventCbContext = null;

	/**
	 * Each constant name must match, character for character, an action string sent from
	 * JavaScript, because execute converts the string with valueOf.
	 */
	public enum eAction {
		ML_INIT_INTERFACE, 
		ML_DEVINFO_INIT_CB,
		ML_CERTIFIC_INIT_CB, 
		ML_CONNINFO_INIT_CB,
		ML_DISPLINFO_INIT_CB,
		ML_EVENTINFO_INIT_CB,
		ML_DEVSTATUS_INIT_CB,
		ML_KEYEVENT_INIT_CB,
		ML_NOTIFICATION_INIT_CB,
		ML_CONTEXTINFO_INIT_CB,
		ML_COMMONAPI_GETAPILEVEL,
		ML_DEVINFO_GETVERSION,
		ML_DEVINFO_CLIENTINFO,
		ML_DEVINFO_GETVIRTKEYBOARD,
		ML_CERTINFO_CERTSTATUS,
		ML_CERTINFO_CERTENTITIES,
		ML_CONNINFO_ISSESSIONESTABLISHED,
		ML_CONNINFO_GETAUDIOCONNECTIONS,
		ML_CONNINFO_GETREMOTEDISPLAYCON,
		ML_DISPLINFO_DISPLAYCONF,
		ML_DISPLINFO_GETCLIENTPIXELFMT,
		ML_EVENTINFO_GETEVENTCONFIG,
		ML_EVENTINFO_GETEVENTMAPPING,
		ML_DEVSTATUS_ISINDRIVEMODE,
		ML_DEVSTATUS_ISINNIGHTMODE,
		ML_DEVSTATUS_ISMICROPHONEON,
		ML_DEVSTATUS_SETMICROPHONEOPEN,
		ML_GPSSERVICE_AVAILABLE,
		ML_GPSSERVICE_INITCB,
		ML_CONTEXTINFO_SETAUDIOINFO,
		ML_SET_APP_TO_FOREGROUND,};

    /**
     * Managers are unregistered and the service is unbound before Cordova's own teardown runs,
     * while cordova.getActivity() is still usable for unbindService.
     */
    @Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()...");
		disconnectMirrorLinkService();
		super.onDestroy();
	}

	/**
	 * Both steps need the activity, which is only available after super.initialize. Binding is
	 * asynchronous, so the managers are still null when this returns; they are set later in
	 * onServiceConnected.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		Log.v(TAG, "Init MirrorLinkPlugin");

		registerKeyEventCallback();
		
		//Connect to MirrorLinkService
		connectMirrorLinkService();
	}

	/**
	 * Posts to the UI thread because a Toast must be created and shown on a thread that has a
	 * Looper. The application context is used so the toast does not hold the activity.
	 */
	private void showToast(final String msg) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(
						cordova.getActivity().getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Almost every branch answers through callbackContext rather than through the return value.
	 * The method returns true for every listed action, including the GPS actions that send nothing
	 * back, and returns false only in the default branch.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) {
		boolean rtn = true;
		Log.v(TAG, "MirrorLink received:" + action);

		// The match against the constant names is exact and case-sensitive.
		eAction act = eAction.valueOf(action);
		switch (act) {
		
		case ML_INIT_INTERFACE:
			initCommonApiCbCtx(callbackContext);
			break;

		case ML_DEVINFO_INIT_CB:
			InitMirrorLinkDeviceInfo(callbackContext);
			break;

		case ML_CERTIFIC_INIT_CB:
			InitMirrorLinkCertificationInfo(callbackContext);
			break;
		
		case ML_CONNINFO_INIT_CB:
			InitMirrorLinkConnectionInfo(callbackContext);
			break;
		
		case ML_DISPLINFO_INIT_CB:
			InitMirrorLinkDisplayInfo(callbackContext);
			break;
			
		case ML_EVENTINFO_INIT_CB:
			InitMirrorLinkEventInfo(callbackContext);
			break;
			
		case ML_DEVSTATUS_INIT_CB:
			InitMirrorLinkDeviceStatusInfo(callbackContext);
			break;
			
		case ML_KEYEVENT_INIT_CB:
			InitMirrorLinkKeyEventCb(callbackContext);
			break;
			
		case ML_NOTIFICATION_INIT_CB:
			InitMirrorLinkNotificationInfo(callbackContext);
			break;
			
		case ML_CONTEXTINFO_INIT_CB:
			InitMirrorLinkContextInfo(callbackContext);
			break;
			
			
		case ML_COMMONAPI_GETAPILEVEL:
			GetMLCommonApiServiceApiLevel(callbackContext);
			break;
		
		case ML_DEVINFO_GETVERSION:
			GetMLDeviceInfoVersion(callbackContext);
			break;
			
		case ML_DEVINFO_CLIENTINFO:
			GetMLDeviceInfoClientInfo(callbackContext);
			break;
			
		case ML_DEVINFO_GETVIRTKEYBOARD:
			GetMLDeviceInfoVirtualKeyboard(callbackContext);
			break;
		
		case ML_CERTINFO_CERTSTATUS:
			GetMLCertInfoCertStatus(callbackContext);
			break;
			
		case ML_CERTINFO_CERTENTITIES:
			GetMLCertInfoCertEntities(callbackContext);
			break;
			
		case ML_CONNINFO_ISSESSIONESTABLISHED:
			GetMLConnectionInfoIsMLSessionEstablished(callbackContext);
			break;
			
		case ML_CONNINFO_GETAUDIOCONNECTIONS:
			GetMLConnectionInfoGetAudioConnections(callbackContext);
			break;
			
		case ML_CONNINFO_GETREMOTEDISPLAYCON:
			GetMLConnectionInfoGetRemoteDisplayConnection(callbackContext);
			break;			
		
		case ML_DISPLINFO_DISPLAYCONF:
			GetMLDisplayInfoDisplayConfig(callbackContext);
			break;
			
		case ML_DISPLINFO_GETCLIENTPIXELFMT:
			GetMLDisplayInfoGetClientPixelFormat(callbackContext);
			break;
			
		case ML_EVENTINFO_GETEVENTCONFIG:
			GetMLEventInfoEventConfig(callbackContext);
			break;
			
		case ML_EVENTINFO_GETEVENTMAPPING:
			GetMLEventInfoEventMapping(callbackContext);
			break;
			
		case ML_DEVSTATUS_ISINDRIVEMODE:
			GetMLDevStatusInfoIsInDriveMode(callbackContext);
			break;
			
		case ML_DEVSTATUS_ISINNIGHTMODE:
			GetMLDevStatusInfoIsInNightMode(callbackContext);
			break;
			
		case ML_DEVSTATUS_ISMICROPHONEON:
			GetMLDevStatusInfoIsMicrophoneOn(callbackContext);
			break;
			
		case ML_DEVSTATUS_SETMICROPHONEOPEN:
			SetMLDevStatusInfoMicrophoneOpen(args, callbackContext);
			break;
			
		// Returning true without sending a result leaves the JavaScript callback for these actions
		// uncalled.
		case ML_GPSSERVICE_AVAILABLE:
		case ML_GPSSERVICE_INITCB:
			// Accepted, but nothing to do
			break;
			
		case ML_CONTEXTINFO_SETAUDIOINFO:
			SetMLContextInfoAudioCtxtInfo(args, callbackContext);
			break;
		// The first call opens the microphone and answers callbackContext with the RTN result. The
		// delayed reset that follows uses a null context, so its own result is not sent anywhere.
		case ML_SET_APP_TO_FOREGROUND:
			MLSetAppToForeground(callbackContext);
			startResetAppToForegroundDelay();
			break;

		default:
			rtn = false;
			Log.e(TAG, "unknown action");
			break;
		}
		return rtn;
	}

	/**
	 * Builds the same argument shape that JavaScript sends, [{"micInput":1,"voiceInput":1}], so
	 * the microphone request reuses SetMLDevStatusInfoMicrophoneOpen and its parsing. A JSON
	 * failure answers cbCtx with ERROR.
	 */
	private void MLSetAppToForeground(CallbackContext cbCtx) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("micInput", 1);
			obj.put("voiceInput", 1);
			JSONArray array = new JSONArray();
			array.put(obj);
			SetMLDevStatusInfoMicrophoneOpen(array, cbCtx);

		} catch ( JSONException e ) {
			sendPluginResultErr(cbCtx, false);
		}
	}

	/**
	 * Builds the same argument shape as MLSetAppToForeground but with both flags 0. It is called
	 * with a null context from the delayed runnable, so the send helpers discard both the OK and
	 * the ERROR result.
	 */
	private void MLResetAppToForeground(CallbackContext cbCtx) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("micInput", 0);
			obj.put("voiceInput", 0);
			JSONArray array = new JSONArray();
			array.put(obj);
			SetMLDevStatusInfoMicrophoneOpen(array, cbCtx);
		} catch ( JSONException e ) {
			sendPluginResultErr(cbCtx, false);
		}
	}

	/**
	 * Waits 1000 ms on the main looper, then reposts the reset to the looper of the thread that
	 * called this method. That looper is captured in myLooper, so the reset runs on the same
	 * thread that opened the microphone. The catch covers only building and posting the runnables,
	 * not the deferred run.
	 */
	private void startResetAppToForegroundDelay(){


		try {
			Handler mainHandler = new Handler(cordova.getActivity().getMainLooper());
			final Looper myLooper = Looper.myLooper();

			Runnable delayedResetRunnable = new Runnable() {
				@Override
				public void run() {
					new Handler(myLooper).post(new Runnable() {
						@Override
						public void run() {
							MLResetAppToForeground(null);
						}
					});
				}
			};

			mainHandler.postDelayed(delayedResetRunnable, 1000);
		} catch (Throwable e){
			Log.e(TAG, "startResetAppToForegroundDelay()"+ e);
		}
	}

	/**
	 * Only ACTION_DOWN events are forwarded, so one press yields one message, for example
	 * {"ACTION":0,"KEYCODE":66,"ISMETAPRESSED":0}. ISMETAPRESSED carries the full meta-state bit
	 * mask, not a 0/1 flag. keepCallback stays true so later presses reach the same JavaScript
	 * callback.
	 */
	@Override
	public void keyEventCallback(KeyEvent event) {
		Log.d(TAG, "ML buttonEventCallback(): " + event.toString());
		try {
			if (mlKeyEventCbContext != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("ACTION", event.getAction());
				jsonObj.put("KEYCODE", event.getKeyCode());
				jsonObj.put("ISMETAPRESSED", event.getMetaState());
				sendPluginResultOk(jsonObj, this.mlKeyEventCbContext, true);
			}
		} catch (JSONException e) {
			Log.e(TAG, "buttonEventCallback() failed ", e);
		}
	}
	
	/**
	 * Every Init* method follows this pattern: store the context, then answer NO_RESULT with
	 * keepCallback true, which keeps the JavaScript callback registered without invoking it. A
	 * null context changes nothing and sends nothing.
	 */
	private void InitMirrorLinkKeyEventCb(CallbackContext cbCtx) {
		if ( cbCtx != null) {
			Log.d(TAG, "InitMirrorLinkKeyEventCb(): SUCCESS");
			mlKeyEventCbContext = cbCtx;
			sendPluginResultNoRes(cbCtx, true);
		}
	}

	/**
	 * Key events arrive only if the hosting activity implements IMirrorLinkRegisterKeyEventCb.
	 * Otherwise the failure is logged and mlKeyEventCbContext never receives anything.
	 */
	public void registerKeyEventCallback() {
		if( cordova.getActivity() instanceof IMirrorLinkRegisterKeyEventCb ){
			IMirrorLinkRegisterKeyEventCb act = (IMirrorLinkRegisterKeyEventCb)cordova.getActivity();
			act.registerMlKeyEvent(this);
			Log.d(TAG,"KeyEventCallback registered");
		}
		else{
			Log.e(TAG, "Error registering KeyEventCallback");
		}
	}

	/**
	 * Flattens one bundle level into jsonObj, treating a null bundle as empty. Keys with null
	 * values are skipped, Booleans become 1 or 0, and every other value is put unchanged. For
	 * example, {a:true, b:"x", c:null} adds {"a":1,"b":"x"}. The same object is mutated and
	 * returned, so callers may ignore the return value.
	 */
	private JSONObject addBundleToJsonObj(JSONObject jsonObj, Bundle bundle) throws JSONException {
		if( bundle == null ){
			bundle = new Bundle();
		}

		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			Object obj = bundle.get(key);

		    if(obj != null){
				if (obj instanceof Boolean) {
					Boolean bool = (Boolean) obj;
					if(bool){
						jsonObj.put(key, 1);
					}
					else{
						jsonObj.put(key, 0);
					}
				} else {
					jsonObj.put(key, obj);
				}
			}
		}
		return jsonObj;
	}


	/**
	 * The JSON is sent as a string, so JavaScript receives text it must parse. With keepCallback
	 * true the JavaScript callback stays alive for further results. A null context drops the
	 * result silently.
	 */
	private void sendPluginResultOk(JSONObject jsonObj, CallbackContext callbackContext, Boolean keepCallback) {
		PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObj.toString());
		result.setKeepCallback(keepCallback);
		if( callbackContext != null) {
			callbackContext.sendPluginResult(result);
		}
	}

	/**
	 * The ERROR result carries no message. With keepCallback true, a listener failure does not end
	 * the event stream.
	 */
	private void sendPluginResultErr(CallbackContext callbackContext, Boolean keepCallback){
		PluginResult result = new PluginResult(PluginResult.Status.ERROR);
		result.setKeepCallback(keepCallback);
		if( callbackContext != null) {
			callbackContext.sendPluginResult(result);
		}
	}

	/**
	 * Used only by the Init* methods, so that registering a context invokes no JavaScript callback
	 * yet.
	 */
	private void sendPluginResultNoRes(CallbackContext callbackContext, Boolean keepCallback){
		PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
		result.setKeepCallback(keepCallback);
		if( callbackContext != null) {
			callbackContext.sendPluginResult(result);
		}
	}

	/**
	 * mService is null before onServiceConnected and after onServiceDisconnected, so the request
	 * answers ERROR in those windows. The level is sent as a decimal string; for example, 2
	 * becomes {"VERSION":"2"}.
	 */
	void GetMLCommonApiServiceApiLevel(CallbackContext cbCtx) {

		try {
			if ( mService != null) {
				int version = mService.getCommonAPIServiceApiLevel();
				Log.d(TAG, "GetMLCommonApiServiceApiLevel(): "
						+ Integer.toString(version));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("VERSION", Integer.toString(version));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "getMirrorLinkApplicationContext().getService() = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch (Exception e) {
			Log.e(TAG, "GetMLCommonApiServiceApiLevel() failed: "+e.getMessage());
			sendPluginResultErr(cbCtx,false);
		}
	}
	
	// DeviceInfoManager
	private void InitMirrorLinkDeviceInfo( CallbackContext cbCtx) {
		Log.d(TAG, "InitMirrorLinkDeviceInfo()");
		// A null context leaves any earlier registration in place.
		if (cbCtx != null) {
			cbCtxDeviceInfo = cbCtx;
			sendPluginResultNoRes(cbCtx, true);

        }
	}

	/**
	 * Written by ML_DEVINFO_INIT_CB and read on the binder thread by mDeviceInfoListener. Events
	 * that arrive before it is set are dropped by the null check in the send helpers.
	 */
	private CallbackContext cbCtxDeviceInfo = null;

	/**
	 * Passed to getDeviceInfoManager in registerMlManagers; the service calls it on a binder
	 * thread. Each change is sent as FUNCTION "102" merged with the flattened client-information
	 * bundle on the kept device-info callback.
	 */
	IDeviceInfoListener mDeviceInfoListener = new IDeviceInfoListener.Stub() {

		@Override
		public void onDeviceInfoChanged(Bundle clientInformation)
				throws RemoteException {
			try {
				Log.d(TAG, "102: onDeviceInfoChanged");

				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "102");
				jsonObj = addBundleToJsonObj(jsonObj, clientInformation);
				sendPluginResultOk(jsonObj,cbCtxDeviceInfo,true);
			} catch (JSONException e) {
				Log.e(TAG, "onDeviceInfoChanged() failed", e);
				sendPluginResultErr(cbCtxDeviceInfo,true);
			}
		}

	};

	/**
	 * Both parts are sent as strings; for example, major 1 and minor 1 give
	 * {"VERSIONMAJOR":"1","VERSIONMINOR":"1"}. A manager that is still null, or a failing remote
	 * call, answers ERROR with keepCallback false.
	 */
	void GetMLDeviceInfoVersion(CallbackContext cbCtx) {
		try {
			if ( mDeviceInfoManager != null ) {
				int verMajor = mDeviceInfoManager.getMirrorLinkSessionVersionMajor();
				int verMinor = mDeviceInfoManager.getMirrorLinkSessionVersionMinor();
				Log.d(TAG, "GetMLDeviceInfoVersion(): " + Integer.toString(verMajor) + "." + Integer.toString(verMinor));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("VERSIONMAJOR", Integer.toString(verMajor));
				jsonObj.put("VERSIONMINOR", Integer.toString(verMinor));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mDeviceInfoManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch (Exception e) {
			Log.e(TAG, "GetMLDeviceInfoVersion() failed", e);
			sendPluginResultErr(cbCtx,false);
		}
	}

	// getDeviceInfoManager... getMirrorLinkClientInformation()
    void GetMLDeviceInfoClientInfo(CallbackContext cbCtx) {
		// The reply is a flat object of the bundle's keys with no FUNCTION field. That
		// distinguishes it from the event pushed by mDeviceInfoListener.
		try {
			if ( mDeviceInfoManager != null ) {
				Log.d(TAG, "GetMLDeviceInfoClientInfo() ");
				Bundle clientInfoBundle = mDeviceInfoManager.getMirrorLinkClientInformation();
				// addBundleToJsonObj treats null the same way, so a null bundle yields an empty
				// object {}.
				if( clientInfoBundle == null ){
					clientInfoBundle = new Bundle();
				}
				JSONObject jsonObj = new JSONObject();
				jsonObj = addBundleToJsonObj(jsonObj, clientInfoBundle);
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mDeviceInfoManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch (Exception e) {
			Log.e(TAG, "GetMLDeviceInfoClientInfo() failed", e);
			sendPluginResultErr(cbCtx,false);
		}
	}
	
	// getDeviceInfoManager... getServerVirtualKeyboardSupport()
    void GetMLDeviceInfoVirtualKeyboard(CallbackContext cbCtx) {
		// The bundle's keys become the top-level JSON fields, with Booleans written as 1 or 0.
		try {
			if (mDeviceInfoManager != null) {
				Log.d(TAG, "GetMLDeviceInfoVirtualKeyboard() ");
				Bundle virtKBSuppBundle = mDeviceInfoManager
						.getServerVirtualKeyboardSupport();
				JSONObject jsonObj = new JSONObject();
				jsonObj = addBundleToJsonObj(jsonObj, virtKBSuppBundle);
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mDeviceInfoManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		}catch ( Exception e ) {
			Log.e(TAG, "GetMLDeviceInfoVirtualKeyboard() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }

	}

	// CertificationManager

	private void InitMirrorLinkCertificationInfo(CallbackContext cbCtx){
		Log.d(TAG, "InitMirrorLinkCertificationInfo()");
		if( cbCtx != null) {
			cbCtxCertification = cbCtx;
			sendPluginResultNoRes(cbCtx, true);
		}
	}

	/**
	 * Target for certification events. It is set only by ML_CERTIFIC_INIT_CB.
	 */
	private CallbackContext cbCtxCertification = null;

	/**
	 * The event carries no data, only {"FUNCTION":"204"}. JavaScript has to request
	 * ML_CERTINFO_CERTSTATUS to read the new status.
	 */
	ICertificationListener mCertificationListener = new ICertificationListener.Stub(){

		@Override
		public void onCertificationStatusChanged() throws RemoteException {
			try {
				Log.d(TAG, "204 onCertificationStatusChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "204");
				sendPluginResultOk(jsonObj,cbCtxCertification,true);
			} catch (JSONException e) {
				Log.e(TAG, "onCertificationStatusChanged() failed", e);
				sendPluginResultErr(cbCtxCertification,true);
			}
		}
	};

	/**
	 * A one-shot query: the bundle is flattened and the callback is closed with keepCallback
	 * false.
	 */
	private void GetMLCertInfoCertStatus(CallbackContext cbCtx) {
		try {
			if (mCertificationManager != null) {
				Log.d(TAG, "GetMLCertInfoCertStatus()");
				Bundle applCertStatBundle = mCertificationManager.getApplicationCertificationStatus();
				JSONObject jsonObj = new JSONObject();
				jsonObj = addBundleToJsonObj(jsonObj, applCertStatBundle);
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mCertificationManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLCertInfoCertStatus() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }
	}

    // getApplicationCertifyingEntities
	private void GetMLCertInfoCertEntities(CallbackContext cbCtx) {
		try {
			if ( mCertificationManager != null) {
				// A null reply becomes an empty string, so ENTITIES is always present in the OK
				// result.
				String entities = mCertificationManager.getApplicationCertifyingEntities();
				if( entities== null){
					entities="";
				}
				Log.d(TAG, "GetMLCertInfoCertEntities(): " + entities);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("ENTITIES", entities);
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "GetMLCertInfoCertEntities().getCertificationManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch (Exception e) {
			Log.e(TAG, "GetMLCertInfoCertEntities() failed", e);
			sendPluginResultErr(cbCtx,false);
		}
	}
	
	// ConnectionManager
	private void InitMirrorLinkConnectionInfo(CallbackContext cbCtx){
		Log.d(TAG, "InitMirrorLinkConnectionInfo()");
		if( cbCtx != null) {
			cbCtxConnection = cbCtx;
			sendPluginResultNoRes(cbCtx, true);
		}
	}

	/**
	 * Shared by all three connection events; JavaScript tells them apart by their FUNCTION codes
	 * 302, 304 and 306.
	 */
	private CallbackContext cbCtxConnection = null;

	/**
	 * Session state is sent as 1 or 0, audio connections as flattened bundle keys, and the display
	 * connection as a decimal string. For example, 3 becomes
	 * {"FUNCTION":"306","REMOTEDISPLAYCONNECTION":"3"}.
	 */
	IConnectionListener mConnectionListener = new IConnectionListener.Stub(){

		@Override
		public void onMirrorLinkSessionChanged(boolean mirrolinkSessionIsEstablished) throws RemoteException {
			try {
				Log.d(TAG, "302 onMirrorLinkSessionChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "302");
				jsonObj.put("MIRRORLINKSESSIONISESTABLISHED", (mirrolinkSessionIsEstablished ? 1 : 0));
				sendPluginResultOk(jsonObj,cbCtxConnection,true);
			} catch (JSONException e) {
				Log.e(TAG, "onMirrorLinkSessionChanged() failed", e);
				sendPluginResultErr(cbCtxConnection,true);
			}
		}

		@Override
		public void onAudioConnectionsChanged(Bundle audioConnections)
				throws RemoteException {
			try {
				Log.d(TAG,"304 onAudioConnectionsChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "304");
				jsonObj = addBundleToJsonObj(jsonObj, audioConnections);
				sendPluginResultOk(jsonObj,cbCtxConnection,true);
			} catch (JSONException e) {
				Log.e(TAG, "onAudioConnectionsChanged() failed", e);
				sendPluginResultErr(cbCtxConnection,true);
			}
		}

		@Override
		public void onRemoteDisplayConnectionChanged(int remoteDisplayConnection)
				throws RemoteException {
			try {
				Log.d(TAG,"306 onRemoteDisplayConnectionChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "306");
				jsonObj.put("REMOTEDISPLAYCONNECTION", Integer.toString(remoteDisplayConnection));
				sendPluginResultOk(jsonObj,cbCtxConnection,true);
			} catch (JSONException e) {
				Log.e(TAG, "onRemoteDisplayConnectionChanged() failed", e);
				sendPluginResultErr(cbCtxConnection,true);
			}
		}

	};

	/**
	 * The boolean is sent as 1 or 0 under ISMLSESSIONENABLED, matching the 0/1 convention the
	 * listeners use.
	 */
	private void GetMLConnectionInfoIsMLSessionEstablished(CallbackContext cbCtx) {
		try {
			if ( mConnectionManager != null ) {
				boolean isMLSessionEnabled = mConnectionManager.isMirrorLinkSessionEstablished();
				Log.d(TAG, "GetMLConnectionInfoIsMLSessionEstablished(): " + Boolean.toString(isMLSessionEnabled));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("ISMLSESSIONENABLED", (isMLSessionEnabled ? 1 : 0));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mConnectionManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLConnectionInfoIsMLSessionEstablished() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }
	}

	/**
	 * Same flattening as the audio-connection event, but without a FUNCTION field.
	 */
	private void GetMLConnectionInfoGetAudioConnections(CallbackContext cbCtx) {
		try {
			if ( mConnectionManager != null ) {
				Log.d(TAG, "GetMLConnectionInfoGetAudioConnections()");
				Bundle audioConnBundle = mConnectionManager.getAudioConnections();
				JSONObject jsonObj = new JSONObject();
				jsonObj = addBundleToJsonObj(jsonObj, audioConnBundle);
				sendPluginResultOk(jsonObj,cbCtx,false);
			}else {
				Log.e(TAG, "mConnectionManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLConnectionInfoGetAudioConnections() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }

	}

	/**
	 * The int is sent as a string under DISPLAYCONNECTION, unlike the session flag, which is a
	 * number.
	 */
	private void GetMLConnectionInfoGetRemoteDisplayConnection(CallbackContext cbCtx) {
		try {
			if ( mConnectionManager != null) {
				int displayConnection = mConnectionManager.getRemoteDisplayConnections();
				Log.d(TAG, "GetMLConnectionInfoGetRemoteDisplayConnection(): " + Integer.toString(displayConnection));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("DISPLAYCONNECTION", Integer.toString(displayConnection));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mConnectionManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLConnectionInfoGetRemoteDisplayConnection() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }
	}
	
	// DisplayManager
	private void InitMirrorLinkDisplayInfo( CallbackContext cbCtx ){
		Log.d(TAG, "InitMirrorLinkDisplayInfo()");
		if( cbCtx != null) {
			cbCtxDisplay= cbCtx;
			sendPluginResultNoRes(cbCtx, true);
		}
	}

	/**
	 * Receives both display events, which are told apart by FUNCTION "402" and "404".
	 */
	private CallbackContext cbCtxDisplay = null;

	/**
	 * Both callbacks merge the service's bundle into the event object, so bundle keys sit beside
	 * FUNCTION at the top level.
	 */
	IDisplayListener mDisplayListener = new IDisplayListener.Stub(){

		@Override
		public void onPixelFormatChanged(Bundle pixelFormat) throws RemoteException {
			try {
				Log.d(TAG,"404 onPixelFormatChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "404");
				jsonObj = addBundleToJsonObj(jsonObj, pixelFormat);
				sendPluginResultOk(jsonObj,cbCtxDisplay,true);
			} catch (JSONException e) {
				Log.e(TAG, "onPixelFormatChanged() failed", e);
				sendPluginResultErr(cbCtxDisplay,true);
			}
		}

		@Override
		public void onDisplayConfigurationChanged(Bundle displayConfiguration)
				throws RemoteException {
			try {
				Log.d(TAG,"402 onDisplayConfigurationChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "402");
				jsonObj = addBundleToJsonObj(jsonObj, displayConfiguration);
				sendPluginResultOk(jsonObj,cbCtxDisplay,true);
			} catch (JSONException e) {
				Log.e(TAG, "onDisplayConfigurationChanged() failed", e);
				sendPluginResultErr(cbCtxDisplay,true);
			}
		}
	};

	/**
	 * One-shot read of the current display configuration. Its keys come out in the same shape as
	 * event 402 but without FUNCTION.
	 */
	private void GetMLDisplayInfoDisplayConfig(CallbackContext cbCtx) {
		try {
			if ( mDisplayManager != null ) {
				Log.d(TAG, "GetMLDisplayInfoDisplayConfig()");
				Bundle displConfigBundle = mDisplayManager.getDisplayConfiguration();
				JSONObject jsonObj = new JSONObject();
				jsonObj = addBundleToJsonObj(jsonObj, displConfigBundle);
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mDisplayManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLDisplayInfoDisplayConfig() failed", e);
			sendPluginResultErr(cbCtx,false);
        }
	}

	/**
	 * One-shot read of the client pixel format, flattened by addBundleToJsonObj.
	 */
	private void GetMLDisplayInfoGetClientPixelFormat(CallbackContext cbCtx){
		try {
			if ( mDisplayManager != null ) {
				Log.d(TAG, "GetMLDisplayInfoGetClientPixelFormat()");
				Bundle clientPixelFmtBundle = mDisplayManager.getClientPixelFormat(); 
				JSONObject jsonObj = new JSONObject();
				jsonObj = addBundleToJsonObj(jsonObj, clientPixelFmtBundle);
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mDisplayManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLDisplayInfoGetClientPixelFormat() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }
	}

	// EventMappingManager
	private void InitMirrorLinkEventInfo(CallbackContext cbCtx){
		Log.d(TAG, "InitMirrorLinkEventInfo()");
		if( cbCtx != null) {
			cbCtxEventMapping = cbCtx;
			sendPluginResultNoRes(cbCtx, true);
		}
	}

	/**
	 * Receives events 502 and 505 from mEventMappingListener.
	 */
	private CallbackContext cbCtxEventMapping = null;
	
	/**
	 * Events from both callbacks go to the one context set by ML_EVENTINFO_INIT_CB.
	 */
	IEventMappingListener mEventMappingListener = new IEventMappingListener.Stub(){

		@Override
		public void onEventConfigurationChanged(Bundle eventConfiguration)
				throws RemoteException {
			try {
				Log.d(TAG, "502 onEventConfigurationChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "502");
				jsonObj = addBundleToJsonObj(jsonObj, eventConfiguration);
				sendPluginResultOk(jsonObj,cbCtxEventMapping,true);
			} catch (JSONException e) {
				Log.e(TAG, "onEventConfigurationChanged() failed", e);
				sendPluginResultErr(cbCtxEventMapping,true);

			}
		}

		@Override
		public void onEventMappingChanged(Bundle eventMapping) throws RemoteException {
			try {
				Log.d(TAG,"505 onEventMappingChanged");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "505");
                // The return value is not reassigned, which still works because addBundleToJsonObj
                // adds the keys to jsonObj itself.
                addBundleToJsonObj(jsonObj, eventMapping);
                sendPluginResultOk(jsonObj,cbCtxEventMapping,true);
			} catch (JSONException e) {
				Log.e(TAG, "onEventConfigurationChanged() failed", e);
                sendPluginResultErr(cbCtxEventMapping,true);

			}
		}
	};

	/**
	 * One-shot read of the event configuration bundle.
	 */
	private void GetMLEventInfoEventConfig(CallbackContext cbCtx) {
		try {
			if ( mEventMappingManager != null) {
				Log.d(TAG, "GetMLEventInfoEventConfig()");
				Bundle eventConfigBundle = mEventMappingManager.getEventConfiguration();
				JSONObject jsonObj = new JSONObject();
				jsonObj = addBundleToJsonObj(jsonObj, eventConfigBundle);
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mEventMappingManager= null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLEventInfoEventConfig() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }
	}

	/**
	 * Unlike the other Get* methods, this answers with a JSON array, one object per mapping
	 * bundle. Values are put raw, so Booleans are not turned into 0/1 here. A null list from the
	 * manager throws inside the try and answers ERROR.
	 */
	private void GetMLEventInfoEventMapping(CallbackContext cbCtx) {
		try {
			if( mEventMappingManager != null) {
				JSONArray jsonEventMappingsArray = new JSONArray();
				Log.d(TAG, "GetMLEventInfoEventMapping()");
				List<Bundle> eventMappings = mEventMappingManager.getEventMappings();
				Log.d(TAG, "eventMappings.size = " + Integer.toString(eventMappings.size()));
				for (int i = 0; i < eventMappings.size(); i++) {
					Bundle eventMappingBundle = eventMappings.get(i);
					JSONObject jsonObj = new JSONObject();
					Set<String> keys = eventMappingBundle.keySet();
					for (String key : keys) {
						jsonObj.put(key, eventMappingBundle.get(key));
						// getString returns null for values that are not strings, so this log line
						// may show null even though the JSON holds the value.
						Log.d(TAG, key + Integer.toString(i) + " = " + eventMappingBundle.getString(key));
					}
					jsonEventMappingsArray.put(jsonObj);
				}
				// Result
				PluginResult result = new PluginResult(PluginResult.Status.OK, jsonEventMappingsArray.toString());
				// Sent directly with the default keepCallback, which closes the JavaScript
				// callback like the other one-shot replies.
				cbCtx.sendPluginResult(result);
			} else {
				Log.e(TAG, "mEventMappingManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLEventInfoEventConfig() failed", e);
			sendPluginResultErr(cbCtx,false);
	    }
	}

    // ContextManager
	private void InitMirrorLinkContextInfo(CallbackContext cbCtx) {
        Log.d(TAG, "InitMirrorLinkContextInfo()");
        if (cbCtx != null) {
            cbCtxContext = cbCtx;
			sendPluginResultNoRes(cbCtx, true);
        }
    }

    /**
     * Target for the audio events 804 and 806; the framebuffer callbacks do not use it.
     */
    private CallbackContext cbCtxContext = null;

	/**
	 * Framebuffer block and unblock events are only logged. Audio events go to JavaScript as
	 * {"FUNCTION":"804","REASON":n} and {"FUNCTION":"806"}.
	 */
	IContextListener mContextListener = new IContextListener.Stub(){

		@Override
		public void onFramebufferBlocked(int reason, Bundle framebufferArea)
				throws RemoteException {
			Log.d(TAG,"0x802: onFramebufferBlocked() reason: " + Integer.toHexString(reason));
		}

		@Override
		public void onAudioBlocked(int reason) throws RemoteException {
			try {
				Log.d(TAG,"0x804: onAudioBlocked()");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "804");
				jsonObj.put("REASON", reason);
				sendPluginResultOk(jsonObj,cbCtxContext,true);
			} catch (JSONException e) {
				Log.e(TAG, "onAudioBlocked() failed", e);
				sendPluginResultErr(cbCtxContext,true);

			}
		}

		@Override
		public void onFramebufferUnblocked() throws RemoteException {
			Log.d(TAG,"0x0805: onFramebufferUnblocked()");
		}

		@Override
		public void onAudioUnblocked() throws RemoteException {
			try {
				Log.d(TAG,"0x0806: onAudioUnblocked()");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "806");
				sendPluginResultOk(jsonObj,cbCtxContext,true);
			} catch (JSONException e) {
				Log.e(TAG, "onAudioUnblocked() failed", e);
				sendPluginResultErr(cbCtxContext,true);

			}
		}
	};
	
	/**
	 * Multiset of audio categories reported as playing; duplicates are kept, so starting one
	 * category twice needs two stops to clear it.
	 */
	private class AudioCategoryList {
		List <Integer> categoryList = null;
		
		public AudioCategoryList() {
			categoryList = new ArrayList<Integer>();			
		}
		
		public void add(int category) {
			categoryList.add(Integer.valueOf(category));
			Log.d(TAG, "Adding Audio Category: New List Size " + categoryList.size());
		}
		
		public void remove(int category) {
			// Integer.valueOf forces List.remove(Object); passing the bare int would call
			// remove(int index) instead. Only the first match is removed, so [1,1,2] minus 1 gives
			// [1,2]. A category that is absent leaves the list unchanged.
			categoryList.remove(Integer.valueOf(category));
			Log.d(TAG, "Remove Audio Category: New List Size " + categoryList.size());
		}
		
		public int size() {
			return categoryList.size();
		}
		
		/**
		 * Unboxes the categories in insertion order into the array that setAudioContextInformation
		 * expects.
		 */
		public int [] getIntArray() {
			int [] ret = new int [categoryList.size()];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = categoryList.get(i).intValue();
			}		
			
			return ret;
		}
		
		@Override
		public String toString() {
			String str = "";
			for (int i = 0; i < categoryList.size(); i++) {
				str = str + "0x"+Integer.toHexString(categoryList.get(i).intValue()) + ", ";

			}
			return str;
		}
	}

	/**
	 * Shared state across calls: each start or stop reports the whole list to the service, not
	 * just the one category that changed.
	 */
	private AudioCategoryList currentlyPlayed = new AudioCategoryList();
	
	/**
	 * Adds the category first, so the array sent already includes it. For example, starting 0x1
	 * and then 0x2 sends (true,[0x1]) and then (true,[0x1,0x2]).
	 */
	private void startMLAudio(IContextManager contextManager, int category, boolean bHandleBlock) throws RemoteException {

		Log.d(TAG, "Adding Audio Category 0x" + Integer.toHexString(category));
		currentlyPlayed.add(category);

		contextManager.setAudioContextInformation(true, currentlyPlayed.getIntArray(), bHandleBlock);

		Log.d(TAG, "setAudioContextInformation(true" + ", [ " + currentlyPlayed.toString() + " ], "+ Boolean.toString(bHandleBlock) + " )");
		Log.d(TAG, "----------------------------------------------------------------------------------------------------");
	}
	
	/**
	 * The audio-active flag stays true while any category remains. For example, from [0x1,0x2],
	 * stopping 0x1 sends (true,[0x2]) and stopping 0x2 then sends (false,[]).
	 */
	private void stopMLAudio(IContextManager contextManager, int category, boolean bHandleBlock) throws RemoteException {

		Log.d(TAG, "Removing Audio Category 0x" + Integer.toHexString(category));
		currentlyPlayed.remove(category);

		contextManager.setAudioContextInformation(currentlyPlayed.size() != 0, currentlyPlayed.getIntArray(), bHandleBlock);

		Log.d(TAG, "setAudioContextInformation( " + (currentlyPlayed.size() != 0) + ", [ " + currentlyPlayed.toString() + " ], "+ Boolean.toString(bHandleBlock) + " )");
		Log.d(TAG, "----------------------------------------------------------------------------------------------------");
	}
	
    // ContextManager... setAudioContextInformation()
	private void SetMLContextInfoAudioCtxtInfo(JSONArray args, CallbackContext cbCtx) {
		// Expects args[0] = {"category":int,"audioOn":int,"handleBlock":int}. A missing key throws
		// JSONException before the manager check and answers ERROR. On success no result is sent
		// to cbCtx.
		try {
			JSONObject obj = args.getJSONObject(0);
			int category = obj.getInt("category");
			int iAudioOn = obj.getInt("audioOn");
			int handleBlock = obj.getInt("handleBlock");
			if( mContextManager != null ) {
				boolean bAudioOn = iAudioOn != 0;
				boolean bHandleBlock = handleBlock != 0;

				Log.d(TAG, "----------------------------------------------------------------------------------------------------");
				Log.d(TAG, "SetMLContextInfoAudioCtxtInfo():  audioOn = " + Boolean.toString(bAudioOn) + " categorie = 0x"
						+ Integer.toHexString(category) + " bHandleBlock = " + Boolean.toString(bHandleBlock));
				
				// A non-zero audioOn adds the category to currentlyPlayed, and zero removes one
				// occurrence of it.
				if (bAudioOn) {
					startMLAudio(mContextManager, category, bHandleBlock);
				} else {
					stopMLAudio(mContextManager, category, bHandleBlock);
				}
			}
			else{
				Log.e(TAG, "mContextManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "SetMLContextInfoAudioCtxtInfo() failed", e);
            sendPluginResultErr(cbCtx,false);
        }
	}

    // DeviceStatusManager
	private void InitMirrorLinkDeviceStatusInfo(CallbackContext cbCtx) {
		Log.d(TAG, "InitMirrorLinkDeviceStatusInfo()");
		if ( cbCtx != null ) {
			cbCtxDeviceStatus = cbCtx;
			sendPluginResultNoRes(cbCtx, true);
			
		}
	}

	/**
	 * Shared by the drive-mode (902), night-mode (904) and microphone (906) events.
	 */
	private CallbackContext cbCtxDeviceStatus= null;

	/**
	 * Each callback sends its boolean as 1 or 0 under its own key, tagged with its FUNCTION code,
	 * on the kept device-status callback.
	 */
	IDeviceStatusListener mDeviceStatusListener = new IDeviceStatusListener.Stub(){

		@Override
		public void onNightModeChanged(boolean nightMode) throws RemoteException {
			try {
				Log.d(TAG, "904 onNightModeChanged()");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "904");
				jsonObj.put("NIGHTMODE", (nightMode ? 1:0));
				sendPluginResultOk(jsonObj,cbCtxDeviceStatus,true);
			} catch (JSONException e) {
				Log.e(TAG, "onNightModeChanged()", e);
				sendPluginResultErr(cbCtxDeviceStatus,true);

			}
		}

		@Override
		public void onMicrophoneStatusChanged(boolean micInput) throws RemoteException {
			try {
				Log.d(TAG,"906 onMicrophoneStatusChanged()");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "906");
				jsonObj.put("MICINPUT", (micInput ? 1:0));
				sendPluginResultOk(jsonObj,cbCtxDeviceStatus,true);
			} catch (JSONException e) {
				Log.e(TAG, "onMicrophoneStatusChanged() failed", e);
				sendPluginResultErr(cbCtxDeviceStatus,true);

			}
		}

		@Override
		public void onDriveModeChange(boolean driveMode) throws RemoteException {
			try {
				Log.d(TAG,"902 onDriveModeChange()");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("FUNCTION", "902");
				jsonObj.put("DRIVEMODE", (driveMode ? 1:0));
				sendPluginResultOk(jsonObj,cbCtxDeviceStatus,true);
			} catch (JSONException e) {
				Log.e(TAG, "onMicrophoneStatusChanged() failed", e);
				sendPluginResultErr(cbCtxDeviceStatus,true);

			}
		}
	};

    // isInDriveMode()
	private void GetMLDevStatusInfoIsInDriveMode(CallbackContext cbCtx) {
		// One-shot query; the boolean is sent as 1 or 0 under ISINDRIVEMODE.
		try {
			if ( mDeviceStatusManager != null ) {
				boolean isInDriveMode = mDeviceStatusManager.isInDriveMode();
				Log.d(TAG, "GetMLDevStatusInfoIsInDriveMode(): " + Boolean.toString(isInDriveMode));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("ISINDRIVEMODE", (isInDriveMode ? 1 : 0));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "GetMLDevStatusInfoIsInDriveMode().getDeviceStatusManager() != null");
				sendPluginResultErr(cbCtx,false);
			}
		}catch ( Exception e ) {
			Log.e(TAG, "GetMLDevStatusInfoIsInDriveMode() failed", e);
			sendPluginResultErr(cbCtx,false);
		}
	}

    // isInNightMode()
	private void GetMLDevStatusInfoIsInNightMode(CallbackContext cbCtx) {
		// Same pattern as the drive-mode query, using the ISINNIGHTMODE key.
		try {
			if ( mDeviceStatusManager != null ) {
				boolean isInNightMode = mDeviceStatusManager.isInNightMode();
				Log.d(TAG, "GetMLDevStatusInfoIsInNightMode(): " + Boolean.toString(isInNightMode));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("ISINNIGHTMODE", (isInNightMode ? 1 : 0));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "GetMLDevStatusInfoIsInNightMode().getDeviceStatusManager() != null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLDevStatusInfoIsInNightMode() failed", e);
			sendPluginResultErr(cbCtx,false);
        }
	}

	/**
	 * Same pattern, answering under the ISMICROON key.
	 */
	private void GetMLDevStatusInfoIsMicrophoneOn(CallbackContext cbCtx) {
		try {
			if ( mDeviceStatusManager != null ) {
				boolean isMicroOn = mDeviceStatusManager.isMicrophoneOn();
				Log.d(TAG, "GetMLDevStatusInfoIsMicrophoneOn(): " + Boolean.toString(isMicroOn));
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("ISMICROON", (isMicroOn ? 1 : 0));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "mDeviceStatusManager != null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "GetMLDevStatusInfoIsMicrophoneOn() failed", e);
			sendPluginResultErr(cbCtx,false);
        }
	}
	
	/**
	 * Expects args[0] = {"micInput":int,"voiceInput":int}, where any non-zero value means true.
	 * The service's boolean reply comes back as {"RTN":1} or {"RTN":0}. Called from execute and
	 * from the two foreground helpers, which pass a locally built array.
	 */
	private void SetMLDevStatusInfoMicrophoneOpen(JSONArray args, CallbackContext cbCtx) {
		try {
			JSONObject obj = args.getJSONObject(0);
			boolean micInput = obj.getInt("micInput") != 0;
			boolean voiceInput = obj.getInt("voiceInput") != 0;
			if ( mDeviceStatusManager != null ) {
				Log.d(TAG, "SetMLDeviceStatusMicrophoneOpen(): "+ "micInput = " + micInput + " voiceInput = " + voiceInput);
				boolean rtn = mDeviceStatusManager.setMicrophoneOpen(micInput, voiceInput);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("RTN", (rtn ? 1 : 0));
				sendPluginResultOk(jsonObj,cbCtx,false);
			} else {
				Log.e(TAG, "SetMLDeviceStatusMicrophoneOpen().getDeviceStatusManager = null");
				sendPluginResultErr(cbCtx,false);
			}
		} catch ( Exception e ) {
			Log.e(TAG, "SetMLDeviceStatusMicrophoneOpen() failed", e);
			sendPluginResultErr(cbCtx,false);
        }
	}
	
    /**
     * Reads a nested bundle under a fixed key and copies its double fields into an
     * android.location.Location whose provider is "ml". Bundle.getDouble returns 0.0 for a missing
     * key, so each field is applied only when its key is present and the value is not NaN.
     */
    private void ReceivedMlLocationObject( Bundle bundleLocObj ) {
    	if ( (bundleLocObj != null) && (bundleLocObj.containsKey("0xbad026d0")) ) {
			Bundle bundleGpsFields = bundleLocObj.getBundle("0xbad026d0");
			Double latitude = bundleGpsFields.getDouble("0x64f8f3f1");
			Double longitude = bundleGpsFields.getDouble("0x7581892a");
			Double accuracy = bundleGpsFields.getDouble("0x5ec654de");
			Double altitude = bundleGpsFields.getDouble("0x970e9047");
			Double altaccuracy = bundleGpsFields.getDouble("0xc28b9440");
			Double heading = bundleGpsFields.getDouble("0x813c675d");
			Double speed = bundleGpsFields.getDouble("0x23234962");
			Double timestamp = bundleGpsFields.getDouble("0x59413fd1");
									
			// Log the incoming Location fields
            Log.d(TAG, "Received Gps Data: "
								+ "LATITUDE_FIELD_UID =  " + Double.toString(latitude)
								+ " LONGITUDE_FIELD_UID = " + Double.toString(longitude)
								+ " ACCURACY_FIELD_UID = " + Double.toString(accuracy)
								+ " ALTITUDE_FIELD_UID = " + Double.toString(altitude)
								+ " ALTITUDEACCURACY_FIELD_UID = " + Double.toString(altaccuracy)
								+ " HEADING_FIELD_UID = " + Double.toString(heading)
								+ " SPEED_FIELD_UID = "	+ Double.toString(speed)
								+ " TIMESTAMP_FIELD_UID = " + Double.toString(timestamp));

			// Create Android Location object type
			Location location = new Location("ml");
			// Set Location information
			if ((bundleGpsFields.containsKey("0x64f8f3f1")) && (latitude.isNaN() == false)) {
				location.setLatitude(latitude);
            }
			if ((bundleGpsFields.containsKey("0x7581892a")) && (longitude.isNaN() == false)) {
				location.setLongitude(longitude);
			}
			if ((bundleGpsFields.containsKey("0x5ec654de")) && (accuracy.isNaN() == false)) {
				location.setAccuracy(accuracy.floatValue());
				}
			if ((bundleGpsFields.containsKey("0x970e9047")) && (altitude.isNaN() == false)) {
				location.setAltitude(altitude);
			}
			if ((bundleGpsFields.containsKey("0xc28b9440")) && (altaccuracy.isNaN() == false)) {

			}
			if ((bundleGpsFields.containsKey("0x813c675d")) && (heading.isNaN() == false)) {
				location.setBearing(heading.floatValue());
			}
			if ((bundleGpsFields.containsKey("0x23234962")) && (speed.isNaN() == false)) {
				location.setSpeed(speed.floatValue());
			}
			if ((bundleGpsFields.containsKey("0x59413fd1")) && (timestamp.isNaN() == false)) {
				// longValue truncates any fractional part of the timestamp. A missing or NaN
				// timestamp is replaced by the current wall-clock time.
				location.setTime(timestamp.longValue());
			} else {
				// Just use the current System time
				long timeStamp = System.currentTimeMillis();
				location.setTime(timeStamp);
            }
		}
	}

	/**
	 * Every callback only logs, except onGetDataObjectResponse. It forwards a data object to
	 * ReceivedMlLocationObject only when both the object id and the service id match what
	 * RegisterForMLGpsService subscribed.
	 */
	IDataServicesListener mDataServiceListener = new IDataServicesListener.Stub() {

		@Override
		public void onAvailableServicesChanged(List<Bundle> services) throws RemoteException {
			Log.d(TAG, "onAvailableServicesChanged");
			for (Bundle service : services) {
				Set<String> keys = service.keySet();
				for (String key : keys) {
					Object obj = service.get(key);	
					Log.d(TAG, "Key" +key+ " type: " + obj.getClass().toString());

					if (obj instanceof String) {
						Log.d(TAG, " Key" + key + " = " + obj);
					}

					if (obj instanceof Integer) {
						Log.d(TAG, " Key" + key + " = " + Integer.toString((Integer) obj));
					}

				}
			}
		}

		@Override
		public void onRegisterForService(int serviceId, boolean success) throws RemoteException {
            Log.d(TAG, "onRegisterForService() serviceID: 0x"+ Integer.toHexString(serviceId) + " success:  " + Boolean.toString(success));
		}

		@Override
		public void onSubscribeResponse(int serviceId, int objectId, boolean success, int subscriptionType, int interval) throws RemoteException {
			Log.d(TAG, "onSubscribeResponse() serviceID " + Integer.toHexString(serviceId) + "objectId = " + Integer.toHexString(objectId)+ "success = " + Boolean.toString(success));
		}

		@Override
		public void onSetDataObjectResponse(int serviceId, int objectId, boolean success) throws RemoteException {
			Log.d(TAG, "onSetDataObjectResponse() serviceID " + Integer.toHexString(serviceId) + "objectId = " + Integer.toHexString(objectId) + "success =  " + Boolean.toString(success));
		}

		@Override
		public void onGetDataObjectResponse(int serviceId, int objectId, boolean success, Bundle object) throws RemoteException {
			Log.d(TAG, "onGetDataObjectResponse() serviceID = 0x"
					+ Integer.toHexString(serviceId) + " objectId = 0x"
					+ Integer.toHexString(objectId) + " success =  "
					+ Boolean.toString(success));

			// regService is 0 until a registration succeeds in finding the service, so responses
			// cannot match before then.
			if ((objectId == 0x572A6461) && (serviceId == regService)) {
				ReceivedMlLocationObject(object);
			}

		}

	};
	
	/**
	 * Service id recorded by RegisterForMLGpsService; onGetDataObjectResponse filters incoming
	 * responses against it.
	 */
	private int regService = 0;
	/**
	 * Takes the first available service whose SERVICE_NAME equals "com.mirrorlink.location",
	 * ignoring case by upper-casing both sides. It clears any earlier subscription and
	 * registration for that id, then registers with the advertised version and subscribes to the
	 * fixed object id. Only RemoteException is caught.
	 */
	private void RegisterForMLGpsService(){
		try {
			if ( mDataServicesManager != null ) {
				List<Bundle> availableServices = mDataServicesManager.getAvailableServices();
                int mLocationId = 0;
				int mVersionMinor = 0;
				int mVersionMajor = 0;

				for (Bundle service : availableServices) {
					// Check if the service is the ML GPS service
 					String serviceName = service.getString("SERVICE_NAME");
					serviceName = serviceName.toUpperCase();
					if (serviceName.equals("com.mirrorlink.location"
							.toUpperCase())) {
						// ML GPS service found
						mLocationId = service.getInt("SERVICE_ID");
						mVersionMinor = service.getInt("VERSION_MINOR");
						mVersionMajor = service.getInt("VERSION_MAJOR");
					break;
					}
				}
				// Bundle.getInt returns 0 for a missing key, so an id of 0 is treated as not
				// found.
				if ( mLocationId != 0) {
					Log.d(TAG, "RegisterForGpsService: 0x"+ Integer.toHexString(mLocationId)+" Ver: "+mVersionMajor+"."+mVersionMinor);

					regService = mLocationId;
					
					mDataServicesManager.unsubscribeObject(mLocationId, 0x572A6461);
					mDataServicesManager.unregisterFromService(mLocationId);
					mDataServicesManager.registerToService(mLocationId,mVersionMajor, mVersionMinor);
					mDataServicesManager.subscribeObject(mLocationId,0x572A6461);
				} else {
					Log.d(TAG, "RegisterForGpsService() failed: Location Service not found!");
				}
			} else {
				Log.e(TAG, "RegisterForGpsService() failed: getDataServicesManager()=null!");
			}
		} catch (RemoteException e) {
			Log.e(TAG, "RegisterForGpsService() failed: ", e);
		}
	}

	/**
	 * Uses the same case-insensitive name search as RegisterForMLGpsService but registers nothing.
	 * A null manager counts as unavailable. The answer is {"GPSSERVICEAVAILABLE":1} or 0 with
	 * keepCallback true, and the same outcome is also returned as a boolean.
	 */
	private boolean IsMLGpsServiceAvailable(CallbackContext cbCtx) {
		int mLocationId = 0;
		boolean rtn = false;
		try {
			if (mDataServicesManager != null) {
				List<Bundle> availableServices = mDataServicesManager
						.getAvailableServices();
				// Find the ML GPS service
				for (Bundle service : availableServices) {
					// Check if the service is the ML GPS service
					String serviceName = service.getString("SERVICE_NAME");
					serviceName = serviceName.toUpperCase();
					if (serviceName.equals("com.mirrorlink.location".toUpperCase())) {
						// ML GPS service found
						mLocationId = service.getInt("SERVICE_ID");
						break;
					}
				}
			}
			
			if (cbCtx != null) {
				if (mLocationId != 0) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("GPSSERVICEAVAILABLE", 1);
					PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObj.toString());
					result.setKeepCallback(true);
					cbCtx.sendPluginResult(result);
					rtn = true;
					Log.d(TAG, "IsMLGpsServiceAvailable() = true");
				} else {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("GPSSERVICEAVAILABLE", 0);
					PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObj.toString());
					result.setKeepCallback(true);
					cbCtx.sendPluginResult(result);
					rtn = false;
					Log.d(TAG, "IsMLGpsServiceAvailable() = false");
				}
			}
		} catch (RemoteException e) {
			cbCtx.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
			Log.e(TAG, "IsMLGpsServiceAvailable() failed", e);
		} catch (JSONException e) {
			cbCtx.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
			Log.e(TAG, "IsMLGpsServiceAvailable() failed", e);
		}
		return rtn;
	}

    // NotificationManager
	private void InitMirrorLinkNotificationInfo(CallbackContext cbCtx) {
		Log.d(TAG, "InitMirrorLinkNotificationInfo()");
		if ( cbCtx != null ) {
			cbCtxNotification = cbCtx;
			sendPluginResultNoRes(cbCtx, true);
		}
	}

	/**
	 * Stored by ML_NOTIFICATION_INIT_CB; the notification listener below sends nothing to it.
	 */
	private CallbackContext cbCtxNotification = null;

	/**
	 * All three notification callbacks only log.
	 */
	INotificationListener mNotificationListener = new INotificationListener.Stub(){

		@Override
		public void onNotificationEnabledChanged(boolean notiEnabled) throws RemoteException {
			Log.d(TAG, "0x0B03 onNotificationEnabledChanged()");
		}

		@Override
		public void onNotificationConfigurationChanged(Bundle notificationConfiguration) throws RemoteException {
			Log.d(TAG, "0x0B05 onNotificationConfigurationChanged()");
		}

		@Override
		public void onNotificationActionReceived(int notificationId,int actionId) throws RemoteException {
			Log.d(TAG, "0x0B09 onNotificationConfigurationChanged()");
		}
	};

    // getNotificationManager()... .setNotificationSupported()
    public void SetMLNotificationSupported(CallbackContext callbackContext) {
		// Declares notification support and then reads the enabled state back to check it. The
		// outcome is only logged; no result is sent to callbackContext.
		try {
			if ( mNotificationManager != null ) {			
				mNotificationManager.setNotificationSupported(true);
				if (mNotificationManager.getNotificationEnabled() != true) {
					Log.d(TAG, "SetMLNotificationSupported(): failed");
				} else {
					Log.d(TAG, "SetMLNotificationSupported(): successfull");
				}
			} else {
				Log.e(TAG, "SetMLNotificationSupported().getNotificationManager = null");
			}
		} catch (RemoteException e) {
			Log.e(TAG, "SetMLNotificationSupported() failed ", e);
		}
	}

	// Not implemented
	public void GetMLNotificationEnabled() {
	}

    // getNotificationManager()... .getNotificationConfiguration()
	public void GetMLNotificationConfiguration(CallbackContext callbackContext) {
		// One-shot read of the notification configuration, flattened like the other bundle
		// replies.
		try {
			if ( mNotificationManager!= null) {
				Log.d(TAG, "GetMLNotificationConfiguration() :");

				Bundle notificationBundle= mNotificationManager.getNotificationConfiguration();
				JSONObject jsonObj = new JSONObject();
				jsonObj= addBundleToJsonObj(jsonObj, notificationBundle);
				sendPluginResultOk(jsonObj,callbackContext,false);
			} else {
				Log.e(TAG, "GetMLNotificationConfiguration().getNotificationManager = null");
				sendPluginResultErr(callbackContext,false);
			}
		} catch (Exception e) {
			Log.e(TAG, "GetMLNotificationConfiguration() failed ", e);
			sendPluginResultErr(callbackContext,false);
	    }
	}

	// Not implemented
	public void SendMLNotificationToClient(){}

	// Not implemented
	public void SendMLNotificationVncNotifi(){}

	// Not implemented
	public void SendMLNotificationCancelNotif(){}
	
	/**
	 * Each manager is requested in its own try, so a failure for one still lets the later ones
	 * register. The package name identifies this app to the service, and each manager receives its
	 * listener stub here. Seven managers are requested.
	 */
	private void registerMlManagers() {
		try {
			if ( mService != null) {
				mDeviceInfoManager = mService.getDeviceInfoManager(cordova.getActivity().getPackageName(), mDeviceInfoListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
		try {
			if ( mService != null) {
				mCertificationManager = mService.getCertificationManager(cordova.getActivity().getPackageName(), mCertificationListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
		try {
			if ( mService != null) {
				mDisplayManager = mService.getDisplayManager(cordova.getActivity().getPackageName(), mDisplayListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
		try {
			if ( mService != null) {
				mConnectionManager = mService.getConnectionManager(cordova.getActivity().getPackageName(), mConnectionListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
		try {
			if ( mService != null) {
				mEventMappingManager = mService.getEventMappingManager(cordova.getActivity().getPackageName(), mEventMappingListener);

			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
		try {
			if ( mService != null) {
				mContextManager = mService.getContextManager(cordova.getActivity().getPackageName(), mContextListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
		try {
			if ( mService != null) {
				mDeviceStatusManager = mService.getDeviceStatusManager(cordova.getActivity().getPackageName(), mDeviceStatusListener);
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
	}
	
	/**
	 * Each manager is unregistered and then set to null, so later Get* calls see null and answer
	 * ERROR. onServiceConnected calls this before registerMlManagers so that a reconnect releases
	 * the earlier registrations.
	 */
	private void unregisterMlManagers() {
		try {
            if (mDeviceInfoManager != null) {
				mDeviceInfoManager.unregister();
				mDeviceInfoManager = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong: ", e);
		}
		try {

			if (mCertificationManager != null) {
				mCertificationManager.unregister();
				mCertificationManager = null;
			}

		} catch (Exception e) {

			Log.e(TAG, "Something went wrong: ", e);
		}
		try {

			if (mDisplayManager != null) {
				mDisplayManager.unregister();
				mDisplayManager = null;
			}

		} catch (Exception e) {

			Log.e(TAG, "Something went wrong: ", e);
		}
		try {

			if (mConnectionManager != null) {
				mConnectionManager.unregister();
				mConnectionManager = null;
			}

		} catch (RemoteException e) {

			Log.e(TAG, "Something went wrong: ", e);

		}
		try {

			if (mEventMappingManager != null) {
				mEventMappingManager.unregister();
				mEventMappingManager = null;
			}

		} catch (RemoteException e) {

			Log.e(TAG, "Something went wrong: ", e);
		}
		try {

			if (mContextManager != null) {
				mContextManager.unregister();
				mContextManager = null;
			}

		} catch (RemoteException e) {

			Log.e(TAG, "Something went wrong: ", e);
		}
		try {

			if (mDeviceStatusManager != null) {
				mDeviceStatusManager.unregister();
				mDeviceStatusManager = null;
			}

		} catch (RemoteException e) {

			Log.e(TAG, "Something went wrong: ", e);
		}

	}

	/**
	 * These fields are null until registerMlManagers fills them; every Get* and Set* method checks
	 * for null before use.
	 */
	private IDeviceInfoManager mDeviceInfoManager = null;
	private ICertificationManager mCertificationManager = null;
	private IDisplayManager mDisplayManager = null;
	private IConnectionManager mConnectionManager = null;
	private IEventMappingManager mEventMappingManager = null;
	private IContextManager mContextManager = null;
	private IDeviceStatusManager mDeviceStatusManager = null;
	private INotificationManager mNotificationManager = null;
	private IDataServicesManager mDataServicesManager = null;

	/**
	 * Kept open by initCommonApiCbCtx so that onServiceDisconnected can later push an ERROR
	 * through it.
	 */
	CallbackContext mlCommonApiCbContext = null;

	/**
	 * Reports mIsMirrorLinkSupported, which only says whether a bind intent resolved, not whether
	 * the service is connected yet. OK or ERROR is sent with keepCallback true, so the same
	 * callback can receive the disconnect ERROR later.
	 */
	private void initCommonApiCbCtx(CallbackContext context ){

		this.mlCommonApiCbContext = context;

		if( mIsMirrorLinkSupported ) {
		    sendPluginResultOk(new JSONObject(), this.mlCommonApiCbContext, true);
        }else {
		    sendPluginResultErr(this.mlCommonApiCbContext, true);
        }
	}

	/**
	 * Runs on the main thread after bindService succeeds. asInterface wraps the binder in a proxy,
	 * or returns the local object when the service lives in the same process.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG, "onServiceConnected Called");
		mService = ICommonAPIService.Stub.asInterface(service);

		try {
			//When connected, we must call this method
			mService.applicationStarted(cordova.getActivity().getPackageName(), 1);

			// Unregister comes before register so that a repeated connection does not leave the
			// previous managers and listeners registered.
			unregisterMlManagers();

			registerMlManagers();

		} catch (RemoteException e) {

			Log.e(TAG, "Something went wrong: ", e);

		}



	}

	/**
	 * Clears the binder, so GetMLCommonApiServiceApiLevel answers ERROR from now on, and notifies
	 * the kept common-API callback. Nothing is sent if initCommonApiCbCtx was never called.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d(TAG, "onServiceDisconnected Called");
		mService = null;
		sendPluginResultErr(mlCommonApiCbContext,true);
	}

	/**
	 * unbindService throws IllegalArgumentException when the service is not bound, for example
	 * when no bind intent resolved; that case is caught and logged.
	 */
	public void disconnectMirrorLinkService() {
		// Disconnect from the CommonAPI Service
        try {
            Log.d(TAG, "disconnectMirrorLinkService()...");

			unregisterMlManagers();

			//we have to unbind Bind Service
			cordova.getActivity().getApplicationContext().unbindService(this);
            }
        catch ( java.lang.IllegalArgumentException e ) {
                Log.e(TAG, "disconnectMirrorLinkService failed "+ e);
            }

    }

	/**
	 * Binding completes asynchronously in onServiceConnected. The supported flag is set as soon as
	 * the intent resolves and bindService is called, and false is returned when no single service
	 * matches.
	 */
	public boolean connectMirrorLinkService() {
		boolean rtn = true;
		Log.d(TAG, "connectService Called");

		//Building Intent

		Intent implicitIntent = new Intent( "com.mirrorlink.android.service.BIND");

        Intent bindIntent = createExplicitFromImplicitIntent(this.cordova.getActivity().getApplicationContext(), implicitIntent);

        //Connect Service
		if (bindIntent != null) {
			// The application context is used so the binding is not tied to the activity.
			// disconnectMirrorLinkService unbinds from the same context.
			cordova.getActivity().getApplicationContext().bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
			mIsMirrorLinkSupported = true;
		}else{
			mIsMirrorLinkSupported = false;
			rtn = false;
		}
		return rtn;
	}

	/**
	 * Turns the implicit action into an explicit component intent, because recent Android releases
	 * reject implicit intents for bindService. Returns null when no service or more than one
	 * service matches, so an ambiguous installation is treated as unsupported.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
    	//Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        // Flag 0 applies no extra match filters.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        //Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        //Get component info and create the service component
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        // The component comes from the single match's package and class name.
        ComponentName component = new ComponentName(packageName, className);

        //Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        //Set the component to be explicit
        explicitIntent.setComponent(component);

        // The copy keeps the action and any extras of the implicit intent; only the component is
        // added.
        return explicitIntent;
    }
}
